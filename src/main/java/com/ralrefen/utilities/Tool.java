/*
 * Collects static Android helpers for a music player: activity navigation, time and size
 * formatting, path slicing, playlist index stepping, setting a media file as ringtone,
 * notification or alarm sound, SharedPreferences reads and writes, and a screen wake lock. Most
 * methods keep no state; keepScreenOn alone does, in the static wakelock field, so its on and off
 * calls must pair.
 */
package com.ralrefen.utilities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * 与业务不相关的简单方法
 */
public class Tool {
	/**
	 * Holds the lock between keepScreenOn(true) and keepScreenOn(false); null when no lock is
	 * held.
	 */
	private static PowerManager.WakeLock wakelock;

	/**
	 * 跳转activity 不等待 不finish
	 * 
	 * @param i
	 *            跳转前上下文
	 * @param nextClass
	 *            跳转的activity
	 */
	public static void gotoActivity(Context i, Class<?> nextClass) {
		Intent intent = new Intent(i, nextClass);
		i.startActivity(intent);
	}

	/**
	 * 时间由毫秒转为秒
	 * 
	 * @param mill
	 *            毫秒为单位的时间
	 * @return 以秒为单位的时间
	 */
	public static int millToSecond(int mill) {
		// Rounds up to whole seconds: 1500 ms gives 1 with remainder 500, so 2; 2000 ms gives
		// exactly 2.
		int a = mill / 1000;
		int b = mill % 1000;
		if (b != 0)
			a++;
		return a;
	}

	/**
	 * 取整时(k秒)转为k分k秒
	 * 
	 * @param time
	 *            int,以秒为单位
	 * @return 0k:kk
	 */
	public static String secondTominute(int time) {
		int minute = time / 60;
		int second = time % 60;

		// Pads the seconds to two digits and puts a fixed "0" before the minutes: 125 s gives
		// "02:05".
		if (second < 10)
			return "0" + minute + ":0" + second;
		else
			return "0" + minute + ":" + second;
	}

	/**
	 * 截取最后一个分隔符之前的部分(含分隔符), 无分隔符时返回空串
	 */
	public static String getStringFirst(String first, char split) {
		int length = first.length();
		int i;
		String last = "";

		// Scans backwards for the last separator: "/sdcard/music/a.mp3" with '/' gives
		// "/sdcard/music/".
		for (i = length - 1; i >= 0; i--)
			if (first.charAt(i) == split) {
				last = first.substring(0, i + 1);
				break;
			}

		return last;
	}

	/**
	 * 获取文件名称不带后缀
	 */
	public static String getFileName(String path) {
		int sid = path.lastIndexOf("/");
		int eid = path.lastIndexOf(".");
		// Takes the text between the last '/' and the last '.': "/sdcard/a.mp3" gives "a".
		return path.substring(sid + 1, eid);
	}

	/**
	 * 获取下一首歌的id
	 * 
	 * @param model
	 *            0=顺序向后<br/>
	 *            1=顺序向前<br/>
	 *            2=随机播放
	 * 
	 * @return 下一首歌的ID
	 */
	public static int getNextSongID(int model, int currentid, int songNumber) {
		// Steps the index with wraparound, so with 5 songs model 0 moves 4 to 0 and model 1 moves
		// 0 to 4; model 2 picks uniformly from 0 to songNumber-1, and any other model returns
		// currentid unchanged.
		switch (model) {
		case 0:
			currentid++;
			if (currentid >= songNumber)
				currentid = 0;
			break;
		case 1:
			currentid--;
			if (currentid < 0)
				currentid = songNumber - 1;
			break;
		case 2:
			currentid = new Random().nextInt(songNumber);
			break;
		}
		return currentid;
	}

	// 获取上一首歌的id
	public static int getPreSongID(int model, int currentid, int songNumber) {
		// Mirrors getNextSongID with models 0 and 1 swapped, so the same model moves the opposite
		// way.
		switch (model) {
		case 0:
			currentid--;
			if (currentid < 0)
				currentid = songNumber - 1;
			break;
		case 1:
			currentid++;
			if (currentid >= songNumber)
				currentid = 0;
			break;
		case 2:
			currentid = new Random().nextInt(songNumber);
			break;
		}
		return currentid;
	}

	// 设置铃声, 闹铃，通知声
	public static void setVoice(Context ct, String path, int setTo) {
		ContentValues cv = new ContentValues();
		// Finds the media store row whose DATA column equals the path; if no row matches, nothing
		// is changed.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor cursor = ct.getContentResolver().query(uri, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { path },
				null);

		if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
			// The first column of the row is read as the id appended to the content uri further
			// down.
			String _id = cursor.getString(0);

