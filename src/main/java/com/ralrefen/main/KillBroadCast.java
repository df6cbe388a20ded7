/*
 * Logs each received broadcast at debug level and hands the receiving context to
 * MyActivity.exitProcess.
 */
package com.ralrefen.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class KillBroadCast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("onReceive", "onReceive");
		MyActivity.exitProcess(context);
		
	}
}
