/*
 * Robolectric tests of the local library: browsing folders on the SD card, scanning them into
 * playlists, the all-songs screen's add and delete actions, and the category screens. Each test
 * writes fake songs with AppTest.song. It then drives the screens through LibraryBase's helpers
 * (menu, choose, newList, tap, longPress, search) and follows each started Intent to the next
 * screen. Results are checked on screen through rows and in storage through list, which reads a
 * playlist's stored paths.
 */
package com.ralrefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.ralrefen.utilities.Utilities;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Browse and scan folders, all songs, categories. */
public class LibraryTest extends LibraryBase {
	/**
	 * Files made by threeSongs; they stay null in tests that do not call it.
	 */
	File a, b, c;

	/**
	 * Used to compare results whose order the code does not fix.
	 */
	static HashSet<Object> set(Object... items) {
		return new HashSet<>(Arrays.asList(items));
	}

	/** A.mp3 in music, B and C in music/sub: A comes first in a scan of music. */
	void threeSongs() throws Exception {
		// Two songs share the artist 乙 and two share the album X, so categories get more than one
		// song.
		a = song("music", "a.mp3", "A", "甲", "X", 300);
		b = song("music/sub", "b.mp3", "B", "乙", "X", 300);
		c = song("music/sub", "c.mp3", "C", "乙", "Y", 300);
	}

	ContentAllActivity allSongs() throws Exception {
		// scanIn fills 默认列表 and returns home, and home row 0 opens the all-songs screen.
		return (ContentAllActivity) follow(clickHome(scanIn("music"), 0));
	}

	/**
	 * Returns home itself so that follow can read the Intent the click started.
	 */
	static Activity clickHome(LocalActivity home, int row) {
		clickRow(home, row);
		return home;
	}

	@Test
	public void browseAndScanFolderIntoNewList() throws Exception {
		File tagged = song("music", "a.mp3", "月亮代表我的心", "邓丽君", "精选", 1000);
		// Untagged, so its row shows the file name without extension, b; the upper-case extension
		// still counts as music.
		File plain = song("music/sub", "b.MP3", null, null, null, 500);
		// A file that is not music: both the listing and the scan leave it out.
		song("music", "readme.txt", null, null, null, 200);
		LocalActivity home = launch();
		menu(home, "扫描歌曲");
		LocalFileActivity files = (LocalFileActivity) follow(home);
		List<String> root = rows(files);
		assertTrue(root.contains("music"));
		tap(files, "music");
		// In this listing sub comes before a.mp3, and readme.txt is not shown.
		assertEquals(Arrays.asList("sub", "a.mp3"), rows(files));
		click(files, R.id.localfile_backlast_button);
		assertEquals(root, rows(files));
		tap(files, "music");
		click(files, R.id.localfile_scan_button);
		// Pressing scan records the folder shown as scanPath before asking where the songs should
		// go.
		assertEquals(tagged.getParent(), LocalFileActivity.scanPath);
		// A blank name is refused with a toast and no scan starts, so scan is pressed again.
		newList(" ");
		assertEquals("名称无效", toast());
		click(files, R.id.localfile_scan_button);
		newList("我的");
		// search runs Searching to its end and returns it, so its counters can be read afterwards.
		Searching s = search(files);
		assertEquals("共找到歌曲:2首", text(s, R.id.searching_current));
		assertEquals("已添加歌曲:2首", text(s, R.id.searching_add));
		ContentAllActivity all = (ContentAllActivity) follow(files);
		assertEquals(set("月亮代表我的心", "b"), new HashSet<>(rows(all)));
		assertEquals("邓丽君", ((TextView) row(all, rowOf(all, "月亮代表我的心")).findViewById(R.id.item_text)).getText());
		assertEquals(set(tagged.getPath(), plain.getPath()), new HashSet<>(list("我的")));
		// Each open descriptor of this process is resolved to its real path and compared with the
		// two songs' real paths.
		for (File fd : new File("/proc/self/fd").listFiles()) // the scan closed each song it read
			assertFalse(set(tagged.getCanonicalPath(), plain.getCanonicalPath()).contains(fd.getCanonicalPath()));
	}

	@Test
	public void scanWithoutSongsOrListsAndBack() throws Exception {
		LocalActivity home = launch();
		menu(home, "扫描歌曲");
		LocalFileActivity files = (LocalFileActivity) follow(home);
		// The SD card is empty here, so the scan finds no song.
		click(files, R.id.localfile_scan_button);
		// With no playlists yet, 现有列表 only shows the nulllist toast.
		choose("现有列表");
		assertEquals(string(R.string.nulllist), toast());
		click(files, R.id.localfile_scan_button);
		choose("默认列表");
		// Searching ends with result code 2 when it finds nothing, and the file browser then stays
		// open instead of moving on.
		assertEquals(2, shadowOf(search(files)).getResultCode());
		assertEquals(string(R.string.notfoundfile), toast());
		assertFalse(files.isFinishing());
		click(files, R.id.localfile_back_button);
		assertTrue(follow(files) instanceof LocalActivity);
		// Going back home leaves only LocalActivity in ACT_RECORD.
		assertEquals(Arrays.asList(LocalActivity.class), Utilities.ACT_RECORD);
	}

