package com.ralrefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralrefen.utilities.Utilities;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class StartTest extends AppTest {

	@Test
	public void launchReachesHomeScreen() {
		LocalActivity home = launch();
		assertEquals(Arrays.asList(LocalActivity.class), Utilities.ACT_RECORD);
		assertTrue(new File(Utilities.SX_PATH).isDirectory());
		for (int i = 0; i < 4; i++)
			assertEquals(Utilities.LOCAL_MENU_LIST[i],
					((TextView) row(home, i).findViewById(R.id.local_menu_item_text)).getText());
		assertEquals("在线", ((TextView) home.findViewById(R.id.toolbar_textview_internet)).getText());
	}
}
