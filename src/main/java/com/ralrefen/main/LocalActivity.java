/*
 * Local tab home screen: four menu rows, each opening the screen at the same index of next. The
 * first visible row is tracked while scrolling and pushed onto Utilities.ACT_HEAD whenever this
 * screen is left, and on entry LAST_PAGE_POS scrolls the list back, so it reopens where the user
 * left it.
 */
package com.ralrefen.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;


/**
 * 主界面: 全部歌曲、歌曲分类、播放列表、最近播放
 */
public class LocalActivity extends MyActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private Holder holder = null;
	private ListView listView = null;
	/**
	 * First visible list row, refreshed by onScroll; this is the position saved when leaving
	 * through the toolbar.
	 */
	private int head_item;
	String[] menu_name_array2 = { "扫描歌曲", "屏幕亮度", "关于", "退出" };
	int[] menu_image_array2 = { android.R.drawable.ic_menu_search,
			android.R.drawable.ic_menu_view, android.R.drawable.ic_menu_info_details,
			android.R.drawable.ic_menu_directions };
	int[] icons = { R.drawable.music_file, R.drawable.list_item_rootpic_cat,
			R.drawable.list_item_rootpic_pl, R.drawable.list_item_rootpic_recent };
	/**
	 * Indexed by list position, so it must stay in the same order as icons and LOCAL_MENU_LIST.
	 */
	Class<?>[] next = { ContentAllActivity.class, CategoryActivity.class,
			PlayerListActivity.class, ListContentActivity.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.localactivity, null);
		setContentView(setActivity(layout));

		holder = initHolder(0);
		initArray(menu_name_array2, menu_image_array2);
		Drawable draw = getResources().getDrawable(R.drawable.frame_local_press);
		holder.local.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
		setListener();
		initList();
	}

	public void initList() {
		listView = initIconList(Utilities.LOCAL_MENU_LIST, icons);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// LAST_PAGE_POS is set by screens that pop ACT_HEAD, such as the local button in
		// AboutActivity.
		listView.setSelection(Utilities.LAST_PAGE_POS);
	}

	public void setListener() {
		holder.play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.PLAY_VALUE = 0;
				Utilities.ACT_HEAD.add(head_item);
				Tool.gotoActivity(LocalActivity.this, PlayActivity.class);
				finish();
			}
		});
		holder.other.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.ACT_HEAD.add(head_item);
				Tool.gotoActivity(LocalActivity.this, AboutActivity.class);
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// The all-songs row sets the query key and title that the next screen reads; the recently
		// played row makes the lately table the current playlist.
		if (pos == Utilities.LOCAL_MENU) {
			Utilities.QUERY_CONTENT_KEY = "all";
			Utilities.ALL_SONG_TITLE = Utilities.LOCAL_MENU_LIST[pos];
		} else if (pos == Utilities.LOCAL_PLAYER_LATELY) {
			Utilities.NOW_PLAYER_LIST = Utilities.LATELY_TABLE_NAME;
		}
		// Pushing both the target class and the tapped row keeps ACT_RECORD and ACT_HEAD in step
		// for the back navigation of later screens.
		Utilities.ACT_RECORD.add(next[pos]);
		Utilities.ACT_HEAD.add(pos);
		startActivity(new Intent(this, next[pos]));
		finish();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		head_item = firstVisibleItem;
	}
}
