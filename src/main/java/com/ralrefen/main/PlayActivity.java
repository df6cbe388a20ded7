/*
 * Shows the player screen: a lyric view, a seek bar, elapsed and total time, title, and transport
 * and play-mode buttons, all driving a MusicService. The service is either reused from
 * MusicService.instance or started with a song list passed in the launching intent. Once the
 * service is held, two background loops run while isPause is false. MRunnable posts a
 * once-a-second refresh of title, seek bar, times and lyric-download outcome to the main thread.
 * UIUpdateThread steps the LyricView from line to line and posts redraws. Lyric size, alignment,
 * colours and play mode are read from and written to a settings table through Tool.
 */
package com.ralrefen.main;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrefen.database.DBAdapter;
import com.ralrefen.lrc.SongInfor;
import com.ralrefen.online.URLDownLrc;
import com.ralrefen.songinfo.ReadMp3;
import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;
import com.ralrefen.view.ColorPickerDialog;
import com.ralrefen.view.LyricView;

public class PlayActivity extends MyActivity implements ColorPickerDialog.OnColorChangedListener{
	/**
	 * Index and count of the song list taken from the intent bundle; onServiceConnected hands them
	 * to the service with the arrays.
	 */
	private int currentSongId;
	/**
	 * volatile because the UI thread writes it and both background loops read it; setting it true
	 * makes each running loop exit on its next check.
	 */
	private volatile boolean isPause;
	private int songNum;
	private int totalValue;
	private Holder holder = null;
	private SeekBar playingSeekBar = null;
	private Button nextBtn = null;
	private Button prevtBtn = null;
	private Button startOrPauseBtn = null;
	private Button playModeBtn = null;
	private TextView totalText = null; 
	private TextView currentText = null;
	private TextView titleText = null;
	private LyricView lyric = null;
	private Resources res = null;
	/**
	 * Labels pair by position with menu_image_array2. The click handler in openPopupwin matches
	 * the tapped label by its text, so renaming a label means changing its branch there too.
	 */
	String[] menu_name_array2 = { "设为铃声", "睡眠模式", "扫描歌曲", "屏幕亮度", "歌词字体","歌词颜色","歌词对齐","关于", "退出" };
	int[] menu_image_array2 = { android.R.drawable.ic_menu_manage, android.R.drawable.ic_menu_recent_history,
			android.R.drawable.ic_menu_search, android.R.drawable.ic_menu_view, android.R.drawable.ic_menu_sort_alphabetically,
			android.R.drawable.ic_menu_slideshow,android.R.drawable.ic_menu_sort_by_size,
			android.R.drawable.ic_menu_info_details, android.R.drawable.ic_menu_directions};
	private ReadMp3 read = null;
	/**
	 * Current choices in the size and alignment dialogs. lrcColorid records which paint
	 * colorChanged should set: 0 for highlight, 1 for normal.
	 */
	private int lrcSizeid = 0,lrcAlignid = 0, lrcColorid = 0;	
	/**
	 * Created during construction on the main thread, so runnables posted here run there;
	 * UIUpdateThread uses it to ask for LyricView redraws, because views may only be touched on
	 * the main thread.
	 */
	Handler mHandler = new Handler();
	Runnable mUpdateResults = new Runnable(){
		public void run(){
			lyric.invalidate();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: holder must exist before initComponent and setListener use its views.
		// initSelfComponent runs in both branches because it finds every player view. Without
		// mounted storage, getIntentBundle is skipped, so no service is bound and the transport
		// buttons get no listeners.
		super.onCreate(savedInstanceState);
		res = getResources();
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.playeractivity, null);
		RelativeLayout rLayout = setActivity(layout);
		setContentView(rLayout);
		holder = initHolder(1);
		initComponent();
		initArray(menu_name_array2,menu_image_array2);
		setListener();
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){ 
			initSelfComponent();
			getIntentBundle();	
		}
		else{
			initSelfComponent();
			Toast.makeText(this, "SD卡当前状态不可用，请检查SD卡是否插入或正在与电脑通信。", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Turns download outcome codes into toasts; MRunnable sends them from the main thread. Any
	 * other code is ignored.
	 */
	public Handler lrcHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case URLDownLrc.DOWNLOAD_LRC_NOTFOUND:
				Toast.makeText(PlayActivity.this, "抱歉，找不到歌词", Toast.LENGTH_SHORT).show();
				break;
			case URLDownLrc.DOWNLOAD_LRC_IOEXCEPTION:
				Toast.makeText(PlayActivity.this, "抱歉，网络遇到错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Request code 1 is the one dHandler uses to open SingerAndSong; result code 2 carries the
		// singer and song names in extras. The downloader object is not kept: its outcome is seen
		// through the static URLDownLrc.DOWNLOAD_LRC_STATE, which MRunnable polls.
		if( requestCode == 1 && resultCode == 2){
			String singer = data.getStringExtra("singer_key");
			String song = data.getStringExtra("song_key");
			@SuppressWarnings("unused")
			URLDownLrc downlrc = new URLDownLrc(PlayActivity.this, song, singer, SongInfor.song);
		}
	}
	public dHandler dhandler = new dHandler();
	/**
	 * A message with what == 1 opens SingerAndSong for a result with request code 1, the pair
	 * onActivityResult checks for.
	 */
	public class dHandler extends Handler{
		public void handleMessage(Message msg){
			if(msg.what == 1){
				Intent i = new Intent(PlayActivity.this, SingerAndSong.class);
				PlayActivity.this.startActivityForResult(i, 1);
			}
				
		}
	}	
	/**
	 * Marks the play tab as current by replacing its top drawable with the pressed frame.
	 */
	public void initComponent() {
		holder.play = (TextView) findViewById(R.id.toolbar_textview_play);
		Drawable draw = res.getDrawable(R.drawable.frame_player_press);
		holder.play.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
	}

	public void setListener() {
		// Both Utilities.ACT_HEAD and Utilities.ACT_RECORD must be non-empty here. Only the last
		// ACT_HEAD entry is removed; the last ACT_RECORD class is read but left in place.
		holder.local.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int size = Utilities.ACT_HEAD.size();
				// 设置之前界面的位置记录
				Utilities.LAST_PAGE_POS = Utilities.ACT_HEAD.get(size - 1); 
				// 去掉记录里最后一个
				Utilities.ACT_HEAD.remove(size - 1); 
				size = Utilities.ACT_RECORD.size();
				Class<?>cls = Utilities.ACT_RECORD.get(size - 1);
				Intent intent = new Intent(PlayActivity.this, cls);
				PlayActivity.this.startActivity(intent);
				// Stops both loops, then releases the binding only when a service was obtained;
				// the service is unbound, not stopped.
				isPause = true;
				if(mMusicService!=null)
					unbindService(mServiceConnection);
				finish();
			}
		});
		
