/*
 * Stores each battery broadcast as the fraction level/scale in SupportClass.TheBattery, so a level
 * of 30 out of 40 gives 0.75.
 */
package com.zenvenor.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电池电量变化时保存电量比例，供A_GetBattery返回
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// The float cast avoids integer division, which would give 0 for any level below the
		// scale.
		SupportClass.TheBattery = (float) level / scale;
	}
}
