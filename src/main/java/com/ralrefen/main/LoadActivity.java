/*
 * Entry screen that prepares global state and then moves straight on. It writes false for
 * "kill_key", stores the screen size in Utilities, resets the navigation stacks with LocalActivity
 * as the only record, creates a folder through FileUtil, and then opens LocalActivity and
 * finishes. All of this runs synchronously inside onCreate.
 */
package com.ralrefen.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralrefen.utilities.FileUtil;
import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;

import java.util.ArrayList;

 /* 此类为音乐播放器的入口界面，主要作用就是初始化全局变量、软件默认信息等 */
public class LoadActivity extends Activity {
	
	private ImageView[] initDot				= null;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.load);
    	init();
    }
    
    /**
     * getHeight and getWidth on Display are deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
	public void init() {
    	// Five ImageViews from the load layout are looked up.
    	initDot			= new ImageView[5];
    	initDot[0]		= (ImageView)findViewById(R.id.load_init1);
    	initDot[1]		= (ImageView)findViewById(R.id.load_init2);
    	initDot[2]		= (ImageView)findViewById(R.id.load_init3);
    	initDot[3]		= (ImageView)findViewById(R.id.load_init4);
    	initDot[4]		= (ImageView)findViewById(R.id.load_init5);
    	
    	// 开始默认不杀进程
    	Tool.writeSettingBoo(this, false, "set_table", "kill_key");
    	// 获取屏幕信息
    	getScreenPro();
    	nextActivity();
    }
    
    public void getScreenPro() {
    	WindowManager windowManager = getWindowManager();
    	Display dis = windowManager.getDefaultDisplay();
    	Utilities.screenHeight = dis.getHeight();
    	Utilities.screenWidth	= dis.getWidth();
    }
    
    public void nextActivity() {
    	//清空记录
    	Utilities.ACT_HEAD.clear();
    	// ACT_HEAD is replaced by a fresh list right after being cleared.
    	Utilities.ACT_HEAD = new ArrayList<Integer>();
    	Utilities.ACT_RECORD.clear();
    	// LocalActivity becomes the first ACT_RECORD entry, which the other screens' back
    	// navigation reads by index.
    	Utilities.ACT_RECORD.add(LocalActivity.class);
    	FileUtil.createSXFloder(this);
		Intent intent = new Intent(LoadActivity.this,LocalActivity.class);
		startActivity(intent);
		finish();
    }
}