		holder.other.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Tool.gotoActivity(PlayActivity.this, AboutActivity.class);
				isPause = true;
				if(mMusicService!=null)
					unbindService(mServiceConnection);
				finish();
			}
		});
		holder.menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				openPopupwin();
			}
		});
	}
	public void openPopupwin() {
		super.openPopupwin();
		// A new item listener is attached each time the grid opens. Each branch compares the label
		// at the tapped position in menu_name_array, and a label with no branch does nothing.
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if (menu_name_array[arg2].equals("关于")) {
					popupWindow.dismiss();
					aboutDialog();
				}else if(menu_name_array[arg2].equals("扫描歌曲")){
					popupWindow.dismiss(); 					
					Intent intent = new Intent(PlayActivity.this,LocalFileActivity.class);
					startActivity(intent); 
					isPause = true;
					finish();
					// Appends LocalFileActivity to ACT_RECORD, the list the local button reads its
					// return target from.
					Utilities.ACT_RECORD.add(LocalFileActivity.class);
				}else if (menu_name_array[arg2].equals("睡眠模式")) {			
					popupWindow.dismiss();
					isSleep();
				}else if (menu_name_array[arg2].equals("设为铃声")) {			
					popupWindow.dismiss();
					// The ringtone comes from the service's current song path, so without a
					// service there is nothing to set and a toast is shown instead.
					if(mMusicService==null){
						Toast.makeText(PlayActivity.this, "当前无正在播放歌曲，无法设置铃声！", Toast.LENGTH_SHORT).show();
					}else{
						showSetVoice(mMusicService.allPath[mMusicService.currentSongId]);
					}
				}else if (menu_name_array[arg2].equals("屏幕亮度")) {
					popupWindow.dismiss();
					lightProDia();
				}else if(menu_name_array[arg2].equals("歌词字体")){
					popupWindow.dismiss();
					lrcTextSize();
				}else if(menu_name_array[arg2].equals("歌词颜色")){
					popupWindow.dismiss();
					showSelectTextColor();
				}else if(menu_name_array[arg2].equals("歌词对齐")){
					popupWindow.dismiss();
					showSelectTextAlign();
				}else if (menu_name_array[arg2].equals("退出")) {
			    	popupWindow.dismiss();
			    	exitProcess(PlayActivity.this);
			    }
			}			
		});
	}
	public void lrcTextSize(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setIcon(android.R.drawable.ic_menu_more);  
        builder.setTitle("设置歌词字体大小");   
        // A tapped row is stored in lrcSizeid at once but only saved and applied on confirm. After
        // a cancel the field keeps the tapped row, so the next opening preselects it.
        builder.setSingleChoiceItems(res.getStringArray(R.array.lrc_size), lrcSizeid, 
        		new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				lrcSizeid = which;
			}				
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Tool.writeSettingInt(PlayActivity.this, lrcSizeid, "set_table", "lrc_size");
				lyric.setLrcSize(lrcSizeid);			
			}
		});
        builder.show();	  
	}
	public void showSelectTextAlign(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setIcon(android.R.drawable.ic_menu_more);  
        builder.setTitle("设置歌词对齐方式");   
        // Same pattern as the size dialog: lrcAlignid changes on tap, and it is saved and applied
        // to the view only on confirm.
        builder.setSingleChoiceItems(res.getStringArray(R.array.lrc_align), lrcAlignid, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				lrcAlignid = which;				
			}        	
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				Tool.writeSettingInt(PlayActivity.this,lrcAlignid, "set_table", "lrc_align");
				lyric.setAlign(lrcAlignid);			
			}  
        });
        builder.show();
	}
	public void showSelectTextColor(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setIcon(android.R.drawable.ic_menu_more);  
        builder.setTitle("选择字体或恢复默认");   
        builder.setItems(res.getStringArray(R.array.lrc_color), new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				// Rows 0 and 1 open a colour picker for the highlight and normal paints. Row 2
				// restores both resource defaults and saves them.
				case 0:
					lrcColor(0);
					break;
				case 1:
					lrcColor(1);
					break;
				case 2:
					int color = res.getColor(R.drawable.text_normal);
					lyric.setNormalpaintColor(color);
					Tool.writeSettingInt(PlayActivity.this, color, "set_table", "lrc_color_normal");
					color = res.getColor(R.drawable.text_gighlight);
					lyric.setHighLightpaintColor(color);
					Tool.writeSettingInt(PlayActivity.this, color, "set_table", "lrc_color_highlight");
					break;
				}
			}				
		});	
        builder.show();	
	}
	/**
	 * Stores type in lrcColorid so colorChanged knows which paint to set. The picker opens with
	 * that paint's current colour and the same label as the chosen row. A type other than 0 or 1
	 * seeds the picker with 0.
	 */
	public void lrcColor(int type){
		lrcColorid = type;
		String title = getResources().getStringArray(R.array.lrc_color)[type];
		int color = 0;
		if(type == 0)
			color = lyric.getHighLightPaintColor();
		else if(type == 1)
			color = lyric.getNormalPaintColor();	
		new ColorPickerDialog(this,color, title, this).show();
	}
	public void initSelfComponent() {
		lyric = (LyricView) findViewById(R.id.player_music_icon);
		lyric.setContext(this);
		lyric.init();
		// Saved settings fall back to defaults: size index 1, alignment 0, the resource colours,
		// and play mode 0.
		lrcSizeid = Tool.readSettingInt(this, 1, "set_table", "lrc_size");
		lyric.setLrcSize(lrcSizeid);
		lrcAlignid = Tool.readSettingInt(this, 0, "set_table", "lrc_align");
		lyric.setAlign(lrcAlignid);
		int color = Tool.readSettingInt(this, res.getColor(R.drawable.text_normal), "set_table", "lrc_color_normal");
		lyric.setNormalpaintColor(color);
		color = Tool.readSettingInt(this, res.getColor(R.drawable.text_gighlight), "set_table", "lrc_color_highlight");
		lyric.setHighLightpaintColor(color);
		nextBtn = (Button) findViewById(R.id.player_next_button);
		prevtBtn = (Button) findViewById(R.id.player_prev_button);
		startOrPauseBtn = (Button) findViewById(R.id.player_play_button);
		playingSeekBar = (SeekBar) findViewById(R.id.player_seek);
		totalText = (TextView) findViewById(R.id.player_total_value);
		currentText = (TextView) findViewById(R.id.player_current_value);
		titleText = (TextView)findViewById(R.id.player_title_textview);
		playModeBtn = (Button)findViewById(R.id.player_mode_button);	
		// play_mode is static on MusicService and indexes Utilities.PLAYMODEID, so a saved value
		// must lie in 0..3, the range playModeListener keeps.
		MusicService.play_mode = Tool.readSettingInt(this, 0, "set_table", "playmodekey");
		playModeBtn.setBackgroundResource(Utilities.PLAYMODEID[MusicService.play_mode]);
		totalText.setText(Tool.secondTominute(totalValue));
		playingSeekBar.setMax(totalValue);
	}
	public void baseListener() {
		// Only getIntentBundle attaches these, so the buttons stay inert on any path that never
		// calls it.
		nextBtn.setOnClickListener(nextListener);
		prevtBtn.setOnClickListener(prevListener);
		startOrPauseBtn.setOnClickListener(startOrPauseListener);
		playModeBtn.setOnClickListener(playModeListener);
	}
	public void seekBarListener() {
		// Acts only on release. The progress is written to the service, read back for the time
		// label and the seek, and used to find the lyric line again when a timing table exists.
		// Progress shares units with the service's currentValue and totalValue.
		playingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {		
			public void onStopTrackingTouch(SeekBar seekBar) {
				mMusicService.setCurrentValue(playingSeekBar.getProgress());
				currentText.setText(Tool.secondTominute(mMusicService.currentValue));
				mMusicService.seekTo(mMusicService.currentValue);
				if(SongInfor.LrcTime != null){
					lyric.queryLrcIndex(mMusicService.currentValue);
				}
			}			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}		
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}
		});
	}
	
	public void setLyric(){
		// Builds the lyric path as LRC_PATH, then the song's file name, then ".lrc"; a file name
		// "abc" gives LRC_PATH + "abc.lrc". MRunnable compares the current file name with
		// SongInfor.filename to decide when to call this again.
		String filename = Tool.getFileName(mMusicService.allPath[mMusicService.currentSongId]);
		String lrcPath = Utilities.LRC_PATH + filename + ".lrc";
		SongInfor.onCreate(filename, lrcPath, mMusicService.allartist[mMusicService.currentSongId], mMusicService.allSong[mMusicService.currentSongId]);
	}
	public void getIntentBundle() {
		Bundle bundle = getIntent().getExtras();
		// When PLAY_VALUE is 0, an existing service is reused; if there is none, only the play
		// icon is set and nothing is bound. Any other value replaces the service with the list
		// from the bundle.
		if (Utilities.PLAY_VALUE == 0) { // 从其他模块返回 Playeractivity，不开启自己的音乐服务		
			if(MusicService.instance != null){		
				mMusicService = MusicService.instance;	
				playModeBtn.setBackgroundResource(Utilities.PLAYMODEID[MusicService.play_mode]);
				isPause = mMusicService.isPause;
				// While playing, nothing is filled in here; MRunnable's first pass does it. While
				// paused, the loops started below exit at once, so the views are filled directly.
				if (isPause){ // 这里只是改变 seekbar ,totaltime有可能由于控制service服务而改变
					titleText.setText(mMusicService.allSong[mMusicService.currentSongId]);
					playingSeekBar.setMax(mMusicService.totalValue);
					playingSeekBar.setProgress(mMusicService.currentValue);
					currentText.setText(Tool.secondTominute(mMusicService.currentValue));
					totalText.setText(Tool.secondTominute(mMusicService.totalValue));
					startOrPauseBtn.setBackgroundResource(R.drawable.play_play_normal);
				}
				// onServiceConnected does nothing on this path because mMusicService is already
				// set. The binding is what the later unbindService calls release.
				Intent i = getIntent();
				i.setClass(PlayActivity.this, MusicService.class);
				bindService(i, mServiceConnection, Service.BIND_AUTO_CREATE);
				new Thread(new MRunnable()).start();
				seekBarListener();
				baseListener();
				if(SongInfor.LrcTime != null)
					lyric.queryLrcIndex(mMusicService.currentValue) ;
				new Thread(new UIUpdateThread()).start();
			} else {
				startOrPauseBtn.setBackgroundResource(R.drawable.play_play_normal);
			}
			
		} else {
			// 在其他界面开启了音乐服务，返回到本界面后，再开启本服务时会接着上次播放
			try{
				Intent i = getIntent();
				i.setClass(this, MusicService.class);
				stopService(i);
			}catch(Exception e){
				e.printStackTrace();
			}
			songNum = bundle.getInt("playerLength");
			allPath = new String[songNum];
			allSong = new String[songNum];
			allAtrist = new String[songNum];
			allPath = bundle.getStringArray("playerAllPath");
			allSong = bundle.getStringArray("playerAllSong");
			allAtrist = bundle.getStringArray("playerAllArtist");
			// playerPath holds an index into the arrays above, not a path.
			currentSongId = bundle.getInt("playerPath");
			// Without a path array nothing is started, and the buttons get no listeners.
			if (allPath != null) {
				baseListener();
				Intent i = getIntent();
				i.setClass(PlayActivity.this, MusicService.class);
				// Starting before binding keeps the service running after this screen unbinds and
				// finishes.
				startService(i);
				bindService(i, mServiceConnection, Service.BIND_AUTO_CREATE);
			}
		}
	}

	private String[] allPath = null;
	private String[] allSong = null;
	private String[] allAtrist = null;
	private MusicService mMusicService = null;
	private ServiceConnection mServiceConnection = new ServiceConnection() {		
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Setup runs only when no service is held yet, which is the bundle path. The arrays
			// and index go to the service before init; the loops and lyric load start after.
			if(mMusicService == null){ // 音乐服务没有启动，才需要重新绑定service
				mMusicService = ((MusicService.MyBinder) service).getService();
				mMusicService.setData(allPath, allSong,allAtrist, songNum, currentSongId);
				mMusicService.init();
				new Thread(new MRunnable()).start();
				seekBarListener();
				setLyric();
				new Thread(new UIUpdateThread()).start();
			}			
		}
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	/**
	 * Fills the three arrays from DBAdapter.getAllTitles, using columns 1, 2 and 4 for path, title
	 * and artist, and sets songNum to the row count. An empty cursor leaves arrays of length 0.
	 */
	public void getPathFromDB(){
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor cursor = db.getAllTitles();
		songNum = cursor.getCount();	
		allPath = new String[songNum];
		allSong = new String[songNum];
		allAtrist = new String[songNum];
		int i = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			allPath[i] = cursor.getString(1);
			allSong[i] = cursor.getString(2);
			allAtrist[i] = cursor.getString(4);
			Log.d(new StringBuilder(String.valueOf(i)).toString(), new StringBuilder(String.valueOf(allAtrist[i])).toString());
            cursor.moveToNext();   
            i++;   	            
        }
		cursor.close();
        db.close();
	}
	class MRunnable implements Runnable {
		/**
		 * Created when MRunnable is constructed, which happens on the main thread, so the
		 * refreshes posted here run on the main thread.
		 */
		Handler mRHandler = new Handler() ;
		public void run() {
			// Each pass posts one refresh and sleeps 1000 ms. doNext and the previous button keep
			// isPause true for 1500 ms, longer than this sleep, so an old loop sees it and exits
			// before a new loop starts.
			while (!isPause) {
				mRHandler.post(new Runnable(){
					public void run() {
						Log.d("value", Utilities.PLAY_VALUE+"");
						String title = mMusicService.allSong[mMusicService.currentSongId];
						titleText.setText(title);
						// A song that ended was followed by another, or began again: show its lyric
						// from the start, as next and previous do.
						if(!Tool.getFileName(mMusicService.allPath[mMusicService.currentSongId]).equals(SongInfor.filename)){
							setLyric();
							lyric.setIndex(-1);
						}
						playingSeekBar.setMax(mMusicService.totalValue);
						playingSeekBar.setProgress(mMusicService.currentValue);
						currentText.setText(Tool.secondTominute(mMusicService.currentValue));
						totalText.setText(Tool.secondTominute(mMusicService.totalValue));
						// The download state is a shared static. It is reset to DOWNLOAD_LRC_NON
						// before acting, so each outcome is reported once. After a success, a
						// lyric that still has no timing table is reported as not found.
						if(URLDownLrc.DOWNLOAD_LRC_STATE == URLDownLrc.DOWNLOAD_LRC_SUCCESS){
							URLDownLrc.DOWNLOAD_LRC_STATE = URLDownLrc.DOWNLOAD_LRC_NON;
							setLyric();
							if(SongInfor.LrcTime != null)
								lyric.queryLrcIndex(mMusicService.currentValue);
							else
								lrcHandler.sendEmptyMessage(URLDownLrc.DOWNLOAD_LRC_NOTFOUND);
						}else if(URLDownLrc.DOWNLOAD_LRC_STATE == URLDownLrc.DOWNLOAD_LRC_NOTFOUND){
							URLDownLrc.DOWNLOAD_LRC_STATE = URLDownLrc.DOWNLOAD_LRC_NON;
							lrcHandler.sendEmptyMessage(URLDownLrc.DOWNLOAD_LRC_NOTFOUND);
						}else if(URLDownLrc.DOWNLOAD_LRC_STATE == URLDownLrc.DOWNLOAD_LRC_IOEXCEPTION){
							URLDownLrc.DOWNLOAD_LRC_STATE = URLDownLrc.DOWNLOAD_LRC_NON;
							lrcHandler.sendEmptyMessage(URLDownLrc.DOWNLOAD_LRC_IOEXCEPTION);
						}
					}		
				});
				try { 
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
		}
	}
	// 跟新歌词是否显示在中间显示的线程类
	class UIUpdateThread implements Runnable{
		/**
		 * Stays 0 until the first pass with lyric content, which only posts a redraw and does not
		 * advance a line.
		 */
		long time = 0;
		public void run(){
			lyric.touchListener = null; // 不需要跟新touch后的show()方法，取消调用
			while(!isPause){
				// While no lyric content is loaded, the view is redrawn every 50 ms and isPause is
				// checked each time.
				if(SongInfor.LrcContent == null){  
					mHandler.post(mUpdateResults);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} 
				// While LyricView.flag is false, the loop spins without sleeping and exits only
				// when isPause turns true.
				if(!LyricView.flag)
					continue;
				if(time == 0){
					mHandler.post(mUpdateResults);
					time = 1;
					continue;
				}
				// getLrcIndex moves to the next line and gives its wait in one-second steps. -1
				// retries at once and any other negative ends this thread; otherwise the view is
				// redrawn at the new line, and 3 then means three 1 s sleeps.
				// isPause is checked each second, so a pause stops the wait within a second.
				long sleeptime = lyric.getLrcIndex();
				if(sleeptime == -1)
					continue;
				if(sleeptime < 0)
					break;
				mHandler.post(mUpdateResults);
				try {
					for(int i=0; i<sleeptime; i++){
						if(isPause)
							break;
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
		}
	}
	public View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			doNext();
		}
	};
	/**
	 * Same steps as doNext, except isPause is set before the service stops. The 1500 ms sleep runs
	 * on the UI thread, so the screen does not respond during it.
	 */
	public View.OnClickListener prevListener = new View.OnClickListener() {
		public void onClick(View v) {
			isPause = true;
			mMusicService.stop();
			try {
				Thread.sleep(1500);
			} catch (Exception e) {
			}
			// Tool.getPreSongID picks the index from the play mode, the current index and the song
			// count.
			mMusicService.currentSongId = Tool.getPreSongID(MusicService.play_mode, mMusicService.currentSongId, mMusicService.songNum);
			mMusicService.setCurrentId(mMusicService.currentSongId);
			mMusicService.init();	
			setLyric();
			isPause = false;
			new Thread(new MRunnable()).start();
			startOrPauseBtn.setBackgroundResource(R.drawable.play_pause_normal);
			lyric.setIndex(-1);  // 重置歌词索引
			new Thread(new UIUpdateThread()).start();
		}
	};
	public View.OnClickListener startOrPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Resuming needs new loops because the old ones exited when isPause turned true. The
			// service is toggled after the icon is set.
			isPause = ! isPause;		
			if (!isPause) {
				new Thread(new MRunnable()).start();
				new Thread(new UIUpdateThread()).start();
				startOrPauseBtn.setBackgroundResource(R.drawable.play_pause_normal);
			} else {
				startOrPauseBtn.setBackgroundResource(R.drawable.play_play_normal);
			}
			mMusicService.pauseOrStart();
		}
	};
	
	public View.OnClickListener playModeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cycles 0, 1, 2, 3 and back: from 3 it becomes 4, which resets to 0. The icon, the
			// service and the saved setting are then all updated to the new mode.
			MusicService.play_mode++;
			if(MusicService.play_mode >3)
				MusicService.play_mode = 0;
			switch(MusicService.play_mode){
			case 0:
				Toast.makeText(PlayActivity.this, "顺序播放模式",Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(PlayActivity.this, "逆序播放模式",Toast.LENGTH_SHORT).show();break;
			case 2:
				Toast.makeText(PlayActivity.this, "随机播放模式",Toast.LENGTH_SHORT).show();break;
			case 3:
				Toast.makeText(PlayActivity.this, "单曲循环模式",Toast.LENGTH_SHORT).show();break;
			}
			playModeBtn.setBackgroundResource(Utilities.PLAYMODEID[MusicService.play_mode]);
			mMusicService.setMode(MusicService.play_mode);
			Tool.writeSettingInt(PlayActivity.this, MusicService.play_mode, "set_table", "playmodekey");
		}
	};

	/**
	 * Menu opens the popup. Back and home stop the loops, call setNotification, unbind and finish.
	 * Every key returns false, so none is marked handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openPopupwin();
			isShow = false;
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			isPause = true;
			setNotification();
			if(mMusicService!=null)
				unbindService(mServiceConnection);
			finish();
			
		}else if(keyCode==KeyEvent.KEYCODE_HOME){
			isPause = true;
			setNotification();
			if(mMusicService!=null)
				unbindService(mServiceConnection);
			finish();
		}
		return false;
	}
	/**
	 * Stops playback, waits 1500 ms so the old loops exit, then moves to the index
	 * Tool.getNextSongID gives for the play mode. It reloads the lyric at index -1 and starts
	 * fresh loops.
	 */
	public void doNext(){		
		mMusicService.stop();
		isPause = true;
		try {
			Thread.sleep(1500);
		} catch (Exception e) {
		}	
		mMusicService.currentSongId = Tool.getNextSongID(MusicService.play_mode, mMusicService.currentSongId, mMusicService.songNum);
		mMusicService.setCurrentId(mMusicService.currentSongId);
		mMusicService.init();		
		setLyric();
		isPause = false;	
		new Thread(new MRunnable()).start();
		startOrPauseBtn.setBackgroundResource(R.drawable.play_pause_normal);
		// 重置歌词索引
		lyric.setIndex(-1);
		new Thread(new UIUpdateThread()).start();
	}
	/**
	 * Confirm stops playback and the service, then kills the process. The neutral button leaves
	 * the service running, calls setNotification and finishes. Cancel only closes the dialog.
	 */
	public void confirmExit() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.confirmExitTitle);
		alert.setMessage(R.string.confirmExitInfo);
		alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(mMusicService!=null){
					isPause = true;
					mMusicService.stop();
					unbindService(mServiceConnection);
					Intent i = new Intent(PlayActivity.this,MusicService.class);
					stopService(i);
				}					
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		alert.setNeutralButton("隐藏", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isPause = true;
				if(mMusicService!=null){
					unbindService(mServiceConnection);
				}
				setNotification();
				finish();
			}
		});
		alert.setNegativeButton("取消", null);
		alert.show();
	}
	private int voiceType;
	public void showSetVoice(final String path) {
		voiceType = 0; // item 0 is shown selected, whatever a cancelled dialog picked
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("设置铃声类型");
		alert.setSingleChoiceItems(Utilities.VOICE_TYPE, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(!path.equals("")){
					voiceType = which;
				}
			}
		});
		// Tool.setVoice gets the path and the chosen type; the toast names that type from
		// Utilities.VOICE_TYPE. The type is then reset to 0.
		alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Tool.setVoice(PlayActivity.this, path, voiceType);
				Toast.makeText(PlayActivity.this, "成功设置为" + Utilities.VOICE_TYPE[voiceType] + "。", Toast.LENGTH_SHORT).show();
				voiceType = 0;
			}
		});
		alert.setNegativeButton("取消", null);
		alert.show();
	}
	/**
	 * ColorPickerDialog calls this with the picked colour. lrcColorid, set in lrcColor, selects
	 * which paint gets it, and that colour is saved under the matching key.
	 */
	public void colorChanged(int color){
		if(lrcColorid == 0){
			lyric.setHighLightpaintColor(color);
			Tool.writeSettingInt(PlayActivity.this, color, "set_table", "lrc_color_highlight");
		}
		else if(lrcColorid == 1){
			lyric.setNormalpaintColor(color);
			Tool.writeSettingInt(PlayActivity.this, color, "set_table", "lrc_color_normal");
		}
	}
}
