/*
 * Hosts two tabs in a TabHost whose contents are DownLoaded activities run by the group's local
 * activity manager, labelled 本地 and 播放 and tagged downloaded and downloading. Two radio buttons
 * pick the tab: checking one sets currentTag to its tag and switches the TabHost to it. The two
 * intents differ only in the title extra, SHOW_MENU or HIDE_MENU.
 */
package com.ralrefen.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

/**
 * 使用TabHost
 * 用与显示本地和下载音乐的内容
 */
public class DownloadManagerActivity extends ActivityGroup implements OnCheckedChangeListener{
	public static final String DOWNED_TAG = "downloaded";
	public static final String DOWNING_TAG = "downloading";
	private String currentTag = DOWNED_TAG;
	private TabHost mHost;
	public static final int SHOW_MENU = 0x000;
	public static final int HIDE_MENU = 0x001;
	
	RadioButton rb0 = null;
	RadioButton rb1 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_tab);
		initTabs();
		initRadios();
		setupIntent();
	}
	/**
	 * 初始化TabHost组件
	 */
	private void initTabs(){
		mHost = (TabHost) findViewById(R.id.tabhost);
		// Setup with the local activity manager is needed before tabs whose content is an Intent
		// can be added.
		mHost.setup(getLocalActivityManager());
	}
	private void initRadios(){
		rb0 = (RadioButton)findViewById( R.id.radio_button0);
		rb0.setOnCheckedChangeListener(this);
		rb0.setChecked(true);
		
		rb1 = (RadioButton)findViewById(R.id.radio_button1);
		rb1.setOnCheckedChangeListener(this);
	}
	
	private void setupIntent(){
		//本地
		Intent intent = new Intent(this,DownLoaded.class);
		intent.putExtra( "title", SHOW_MENU);
		mHost.addTab(buildTabSpec(DOWNED_TAG, "本地", R.drawable.icon, intent));
		Intent intent2 = new Intent(this,DownLoaded.class);
		intent2.putExtra( "title", HIDE_MENU);
		mHost.addTab(buildTabSpec(DOWNING_TAG, "播放", R.drawable.icon, intent2));
	}
	
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button becoming checked switches tabs; the callback for the one being unchecked
		// is ignored.
		if(isChecked){
			switch(buttonView.getId()){
			case R.id.radio_button0:
					currentTag = DOWNED_TAG;
				break;
			case R.id.radio_button1:
					currentTag = DOWNING_TAG;
				break;
			}
			mHost.setCurrentTabByTag(currentTag);
		}
		
	}
	private TabSpec buildTabSpec(String tag, String resLabel, int resIcon,
			final Intent content) {
		return mHost.newTabSpec(tag)
				.setIndicator(resLabel,this.getResources().getDrawable(resIcon) )
				.setContent(content);
	}
}
