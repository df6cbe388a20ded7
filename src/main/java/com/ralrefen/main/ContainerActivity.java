/*
 * Lists the distinct values of one song column (artist, album, genre or folder), chosen by
 * Utilities.QUERY_CATEGORY_ID, and opens the song list for a tapped value. onCreate sets the title
 * from the category and wires the tab and back buttons. It then calls queryData, which reads the
 * column through DBAdapter into allSong and either builds the list or shows an empty message.
 * Tapping a row writes the column name, value and title into static Utilities fields and starts
 * ContentAllActivity. The ACT_RECORD and ACT_HEAD stacks track screens and scroll positions as in
 * the category screen.
 */
package com.ralrefen.main;

import android.content.Intent;
import android.database.Cursor;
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
import android.widget.TextView;

import com.ralrefen.database.DBAdapter;
import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerActivity extends MyActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private Holder holder = null;
	private Button backBtn = null;
	private ListView listView = null;
	private int containerId;
	private TextView title_tv = null;
	/**
	 * Column values in cursor order; index i is list row i, which onItemClick relies on to find
	 * the tapped value.
	 */
	private String allSong[];
	/**
	 * First visible row, kept current by onScroll and pushed onto ACT_HEAD when leaving through
	 * the play or about buttons.
	 */
	private int head_item;

	String[] menu_name_array2 = { "扫描歌曲", "屏幕亮度", "关于", "退出" };
	int[] menu_image_array2 = { android.R.drawable.ic_menu_search,
			android.R.drawable.ic_menu_view, android.R.drawable.ic_menu_info_details,
			android.R.drawable.ic_menu_directions };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = this.getLayoutInflater();
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.containeractivity, null);
		RelativeLayout rLayout = setActivity(layout);
		this.setContentView(rLayout);

		holder = initHolder(0);
		initArray(menu_name_array2, menu_image_array2);

		title_tv = (TextView) findViewById(R.id.container_title_textview);
		// Sets the title from the category; an unknown id leaves the layout's own text.
		switch (Utilities.QUERY_CATEGORY_ID) {
		case Utilities.ARTIST:
			title_tv.setText("歌手");
			break;
		case Utilities.ALBUM:
			title_tv.setText("专辑");
			break;
		case Utilities.GENRE:
			title_tv.setText("流派");
			break;
		case Utilities.FLODER:
			title_tv.setText("文件夹");
			break;
		default:
			break;
		}
		initComponent();
		setListener();

		initBackBtn();

		// containerId must be set before queryData, whose switch reads it to pick the column.
		containerId = Utilities.QUERY_CATEGORY_ID;
		queryData(layout);

	}

	@Override
	public void openPopupwin() {
		// Runs the base popup setup first, then sets the grid's item listener; actions are chosen
		// by label text rather than position, so these strings must match the menu labels exactly.
		super.openPopupwin();

		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {

				if (menu_name_array[pos].equals("关于")) {
					popupWindow.dismiss();
					aboutDialog();
				} else if (menu_name_array[pos].equals("扫描歌曲")) {
					popupWindow.dismiss();
					Intent intent = new Intent(ContainerActivity.this, LocalFileActivity.class);
					startActivity(intent);
					finish();
					// Pushes the scan screen onto ACT_RECORD so it sits on top of the record
					// stack, as the back handlers expect.
					Utilities.ACT_RECORD.add(LocalFileActivity.class);
				} else if (menu_name_array[pos].equals("屏幕亮度")) {
					popupWindow.dismiss();					
					lightProDia();
				} else if (menu_name_array[pos].equals("退出")) {
					popupWindow.dismiss();
					exitProcess(ContainerActivity.this);
				}
			}
		});
	}

	public void queryData(RelativeLayout layout) {

		String content = "";
		// Maps the category id to the column name; these are the same names onItemClick stores in
		// QUERY_CONTENT_KEY.
		switch (containerId) {
		case Utilities.ARTIST:
			content = "artist";
			break;
		case Utilities.ALBUM:
			content = "album";
			break;
		case Utilities.GENRE:
			content = "genre";
			break;
		case Utilities.FLODER:
			content = "floder";
			break;
		default:
			break;

		}

		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		String[] columns = { content };		
		
		// distinct values of the chosen column, grouped and ordered by it
		Cursor cursor = dbAdapter.getData(columns, null, null, content,null,
				content);
		// The array is sized to the row count, so the loop fills each slot once: for three
		// distinct artists, allSong gets entries at indexes 0 to 2.
		int count = cursor.getCount();
		allSong = new String[count];
		int i = 0;
		if (count > 0) {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				allSong[i] = cursor.getString(0);
				i++;
				cursor.moveToNext();
			}

			// The list is built only when rows exist; otherwise listView stays null and no item
			// clicks can arrive.
			initList();

		} else {
			// With no rows, a centered white message is added to the passed layout in place of a
			// list.
			TextView textView = new TextView(this);
			textView.setTextColor(getResources().getColor(R.drawable.white));
			textView.setTextSize(18);
			textView.setTextColor(android.graphics.Color.WHITE);
			textView.setText("歌曲为空");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			layout.addView(textView, params);
		}
		
		// Both are closed after the values are copied into allSong, so later code reads only the
		// array.
		cursor.close();
		dbAdapter.close();

		
	}

	public void initList() {
		// Keys img1 and textView1 bind to the icon and name views; setSelection restores the row
		// popped by the last back press.
		SimpleAdapter adapter = new SimpleAdapter(this,
				getData(allSong), R.layout.all_menu_item, new String[] {
						"img1", "textView1", "img0" }, new int[] {
						R.id.all_menu_item_icon0, R.id.all_menu_item_name });
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setSelection(Utilities.LAST_PAGE_POS);
		listView.setOnScrollListener(this);
	}

	public List<Map<String, Object>> getData(String[] array) {

	
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Empty values show as "<未知>". allSong keeps the empty value, so clicking that row
			// lists the songs whose value is empty.
			map.put("textView1", array[i].equals("") ? "<未知>" : array[i]);
			// The icon depends only on the category, so every row gets the same picture: in the
			// album category each row shows the album icon.
			switch (Utilities.QUERY_CATEGORY_ID) {
			case Utilities.ARTIST:
				map.put("img1", R.drawable.list_item_rootpic_artist);
				break;
			case Utilities.ALBUM:
				map.put("img1", R.drawable.list_item_rootpic_album);
				break;
			case Utilities.GENRE:
				map.put("img1", R.drawable.list_item_rootpic_style);
				break;
			case Utilities.FLODER:
				map.put("img1", R.drawable.list_item_rootpic_dir);
				break;
			default:
				break;
			}

			data.add(map); // list中加入一个map
		}

		return data;
	}

	public void initBackBtn() {
		backBtn = (Button) findViewById(R.id.container_null_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops the saved scroll position into LAST_PAGE_POS, then removes this screen from
				// ACT_RECORD and starts the entry below it; with two entries, index 1 is removed
				// and index 0 is started.
				int size = Utilities.ACT_HEAD.size();
				Utilities.LAST_PAGE_POS = Utilities.ACT_HEAD.get(size - 1);
				Utilities.ACT_HEAD.remove(size - 1);
				
				size = Utilities.ACT_RECORD.size();
				Utilities.ACT_RECORD.remove(size-1);
				Class<?> cls = Utilities.ACT_RECORD.get(size - 2);
				Intent intent = new Intent(ContainerActivity.this, cls);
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

	public void setListener() {
		holder.play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Utilities.PLAY_VALUE = 0;
				Utilities.ACT_HEAD.add(head_item);
				Tool.gotoActivity(ContainerActivity.this,
						PlayActivity.class);
				finish();
			}
		});

		holder.other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utilities.ACT_HEAD.add(head_item);
				Tool.gotoActivity(ContainerActivity.this,
						AboutActivity.class);
				finish();
			}
		});

		holder.menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens the popup when it is missing or hidden, and dismisses it when shown.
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Pushes the tapped row and the target screen so a back press on the next screen can
		// return here at this row.
		Utilities.ACT_HEAD.add(pos);
		Utilities.ACT_RECORD.add(ContentAllActivity.class);
		Intent intent = new Intent(this, ContentAllActivity.class);
		Bundle bundle = new Bundle();
		// Passes the selection through static fields; the key is the same column name that
		// queryData grouped by, so the next query matches this row's value.
		Utilities.QUERY_CONTENT_VALUE = allSong[pos];
		switch (containerId) {
		case Utilities.ARTIST:
			Utilities.QUERY_CONTENT_KEY = "artist";
			Utilities.ALL_SONG_TITLE = "歌手/歌曲";
			break;
		case Utilities.ALBUM:
			Utilities.QUERY_CONTENT_KEY = "album";
			Utilities.ALL_SONG_TITLE = "专辑/歌曲";
			break;
		case Utilities.GENRE:
			Utilities.QUERY_CONTENT_KEY = "genre";
			Utilities.ALL_SONG_TITLE = "流派/歌曲";
			break;
		case Utilities.FLODER:
			Utilities.QUERY_CONTENT_KEY = "floder";
			Utilities.ALL_SONG_TITLE = "文件夹/歌曲";
			break;
		default:
			break;
		}
		intent.putExtras(bundle);

		finish();
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps head_item at the first visible row as the list scrolls.
		head_item = firstVisibleItem;
	}
}
