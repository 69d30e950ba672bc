/*
 * When a download-complete broadcast names the id held in enqueue, queries dm for that download
 * and, if it succeeded, opens the package installer on the downloaded file.
 */
package com.zenvenor.library;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * 升级APK下载完成后打开安装
 */
public class DownloadDoneReceiver extends BroadcastReceiver {

	/**
	 * Both static fields must be set by whatever enqueues the download; until dm is set, every
	 * broadcast is ignored.
	 */
	public static DownloadManager dm;
	public static long enqueue;

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (dm == null || id != enqueue) {
			return;
		}
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
		if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))),
					"application/vnd.android.package-archive");
			// Needed because a receiver's context is not an activity and has no task to start
			// into.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
		}
		c.close();
	}
}
