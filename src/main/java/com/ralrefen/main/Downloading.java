package com.ralrefen.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * 用于显示本地和下载音乐的内容
 */
public class Downloading extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reuses the downloaded layout and shows no content of its own.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloaded);
	}	
}