			// Sets the three sound-type flags to match setTo and clears IS_MUSIC; other setTo
			// values set no flags here and no default sound below.
			switch (setTo) {
			case Utilities.RINGTONE:// 铃声
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				cv.put(MediaStore.Audio.Media.IS_ALARM, false);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;

			case Utilities.NOTIFICATION:// 通知
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				cv.put(MediaStore.Audio.Media.IS_ALARM, false);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;

			case Utilities.ALARM:// 闹钟
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				cv.put(MediaStore.Audio.Media.IS_ALARM, true);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case Utilities.ALL:// 全部铃声
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				cv.put(MediaStore.Audio.Media.IS_ALARM, true);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			default:
				break;
			}

			ct.getContentResolver().update(uri, cv,
					MediaStore.MediaColumns.DATA + "=?", new String[] { path });

			// The default-sound entries point at this single row's uri, built after its flags have
			// been updated.
			uri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
			switch (setTo) {
			case Utilities.RINGTONE:// 铃声
				RingtoneManager.setActualDefaultRingtoneUri(ct,
						RingtoneManager.TYPE_RINGTONE, uri);
				break;
			case Utilities.NOTIFICATION:// 通知
				RingtoneManager.setActualDefaultRingtoneUri(ct,
						RingtoneManager.TYPE_NOTIFICATION, uri);
				break;
			case Utilities.ALARM:// 闹铃
				RingtoneManager.setActualDefaultRingtoneUri(ct,
						RingtoneManager.TYPE_ALARM, uri);
				break;
			case Utilities.ALL:// 全部铃声 (TYPE_ALL would set only the ringtone)
				RingtoneManager.setActualDefaultRingtoneUri(ct,
						RingtoneManager.TYPE_RINGTONE, uri);
				RingtoneManager.setActualDefaultRingtoneUri(ct,
						RingtoneManager.TYPE_NOTIFICATION, uri);
				RingtoneManager.setActualDefaultRingtoneUri(ct,
						RingtoneManager.TYPE_ALARM, uri);
				break;
			default:
				break;
			}
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Writes value under key in the named preferences file and commits it.
	 */
	public static void removeKey(Context context, String _table, String key,
			String value) {
		SharedPreferences record = context.getSharedPreferences(_table, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorRecord = record.edit();
		editorRecord.putString(key, value).commit();
	}

	/**
	 * Each read returns defvalue when the key is absent.
	 */
	public static float readSettingFloat(Context context, float defvalue,
			String _table, String key) {
		SharedPreferences record = context.getSharedPreferences(_table, Context.MODE_PRIVATE);
		return record.getFloat(key, defvalue);
	}

	/**
	 * Each write uses commit, which saves synchronously before returning.
	 */
	public static void writeSettingFloat(Context context, float value,
			String _table, String key) {
		SharedPreferences record = context.getSharedPreferences(_table, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorRecord = record.edit();
		editorRecord.putFloat(key, value).commit();
	}

	public static boolean readSettingBoo(Context context, boolean defvalue,
			String _table, String key) {
		SharedPreferences record = context.getSharedPreferences(_table, Context.MODE_PRIVATE);
		return record.getBoolean(key, defvalue);
	}

	public static void writeSettingBoo(Context context, boolean value,
			String _table, String key) {
		SharedPreferences record = context.getSharedPreferences(_table, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorRecord = record.edit();
		editorRecord.putBoolean(key, value).commit();
	}

	public static int readSettingInt(Context context, int defvalue,
			String _table, String key) {
		SharedPreferences record = context.getSharedPreferences(_table, Context.MODE_PRIVATE);
		return record.getInt(key, defvalue);
	}

	public static void writeSettingInt(Context context, int value,
			String _table, String key) {
		SharedPreferences record = context.getSharedPreferences(_table, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorRecord = record.edit();
		editorRecord.putInt(key, value).commit();
	}

	public static void keepScreenOn(Context context, boolean on) {
		// Each on call creates and acquires a fresh lock and stores it in wakelock;
		// ON_AFTER_RELEASE keeps the screen lit a little after release.
		if (on) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakelock = pm
					.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ON_AFTER_RELEASE,
							"==KeepScreenOn==");
			wakelock.acquire();
		} else if (wakelock != null) {
			// Off releases only the lock held in wakelock and clears the field, so a second off
			// does nothing.
			wakelock.release();
			wakelock = null;
		}
	}
	

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 makes a later int cast round to nearest: density 1.5 and 11 dp give 16.5 +
		// 0.5 = 17.0.
		return dpValue * scale + 0.5f;
	}
	
	/**
	 * 把byte转化为MB
	 * @param b byte数
	 */
	public static String byteToMb(long b) {
		// Divides by 1024 twice and shows two decimals: 1572864 bytes gives "1.50".
		float f = b / (1024.0f * 1024.0f);
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
		return df.format(f);
	}

	public void save2Cache(Context c, String url, String song) {
		// 保存歌曲到缓存日志
		String log = song + "%%" + url + "\n";
		// Appends the line "song%%url" to the file "cache" in the "cache" folder, which must
		// already exist; write errors are swallowed inside saveToFloder.
		FileUtil.saveToFloder("cache", "cache", log);
	}
}
