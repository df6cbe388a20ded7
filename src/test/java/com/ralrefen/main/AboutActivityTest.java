/*
 * Robolectric tests that drive the 在线 screen as a user would. Each test launches the app through
 * AppTest.launch and clicks the toolbar's 在线 from a local screen. It then checks the list rows,
 * the dialog and share chooser they open, the toolbar's way back, and the toolbar menu. Clicks go
 * through AppTest's click and clickRow, which idle the main looper so posted work finishes before
 * the assertions. follow turns each started Intent into the next activity. The two menu helpers
 * here read the menu's grid directly: each item is a map whose itemText entry is its label.
 */
package com.ralrefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ralrefen.utilities.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The 在线 screen (AboutActivity): its entries, its toolbar and its menu. */
public class AboutActivityTest extends AppTest {

	/** Clicks the toolbar's 在线 on a local screen and returns the 在线 screen. */
	private AboutActivity online(MyActivity from) {
		click(from, R.id.toolbar_textview_internet);
		// follow idles and builds the activity from the Intent the local screen started; the cast
		// fails if that activity is not AboutActivity.
		return (AboutActivity) follow(from);
	}

	@Test
	public void listsNewSongsAndShowsAboutAndShares() {
		AboutActivity about = online(launch());
		// Rows 0 to 2 are compared one by one, so any further row is not checked.
		for (int i = 0; i < 3; i++)
			assertEquals(new String[] { "新歌TOP100", "软件说明", "分享好友" }[i],
					text(row(about, i), R.id.local_menu_item_text));

		// Row 1 (软件说明) opens an alert dialog whose message is the about_app string.
		clickRow(about, 1);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("软件说明", dialog.getTitle().toString());
		assertEquals(about.getString(R.string.about_app), dialog.getMessage().toString());

		// Row 2 (分享好友) starts a chooser that wraps an ACTION_SEND intent carrying the share string
		// as its text.
		clickRow(about, 2);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(about.getString(R.string.share), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void toolbarGoesBackToLastLocalScreenOrToPlayer() {
		LocalActivity home = launch();
		clickRow(home, 1); // 歌曲分类
		// Going 在线 from the category screen leaves two entries in ACT_HEAD, and the toolbar's 本地
		// relies on them to return.
		AboutActivity about = online((CategoryActivity) follow(home));
		assertEquals(2, Utilities.ACT_HEAD.size());

		click(about, R.id.toolbar_textview_local);
		assertTrue(about.isFinishing());
		// 本地 finishes the 在线 screen and leaves ACT_HEAD holding the single value 1.
		assertEquals(Arrays.asList(1), Utilities.ACT_HEAD);
		// follow builds the CategoryActivity that 本地 started, so the next 在线 is opened from there.
		about = online((CategoryActivity) follow(about));

		// 播放 finishes this screen and starts PlayActivity instead of returning to a local screen.
		click(about, R.id.toolbar_textview_play);
		assertTrue(about.isFinishing());
		assertEquals(PlayActivity.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuShowsBrightnessAboutAndExits() throws InterruptedException {
		AboutActivity about = online(launch());
		// The labels come back in grid order, and the item positions used below follow that order.
		assertEquals(Arrays.asList("屏幕亮度", "关于", "退出"), menu(about));
		// Item 0 shows a brightness popup whose content holds a progress bar.
		menuItem(about, 0);
		PopupWindow brightness = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(brightness.isShowing());
		assertTrue(brightness.getContentView().findViewById(R.id.progress) != null);
		waitFor(() -> !brightness.isShowing()); // it closes itself after 2.5 s

		// menu is called again so that the popup shows before the next item is clicked; its
		// returned labels are not needed here.
		menu(about);
		menuItem(about, 1);
		assertEquals(about.getString(R.string.about),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		menu(about);
		menuItem(about, 2);
		// 退出 kills the process; ShadowProcess records the kill without ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Opens the toolbar's 菜单 and returns its item names. */
	private static List<String> menu(MyActivity a) {
		click(a, R.id.toolbar_textview_menu);
		// Fails at once if the popup did not open, so a missing menu is not read as an empty list.
		assertTrue(a.popupWindow.isShowing());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.menuGrid.getCount(); i++)
			names.add((String) ((Map<?, ?>) a.menuGrid.getItemAtPosition(i)).get("itemText"));
		return names;
	}

	private static void menuItem(MyActivity a, int pos) {
		GridView grid = a.menuGrid;
		// A null view still reaches the grid's item click listener, with position and id both set
		// to pos; idle then runs whatever the handler posted.
		grid.performItemClick(null, pos, pos);
		idle();
	}
}
