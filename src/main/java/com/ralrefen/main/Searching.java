/*
 * Scans for music files on a worker thread, shows progress, and stores the found paths under a
 * playlist name before closing with a result code. onCreate reads the list name from the launching
 * intent, binds three text views and starts the thread. The thread fills the name and path arrays
 * through ScanSong, posts a total, then one progress message per song, and then hands the paths
 * and list name to AddToDBA. Each step reaches the UI through the searchFile handler, which reads
 * the shared fields already, currentSearchingSong and searchedFileName when it processes a
 * message.
 */
package com.ralrefen.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralrefen.database.AddToDBA;
import com.ralrefen.scan.ScanSong;
import com.ralrefen.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class Searching extends Activity
{
    // 已经处理的歌曲数目
	int already;
	
	// 对应于歌单的名字
	private String listName;

	// 查找的相关参数
	private TextView currentScanTextView = null;
	private TextView totalTextView = null;
	private TextView addedTextView = null;
	private String totalStr = "共找到歌曲:";
	private String addedStr = "已添加歌曲:";
	private String unit = "首";
	private String currentSearchingSong = "...";

	private String searchedFileName[] = null;
	private String searchedFilePath[] = null;
	
	/**
	 * Runs on the thread that created the activity, so the worker only sets fields and posts codes
	 * here. It reads the fields when a message is handled, not when it is sent.
	 */
	Handler searchFile = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Utilities.GUI_STOP_NOTIFIER:
					// Result 2 means the scan found nothing; result 1 means songs were found and
					// ContentAllActivity was recorded in ACT_RECORD.
					if (searchedFileName.length == 0)
					{
						setResult(2);
						finish();
					}
					else
					{
						Utilities.ACT_RECORD.add(ContentAllActivity.class);
						setResult(1);
						finish();
					}
					break;
				case Utilities.GUI_THREADING_NOTIFIER:
					currentScanTextView.setText(currentSearchingSong);
					addedTextView.setText(addedStr + already + unit);
					break;
				case Utilities.GUI_TOTAL_NOTIFIER:
					totalTextView.setText(totalStr + searchedFileName.length + unit);
					break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchingactivity);
		getListName();
		initSearching();
	}

	public void initSearching()
	{
		
		currentScanTextView = (TextView) findViewById(R.id.searching_control_song);
		totalTextView = (TextView) findViewById(R.id.searching_current);
		addedTextView = (TextView) findViewById(R.id.searching_add);
		searchThread();
	}

	public void getListName()
	{
		// The list name is carried in the extra keyed "playerArrayLength"; a missing extras bundle
		// would throw here.
		listName = getIntent().getExtras().getString("playerArrayLength");
	}

	public String getSongName(int _offSet)
	{
		return searchedFileName[_offSet];
	}

	public void searchThread()
	{
		new Thread()
		{
			public void run()
			{
				scanMusicFile();
				// The count is taken only after scanMusicFile has filled both arrays, so the loop
				// and the handler's total see the same length.
				int num = searchedFileName.length;
				sendMess(Utilities.GUI_TOTAL_NOTIFIER);
				// do it in the thread
				while (already < num)
				{
					currentSearchingSong = getSongName(already);
					sendMess(Utilities.GUI_THREADING_NOTIFIER);
					already += 1;
				}
				// add file paths to database
				new AddToDBA(Searching.this, searchedFilePath, listName);
				sendMess(Utilities.GUI_STOP_NOTIFIER);
			}
		}.start();
	}

	// if the database is null
	public boolean isDBNull(Cursor cursor)
	{
		if (cursor.getCount() == 0)
		{
			return true;
		}
		return false;
	}

	// add mess to handler
	public void sendMess(int mess)
	{
		Message m = new Message();
		m.what = mess;
		searchFile.sendMessage(m);
	}

	// save list name
	public void saveList()
	{
		// Names are kept as playerList0, playerList1 and so on. num counts every entry in
		// "table1", and the next free index is num.
		SharedPreferences record = getSharedPreferences("table1", MODE_PRIVATE);
		SharedPreferences.Editor editor = record.edit();
		int num = record.getAll().size();

		// save the first music list
		if (num == 0)
		{
			editor.putString("playerList0", listName).commit();
		}

		// if the name has been added,then return
		for (int i = 0; i < num; i++)
		{
			if (listName.equals(record.getString("playerList" + i, "")))
			{
				break;
			}
			else
			{
				if (i == num - 1)
				{
					editor.putString("playerList" + num, listName).commit();
				}
			}
		}
	}

	public String[] queryAlready(Cursor cursor)
	{
		List<String> list = new ArrayList<String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			// Takes column 1 of each row; the result keeps the cursor's row order.
			list.add(cursor.getString(1));
			cursor.moveToNext();
		}
		return list.toArray(new String[list.size()]);
	}

	// 使用ID
	public int[] queryAlreadyIds(Cursor cursor)
	{
		int[] array = new int[cursor.getCount()];
		int index = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			// Column 0 holds the id as text and is parsed to int. The array was sized from
			// getCount, so it holds exactly one slot per row.
			array[index] = Integer.parseInt(cursor.getString(0));
			cursor.moveToNext();
			index += 1;
		}
		return array;
	}

	public void scanMusicFile()
	{
		ScanSong s = new ScanSong();
		s.setCurPath(LocalFileActivity.scanPath);
		s.scanAll();
		searchedFileName = s.getArrayName();
		searchedFilePath = s.getArrayPath();
	}

	public boolean isExist(String[] array, String str)
	{
		boolean isExist = false;
		// Linear scan that stops at the first match; an empty array gives false.
		for (String s : array)
		{
			if (str.equals(s))
			{
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	// 使用ID
	public boolean isExist(int[] array,int id)
	{
		boolean isExist = false;
		for (int i:array)
		{		
			if(id == i)
			{			
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key so the scan cannot be left early; every other key returns false.
		return (event.getKeyCode()==KeyEvent.KEYCODE_BACK)?true:false;
	}

}
