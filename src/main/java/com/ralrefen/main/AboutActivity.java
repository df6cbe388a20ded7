/*
 * Online tab screen: it shows a three-row icon list (top chart, app description, share) above the
 * shared toolbar and wires up the toolbar's local and play buttons. Going back to the local side
 * pops the navigation stacks kept in Utilities, which LocalActivity pushes onto before it switches
 * screens.
 */
package com.ralrefen.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;


/**
 * 在线界面: 新歌TOP100、软件说明、分享好友
 */
public class AboutActivity extends MyActivity implements AdapterView.OnItemClickListener {
	public static final String TOP_TITLE = "新歌TOP100";

	private Holder holder = null;
	String[] menu_name_array2 = { "屏幕亮度", "关于", "退出" };
	int[] menu_image_array2 = { android.R.drawable.ic_menu_view,
			android.R.drawable.ic_menu_info_details, android.R.drawable.ic_menu_directions };
	int[] icons = { R.drawable.music_file, R.drawable.about_idea, R.drawable.about_share };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.aboutactivity, null);
		setContentView(setActivity(layout));
		// Index 2 marks the online tab as selected. The content view must already be set, because
		// initHolder finds the toolbar views by id.
		holder = initHolder(2);
		initArray(menu_name_array2, menu_image_array2);
		Drawable draw = getResources().getDrawable(R.drawable.frame_about_press);
		holder.other.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
		setListener();

		// The row order here fixes the positions tested in onItemClick: 0 opens the chart, 1 the
		// about dialog, and any other position shares.
		String[] names = { TOP_TITLE, Utilities.ONLINE_MENU_LIST[0], Utilities.ONLINE_MENU_LIST[1] };
		ListView listView = initIconList(names, icons);
		listView.setOnItemClickListener(this);
	}

	public void setListener() {
		// 回到最后一个本地界面, 与PlayActivity的本地相同
		holder.local.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The last ACT_HEAD entry is the row the local screen was scrolled to; storing it
				// in LAST_PAGE_POS lets LocalActivity scroll back there. The last ACT_RECORD entry
				// is only read, not removed, so that same screen is reopened.
				int size = Utilities.ACT_HEAD.size();
				Utilities.LAST_PAGE_POS = Utilities.ACT_HEAD.get(size - 1);
				Utilities.ACT_HEAD.remove(size - 1);
				size = Utilities.ACT_RECORD.size();
				Class<?> cls = Utilities.ACT_RECORD.get(size - 1);
				startActivity(new Intent(AboutActivity.this, cls));
				finish();
			}
		});
		holder.play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.PLAY_VALUE = 0;
				Tool.gotoActivity(AboutActivity.this, PlayActivity.class);
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			Intent intent = new Intent(this, OnlineSongActivity.class);
			intent.putExtra("title", TOP_TITLE);
			startActivity(intent);
		} else if (position == 1) {
			new AlertDialog.Builder(this).setTitle(Utilities.ONLINE_MENU_LIST[0])
					.setMessage(R.string.about_app).setPositiveButton("确认", null).show();
		} else {
			// A plain-text send intent inside a chooser lets the user pick any app that can share
			// the text.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
			startActivity(Intent.createChooser(intent, Utilities.ONLINE_MENU_LIST[1]));
		}
	}
}
