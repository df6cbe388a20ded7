/*
 * Checks what launching LocalActivity sets up and how the home screen's popup menu and back
 * buttons behave. The tests go by static state in Utilities: ACT_RECORD lists the open activities
 * and ACT_HEAD must be empty once the user is back home.
 */
package com.ralrefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

public class StartTest extends AppTest {

	@Test
	public void launchReachesHomeScreen() {
		// kill_key is written as true before launch, so the false read afterwards shows that
		// launch resets it.
		Tool.writeSettingBoo(RuntimeEnvironment.getApplication(), true, "set_table", "kill_key");
		LocalActivity home = launch();
		assertEquals(Arrays.asList(LocalActivity.class), Utilities.ACT_RECORD);
		// Launch records only LocalActivity, creates the SX_PATH folder and stores the display
		// width in screenWidth.
		assertTrue(new File(Utilities.SX_PATH).isDirectory());
		assertFalse(Tool.readSettingBoo(home, true, "set_table", "kill_key"));
		assertEquals(home.getWindowManager().getDefaultDisplay().getWidth(), Utilities.screenWidth, 0);
		for (int i = 0; i < 4; i++)
			assertEquals(Utilities.LOCAL_MENU_LIST[i],
					((TextView) row(home, i).findViewById(R.id.local_menu_item_text)).getText());
		assertEquals("在线", ((TextView) home.findViewById(R.id.toolbar_textview_internet)).getText());
	}

	@Test
	public void menuKeyAndMenuTabOpenAndCloseThePopup() {
		LocalActivity home = launch();
		// The menu key toggles the popup: the first press shows a four-item grid, and the second
		// press hides it.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(home.popupWindow.isShowing());
		GridView grid = home.menuGrid;
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("扫描歌曲", ((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("itemText"));
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(home.popupWindow.isShowing());
		// The toolbar menu tab toggles the same popup.
		click(home, R.id.toolbar_textview_menu);
		assertTrue(home.popupWindow.isShowing());
		click(home, R.id.toolbar_textview_menu);
		assertFalse(home.popupWindow.isShowing());
	}

	@Test
	public void backButtonsReturnToTheHomeScreen() {
		LocalActivity home = launch();
		clickRow(home, 1);
		Activity category = follow(home);
		assertTrue(category instanceof CategoryActivity);
		// Going back from a category page leaves ACT_RECORD with LocalActivity alone and ACT_HEAD
		// empty.
		click(category, R.id.category_back_button);
		assertTrue(follow(category) instanceof LocalActivity);
		assertEquals(Arrays.asList(LocalActivity.class), Utilities.ACT_RECORD);
		assertTrue(Utilities.ACT_HEAD.isEmpty());
	}
}
