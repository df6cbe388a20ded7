/*
 * Base class for screens that sit above a shared bottom toolbar with local, play, online and menu
 * buttons. A subclass inflates its page, passes it through setActivity to setContentView, then
 * calls initHolder and initArray. The menu button and the hardware menu key both toggle a grid
 * popup built from the arrays given to initArray. It also applies the saved screen brightness and
 * offers a sleep timer dialog, the now-playing notification and exitProcess, which stops the
 * services and kills the process.
 */
package com.ralrefen.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrefen.services.DownLoadService;
import com.ralrefen.services.SleepService;
import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;
import com.ralrefen.view.FloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带底部工具栏（本地、播放、在线、菜单）的界面基类
 */
public class MyActivity extends Activity {
	public static final int NOTIFICATION_ID = 1;

	/**
	 * popupWindow and menuGrid are rebuilt every time the popup opens; isShow is true only between
	 * showing the popup and its dismissal.
	 */
	public PopupWindow popupWindow = null;
	public GridView menuGrid = null;
	public String[] menu_name_array = null;
	public int[] menu_image_array = null;
	public boolean isShow = false;

	public class Holder {
		public TextView local;
		public TextView play;
		public TextView other;
		public TextView menu;
	}

	/** 用上次设置的屏幕亮度; 没有设置过时为系统亮度 (-1) */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = Tool.readSettingFloat(this, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
				Utilities.SET_TABLE, Utilities.LIGHT_KEY);
		// The changed attributes take effect only once they are set back on the window.
		getWindow().setAttributes(lp);
		// The 屏幕亮度 bar starts from the saved brightness too.
		Utilities.CURRENT_LIGHT = Tool.readSettingFloat(this, Utilities.CURRENT_LIGHT,
				Utilities.SET_TABLE, Utilities.LIGHT_KEY);
	}

	/**
	 * 把页面放到工具栏之上
	 * 
	 * @return 含页面和工具栏的根布局
	 */
	public RelativeLayout setActivity(RelativeLayout page) {
		// The toolbar layout becomes the root, and the page is added with a rule that keeps it in
		// the space above tool_layout.
		RelativeLayout root = (RelativeLayout) getLayoutInflater().inflate(R.layout.toolbar, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.tool_layout);
		root.addView(page, params);
		return root;
	}

	/**
	 * @param current 当前界面在工具栏中的位置: 0=本地, 1=播放, 2=在线
	 */
	public Holder initHolder(int current) {
		// Must run after setContentView has been given the root from setActivity, because the
		// toolbar views are found by id in the current content. A current value outside 0..2
		// throws when tabs is indexed.
		Holder holder = new Holder();
		holder.local = (TextView) findViewById(R.id.toolbar_textview_local);
		holder.play = (TextView) findViewById(R.id.toolbar_textview_play);
		holder.other = (TextView) findViewById(R.id.toolbar_textview_internet);
		holder.menu = (TextView) findViewById(R.id.toolbar_textview_menu);
		TextView[] tabs = { holder.local, holder.play, holder.other };
		tabs[current].setSelected(true);
		holder.menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePopup();
			}
		});
		return holder;
	}

	/** 菜单键和工具栏的菜单: 打开或关闭弹出菜单 */
	public void togglePopup() {
		// The dismiss listener clears isShow, so after any dismissal the next press opens the
		// popup again.
		if (isShow) {
			popupWindow.dismiss();
		} else {
			openPopupwin();
		}
	}

	/** 界面的列表: 每行一个图标和一个名称 (localmenuitem) */
	public ListView initIconList(String[] names, int[] icons) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// icons is indexed alongside names, so it needs at least as many entries.
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img0", icons[i]);
			map.put("textView", names[i]);
			data.add(map);
		}
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(new SimpleAdapter(this, data, R.layout.localmenuitem,
				new String[] { "img0", "textView" }, new int[] {
						R.id.local_menu_item_icon1, R.id.local_menu_item_text }));
		return listView;
	}

	public void initArray(String[] names, int[] images) {
		menu_name_array = names;
		menu_image_array = images;
	}

	/**
	 * 在工具栏上方弹出菜单, 子类设置menuGrid的点击事件
	 */
	public void openPopupwin() {
		// initArray must have been called first, because the menu rows come from menu_name_array
		// and menu_image_array.
		View view = getLayoutInflater().inflate(R.layout.gridview_pop, null);
		menuGrid = (GridView) view.findViewById(R.id.gridview);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < menu_name_array.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", menu_image_array[i]);
			map.put("itemText", menu_name_array[i]);
			data.add(map);
		}
		menuGrid.setAdapter(new SimpleAdapter(this, data, R.layout.item_menu,
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.item_image, R.id.item_text }));
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				isShow = false;
			}
		});
		// 通用菜单项; 有自己菜单项的子类在super.openPopupwin()之后换掉这个监听
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				popupWindow.dismiss();
				// Items are matched by their label text, so a label has to equal one of these
				// strings exactly to get this behaviour; any other label does nothing here.
				if (menu_name_array[pos].equals("扫描歌曲")) {
					// The file browser's back button removes this entry again from ACT_RECORD.
					Utilities.ACT_RECORD.add(LocalFileActivity.class);
					startActivity(new Intent(MyActivity.this, LocalFileActivity.class));
					finish();
				} else if (menu_name_array[pos].equals("屏幕亮度")) {
					lightProDia();
				} else if (menu_name_array[pos].equals("关于")) {
					aboutDialog();
				} else if (menu_name_array[pos].equals("退出")) {
					exitProcess(MyActivity.this);
				}
			}
		});
		View toolbar = findViewById(R.id.tool_layout);
		// Anchored at the bottom with a y offset equal to the toolbar height, so the popup appears
		// just above the toolbar.
		popupWindow.showAtLocation(toolbar, Gravity.BOTTOM, 0, toolbar.getHeight());
		isShow = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key, so it gets no further handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			togglePopup();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void aboutDialog() {
		new AlertDialog.Builder(this).setTitle("关于")
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setMessage(R.string.about).setPositiveButton("确认", null)
				.show();
	}

	/** 屏幕亮度 */
	public void lightProDia() {
		new FloatView(this).drawFloatView();
	}

	/** 睡眠模式: 输入分钟数, 到时结束程序 */
	public void isSleep() {
		View v = getLayoutInflater().inflate(R.layout.sleep_dialog, null);
		final EditText et = (EditText) v.findViewById(R.id.sleep_value);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("睡眠模式（分钟）");
		builder.setView(v);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int minutes;
				try {
					// Blank or non-numeric input shows a hint and starts no timer.
					minutes = Integer.parseInt(et.getText().toString().trim());
				} catch (NumberFormatException e) {
					Toast.makeText(MyActivity.this, "请输入分钟数", Toast.LENGTH_SHORT).show();
					return;
				}
				// The minutes are handed over through a static setter before the service starts.
				SleepService.setSleepTime(minutes);
				startService(new Intent(MyActivity.this, SleepService.class));
				Toast.makeText(MyActivity.this, minutes + "分钟后退出", Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNeutralButton("取消定时", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopService(new Intent(MyActivity.this, SleepService.class));
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/** 通知栏显示正在播放的歌曲, 点击回到播放界面 */
	@SuppressWarnings("deprecation")
	public void setNotification() {
		MusicService service = MusicService.instance;
		// Nothing is posted until the service exists and has a playlist, because the text shown is
		// the title at currentSongId.
		if (service == null || service.allSong == null)
			return;
		Utilities.PLAY_VALUE = 0;
		// Tapping the notification opens PlayActivity; PLAY_VALUE is set to 0 first, as the
		// toolbar play buttons do.
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this,
				PlayActivity.class), 0);
		// getNotification is the older name for build. Posting under the fixed NOTIFICATION_ID
		// replaces any earlier notice instead of adding another, and exitProcess cancels that same
		// id.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_notification))
				.setContentText(service.allSong[service.currentSongId])
				.setContentIntent(pi).getNotification();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(
				NOTIFICATION_ID, notification);
	}

	/** 停止服务, 取消通知, 结束进程 */
	public static void exitProcess(Context context) {
		// Playback and its progress timer are stopped before the services are stopped and the
		// notification is removed; the process is killed last.
		if (MusicService.instance != null)
			MusicService.instance.stop();
		context.stopService(new Intent(context, MusicService.class));
		context.stopService(new Intent(context, SleepService.class));
		context.stopService(new Intent(context, DownLoadService.class));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFICATION_ID);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
