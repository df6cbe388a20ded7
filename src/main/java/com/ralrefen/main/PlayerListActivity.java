/*
 * Manages the user's playlists, which are kept as numbered keys playerList0, playerList1 and so on
 * in the "table1" SharedPreferences. onCreate builds the shared frame through MyActivity, and
 * queryData then loads the names into the parallel lists listName and listKey and installs a new
 * MyAdapter. saveList adds a name under the next free index. Deleting a row removes its key, a
 * database with the list's name and the entry in both lists. Navigation keeps the static stacks
 * Utilities.ACT_HEAD (list positions) and Utilities.ACT_RECORD (activity classes) in step by
 * pushing on the way forward and popping on back.
 */
package com.ralrefen.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class PlayerListActivity extends MyActivity implements AdapterView.OnItemClickListener {

	/**
	 * Filled by initHolder(0); gives access to the frame's play, other, menu and local buttons
	 * used below.
	 */
	private MyActivity.Holder holder = null;
	private List<String> listName;
	private List<String> listKey;
	private Button backBtn = null;
	private ListView listView = null;
	private MyAdapter adapter = null;
	RelativeLayout layout;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// 载入局部的主布局
		layout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.containeractivity, null);
		RelativeLayout rLayout = setActivity(layout);
		this.setContentView(rLayout);

		holder = this.initHolder(0);
		// openPopupwin picks actions by comparing menu text with these exact literals, so a
		// renamed entry here must also be renamed there.
		this.initArray(menu_name_array2, menu_image_array2);
		this.initComponent();
		this.setListener();
		this.initBackBtn();
		this.queryData();
	}

	/**
	 * Field initializers run before onCreate, so both arrays are ready when initArray reads them.
	 */
	String menu_name_array2[] = { "新建列表", "屏幕亮度", "关于", "退出" };
	int menu_image_array2[] = { android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_view, android.R.drawable.ic_menu_info_details,
			android.R.drawable.ic_menu_directions, android.R.drawable.ic_menu_upload, android.R.drawable.ic_menu_zoom };

	@Override
	public void openPopupwin() {
		super.openPopupwin();
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (menu_name_array[position].equals("新建列表")) {
					popupWindow.dismiss();
					inputEditText();
				} else if (menu_name_array[position].equals("关于")) {
					popupWindow.dismiss();
					aboutDialog();
				} else if (menu_name_array[position].equals("屏幕亮度")) {
					popupWindow.dismiss();
					lightProDia();
				} else if (menu_name_array[position].equals("退出")) {
					popupWindow.dismiss();
					exitProcess(PlayerListActivity.this);
				}
			}
		});
	}

	/**
	 * 输入播放列表名的对话框
	 */
	public void inputEditText() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("新建列表");
		View v = LayoutInflater.from(this).inflate(R.layout.create_newlist, null);
		final EditText et = (EditText) v.findViewById(R.id.create_listname);
		builder.setView(v);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String tmp = et.getText().toString().trim();
				if (!tmp.equals("")) {
					saveList(tmp);
				} else {
					Toast.makeText(PlayerListActivity.this, "名称无效", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 在SharedPreference中保存播放列表名
	 * 
	 * @param list
	 *            播放列表名称
	 */
	public void saveList(String list) {
		SharedPreferences record = this.getSharedPreferences("table1", MODE_PRIVATE);
		SharedPreferences.Editor editor = record.edit();
		// The entry count doubles as the next index: with playerList0 and playerList1 stored, num
		// is 2, the loop checks both for a duplicate, and a new name goes under playerList2.
		int num = record.getAll().size(); // 取得键值对的个数
		if (num != 0) { // 已存在键值对
			int i;
			for (i = 0; i < num; i++) {
				if (list.equals(record.getString("playerList" + i, ""))) {
					break;
				}
			}
			if (i == num) {
				editor.putString("playerList" + num, list).commit();
				Toast.makeText(this, "新建列表成功", Toast.LENGTH_SHORT).show();
				this.queryData(); // 重新读取数据，更新listview显示
			} else {
				Toast.makeText(this, "新建失败，播放列表已经存在", Toast.LENGTH_SHORT).show();
			}
		} else { // 不存在键值对,第一次生成
			// An empty file means this is the first list, so it takes index 0 without a duplicate
			// check.
			editor.putString("playerList0", list).commit();
			Toast.makeText(this, "新建列表成功", Toast.LENGTH_SHORT).show();
			this.queryData(); // 重新读取数据，更新listview显示
		}
	}

	/**
	 * 读取SharedPreferences中的播放列表
	 */
	public void queryData() {
		SharedPreferences record = this.getSharedPreferences("table1", MODE_PRIVATE);
		// The entry count bounds the scan over indexes; values that come back empty are skipped,
		// and listKey keeps the real key so a delete removes the right entry.
		int num = record.getAll().size();

		listName = new ArrayList<String>();
		listKey = new ArrayList<String>();
		for (int i = 0; i < num; i++) {
			String temp = record.getString("playerList" + i, "");
			if (!temp.equals("")) {
				listName.add(temp);
				listKey.add("playerList" + i);
			}
		}
		// initList builds a new adapter each time, so a refresh after saveList shows the added
		// name.
		this.initList();
	}

	/**
	 * 填充ListView
	 */
	public void initList() {
		adapter = new MyAdapter();
		listView = (ListView) this.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this); // 设置单击监听器
		// Scrolls to the position that the back button last stored from ACT_HEAD.
		listView.setSelection(Utilities.LAST_PAGE_POS);
	}

	/**
	 * 设置返回按钮
	 */
	public void initBackBtn() {
		backBtn = (Button) this.findViewById(R.id.container_null_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() { // 返回按钮事件监听
					public void onClick(View v) {
						// 当前ACT_HEAD的长度肯定大于0
						int size = Utilities.ACT_HEAD.size();
						Utilities.LAST_PAGE_POS = Utilities.ACT_HEAD.get(size - 1); // 记录上一页的位置
						Utilities.ACT_HEAD.remove(size - 1);

						size = Utilities.ACT_RECORD.size();
						Utilities.ACT_RECORD.remove(size - 1);
						Class<?> cls = Utilities.ACT_RECORD.get(size - 2);
						Intent intent = new Intent(PlayerListActivity.this, cls);
						startActivity(intent);
						PlayerListActivity.this.finish();
					}
				});
	}

	/**
	 * 更改相关组件样式
	 */
	public void initComponent() {
		// Shows the local tab in its pressed image, marking the section the user is in.
		Drawable draw = getResources().getDrawable(R.drawable.frame_local_press);// 为了加载图片资源
		holder.local.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
	}

	/**
	 * 设置响应监听事件
	 */
	public void setListener() {
		holder.play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.PLAY_VALUE = 0;
				// Moving forward pushes 0 onto ACT_HEAD, which keeps it matched with the pop done
				// on a later back.
				Utilities.ACT_HEAD.add(0);
				Tool.gotoActivity(PlayerListActivity.this, PlayActivity.class);
				PlayerListActivity.this.finish();
			}
		});
		holder.other.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.ACT_HEAD.add(0);
				Tool.gotoActivity(PlayerListActivity.this, AboutActivity.class);
				PlayerListActivity.this.finish();
			}
		});

		holder.menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts as a toggle: the popup is built on first use, dismissed while showing and
				// reopened when hidden.
				if (popupWindow == null) {
					openPopupwin();
				} else if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else if (popupWindow != null && popupWindow.isShowing() == false) {
					openPopupwin();
				}
			}
		});
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(PlayerListActivity.this);

		public int getCount() {
			return listName.size();
		}

		public Object getItem(int position) {
			return listName.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// This local Holder hides the activity's holder field, which holds the frame buttons.
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_playlist, null);
				holder.table = (TextView) convertView.findViewById(R.id.all_menu_item_name);
				holder.delBtn = (Button) convertView.findViewById(R.id.delete_btn);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.table.setText(listName.get(position));
			// The listener captures this row's position, which showDeleteDialog uses to index both
			// listName and listKey.
			holder.delBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDeleteDialog(position);
				}
			});
			return convertView;
		}

		public void showDeleteDialog(final int id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PlayerListActivity.this);
			builder.setTitle("提示");
			builder.setMessage("确认删除播放列表《" + listName.get(id) + "》?");
			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Removing from listName and listKey at the same index keeps the two lists
						// aligned; any exception skips the remaining steps and shows the failure
						// toast.
						deleteDatabase(listName.get(id));
						Tool.removeKey(PlayerListActivity.this, "table1", listKey.get(id), "");
						listName.remove(id);
						listKey.remove(id);

						adapter.notifyDataSetChanged(); // 更新数据
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(PlayerListActivity.this, "删除失败，请稍候再试", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}

		class Holder {
			private TextView table;
			private Button delBtn;
		}
	}

	/**
	 * Pushes the tapped position, which a back from the next page can pop into LAST_PAGE_POS, and
	 * records the chosen name in the static NOW_PLAYER_LIST.
	 */
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		Utilities.ACT_HEAD.add(position);
		Utilities.NOW_PLAYER_LIST = listName.get(position);

		// Pushing the class matches the pop-then-read-top step that the back button performs.
		Utilities.ACT_RECORD.add(ListContentActivity.class);
		Intent intent = new Intent(this, ListContentActivity.class);
		startActivity(intent);
		this.finish();
	}
}
