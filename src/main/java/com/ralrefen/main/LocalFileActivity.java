/*
 * Browses folders starting at Utilities.SDCARD_FILE. Each folder lists its subfolders first, then
 * the music files accepted by MusicFilter, and each group is sorted. current tracks the folder on
 * screen, and files mirrors the list rows so a click can be mapped back to a file. The scan button
 * stores the folder in scanPath and opens a dialog, and results with request code 1 arrive in
 * onActivityResult, which opens the all-songs screen on success.
 */
package com.ralrefen.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrefen.filter.MusicFilter;
import com.ralrefen.utilities.Utilities;
import com.ralrefen.view.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览SD卡的文件夹和音乐文件, 扫描当前文件夹里的歌曲
 */
public class LocalFileActivity extends Activity implements AdapterView.OnItemClickListener {
	/** 要扫描的文件夹, Searching读取 */
	public static String scanPath;

	private File current = null;
	private File[] files = null;
	private TextView titleTv = null;
	private ListView listView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localfileactivity);
		titleTv = (TextView) findViewById(R.id.localfile_title_textview);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);

		((Button) findViewById(R.id.localfile_back_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Once this screen's entry is removed, index size - 2 is the new last entry: the
				// screen that opened this one.
				int size = Utilities.ACT_RECORD.size();
				Utilities.ACT_RECORD.remove(size - 1);
				Class<?> cls = Utilities.ACT_RECORD.get(size - 2);
				startActivity(new Intent(LocalFileActivity.this, cls));
				finish();
			}
		});
		((Button) findViewById(R.id.localfile_backlast_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going up stops at the SD card root, so browsing stays inside it.
				if (!current.equals(Utilities.SDCARD_FILE))
					showFolder(current.getParentFile());
			}
		});
		((Button) findViewById(R.id.localfile_scan_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanPath = current.getPath();
				new MyDialog(LocalFileActivity.this, 0);
			}
		});
		showFolder(Utilities.SDCARD_FILE);
	}

	/** 显示文件夹里的子文件夹和音乐文件, 文件夹在前 */
	public void showFolder(File folder) {
		current = folder;
		titleTv.setText(folder.getPath());
		List<File> list = new ArrayList<File>();
		List<File> songs = new ArrayList<File>();
		// listFiles returns null for an unreadable folder, and the list then simply shows empty.
		File[] all = folder.listFiles();
		if (all != null) {
			// File ordering compares path names, so entries come out in name order within the
			// folder, case-sensitively on Unix-like systems.
			Arrays.sort(all);
			MusicFilter filter = new MusicFilter();
			for (File f : all) {
				if (f.isDirectory())
					list.add(f);
				else if (filter.accept(folder, f.getName()))
					songs.add(f);
			}
		}
		list.addAll(songs);
		// files keeps the same order as the adapter rows, so onItemClick can index it directly by
		// row position.
		files = list.toArray(new File[list.size()]);

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (File f : files) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", f.isDirectory() ? R.drawable.folder : R.drawable.music_file);
			map.put("name", f.getName());
			data.add(map);
		}
		listView.setAdapter(new SimpleAdapter(this, data, R.layout.item_localfile,
				new String[] { "img", "name" }, new int[] { R.id.item_image, R.id.item_text }));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a music file does nothing; only folders open.
		if (files[position].isDirectory())
			showFolder(files[position]);
	}

	/** Searching的结果: 1=找到歌曲, 2=没有歌曲 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1)
			return;
		if (resultCode == 1) {
			// Opens the all-songs screen with the same key and title the local menu uses, and
			// pushes row 0 onto ACT_HEAD for the later return.
			Utilities.QUERY_CONTENT_KEY = "all";
			Utilities.ALL_SONG_TITLE = Utilities.LOCAL_MENU_LIST[Utilities.LOCAL_ALL];
			Utilities.ACT_HEAD.add(0);
			startActivity(new Intent(this, ContentAllActivity.class));
			finish();
		} else if (resultCode == 2) {
			Toast.makeText(this, R.string.notfoundfile, Toast.LENGTH_SHORT).show();
		}
	}
}
