/*
 * Shows the songs of the current playlist and lets the user play them, add them to another list,
 * or remove them. getListData reads the playlist's path column into listID, and queryAllDB(layout)
 * then scans the full song table and keeps the matching rows in the parallel arrays allPath,
 * allSong and allArtist that back MyAdapter2. Each removal deletes rows from the playlist table,
 * shrinks all three arrays at the same index with updateData, then rebuilds the adapter through
 * refresh. Leaving the screen pushes the first visible row onto Utilities.ACT_HEAD so the position
 * can be restored on return.
 */
package com.ralrefen.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrefen.database.DBAdapter;
import com.ralrefen.database.DBAdapter2;
import com.ralrefen.songinfo.ReadMp3;
import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;
import com.ralrefen.view.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ListContentActivity extends MyActivity implements 
					AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	private Holder holder			= null;
	private Button backBtn			= null;
	private ListView listView		= null;
	/**
	 * Lets initList attach the scroll listener and restore Utilities.LAST_PAGE_POS only on the
	 * first build; later rebuilds restore head_item.
	 */
	private boolean first			= true;                 // 记录第一次加载列表
	
	private String[] listID;								// 歌单里的path字段
	/**
	 * Index i in allPath, allSong and allArtist describes the same song, so every removal must
	 * update all three at the same index. All three stay null when the playlist is empty.
	 */
	private String[] allPath;								// 总的path字段
	private String[] allSong;
	private String[] allArtist;
	/**
	 * First visible row, kept current by onScroll and pushed onto ACT_HEAD when the screen is
	 * left.
	 */
	private int head_item;
	/**
	 * Playlist table name, passed as both arguments whenever a DBAdapter2 is opened.
	 */
	private String table;
	RelativeLayout	layout;
	MyAdapter2 adapter	= null;
	/**
	 * Paths handed to MyDialog; every filler clears it first, so it holds only the latest choice.
	 */
	private ArrayList<String> selectedSong = new ArrayList<String>();
	private ReadMp3 read = null;
	
	/* 弹出菜单名称数组 */
	String[] menu_name_array2	= {"扫描歌曲","添加到","全部添加","移出列表","全部移出","屏幕亮度","关于","退出"};
	/* 弹出菜单图片数组 */
	int[] menu_image_array2		= {android.R.drawable.ic_menu_search,android.R.drawable.ic_menu_add,
			android.R.drawable.ic_menu_add,android.R.drawable.ic_menu_close_clear_cancel,
			android.R.drawable.ic_menu_close_clear_cancel,android.R.drawable.ic_menu_view,
				  android.R.drawable.ic_menu_info_details,android.R.drawable.ic_menu_directions};
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Kept in a field so queryAllDB can add the empty-list message to this layout.
    	layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.contentallactivity, null);
	    RelativeLayout rLayout = setActivity(layout);
	    setContentView(rLayout);
		// 添加父类已经定义的holder
		holder = initHolder(0);
    	initArray(menu_name_array2,menu_image_array2);
		initComponent();
		setListener();
		initBackBtn();
		// Must be found before the queries below, because queryAllDB reaches initList, which sets
		// the adapter on it.
		listView = (ListView)findViewById(android.R.id.list);
		// 添加列表
		getListData();
		// 查找全部数据
		queryAllDB(layout);
    }
    
    // 添加列表
    public void getListData() {
    	// The current playlist name is both the title text and the table that is read.
    	table = Utilities.NOW_PLAYER_LIST;
		TextView title = (TextView)findViewById(R.id.content_null_title_textview);
		title.setText(table);
		queryAllDB(table);
    }
    
    // 查找数据
    public void queryAllDB(String table) {
    	// Reads only the path column; an empty table gives a zero-length listID, which
    	// queryAllDB(layout) treats as an empty playlist.
    	DBAdapter2 db = new DBAdapter2(this,table,table);
    	db.open();
    	String[] columns = {"path"};
    	Cursor cursor = db.getData(columns, null, null, null, null, null);
    	// Sized from getCount, so the loop index never passes the end of the array.
    	listID = new String[cursor.getCount()];
    	int i = 0;
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		listID[i++] = cursor.getString(0);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	db.close();
    }
    
	// 添加选中的歌曲
	public int getMultipleAdd(int[] checkedArray) {
		boolean status = false;
		selectedSong.clear();
		for (int i = 0;i < checkedArray.length;i++) {
			if (checkedArray[i] == 1) {
				Log.d("i",i+"");
				selectedSong.add(allPath[i]);
				status = true;
			}
		}
		return status?1:0;
	}
	
	// 删除选中的歌曲文件
	public int deleteMultiple(int[] checkedArray) {
		boolean status = false;
		for (int i = checkedArray.length - 1;i >= 0;i--) {
			if (checkedArray[i] == 1) {
				delete(i);
				status = true;
			}
		}
		return status?1:0;
	}
	
	/**
	 * Touches only the file at allPath[i]; the playlist row and the arrays are left for the caller
	 * to update.
	 */
	public void delete(int i) {
		File file = new File(allPath[i]);
		file.delete();
	}
	
	// 从列表中移出单首歌
	public void cutFormList(int i) {
		DBAdapter2 db = new DBAdapter2(this,table,table);
		db.open();
		db.deleteTitle("path=\"" + allPath[i] + "\"");
		db.close();
	}
	
	// 从列表移出多个文件
	public int cutMultipleFromList(int[] checkedArray) {
		boolean status = false;
		// Walks backwards so that shrinking the arrays at i does not shift rows still to be
		// visited. For flags {1,0,1}, index 2 goes first and index 0 is still the same song when
		// reached.
		for (int i = checkedArray.length - 1;i >= 0;i--) {
			if (checkedArray[i] == 1) {
				cutFormList(i);
				allSong = updateData(i, allSong);
				allPath = updateData(i,allPath);
				allArtist = updateData(i,allArtist);
				status = true;
			}
		}
		return status?1:0;
	}
	
	// 数组数据更新，删除指定位置的数据
	public String[] updateData(int pos,String[] array) {
		int length = array.length;
		String[] newArray = new String[length - 1];
		if (array.length != 1) {
			if (pos == array.length - 1) {
				System.arraycopy(array, 0, newArray, 0, length - 1);
			}else {
				System.arraycopy(array, 0, newArray, 0, pos);
				System.arraycopy(array, pos+1, newArray, pos, length - pos - 1);
			}
		}
		return newArray;
	}
	
	// 更新歌单画面
	public void refresh() {
		// Builds a new adapter from the current arrays. Because first is false by now, the list
		// returns to head_item.
		initList();
	}
	
	// 确认删除对话框
	public void confirmDeleteDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("删除全部").setIcon(android.R.drawable.stat_sys_warning);
		dialog.setMessage(R.string.deleteallmess);
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// deleteAll runs first because both calls read allPath, and cutAllFromList
				// replaces it with an empty array.
				deleteAll(adapter.getCheckArray());
				cutAllFromList(adapter.getCheckArray());
				refresh();
				Toast.makeText(ListContentActivity.this, R.string.deletesuccess, Toast.LENGTH_SHORT).show();
			}
		});
		dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	
	// 移出全部
	public void confirmCutDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("全部移出").setIcon(android.R.drawable.stat_sys_warning);
		dialog.setMessage(R.string.cutmess);
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After this call the arrays are empty, so refresh shows an empty list.
				cutAllFromList(adapter.getCheckArray());
				refresh();
				Toast.makeText(ListContentActivity.this, R.string.cutsuccess, Toast.LENGTH_SHORT).show();
			}
		});
		dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	
	// 从列表全部移出
	public void cutAllFromList(int[] checkedArray) {
		// Uses checkedArray only for its length: every index is removed whatever its flag, and
		// then all three arrays become empty.
		for (int i = checkedArray.length - 1;i >= 0;i--) {
			cutFormList(i);
		}
		allSong = new String[0];
		allPath = new String[0];
		allArtist = new String[0];
	}
	
	// 删除所有文件
	public void deleteAll(int[] checkedArray) {
		// As in cutAllFromList, every index is taken regardless of its flag.
		for (int i = checkedArray.length - 1;i >= 0;i--) {
			delete(i);
		}
	}
	
	// 全部添加到列表中去
	public void addAllToList(int[] checkedArray) {
		// This adds every path, ignoring the flags, in place of what selectedSong held.
		selectedSong.clear();
		for (int i = 0;i < checkedArray.length;i++) {
			selectedSong.add(allPath[i]);
		}
	}
	 /* 获取当前列表排序 */
	public String readOrder() {
		// Reads "orderKey" from the private "table2" preferences, with an empty string as the
		// default.
		SharedPreferences read = getSharedPreferences("table2",MODE_PRIVATE);
		return read.getString("orderKey", "");
	}
	
	public void writeOrder(String order) {
		SharedPreferences record = getSharedPreferences("table2", MODE_PRIVATE);
		// commit writes synchronously before returning.
		record.edit().putString("orderKey", order).commit();
	}
	 /* 弹出菜单数据 */
	@Override
	public void openPopupwin() {
		// The parent runs first; the click handler is then attached to menuGrid. Each branch
		// dismisses the popup before acting.
		super.openPopupwin();
		
		 /* 弹出菜单事件 */
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (menu_name_array[position].equals("添加到")) {
					popupWindow.dismiss();
					// The adapter exists only when the playlist had entries, so a null adapter
					// means there is nothing to select.
					if (listView.getAdapter() == null) {
						Toast.makeText(ListContentActivity.this, R.string.select_song_info, 
								   Toast.LENGTH_SHORT).show();
					}else {
						if (getMultipleAdd(adapter.getCheckArray()) == 1) {
							// 打开有序列表添加到歌单
							new MyDialog(ListContentActivity.this,1,selectedSong);
						}else {
							Toast.makeText(ListContentActivity.this, R.string.select_song_info, 
									   Toast.LENGTH_SHORT).show();
						}
					}
				}else if (menu_name_array[position].equals("删除文件")) {
					popupWindow.dismiss();
					if (listView.getAdapter() == null) {
						Toast.makeText(ListContentActivity.this, R.string.select_song_info, 
								   Toast.LENGTH_SHORT).show();
					}else {
						// The files of the flagged rows are removed here. The dialog's confirm
						// button then removes those rows from the playlist and the arrays.
						if (deleteMultiple(adapter.getCheckArray()) == 1) {
							showDeleteSelectedDialog(adapter.getCheckArray());
						}else {
							Toast.makeText(ListContentActivity.this, R.string.select_song_info, 
									   Toast.LENGTH_SHORT).show();
						}
					}
				}else if (menu_name_array[position].equals("全部删除")) {
					popupWindow.dismiss();
					// The adapter check comes first, so allSong, which stays null for an empty
					// playlist, is only read when the adapter exists.
					if (listView.getAdapter() == null || allSong.length == 0) {
						Toast.makeText(ListContentActivity.this, R.string.select_song_info, 
								   Toast.LENGTH_SHORT).show();
					}else {
						confirmDeleteDialog();
					}
				}else if (menu_name_array[position].equals("全部添加")) {
					popupWindow.dismiss();
					if (listView.getAdapter() == null || allSong.length == 0) {
						Toast.makeText(ListContentActivity.this, R.string.select_song_info, 
								   Toast.LENGTH_SHORT).show();
					}else {
						addAllToList(adapter.getCheckArray());
						MyDialog dialog = new MyDialog(ListContentActivity.this,1,selectedSong);
					}
				}else if (menu_name_array[position].equals("移出列表")) {
					popupWindow.dismiss();
					if (listView.getAdapter() == null) {
						Toast.makeText(ListContentActivity.this, R.string.select_song_info, 
								   Toast.LENGTH_SHORT).show();
					}else {
						if (cutMultipleFromList(adapter.getCheckArray()) == 1) {
							refresh();
							Toast.makeText(ListContentActivity.this, R.string.cutsuccess, 
									   Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(ListContentActivity.this, R.string.select_song_info, 
									   Toast.LENGTH_SHORT).show();
						}
					}
				}else if (menu_name_array[position].equals("全部移出")) {
					popupWindow.dismiss();
					if (listView.getAdapter() == null || allSong.length == 0) {
						Toast.makeText(ListContentActivity.this, R.string.select_song_info, 
								   Toast.LENGTH_SHORT).show();
					}else {
						confirmCutDialog();
					}
				}else if (menu_name_array[position].equals("扫描歌曲")) {
					popupWindow.dismiss();
					// The new screen is recorded in ACT_RECORD so the back button there can find
					// its way back.
					Intent intent = new Intent(ListContentActivity.this,LocalFileActivity.class);
					startActivity(intent);
					finish();
					Utilities.ACT_RECORD.add(LocalFileActivity.class);
				}else if (menu_name_array[position].equals("关于")) {
					popupWindow.dismiss();
					aboutDialog();
				}else if (menu_name_array[position].equals("屏幕亮度")) {
					popupWindow.dismiss();
					lightProDia();
				}else if (menu_name_array[position].equals("退出")) {
					popupWindow.dismiss();
					exitProcess(ListContentActivity.this);
				}
			}
		});
	}
	
	// 列表中删除选中的歌曲项
	public void deleteSongFromList(int[] checkArray) {
		// Opens the playlist table and works from the last entry of checkArray to the first.
		DBAdapter2 db2 = new DBAdapter2(this,table,table);
		db2.open();
		for (int i = checkArray.length - 1;i >= 0;i--) {
			if (checkArray[i] == 1) {
				db2.deleteTitle(checkArray[i]);
			}
		}
		db2.close();
	}
	
	// 删除选中的文件
	public void showDeleteSelectedDialog(final int[] array) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_menu_more);
		builder.setTitle("确认删除！");
		builder.setMessage("您是否确认删除当前选中文件 ?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the flagged rows from the playlist and from all three arrays; the files
				// were already removed before this dialog appeared.
				cutMultipleFromList(array);
				refresh();
				Toast.makeText(ListContentActivity.this, R.string.deletesuccess, Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNeutralButton("取消", null);
		builder.show();
	}
	
	// 查找全部数据
	public void queryAllDB(RelativeLayout layout) {
		// Keeps each row of the full song table whose column 1 equals a listID path, taking column
		// 2 as the title and column 4 as the artist. The result follows the song table's order,
		// not the playlist's.
		DBAdapter db = new DBAdapter(this);
		db.open();
		if (listID.length > 0) {
			Cursor cursor = db.getAllTitles();
			Vector<String> path = new Vector<String>();
			Vector<String> song = new Vector<String>();
			Vector<String> artist = new Vector<String>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String temp = cursor.getString(1);
				// Linear scan of listID for every song row; the break stops at the first match.
				for (int i = 0;i < listID.length;i++) {
					if (temp.equals(listID[i])) {
						path.add(temp);
						song.add(cursor.getString(2));
						artist.add(cursor.getString(4));
						break;
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
			// The three Vectors always grow together, so copying them into arrays of one size
			// keeps the indexes aligned.
			int size = path.size();
			allPath = new String[size];
			allSong = new String[size];
			allArtist = new String[size];
			song.copyInto(allSong);
			path.copyInto(allPath);
			artist.copyInto(allArtist);
			initList();
		}else {
			// 显示文本
			TextView textView	= new TextView(this);
			textView.setTextColor(getResources().getColor(R.drawable.white));
			textView.setTextSize(18);
			textView.setTextColor(Color.WHITE);
			textView.setText("歌曲为空");
			RelativeLayout.LayoutParams layoutParams = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(textView, layoutParams);
		}
    	db.close();
	}
	 /* 列表视图 */
	public void initList() {
		// Listeners are attached again on every rebuild because each call creates a new adapter.
		adapter = new MyAdapter2(this,allSong,allArtist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		if (first) {
			listView.setOnScrollListener(this);
			listView.setSelection(Utilities.LAST_PAGE_POS);
			first = false;
		}else {
			listView.setSelection(head_item);
		}
	}
	
	/**
	 * Builds one map per song: textView0 holds the 1-based number, textView1 the title and img0
	 * the pointer icon. For allSong {"x"} this gives textView0=1 and textView1="x".
	 */
	public List<Map<String, Object>> getData(String[] allSong) {
		List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
		for (int i = 0;i < allSong.length;i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("textView0", i + 1);
			map.put("textView1", allSong[i]);
			map.put("img0", R.drawable.list_album_right_pointer);
			listMap.add(map);
		}
		return listMap;
	}
	
	public void initBackBtn() {
		backBtn = (Button)findViewById(R.id.content_null_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops the last saved scroll position into LAST_PAGE_POS so the previous screen
				// can restore it.
				int size = Utilities.ACT_HEAD.size();
				Utilities.LAST_PAGE_POS = Utilities.ACT_HEAD.get(size-1);
				Utilities.ACT_HEAD.remove(size-1);
				
				size = Utilities.ACT_RECORD.size();
				Utilities.ACT_RECORD.remove(size-1);
				// Uses the size from before the removal. With three entries, index 2 is removed
				// and get(1) is opened, so ACT_RECORD needs at least two entries.
				Class<?> clx = Utilities.ACT_RECORD.get(size-2);
				Intent intent = new Intent(ListContentActivity.this,clx);
				startActivity(intent);
				ListContentActivity.this.finish();
			}
		});
	}
	
	public void initComponent() {
		Drawable draw	=  this.getResources().getDrawable(R.drawable.frame_local_press);
		holder.local.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
	}
	
	public void setListener() {
		holder.play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the scroll position so this list can reopen at the same row. PLAY_VALUE 0
				// here, and 1 in playSong, tells PlayActivity how it was reached.
				Utilities.ACT_HEAD.add(head_item);
				Utilities.PLAY_VALUE = 0;
				Tool.gotoActivity(ListContentActivity.this,PlayActivity.class);
				finish();
			}
		});
		
		holder.other.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utilities.ACT_HEAD.add(head_item);
				Tool.gotoActivity(ListContentActivity.this,AboutActivity.class);
				finish();
			}
		});
		
		holder.menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the popup when it has not been created yet or is hidden, and dismisses it
				// when it is showing.
				if (popupWindow == null) {
					openPopupwin();
				}else if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}else if (popupWindow != null && !popupWindow.isShowing()) {
					openPopupwin();
				}
			}
		});
	}
	
    /* item点击事件，点击事件播放歌曲 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		playSong(position);
	}
	
	/* item长点击事件 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		popupDialog(position);
		return true;
	}
	
	// 弹出一个对话框
	public void popupDialog(final int id) {
		final CharSequence[] items = {"播放","添加到","移出列表"};
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.popupTitle);
		alert.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					playSong(id);
					break;
				case 1:
					// Hands only this row's path to the dialog.
					selectedSong.clear();
					selectedSong.add(allPath[id]);
					new MyDialog(ListContentActivity.this,1,selectedSong);
					break;
				case 2:
					cutFormList(id);
					allSong = updateData(id, allSong);
					allPath = updateData(id,allPath);
					allArtist = updateData(id,allArtist);
					refresh();
					break;
				}
			}
		});
		alert.show();
	}
	
	public void showDeleteDialog(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_menu_more);
		builder.setTitle("确认删除！");
		builder.setMessage("您是否确认删除文件 " + allPath[id] + " ?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs delete and cutFormList before the arrays shrink, because both read
				// allPath[id].
				delete(id);
				cutFormList(id);
				allSong = updateData(id, allSong);
				allPath = updateData(id,allPath);
				allArtist = updateData(id,allArtist);
				refresh();
			}
		});
		builder.setNeutralButton("取消", null);
		builder.show();
	}
	
	/* 播放选中歌曲 */
	public void playSong(int i) {
		// Pushes the row onto ACT_HEAD. The bundle carries all three arrays, their length and the
		// chosen index i, so the player receives the whole list.
		Utilities.ACT_HEAD.add(i);
		Intent intent = new Intent(this,PlayActivity.class);
		Bundle bundle = new Bundle();
		Utilities.PLAY_VALUE = 1;
		
		// 播放绑定list
		bundle.putStringArray("playerAllPath", allPath);
		bundle.putStringArray("playerAllSong", allSong);
		bundle.putStringArray("playerAllArtist", allArtist);
		bundle.putInt("playerLength", allPath.length);
		bundle.putInt("playerPath",i);
		intent.putExtras(bundle);
		this.finish();
		startActivity(intent);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Records the top visible row for later restores.
		head_item = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
