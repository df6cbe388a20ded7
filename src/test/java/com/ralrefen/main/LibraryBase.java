package com.ralrefen.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrefen.database.DBAdapter2;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Base of the library, tag and playlist tests: menus, dialogs, rows by text, the scan. */
public abstract class LibraryBase extends AppTest {

	/** Opens the toolbar menu of a and clicks the item labelled name. */
	static void menu(MyActivity a, String name) {
		click(a, R.id.toolbar_textview_menu);
		int pos = Arrays.asList(a.menu_name_array).indexOf(name);
		a.menuGrid.performItemClick(null, pos, pos);
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the item of the latest dialog's list that reads text. */
	static void choose(String text) {
		ShadowAlertDialog d = shadowOf(dialog());
		d.clickOnItem(Arrays.asList(d.getItems()).indexOf(text));
		idle();
	}

	static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types name into the latest dialog's list-name box and confirms. */
	static void enter(String name) {
		((EditText) dialog().findViewById(R.id.create_listname)).setText(name);
		confirm();
	}

	/** Answers MyDialog with 新建列表 and name. */
	static void newList(String name) {
		choose("新建列表");
		enter(name);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The text each row of a's list shows: an item's own text, or a SimpleAdapter row's name. */
	static List<String> rows(Activity a) {
		ListView list = a.findViewById(android.R.id.list);
		List<String> texts = new ArrayList<>();
		if (list.getAdapter() == null)
			return texts;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			texts.add(item instanceof Map ? String.valueOf(((Map<?, ?>) item).values().stream()
					.filter(v -> v instanceof String).findFirst().get()) : String.valueOf(item));
		}
		return texts;
	}

	static int rowOf(Activity a, String text) {
		int pos = rows(a).indexOf(text);
		assertTrue(text + " in " + rows(a), pos >= 0);
		return pos;
	}

	static void tap(Activity a, String text) {
		clickRow(a, rowOf(a, text));
	}

	static void check(Activity a, String text) {
		row(a, rowOf(a, text)).findViewById(R.id.item2_check).performClick();
	}

	/** Holds a finger on the row that reads text until the long press, then lifts it. */
	static void longPress(Activity a, String text) {
		ListView list = a.findViewById(android.R.id.list);
		int pos = rowOf(a, text);
		list.requestLayout(); // at the screen's size, not populateItems' 100 px
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Runs the Searching that files started for result until it ends and hands back its result. */
	static Searching search(LocalFileActivity files) throws InterruptedException {
		ShadowActivity.IntentForResult started = shadowOf(files).getNextStartedActivityForResult();
		Searching s = Robolectric.buildActivity(Searching.class, started.intent).setup().get();
		waitFor(s::isFinishing);
		shadowOf(files).receiveResult(started.intent, shadowOf(s).getResultCode(), null);
		idle();
		return s;
	}

	/** Scans the SD card's folder into 默认列表 from the popup menu, as a user does, and goes home. */
	LocalActivity scanIn(String folder) throws InterruptedException {
		LocalActivity home = launch();
		menu(home, "扫描歌曲");
		LocalFileActivity files = (LocalFileActivity) follow(home);
		tap(files, folder);
		click(files, R.id.localfile_scan_button);
		choose("默认列表");
		search(files);
		Activity all = follow(files);
		click(all, R.id.content_null_back_button);
		files = (LocalFileActivity) follow(all);
		click(files, R.id.localfile_back_button);
		return (LocalActivity) follow(files);
	}

	/** The paths the playlist holds, as stored. */
	static List<String> list(String name) {
		DBAdapter2 db = new DBAdapter2(RuntimeEnvironment.getApplication(), name, name).open();
		Cursor c = db.getAllTitles();
		List<String> paths = new ArrayList<>();
		while (c.moveToNext())
			paths.add(c.getString(1));
		c.close();
		db.close();
		return paths;
	}
}
