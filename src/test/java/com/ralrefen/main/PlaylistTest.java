/*
 * Checks playlists and the recently played list through the screens: songs are scanned in from a
 * folder, lists are made and changed through the toolbar menu, and results are read back both from
 * the visible rows and from the stored lists. fromHome creates three song files and scans them in,
 * then opens one of the home rows: row 0 is the song list, row 2 is the playlists and row 3 is
 * recently played. The File fields keep the created songs so that stored paths can be compared
 * with them, and the test shows that taking songs out of a list leaves the files on the card.
 */
package com.ralrefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;

import com.ralrefen.utilities.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Playlists and recently played, on songs scanned in from the popup menu. */
public class PlaylistTest extends LibraryBase {
	/**
	 * These are set by fromHome, and every test calls it before using them.
	 */
	File a, b, c;

	/** Scans A (music), B and C (music/sub) into 默认列表, then opens the home screen's row. */
	Activity fromHome(int row) throws Exception {
		a = song("music", "a.mp3", "A", "甲", "X", 300);
		b = song("music/sub", "b.mp3", "B", "乙", "X", 300);
		c = song("music/sub", "c.mp3", "C", "乙", "Y", 300);
		// B and C lie in a subfolder, so their presence in the lists shows that the scan of music
		// also reaches music/sub.
		LocalActivity home = scanIn("music");
		clickRow(home, row);
		return follow(home);
	}

	ListContentActivity defaultList() throws Exception {
		Activity lists = fromHome(2);
		tap(lists, "默认列表");
		return (ListContentActivity) follow(lists);
	}

	/**
	 * Stored lists carry no fixed order, so paths are compared as sets.
	 */
	static HashSet<String> paths(File... files) {
		HashSet<String> set = new HashSet<>();
		for (File f : files)
			set.add(f.getPath());
		return set;
	}

	@Test
	public void listsAreCreatedDeletedAndOpened() throws Exception {
		PlayerListActivity lists = (PlayerListActivity) fromHome(2);
		assertEquals(Arrays.asList("默认列表"), rows(lists));
		menu(lists, "新建列表");
		// A name of a single space is rejected as invalid, so the name is checked after trimming
		// or for blanks.
		enter(" ");
		assertEquals("名称无效", toast());
		menu(lists, "新建列表");
		enter("默认列表");
		assertEquals("新建失败，播放列表已经存在", toast());
		menu(lists, "新建列表");
		enter("新");
		assertEquals("新建列表成功", toast());
		assertEquals(Arrays.asList("默认列表", "新"), rows(lists));
		// Deleting 默认列表 removes both its row and its database file, so databaseList no longer
		// names it.
		row(lists, 0).findViewById(R.id.delete_btn).performClick();
		confirm();
		assertEquals(Arrays.asList("新"), rows(lists));
		assertFalse(Arrays.asList(lists.databaseList()).contains("默认列表"));
		tap(lists, "新");
		Activity songs = follow(lists);
		// Opening a list makes it NOW_PLAYER_LIST; an empty list shows the back button that
		// returns to the lists.
		assertEquals("新", Utilities.NOW_PLAYER_LIST);
		assertEquals(0, rows(songs).size());
		click(songs, R.id.content_null_back_button);
		assertEquals(Arrays.asList("新"), rows(follow(songs)));
	}

	@Test
	public void songsAreTakenOutOfListNotOffCard() throws Exception {
		ListContentActivity songs = defaultList();
		assertEquals(new HashSet<>(Arrays.asList("A", "B", "C")), new HashSet<>(rows(songs)));
		// With nothing checked, 移出列表 only toasts a prompt and removes nothing.
		menu(songs, "移出列表");
		assertEquals(string(R.string.select_song_info), toast());
		check(songs, "B");
		menu(songs, "移出列表");
		assertEquals(string(R.string.cutsuccess), toast());
		// A long press opens the song's own menu and does not start the player, so the activity
		// stays open.
		longPress(songs, "C"); // opens only its menu
		assertFalse(songs.isFinishing());
		choose("移出列表");
		assertEquals(Arrays.asList("A"), rows(songs));
		// After B and C are removed, the stored list holds only A's path.
		assertEquals(Arrays.asList(a.getPath()), list("默认列表"));
		menu(songs, "全部移出");
		confirm();
		assertEquals(0, rows(songs).size());
		assertEquals(0, list("默认列表").size());
		// Every removal changes only the list; all three files still exist.
		assertTrue(a.exists() && b.exists() && c.exists());
	}

	/** MyDialog adds what a list lacks, none twice, and only the songs picked this time. */
	@Test
	public void songsAreAddedToOtherLists() throws Exception {
		ListContentActivity songs = defaultList();
		longPress(songs, "A");
		choose("添加到");
		// L is created holding only A, the long-pressed song.
		newList("L");
		check(songs, "B");
		menu(songs, "添加到");
		newList("M");
		// M holds B alone: A, picked for the earlier add, is not carried over.
		assertEquals(Arrays.asList(b.getPath()), list("M"));
		menu(songs, "全部添加");
		choose("现有列表");
		choose("L");
		List<String> l = list("L");
		// Adding all songs to L adds B and C next to A without adding A twice, giving 3.
		assertEquals(3, l.size());
		assertEquals(paths(a, b, c), new HashSet<>(l));
	}

	@Test
	public void playedSongsAreRecordedOnceInRecentlyPlayed() throws Exception {
		Activity all = fromHome(0);
		Application app = RuntimeEnvironment.getApplication();
		// A single service is bound for both taps, so its currentSongId shows which song each
		// visit plays.
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.onBind(null));
		for (int i = 0; i < 2; i++) {
			tap(all, "A");
			Activity player = follow(all);
			idle();
			assertEquals(a.getPath(), service.allPath[service.currentSongId]);
			// The second visit moves on to the next song, so two different songs are played, A of
			// them twice.
			if (i == 1) {
				click(player, R.id.player_next_button);
				assertNotEquals(a.getPath(), service.allPath[service.currentSongId]);
			}
			click(player, R.id.toolbar_textview_local);
			all = follow(player);
		}
		String next = service.allPath[service.currentSongId];
		click(all, R.id.content_null_back_button);
		LocalActivity home = (LocalActivity) follow(all);
		clickRow(home, 3);
		Activity lately = follow(home);
		// A, played twice, is recorded once, so recently played holds 2 rows, matching the stored
		// table.
		assertEquals(2, rows(lately).size());
		List<String> played = list(Utilities.LATELY_TABLE_NAME);
		assertEquals(2, played.size());
		assertEquals(new HashSet<>(Arrays.asList(a.getPath(), next)), new HashSet<>(played));
	}
}
