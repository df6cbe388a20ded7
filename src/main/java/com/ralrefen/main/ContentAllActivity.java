/*
 * Lists songs from the app database, either every row in a saved sort order or only the rows
 * matching one column value, and lets the user play, add to a list or delete them. queryAllDB
 * fills three parallel arrays (path, title, artist) that share one index per row, and initList
 * wraps title and artist in MyAdapter2, whose check array this code reads with the same indexes. A
 * deletion removes the file, then its database row found by path, then the array entry, and
 * finally rebuilds the adapter, so each step reads allPath before it shrinks. Navigation pushes
 * list positions onto Utilities.ACT_HEAD and screen classes onto Utilities.ACT_RECORD, and the
 * back button pops both.
 */
package com.ralrefen.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrefen.database.DBAdapter;
import com.ralrefen.songinfo.ReadMp3;
import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;
import com.ralrefen.view.MyDialog;

import java.io.File;
import java.util.ArrayList;

public class ContentAllActivity extends MyActivity implements OnItemClickListener,OnItemLongClickListener,OnScrollListener{
	private Holder holder = null;
	private Button backBtn = null;
	private ListView listView = null;
	private TextView titleTV = null;
	private String[] allSong;
	private String[] allPath;
	private String[] allArtist;
	
	/**
	 * Passed to initArray in onCreate; openPopupwin matches menu_name_array entries against labels
	 * by exact text, so a label and its branch must change together.
	 */
	String[] menu_name_array2 = { "扫描歌曲", "添加到", "全部添加", "删除文件", "全部删除","屏幕亮度" ,"关于","退出"};
	/**
	 * Icons pair with the labels above by index.
	 */
	int[] menu_image_array2 = { android.R.drawable.ic_menu_search,
			android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_add,
			android.R.drawable.ic_menu_delete, android.R.drawable.ic_menu_delete,
			android.R.drawable.ic_menu_view,android.R.drawable.ic_menu_info_details,android.R.drawable.ic_menu_directions };
	MyAdapter2 adapter = null;
	/**
	 * Paths handed to MyDialog; each add action starts it afresh.
	 */
	private ArrayList<String> selectedSong = new ArrayList<String>();
	private ReadMp3 read = null;
	/**
	 * Indexed by the choice in OrderDialog (0 song, 1 artist, 2 album); writeOrder saves the
	 * picked column name and readOrder returns it as the order argument of the all-songs query.
	 */
	private String[] orderArray = {
			"song",
			"artist",
			"album"
	};
	/**
	 * listview的头
	 */
	private int head_item;
	/**
	 * Root inflated in onCreate, kept so OrderDialog can hand it to queryAllDB, which adds the
	 * empty-list message to it.
	 */
	RelativeLayout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout=(RelativeLayout)this.getLayoutInflater().inflate( R.layout.contentallactivity, null);
		RelativeLayout rLayout = setActivity(layout);
		this.setContentView(rLayout);
		
