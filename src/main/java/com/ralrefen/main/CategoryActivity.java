/*
 * Shows the four fixed browse categories (artist, album, genre, folder) as a list and starts the
 * container screen for the tapped one. Navigation runs through shared static lists in Utilities.
 * ACT_RECORD is a stack of activity classes and ACT_HEAD is a stack of list scroll positions.
 * Positions are pushed when leaving and popped by the back button, which puts the popped value
 * into LAST_PAGE_POS for initList to apply. onCreate must build the holder before initComponent
 * and setListener, which use its views, and must call initList after setContentView so the list
 * view can be found.
 */
package com.ralrefen.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends MyActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private Holder holder = null;
	private ListView listView = null;

	private Button backBtn = null;
	/**
	 * First visible row index, refreshed by onScroll and pushed onto ACT_HEAD when leaving through
	 * the play or about buttons, so a later back press can scroll back to it.
	 */
	private int head_item;
	/**
	 * Labels and icons for the options popup, paired by index and handed to initArray in onCreate.
	 */
	String[] menu_name_array2 = { "扫描歌曲", "屏幕亮度", "关于", "退出" };
	int[] menu_image_array2 = { android.R.drawable.ic_menu_search,
			android.R.drawable.ic_menu_view, android.R.drawable.ic_menu_info_details,
			android.R.drawable.ic_menu_directions };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = this.getLayoutInflater();
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.categoryactivity, null);
		RelativeLayout rLayout = setActivity(layout);
		this.setContentView(rLayout);

		holder = initHolder(0);
		initArray(menu_name_array2, menu_image_array2);
	
		initComponent();
		setListener();
		initList();
		initBackBtn();
	}

	public void initBackBtn() {
		backBtn = (Button) findViewById(R.id.category_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops the saved scroll position into LAST_PAGE_POS so the screen started here can
				// restore it; an empty ACT_HEAD makes get(-1) throw.
				int size = Utilities.ACT_HEAD.size();
				Utilities.LAST_PAGE_POS = Utilities.ACT_HEAD.get(size - 1);
				Utilities.ACT_HEAD.remove(size - 1);
				
				// size is read before the top activity is removed, so size - 2 is the new top: for
				// [A, B, C], index 2 is removed and index 1, B, is started.
				size = Utilities.ACT_RECORD.size();
				Utilities.ACT_RECORD.remove(size-1);
				Class<?> cls = Utilities.ACT_RECORD.get(size - 2);
				Intent intent = new Intent(CategoryActivity.this, cls);
				startActivity(intent);
				finish();
			}
		});
	}

	public void initComponent() {
		Drawable draw = getResources()
				.getDrawable(R.drawable.frame_local_press);
		holder.local.setCompoundDrawablesWithIntrinsicBounds(null, draw, null,
				null);
	}

	public void initList() {

		// Rows come from getData, with keys img0 and textView bound to the icon and text views;
		// setSelection restores the row popped by the last back press.
		SimpleAdapter adapter = new SimpleAdapter(this,
				getData(Utilities.LOCAL_CATEGORY_LIST),
				R.layout.localmenuitem, new String[] { "img0", "textView" },
				new int[] { R.id.local_menu_item_icon1, R.id.local_menu_item_text });
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setSelection(Utilities.LAST_PAGE_POS);
		listView.setOnScrollListener(this);

	}

	public void setListener() {
		holder.play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Utilities.PLAY_VALUE = 0;
				// Saves the current first visible row before leaving, matching the pop that the
				// back buttons perform.
				Utilities.ACT_HEAD.add(head_item);
				
				Tool.gotoActivity(CategoryActivity.this,
						PlayActivity.class);
				finish();
			}
		});

		holder.other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utilities.ACT_HEAD.add(head_item);
				Tool.gotoActivity(CategoryActivity.this,
						AboutActivity.class);
				finish();
			}
		});

		holder.menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Toggles the popup: it opens when it was never created or is hidden, and is
				// dismissed when showing.
				if (popupWindow == null) {
					openPopupwin();
				} else if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else if (popupWindow != null && !popupWindow.isShowing()) {
					openPopupwin();
				}
			}
		});

	}

	/**
	 * Builds exactly four rows from array[0] to array[3], so array needs at least four entries;
	 * the row order must match the position cases in onItemClick.
	 */
	public List<Map<String, Object>> getData(String[] array) {

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img0", R.drawable.list_item_rootpic_artist);
		map.put("textView", array[0]);
		data.add(map); // list中加入一个map

		map = new HashMap<String, Object>();
		map.put("img0", R.drawable.list_item_rootpic_album);
		map.put("textView", array[1]);
		data.add(map); // list中加入一个map

		map = new HashMap<String, Object>();
		map.put("img0", R.drawable.list_item_rootpic_style);
		map.put("textView", array[2]);
		data.add(map); // list中加入一个map

		map = new HashMap<String, Object>();
		map.put("img0", R.drawable.list_item_rootpic_dir);
		map.put("textView", array[3]);
		data.add(map); // list中加入一个map

		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

		// Pushes the container screen and the tapped position before starting it, so its back
		// button can pop both and return here at this row.
		Utilities.ACT_RECORD.add(ContainerActivity.class);
		Utilities.ACT_HEAD.add(pos);
		Intent intent = new Intent(this,ContainerActivity.class);
		// Maps the row position to the category id that the container screen reads from
		// QUERY_CATEGORY_ID; any other position leaves the previous id in place.
		switch (pos) {
		case 0:
			Utilities.QUERY_CATEGORY_ID = Utilities.ARTIST;// 歌手
			break;
		case 1:
			Utilities.QUERY_CATEGORY_ID = Utilities.ALBUM;// 专辑
			break;
		case 2:
			Utilities.QUERY_CATEGORY_ID = Utilities.GENRE;// 流派
			break;
		case 3:
			Utilities.QUERY_CATEGORY_ID = Utilities.FLODER;// 文件夹
			break;
		default:
			break;
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps head_item at the first visible row as the list scrolls.
		head_item = firstVisibleItem;
	}

	

}
