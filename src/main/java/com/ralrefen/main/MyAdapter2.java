/*
 * Adapter that shows song titles with artists and a check box on each row. Each box's state is
 * kept in checked, indexed by position, so it survives row recycling, and callers read the
 * selections through getCheckArray.
 */
package com.ralrefen.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * 歌曲列表: 每行歌名、歌手和一个勾选框
 */
public class MyAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] songs;
	/**
	 * Indexed with the same positions as songs, so it must be at least as long.
	 */
	private String[] artists;
	/** 每行是否勾选, 1=勾选 */
	private int[] checked;

	public MyAdapter2(Context context, String[] songs, String[] artists) {
		inflater = LayoutInflater.from(context);
		this.songs = songs;
		this.artists = artists;
		checked = new int[songs.length];
	}

	/**
	 * Returns the live array rather than a copy, so later taps show up in it.
	 */
	public int[] getCheckArray() {
		return checked;
	}

	public int getCount() {
		return songs.length;
	}

	public Object getItem(int position) {
		return songs[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_localfile2, null);
		((TextView) convertView.findViewById(R.id.item_title)).setText(songs[position]);
		((TextView) convertView.findViewById(R.id.item_text)).setText(artists[position]);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.item2_check);
		// Clearing the old listener first stops setChecked on a recycled view from writing into
		// the position that view showed before.
		check.setOnCheckedChangeListener(null);
		check.setChecked(checked[position] == 1);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				checked[position] = isChecked ? 1 : 0;
			}
		});
		return convertView;
	}
}
