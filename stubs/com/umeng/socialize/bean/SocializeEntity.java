// Stand-in for the Umeng share SDK (no registry serves it): what a share result is reported with.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
