/*
 * Shows a menu for adding songs to a named playlist: the default list, a newly typed name, or one
 * of the names saved in the "table1" preferences. Every choice ends in goToSearching. When how is
 * 1, it stores multipleSong into a database table named after the list and records that name. For
 * any other value it opens the Searching screen for the list. Both constructors show the menu at
 * once.
 */
package com.ralrefen.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrefen.database.DBAdapter2;
import com.ralrefen.main.LocalFileActivity;
import com.ralrefen.main.R;
import com.ralrefen.main.Searching;

import java.util.ArrayList;
import java.util.List;

public class MyDialog {
	private Context ct = null;
	private String[] playList = null;
	private int how;
	private String listName;
	private ArrayList<String> multipleSong;
	
	public MyDialog(Context ct, int how){
		this.ct = ct;
		this.how = how;
		// The menu opens during construction, so ct and how are assigned before it.
		showDialog();
	}
	
	/**
	 * Only this constructor sets multipleSong, which insert reads, so the how == 1 path depends on
	 * it.
	 */
	public MyDialog(Context ct, int how, ArrayList<String> multipleSong) {
		this.multipleSong = multipleSong;
		this.ct = ct;
		this.how = how;
		showDialog();
	}
	
	
	public void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		final String[] list = {"默认列表", "新建列表", "现有列表" };
		
		builder.setIcon(android.R.drawable.ic_menu_add);
		builder.setTitle("添加到播放列表");
		builder.setItems(list, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into list: 0 uses the fixed default name, 1 asks for a new
				// name and 2 picks a saved one.
				switch (which) {
				case 0:
					goToSearching(which, list[0]);
					break;
				case 1:
					inputEditText(which);
					break;
				case 2:
					selectAlreadyList(which);
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}
	
	/*** 选择已存在播放列表 **/
	public void selectAlreadyList(int _id){
		final int id = _id;
		queryData(); // 取出数据给playList[ ]
		// playList stays null when no non-empty name is saved, so a notice is shown instead of a
		// menu.
		if (playList == null) {
			Toast.makeText(ct, R.string.nulllist, Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ct);
			builder.setTitle("现有列表");
			builder.setItems(playList, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					goToSearching(id, playList[which]);
				}
			});
			builder.show();
		}
		
	}
	
	/** 输入新建列表名  **/
	public void inputEditText(int _id){
		final int id = _id;
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		builder.setTitle("新建列表");
		View v = LayoutInflater.from(ct).inflate(R.layout.create_newlist, null);
		final EditText et = (EditText)v.findViewById(R.id.create_listname);
		builder.setView(v);
		builder.setPositiveButton("确认",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The text is trimmed, so a name made only of spaces counts as empty and is
				// refused.
				String tmp = et.getText().toString().trim();
				if(!tmp.equals("")){
					goToSearching(id, tmp);
				}else{
					Toast.makeText(ct, "名称无效", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/** 跳到选歌界面
	 * @param id 选择不同列表
	 * @param listName 表名,ArrayList名 **/
	public void goToSearching(int id, String listName){
		this.listName = listName;
		if(how == 1){	// 直接添加
			insert(listName); // 插入数据库
			Toast.makeText(ct, "成功添加到播放列表中", Toast.LENGTH_SHORT).show();
		}else{			// 跳转到选歌界面
			// ct is cast to LocalFileActivity to start Searching with request code 1, and the list
			// name is passed under the key "playerArrayLength".
			Intent intent = new Intent(ct, Searching.class);
			Bundle bundle = new Bundle();
			bundle.putString("playerArrayLength", listName);
			intent.putExtras(bundle);
			((LocalFileActivity) ct).startActivityForResult(intent, 1);
		}
	}
	

	/** 读取SharedPreferences中保存的播放列表名到playList **/
	public void queryData() {
		SharedPreferences record = ct.getSharedPreferences("table1", Context.MODE_PRIVATE);
		int num = record.getAll().size();
		List<String> list = new ArrayList<String>();
		// The keys read are playerList0 up to playerList(count-1), the same scheme saveList
		// appends with. For example, three stored entries give playerList0, playerList1 and
		// playerList2.
		for(int i = 0; i < num; i++){
			String temp = record.getString("playerList" + i, "");
			if(!temp.equals("")) 
				list.add(temp);
		}
		// playList is replaced only when at least one name was found.
		if(list != null && list.size() > 0)
			playList = list.toArray(new String[list.size()]);
	}
	
	
	/** 插入多首歌到某列表
	 * @param table 表名 **/
	public void insert(String table){
		DBAdapter2 db2 = new DBAdapter2(ct, table, table);
		db2.open();
		Cursor cursor2 = db2.getAllTitles();
		// A song whose path is already in the table is not inserted again.
		String[] exist2 = queryAlready(cursor2);
		List<String> insert2 = new ArrayList<String>();
		// For example, with stored {a, b} and the selection {b, c}, only c is inserted.
		for(int i = 0; i < multipleSong.size(); i++){
			if(!isExist(exist2, multipleSong.get(i)))
				insert2.add(multipleSong.get(i));
		}
		db2.inseartMulTitle(insert2);
		cursor2.close();
		db2.close();
		// After the rows are written, the list name is recorded so it shows up under the existing
		// lists.
		saveList();
	}
	
	/** 是否存在 
	 * @param array 数组列表
	 * @param id 判断的键值 **/
	public boolean isExist(String[] array, String id){
		boolean isExist = false;
		// This is a linear scan, and an empty array gives false.
		for(int j = 0, length = array.length; j < length; j++){
			if(id.equals(array[j])){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	/** 提取数据库2已有信息 **/
	public String[] queryAlready(Cursor cursor2){
		String[] list = new String[cursor2.getCount()];
		cursor2.moveToFirst();
		for (int i = 0; !cursor2.isAfterLast(); cursor2.moveToNext(), i++)
			list[i] = cursor2.getString(1);
		return list;
	}
	
	/** 保存：表名，列表名 **/
	public void saveList() {
		SharedPreferences record = ct.getSharedPreferences("table1", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = record.edit();
		int num = record.getAll().size();
		// With no keys yet, the name becomes playerList0, and num stays 0, so the loop below does
		// nothing.
		if(num == 0){
			editor.putString("playerList0", listName).commit();
		}
		
		// The loop stops if the name is already stored. Otherwise, at the last index, it appends
		// the name at playerList(num), so with two names stored it writes playerList2.
		for (int i = 0; i < num; i++) {
			String temp = record.getString("playerList" + i, "");
			if(listName.equals(temp)){
				break;
			}else if(i == num - 1){
				editor.putString("playerList" + (num), listName).commit();
				break;
			}
		}
		
	}
}
