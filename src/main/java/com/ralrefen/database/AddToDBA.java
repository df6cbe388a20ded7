/*
 * Records a set of scanned song file paths in two places, a shared tag table (DBAdapter) and a
 * per-list path table (DBAdapter2), then registers the list name in shared preferences. The
 * constructor runs the whole import at once through inseartDB. Paths already in a table are
 * skipped, matched by exact string against its path column. Files whose tags fail to read are left
 * out of the tag table but are still added to the list table. Any exception is printed and stops
 * the remaining steps, so saveList runs only after both tables were written.
 */
package com.ralrefen.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ralrefen.songinfo.ReadMp3;

import java.util.ArrayList;
import java.util.List;

public class AddToDBA {
	private String[] searchedFilePath;// 扫描到的歌曲路径列表s
	private String listName;
	private Context ct = null;

	public AddToDBA(Context ct, String[] searchedFilePath, String listName) {
		this.listName = listName;
		this.searchedFilePath = searchedFilePath;
		this.ct = ct;
		// Work starts inside the constructor, so creating the object performs all database and
		// preference writes on the calling thread.
		inseartDB();
	}

	public void inseartDB() {
		String[] info;
		try {
			// temp
			DBAdapter db = new DBAdapter(ct);
			db.open();
			Cursor cursor = db.getAllTitles();
			// An empty table skips the duplicate check; otherwise both branches read tags the same
			// way.
			if (isDBNull(cursor)) {
				List<String[]> insert = new ArrayList<String[]>();
				for (int i = 0; i < searchedFilePath.length; i++) {
					info = null;
					try {
						ReadMp3 mp3 = new ReadMp3(searchedFilePath[i]);
						try {
							// inseartMulTitle stores the returned array column by column in
							// KEY_CONTENT order; close in finally releases the file even when
							// reading throws, and any failure just drops this path.
							info = mp3.readInfo(2);
						} finally {
							mp3.close();
						}
					} catch (Exception e) {
						info = null;
					}
					if (info != null)
						insert.add(info);
				}
				db.inseartMulTitle(insert);
			} else {
				String[] exist = queryAlready(cursor);
				List<String[]> insert = new ArrayList<String[]>();
				for (int i = 0; i < searchedFilePath.length; i++) {
					// Exact, case-sensitive string comparison, so the same file under a
					// differently spelled path counts as new.
					if (!isExist(exist, searchedFilePath[i])) {
						info = null;
						try {
							ReadMp3 mp3 = new ReadMp3(searchedFilePath[i]);
							try {
								info = mp3.readInfo(2);
							} finally {
								mp3.close();
							}
						} catch (Exception e) {
							info = null;
						}
						if (info != null)
							insert.add(info);
					}
				}
				db.inseartMulTitle(insert);
			}
			cursor.close();
			db.close();
			// list
			DBAdapter2 db2 = new DBAdapter2(ct, listName, listName);
			db2.open();
			Cursor cursor2 = db2.getAllTitles();
			// If getAllTitles returned null after a failed query, this throws and the outer catch
			// skips the insert and saveList.
			String exist[] = queryAlready(cursor2);
			List<String> insert = new ArrayList<String>();
			for (int i = 0; i < searchedFilePath.length; i++) {
				if (!isExist(exist, searchedFilePath[i])) {
					insert.add(searchedFilePath[i]);
				}
			}
			db2.inseartMulTitle(insert);
			cursor2.close();
			db2.close();
			saveList(ct, listName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps list names in preferences "table1" under keys playerList0, playerList1, and so on, and
	 * appends listName at the next index only if no key holds it yet. Example: with
	 * playerList0="A" and playerList1="B", num is 2; saving "C" finds no match and at i=1 writes
	 * playerList2="C", while saving "A" breaks at i=0. num counts every entry in the file, so the
	 * keys are assumed to be exactly these consecutive ones.
	 */
	public void saveList(Context ct, String listName) {
		// playerList
		SharedPreferences record = ct.getSharedPreferences("table1", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = record.edit();
		int num = record.getAll().size();
		if (num == 0) {
			editor.putString("playerList" + "0", listName).commit();
		}
		for (int i = 0; i < num; i++) {
			if (!listName.equals(record.getString("playerList" + i, "")))
				if (i == num - 1)
					editor.putString("playerList" + num, listName).commit();
				else
					continue;
			else
				break;
		}
	}

	/**
	 * Linear search; an empty array gives false.
	 */
	public boolean isExist(int[] array, int id) {
		boolean isExist = false;// 检查是否存在,默认为否
		for (int i : array) {
			if (id == i) {
				isExist = true;// 存在则isExist变为true
				break;// 找到后，跳出for循环
			}
		}
		return isExist;
	}

	/**
	 * Parses column 0 of each row as an int, so a non-numeric value throws NumberFormatException;
	 * the array is sized from getCount before iterating.
	 */
	public int[] queryAlreadyIds(Cursor cursor) {
		int size = cursor.getCount();
		int[] list = new int[size];
		int i = 0;
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			list[i] = Integer.parseInt(cursor.getString(0));
			cursor.moveToNext();
			i++;
		}
		return list;
	}

	public boolean isDBNull(Cursor cursor) {
		return (cursor.getCount() == 0);
	}

	/**
	 * Reads column 1 of every row, which is the path column in both adapters' getAllTitles
	 * projections.
	 */
	public String[] queryAlready(Cursor cursor) {
		List<String> list = new ArrayList<String>();
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			list.add(cursor.getString(1));
			cursor.moveToNext();
		}
		String songs[] = list.toArray(new String[list.size()]);
		return songs;
	}

	public boolean isExist(String[] array, String str) {
		boolean isExist = false;// 检查是否存在,默认为否
		for (String i : array) {
			if (str.equals(i)) {
				isExist = true;// 存在则isExist变为true
				break;// 找到后，跳出for循环
			}
		}
		return isExist;
	}

}