	/** AddToDBA adds to a list only the songs it lacks, and to the library none twice. */
	@Test
	public void rescanIntoListHoldingSomeAddsTheRestOnce() throws Exception {
		threeSongs();
		ContentAllActivity all = allSongs();
		// The long press opens the row's own menu, and 添加到 then asks for a list.
		longPress(all, "A");
		choose("添加到");
		newList("L");
		assertEquals(Arrays.asList(a.getPath()), list("L"));
		menu(all, "扫描歌曲");
		LocalFileActivity files = (LocalFileActivity) follow(all);
		tap(files, "music");
		click(files, R.id.localfile_scan_button);
		choose("现有列表");
		// Rescanning music into L, which already holds A, must add only B and C.
		choose("L");
		search(files);
		// The all-songs screen still shows three rows, so the library got no second A.
		assertEquals(3, rows(follow(files)).size());
		List<String> l = list("L");
		assertEquals(3, l.size());
		assertEquals(set(a.getPath(), b.getPath(), c.getPath()), new HashSet<>(l));
	}

	/** 添加到 hands on only the rows checked now, 全部添加 all rows. */
	@Test
	public void allSongsAddCheckedOrAllToLists() throws Exception {
		threeSongs();
		ContentAllActivity all = allSongs();
		menu(all, "添加到");
		assertEquals(string(R.string.select_song_info), toast());
		// With no row checked, 添加到 only shows the select_song_info toast; checking A lets the next
		// 添加到 go ahead.
		check(all, "A");
		menu(all, "添加到");
		newList("L1");
		assertEquals("成功添加到播放列表中", toast());
		check(all, "A");
		check(all, "B");
		menu(all, "添加到");
		newList("L2");
		longPress(all, "C");
		choose("添加到");
		newList("L3");
		menu(all, "全部添加");
		newList("L4");
		assertEquals(Arrays.asList(a.getPath()), list("L1"));
		assertEquals(Arrays.asList(b.getPath()), list("L2"));
		assertEquals(Arrays.asList(c.getPath()), list("L3"));
		assertEquals(set(a.getPath(), b.getPath(), c.getPath()), new HashSet<>(list("L4")));
	}

	@Test
	public void allSongsDeleteFilesAndRows() throws Exception {
		threeSongs();
		ContentAllActivity all = allSongs();
		menu(all, "删除文件");
		assertEquals(string(R.string.select_song_info), toast());
		check(all, "B");
		menu(all, "删除文件");
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 取消
		assertTrue(b.exists());
		menu(all, "删除文件");
		// With B still checked, confirming deletes its file and its row and reports deletesuccess.
		confirm();
		assertEquals(string(R.string.deletesuccess), toast());
		longPress(all, "C"); // opens only its menu
		assertFalse(all.isFinishing());
		choose("删除文件");
		confirm();
		assertEquals(Arrays.asList("A"), rows(all));
		assertFalse(b.exists() || c.exists());
		// 全部删除 deletes every remaining file, here A, and leaves the list empty.
		menu(all, "全部删除");
		confirm();
		assertFalse(a.exists());
		assertEquals(0, rows(all).size());
		// On an empty list it only shows select_song_info.
		menu(all, "全部删除");
		assertEquals(string(R.string.select_song_info), toast());
		click(all, R.id.content_null_back_button);
		// Back leads to LocalActivity, and reopening all songs there shows no rows, so the deletes
		// also reached the stored library.
		assertEquals(0, rows(follow(clickHome((LocalActivity) follow(all), 0))).size());
	}

	/** An empty artist shows as <未知> and leads to its songs; back returns step by step. */
	@Test
	public void browseByCategoryAndBack() throws Exception {
		song("music", "a.mp3", "A", "甲", "X", 300);
		// Untagged b gives the empty artist, while tagged a gives 甲.
		song("music/sub", "b.mp3", null, null, null, 300);
		Activity cat = follow(clickHome(scanIn("music"), 1));
		// The category rows are exactly Utilities.LOCAL_CATEGORY_LIST, in that order.
		assertEquals(Arrays.asList(Utilities.LOCAL_CATEGORY_LIST), rows(cat));
		tap(cat, "歌手");
		Activity box = follow(cat);
		assertEquals("歌手", text(box, R.id.container_title_textview));
		assertEquals(Arrays.asList("<未知>", "甲"), rows(box));
		tap(box, "<未知>");
		Activity songs = follow(box);
		// The song screen's title joins the category and the level, as 歌手/歌曲.
		assertEquals("歌手/歌曲", text(songs, R.id.content_null_title_textview));
		assertEquals(Arrays.asList("b"), rows(songs));
		// Each back button starts the previous screen, checked by its type, down to home with a
		// single entry in ACT_RECORD.
		click(songs, R.id.content_null_back_button);
		box = follow(songs);
		assertTrue(box instanceof ContainerActivity);
		click(box, R.id.container_null_back_button);
		cat = follow(box);
		assertTrue(cat instanceof CategoryActivity);
		click(cat, R.id.category_back_button);
		assertTrue(follow(cat) instanceof LocalActivity);
		assertEquals(Arrays.asList(LocalActivity.class), Utilities.ACT_RECORD);
	}
}
