/*
 * Android service for a sleep timer. Each start schedules a one-shot alarm that broadcasts to
 * KillBroadCast after the number of minutes last given to setSleepTime. Destroying the service
 * cancels that alarm. The instance is reachable through the static getService or the binder.
 */
package com.ralrefen.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ralrefen.main.KillBroadCast;

public class SleepService extends Service {

    private final IBinder binder = new MyBinder();
    /**TAG*/
    private static final String TAG = "SleepService";
    
    /**
     * Minutes until the broadcast. With the default of 0, the alarm is due at once.
     */
    private static int sleepTime = 0;
    
    /**单例*/
    private static SleepService instance = null;
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
    	super.onCreate();
    	
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	//设置定时
        time();
        return super.onStartCommand(intent, flags, startId);
    }

	public void time() {
		Intent i = new Intent(this, KillBroadCast.class);
		// Request code 0 with the same intent gives a matching PendingIntent each time. So a later
		// call replaces the pending alarm, and onDestroy can cancel it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(SleepService.this, 0, i, 0);
		AlarmManager alarm = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
		// RTC uses wall-clock time. For 30 minutes the delay is 30*1000*60 = 1,800,000 ms.
		alarm.set(AlarmManager.RTC, System.currentTimeMillis() + sleepTime*1000*60, pendingIntent);
	}

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	 Log.d("d", "d");
    	 //取消定时
    	 Intent i = new Intent(this, KillBroadCast.class);
         PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
         AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
         // The PendingIntent built above matches the one in time, so this removes the scheduled
         // broadcast.
         alarm.cancel(pi);
         
        instance = null;
    }

     /*
     * 单例模式
     * 
     * */
    public static SleepService getService()
    {
        return instance;
    }
    
    public static void setSleepTime(int time)
    {
    	sleepTime = time;
    }
    
    public class MyBinder extends Binder
    {
        public SleepService getService()
        {
            return SleepService.this;
        }
    }
}
