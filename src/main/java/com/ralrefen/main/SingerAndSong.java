/*
 * Lets the user edit a singer and a song name, prefilled from SongInfor's static fields, and
 * return them to the caller. The confirm button sends both trimmed values with result code 2 only
 * when neither is empty. Otherwise, or on the other button, the activity closes without setting a
 * result.
 */
package com.ralrefen.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrefen.lrc.SongInfor;

public class SingerAndSong extends Activity implements View.OnClickListener
{
	private EditText singer = null;
	private EditText song = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singer_song);
		
		singer = (EditText) findViewById(R.id.editText1);
		singer.setText(SongInfor.singer);
		singer.setSelectAllOnFocus(true);
		
		song = (EditText) findViewById(R.id.editText2);
		song.setText(SongInfor.song);
		song.setSelectAllOnFocus(true);
		
		((Button) findViewById(R.id.button1)).setOnClickListener(this);
		((Button) findViewById(R.id.button2)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.button1:		
				// Trimming first means input made only of spaces counts as empty and is not
				// returned.
				String sin = singer.getText().toString().trim();
				String son = song.getText().toString().trim();
				if (!sin.equals("") && !son.equals(""))
				{
					Intent i = new Intent();
					i.putExtra("singer_key", sin);
					i.putExtra("song_key", son);
					// The caller receives the values under singer_key and song_key with code 2.
					SingerAndSong.this.setResult(2, i);
				}
				finish();
				break;
			case R.id.button2:
				finish();
				break;
			default:
				break;
		}
	}

}
