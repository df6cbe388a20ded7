/*
 * Shows the downloaded layout and toasts the integer "title" extra from its launching intent, or
 * -1 when that extra is absent.
 */
package com.ralrefen.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 用于显示本地和下载音乐的内容
 */
public class DownLoaded extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloaded);
		int test = getIntent().getIntExtra( "title", -1);		
		Toast.makeText(DownLoaded.this,""+test, Toast.LENGTH_SHORT).show();
	}	
}