		titleTV = (TextView) this.findViewById(R.id.content_null_title_textview);
		titleTV.setText(Utilities.ALL_SONG_TITLE);	
		// holder must exist before initComponent and setListener, which reach its local, play,
		// other and menu views.
		holder = initHolder(0);
		initArray(menu_name_array2, menu_image_array2);
		initComponent();
		setListener();
		initBackBtn();
		// The list view is looked up before queryAllDB because initList, called from there when
		// rows exist, sets the adapter on it.
		listView = (ListView) findViewById(android.R.id.list);
		queryAllDB(rLayout);
		
	}
	@Override
	public  void openPopupwin() {
		super.openPopupwin();
		// Replaces the grid click handler that super.openPopupwin sets up; every branch dismisses
		// the popup, and the choice is made by comparing the tapped label text.
		menuGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(menu_name_array[position].equals("添加到")){
					popupWindow.dismiss();
					// The adapter is only set by initList, which queryAllDB calls only when rows
					// exist, so null here means the list was never filled.
					if(listView.getAdapter()==null){
						Toast.makeText(ContentAllActivity.this, R.string.select_song_info, Toast.LENGTH_SHORT).show();
					}else{
						// getMultipleAdd refills selectedSong with the checked paths, and that
						// list is what MyDialog receives.
						if(getMultipleAdd(adapter.getCheckArray())==1){
							new MyDialog(ContentAllActivity.this, 1,selectedSong);				
						}else{
							Toast.makeText(ContentAllActivity.this, R.string.select_song_info, Toast.LENGTH_SHORT).show();
						}
					}					
				}else if(menu_name_array[position].equals("删除文件")){
					popupWindow.dismiss();
					if(listView.getAdapter()==null){
						Toast.makeText(ContentAllActivity.this, R.string.select_song_info, Toast.LENGTH_SHORT).show();
					}else{
						// Only the confirm dialog below removes the checked files from storage, then
						// their database rows and list entries.
						if(	getMultipleAdd(adapter.getCheckArray())==1){
							showDeleteSelectedDialog(adapter.getCheckArray());
						}else{
							Toast.makeText(ContentAllActivity.this, R.string.select_song_info, Toast.LENGTH_SHORT).show();
						}
					}
				}else if(menu_name_array[position].equals("全部删除")){
					popupWindow.dismiss();
					// After a delete-all, allSong is emptied while the adapter stays set, so the
					// length check also catches an emptied list.
					if(listView.getAdapter()==null||allSong.length==0){
						Toast.makeText(ContentAllActivity.this, R.string.select_song_info, Toast.LENGTH_SHORT).show();
					}else{
						confirmDeleteDialog();
					}
				}else if(menu_name_array[position].equals("全部添加")){
					popupWindow.dismiss();
					if(listView.getAdapter()==null||allSong.length==0){
						Toast.makeText(ContentAllActivity.this, R.string.select_song_info, Toast.LENGTH_SHORT).show();
					}else{
						// Every path is copied regardless of which rows are checked; the check
						// array only supplies the count.
						addAllToList(adapter.getCheckArray());
						new MyDialog(ContentAllActivity.this,1,selectedSong);
					}					
				}else if(menu_name_array[position].equals("扫描歌曲")){
					popupWindow.dismiss();
					Intent intent = new Intent(ContentAllActivity.this,LocalFileActivity.class);
					startActivity(intent);
					// This screen finishes and LocalFileActivity becomes the newest entry of the
					// screen history that the back button walks.
					finish();
					Utilities.ACT_RECORD.add(LocalFileActivity.class);
				}else if(menu_name_array[position].equals("关于")){
					popupWindow.dismiss();
					aboutDialog();
				}else if(menu_name_array[position].equals("排序")){
					popupWindow.dismiss();
					if(listView.getAdapter()==null){
						Toast.makeText(ContentAllActivity.this, R.string.select_song_info, Toast.LENGTH_SHORT).show();
					}else{
						OrderDialog();
					}					
				}else if(menu_name_array[position].equals("屏幕亮度")){
					popupWindow.dismiss();
					lightProDia();
				}else if(menu_name_array[position].equals("退出")){
					popupWindow.dismiss();
					MyActivity.exitProcess(ContentAllActivity.this);
				}
			}
		});
	}
	/**
	 * 记录勾选的项是否被选中
	 * @param array	int数组
	 * @return	有勾选的项返回1,反之返回0
	 */
	public int getMultipleAdd(int[] array){
		// Example: array {0,1,1} leaves selectedSong as allPath[1], allPath[2] and returns 1; an
		// array with no 1s, or an empty one, leaves it empty and returns 0.
		int count=0;
		selectedSong.clear();
		for(int i=0;i<array.length;i++){
			if(array[i]==1){
				selectedSong.add(allPath[i]);
				count=1;
			}
		}
		return count;
	}
	 /**
	  * 全部添加
	  * @param array	int数组
	  */
		public void addAllToList(int[] array){
			// Earlier selections are discarded first, so the dialog only gets the current full
			// list.
			selectedSong.clear();
			for(int i=0;i<array.length;i++){
				selectedSong.add(allPath[i]);
			}
		}
	/**
	 * 全部删除
	 */
	public void confirmDeleteDialog(){	
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("删除全部")
		.setIcon(android.R.drawable.stat_sys_warning);
		dialog.setMessage(R.string.deleteallmess);
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {	
				// Files are deleted before the rows and arrays are cleared, since deleteAll and
				// cutAllFromList both look up allPath by index; refresh then binds a new adapter
				// to the emptied arrays.
				deleteAll(adapter.getCheckArray());
				cutAllFromList(adapter.getCheckArray());			
				refresh();
				Toast.makeText(ContentAllActivity.this, R.string.deletesuccess, Toast.LENGTH_SHORT).show();	
			}
		});
		dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialogInterface, int which) { }
		});
		dialog.show();
	}
	
	/**
	 * 查询所有数据
	 */
	public void queryAllDB(RelativeLayout layout){
			
		// Opens its own DBAdapter and closes it once the cursor is read, so the screen holds no
		// open handle between queries.
		DBAdapter db = new DBAdapter(this);
		db.open();
		String[] columns = { "path",
								"song",
								"artist",
								"album",
							};		
		Cursor cursor = null;
		// With key "all" every row comes back in the saved order; otherwise only rows whose
		// QUERY_CONTENT_KEY column equals QUERY_CONTENT_VALUE are returned, with no order
		// requested.
		if(Utilities.QUERY_CONTENT_KEY.equals("all")){
			String order = readOrder();
			cursor = db.getData(columns, null, null, null, null, order);
		}else{
			String[] selectionArgs={
								Utilities.QUERY_CONTENT_VALUE
			};
			String selection = Utilities.QUERY_CONTENT_KEY+"=?";
			cursor = db.getData(columns, selection, selectionArgs, null, null, null);
		}				
		
		// The three arrays are sized from the row count and filled in step, so index i names the
		// same song in each.
		int count = cursor.getCount();
		allSong = new String[count];
		allPath = new String[count];
		allArtist = new String[count];
		int i=0;
		if(count>0){
			cursor.moveToFirst();
			while( !cursor.isAfterLast()){
				// Indexes follow the columns array: 0 path, 1 song, 2 artist; album is queried but
				// not kept.
				allPath[i]=cursor.getString(0);
				allSong[i] = cursor.getString(1);
				allArtist[i] = cursor.getString(2);
				i++;
				cursor.moveToNext();
			}									
			initList();			
		}else{
			// With no rows no adapter is set; instead a centred white message is added over the
			// list.
			TextView textView = new TextView(this);
			textView.setTextColor((this.getResources().getColor(R.drawable.white)));
			textView.setTextSize(18);
			textView.setTextColor(0xffffffff);
			textView.setText("歌曲为空");
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(textView, layoutParams);
		}
		cursor.close();
		db.close();
	}
	public void initList(){
		adapter = new MyAdapter2(this,allSong,allArtist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);	
		// Scrolls to Utilities.LAST_PAGE_POS, which the back button sets from the popped ACT_HEAD
		// entry.
		listView.setSelection(Utilities.LAST_PAGE_POS);
		listView.setOnScrollListener(this);
	}
	public void initBackBtn(){
		backBtn = (Button) findViewById(R.id.content_null_back_button);	
		backBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Pops the last saved list position into LAST_PAGE_POS, then removes this screen
				// from ACT_RECORD and starts the entry below it, so ACT_HEAD needs one entry and
				// ACT_RECORD two. Example: a two-entry record loses its second entry, size stays 2
				// in the local, and get(0) gives the first.
				int size = Utilities.ACT_HEAD.size();
				Utilities.LAST_PAGE_POS = Utilities.ACT_HEAD.get(size-1);
				Utilities.ACT_HEAD.remove(size-1);
				
				size = Utilities.ACT_RECORD.size();
				Utilities.ACT_RECORD.remove(size-1);
				Class<?> cl = Utilities.ACT_RECORD.get(size-2);								
				Intent intent = new Intent(ContentAllActivity.this,cl);
				startActivity(intent);
				finish();				
			}
		});
	}
	public void initComponent(){
		Drawable draw = getResources().getDrawable(R.drawable.frame_local_press);
		holder.local.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
	}

	public void setListener() {
		holder.play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// head_item is the first visible row reported by onScroll, saved so that on return
				// initList can scroll back to it.
				Utilities.ACT_HEAD.add(head_item);
				// Set to 0 here, while playSong sets 1 and passes the song arrays in the intent.
				Utilities.PLAY_VALUE = 0;
				Intent intent = new Intent(ContentAllActivity.this,
						PlayActivity.class);
				startActivity(intent);
				finish();
			}
		});
		holder.other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.ACT_HEAD.add(head_item);
				Tool.gotoActivity(ContentAllActivity.this, AboutActivity.class);
				finish();
			}
		});
		holder.menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first press builds the popup; later presses toggle it between shown and
				// hidden.
				if(popupWindow==null){//如果为null
					openPopupwin();			 			
				}else if(popupWindow!=null && popupWindow.isShowing()){//如果不为null并且为显示状态
					popupWindow.dismiss();				
				}else if(popupWindow!=null && !popupWindow.isShowing()){//如果不为null并且不可见
					openPopupwin();
				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		playSong(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		popupDialog(position);
		// Returning true marks the long press as handled, so onItemClick does not also play the
		// song.
		return true;
	}

	/**
	 * 弹出菜单
	 * @param position  item游标
	 */
	public void popupDialog(final int position){
		final String[] items={"播放","添加到","删除文件"};
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setTitle(R.string.popupTitle);
		alert.setItems(items,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which follows items: 0 plays, 1 hands just this path to MyDialog, 2 asks before
				// deleting.
				switch (which) {
				case 0:
					playSong(position);
					break;
				case 1:
					selectedSong.clear();
					selectedSong.add(allPath[position]);
					new MyDialog(ContentAllActivity.this,1,selectedSong);
					break;
				case 2:
					showDeleteDialog(position);
					break;
				default:
					break;
				}
			}
		});
		alert.show();
	}
	/**
	 * 删除一个item
	 * @param position  item游标
	 */
	public void showDeleteDialog(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_menu_more);
		builder.setTitle("确认删除！");
		builder.setMessage("您是否确认删除文件 "+allPath[position]+" ?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// The file and its database row are removed before the arrays shrink, because both
				// look up allPath[position].
				delete(position);
				cutFormList(position);
				allSong = updateData(position, allSong);
				allPath = updateData(position, allPath);
				allArtist = updateData(position, allArtist);
				refresh();
			}
		});
		builder.setNeutralButton("取消", null);
		builder.show();
	}
	/**
	 * 删除多个
	 * @param array	int数组
	 */
	public void showDeleteSelectedDialog(final int[] array){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_menu_more);
		builder.setTitle("确认删除！");
		builder.setMessage("您是否确认删除当前选中文件？删除后文件将不可恢复！");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// Same order as a single delete: files and rows go first, while allPath still
				// matches the check array's indexes.
				deleteMultiple(array);
				cutMultipleFromList(array);												
				refresh();		
				Toast.makeText(ContentAllActivity.this, R.string.deletesuccess, Toast.LENGTH_SHORT).show();		
			}
		});
		builder.setNeutralButton("取消", null);
		builder.show();
	}
	public void OrderDialog(){
		final String[] items={"以歌曲名排序","以歌手名排序","以专辑名排序"};
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setTitle(R.string.popupTitle);
		alert.setItems(items,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commit writes synchronously, so the queryAllDB right after it reads the new
				// order.
				writeOrder(orderArray[which]);
				queryAllDB(layout);
				refresh();
			}
		});
		alert.show();
	}
	/**
	 * 播放歌曲
	 * @param position
	 */
	public void playSong(int position){
		// Pushes the tapped index onto ACT_HEAD, then passes the full parallel arrays, their
		// length and the tapped index to PlayActivity and finishes this screen.
		Utilities.ACT_HEAD.add(position);
		Intent intent = new Intent(ContentAllActivity.this,PlayActivity.class);													
		Bundle bundle = new Bundle();	
		Utilities.PLAY_VALUE=1;
		
		bundle.putStringArray("playerAllPath", allPath);	
		bundle.putStringArray("playerAllSong", allSong);
		bundle.putStringArray("playerAllArtist", allArtist);
		bundle.putInt("playerLength", allPath.length);
		bundle.putInt("playerPath", position);
		
		intent.putExtras(bundle);	
		startActivity(intent);
		finish();
	}

	/**
	 * 清除列表中勾选的数据
	 * @param array	int数组
	 */
	public void cutMultipleFromList(int[] array){
		// Runs from the last index down so that removing entry i does not shift lower entries
		// still to be checked. Example: checks {0,1,0,1} over four songs remove index 3, then
		// index 1, leaving the songs that were at 0 and 2.
		for(int i=array.length-1;i>=0;i--){
			if(array[i]==1){
				
				cutFormList(i);
				allSong = updateData(i, allSong);
				allPath = updateData(i, allPath);
				allArtist = updateData(i, allArtist);
			}
		}
	}
	
	/**
	 * 清除列表中所有数据
	 * @param array	int数组
	 */
	public void cutAllFromList(int[] array){
		for(int i=array.length-1;i>=0;i--){
			// allPath is still full while the rows are removed; the arrays are emptied only
			// afterwards.
			cutFormList(i);
			
		}
		allSong = new String[0];
		allPath = new String[0];
		allArtist = new String[0];
	}
	/**
	 * 从列表中删除
	 * @param position  item游标
	 */
	public void cutFormList(int position){
		DBAdapter db = new DBAdapter(ContentAllActivity.this);
		db.open();	
		String[] columns = { "_id"	};
		// Finds the row by path; only the first match's _id is deleted, and a path with no row is
		// skipped.
		String[] condition = { allPath[position] };
		String selection = "path=?";
		Cursor  cursor = db.getData(columns, selection, condition, null, null, null);
		cursor.moveToFirst();
		
		if(cursor.getCount()!=0){
			int deleteId = Integer.parseInt(cursor.getString(0));
			db.deleteTitle(deleteId);
		}		
		cursor.close();
		db.close();
	}
	public void deleteSongFromPlayList(int position){		
		SharedPreferences record =  this.getSharedPreferences(Utilities.NOW_PLAYER_LIST, Context.MODE_PRIVATE);
		int num = record.getAll().size();	
		String[] ss = new String[num];
		
	}
	
	/**
	 * 更新数据
	 * @param position  item游标
	 */
	public String[] updateData(int position, String[] array){
		// Returns a copy one shorter without the given index; the array must hold at least one
		// element. Example: {a,b,c} with position 1 copies a, then c from index 2, giving {a,c}; a
		// one-element array gives an empty one.
		int len = array.length;
		String[] newString = new String[len-1];
		if(array.length==1){
			
		}else{
			if(position ==array.length-1){
				System.arraycopy(array, 0, newString, 0, len-1);
			}else{
				System.arraycopy(array, 0, newString, 0, position);
				System.arraycopy(array, position+1, newString, position, len-position-1);
			}
		}
		return newString;
	}
	
	public void refresh(){		
		// Builds a new adapter over the current arrays, so MyAdapter2 sees the shortened data.
		initList();
	}
	
	public void delete(int position){
		File file = new File(allPath[position]);
		file.delete();
	}
	public int deleteMultiple(int[] array){
		int selected=0;
		for(int i=array.length-1;i>=0;i--){
			if(array[i]==1){
				selected=1;
				delete(i);			
			}
		}
		return selected;
	}
	public void deleteAll(int[] array){	
		// Deletes the file at each index below the check array's length, checked or not.
		for(int i=array.length-1;i>=0;i--){			
			delete(i);
		}
	}
	/**
	 * 读取排序方式
	 * @return String
	 */
	public String readOrder(){
		SharedPreferences sp = getSharedPreferences("table2", Context.MODE_PRIVATE);
		// Gives an empty string until writeOrder has stored a choice.
		return sp.getString("orderKey", "");
	}
	
	/**
	 * 写入排序方式
	 * @param orderType	字符串表示 
	 */
	public void writeOrder(String orderType){
		SharedPreferences record =  getSharedPreferences("table2", Context.MODE_PRIVATE);
		record.edit()
		.putString("orderKey", orderType)
		.commit();		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Keeps the first visible row for the play and other buttons to push onto ACT_HEAD.
		this.head_item=firstVisibleItem;		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
	}
}
