/*
 * Background playback service. The bound activity hands over parallel arrays of paths, titles and
 * artists with setData, then calls init to play the entry at currentSongId. A Runnable that
 * reschedules itself updates currentValue in seconds once a second. When a song finishes, the next
 * index is chosen from play_mode and played. The static instance lets other screens reach the
 * running service without binding.
 */
package com.ralrefen.main;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.main.player.PlayMusic;
import com.ralrefen.database.DBAdapter2;
import com.ralrefen.lrc.SongInfor;
import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;

/**
 * 后台播放服务, 播放列表由PlayActivity绑定后通过setData传入
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {
	public static MusicService instance = null;
	/**
	 * Static, so the chosen mode outlives any single service instance.
	 */
	public static int play_mode = Utilities.PLAYMODE_ALL_CIRCLE;

	private final IBinder binder = new MyBinder();
	private PlayMusic player = null;
	private Handler handler = new Handler();

	public String[] allPath;
	public String[] allSong;
	public String[] allartist;
	public int currentSongId;
	public int songNum;
	public boolean isPause = false;
	/** 以秒为单位 */
	public int totalValue;
	public int currentValue;

	/** 每秒更新一次播放进度 */
	private Runnable progress = new Runnable() {
		public void run() {
			// While paused, the position keeps its last value, but the task keeps rescheduling
			// itself until removeCallbacks stops it.
			if (!isPause)
				currentValue = Tool.millToSecond(player.getCurrentPosition());
			handler.postDelayed(this, 1000);
		}
	};

	public class MyBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		player = new PlayMusic(this);
		player.myMediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(progress);
		player.myMediaPlayer.release();
		instance = null;
	}

	public void setData(String[] paths, String[] songs, String[] artists, int count, int index) {
		allPath = paths;
		allSong = songs;
		allartist = artists;
		songNum = count;
		currentSongId = index;
	}

	/** 播放当前歌曲 */
	public void init() {
		// setData must have run first, with currentSongId inside allPath.
		player.playMusic(allPath[currentSongId]);
		isPause = false;
		currentValue = 0;
		totalValue = Tool.millToSecond(player.getDuration());
		// Removing the task before posting it keeps a single progress chain running when init is
		// called again for the next song.
		handler.removeCallbacks(progress);
		handler.postDelayed(progress, 1000);
		addToLately(allPath[currentSongId]);
	}

	/** 记录到最近播放列表, 已有的不再添加 */
	private void addToLately(String path) {
		DBAdapter2 db = new DBAdapter2(this, Utilities.LATELY_TABLE_NAME, Utilities.LATELY_TABLE_NAME);
		db.open();
		Cursor cursor = db.getData(new String[] { DBAdapter2.KEY_PATH }, DBAdapter2.KEY_PATH + "=?",
				new String[] { path }, null, null, null);
		// Only paths not yet in the table are inserted, so replaying a song does not add a
		// duplicate row.
		if (cursor.getCount() == 0)
			db.insertTitle(new String[] { path });
		cursor.close();
		db.close();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		SongInfor.filename = null; // the player reloads the lyric, even for the same song
		// Tool.getNextSongID picks the next index from the mode and the list size; init then plays
		// it and records it.
		currentSongId = Tool.getNextSongID(play_mode, currentSongId, songNum);
		init();
	}

	public void setCurrentValue(int value) {
		currentValue = value;
	}

	/** @param second 秒 */
	public void seekTo(int second) {
		player.seekTo(second);
	}

	public void stop() {
		handler.removeCallbacks(progress);
		player.stop();
	}

	public void pauseOrStart() {
		// pauseOrStart reports the new paused state, which also decides whether progress keeps
		// updating.
		isPause = player.pauseOrStart();
	}

	public void setMode(int mode) {
		play_mode = mode;
	}

	public void setCurrentId(int id) {
		currentSongId = id;
	}
}
