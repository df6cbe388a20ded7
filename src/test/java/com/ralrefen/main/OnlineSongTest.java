/*
 * Robolectric tests of the online new-songs page against a local StubServer that serves files from
 * a folder on the SD card. The page lists those files with their sizes and downloads them through
 * DownLoadService. newSongs walks from home through 在线 to 新歌TOP100 and waits in real time until
 * the tips line leaves its loading text. Robolectric does not run started services by itself, so
 * each test builds DownLoadService from the Intent the page started. stop destroys the service and
 * closes the server after every test.
 */
package com.ralrefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ralrefen.services.DownLoadService;
import com.ralrefen.utilities.Utilities;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import stubs.StubServer;

/**
 * 新歌TOP100: the song page of the stub server (run under flock /tmp/port80.lock), the downloads and
 * 下载管理.
 */
public class OnlineSongTest extends AppTest {
	/**
	 * Null when the test serves no folder.
	 */
	private StubServer server;
	/**
	 * The download service the test built; stop destroys it if it is set.
	 */
	private ServiceController<DownLoadService> service;

	@After
	public void stop() throws IOException {
		if (service != null)
			service.destroy();
		if (server != null)
			server.close();
	}

	/** Serves the music folder, if any, and opens 在线 / 新歌TOP100 until the page is read or fails. */
	private OnlineSongActivity newSongs(File music) throws Exception {
		if (music != null) {
			music.mkdirs();
			server = new StubServer(music, new File(sd, "lrc"));
		}
		LocalActivity home = launch();
		click(home, R.id.toolbar_textview_internet);
		AboutActivity about = (AboutActivity) follow(home);
		clickRow(about, 0);
		final OnlineSongActivity online = (OnlineSongActivity) follow(about);
		assertEquals("新歌TOP100", text(online, R.id.title));
		// The page loads on another thread, and tips changes from 歌曲载入中... to the outcome.
		waitFor(() -> !"歌曲载入中...".equals(text(online, R.id.tips)));
		// With no server the tips show the connection-failure text; with a server, even an empty
		// folder loads.
		assertEquals(music == null ? "网络连接异常" : "歌曲载入完成", text(online, R.id.tips));
		return online;
	}

	@Test
	public void listsTenNewSongsWithSizesAndDownloadsThem() throws Exception {
		File[] served = new File[11];
		for (int i = 0; i < 11; i++) // 0.01 MB steps
			served[i] = song("music", String.format("新歌%02d.mp3", i + 1), null, null, null, (i + 1) * 10486);
		OnlineSongActivity online = newSongs(new File(sd, "music"));

		ListView list = online.findViewById(android.R.id.list);
		// Eleven files are served, but the page lists ten.
		assertEquals(10, list.getCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(String.format("新歌%02d", i + 1), text(row(online, i), R.id.item_song));
			assertEquals(String.format(Locale.ROOT, "文件长度：%.2fmb", (i + 1) / 100.0),
					text(row(online, i), R.id.item_len));
		}

		// no download service yet: the song goes to a new one
		row(online, 2).findViewById(R.id.download_btn).performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("开始下载"));
		Intent start = shadowOf(online).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
		// startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, as the system would
		// for the first start.
		service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
		awaitSaved("新歌03", served[2]);

		// the running service takes the next song itself
		row(online, 9).findViewById(R.id.download_btn).performClick();
		idle();
		// While the service runs, the page hands the song to it and starts no new service.
		assertNull(shadowOf(online).getNextStartedService());
		awaitSaved("新歌10", served[9]);
		// drList now holds both downloads.
		assertEquals(2, service.get().drList.size());

		// a service that stopped is followed by a new one, which takes the next songs
		service.destroy();
		row(online, 4).findViewById(R.id.download_btn).performClick();
		service = Robolectric.buildService(DownLoadService.class, shadowOf(online).getNextStartedService())
				.create().startCommand(0, 1);
		// Song 6 is clicked after the new service exists, so it joins that service, whose list
		// then holds songs 5 and 6.
		row(online, 5).findViewById(R.id.download_btn).performClick();
		awaitSaved("新歌05", served[4]);
		awaitSaved("新歌06", served[5]);
		assertEquals(2, service.get().drList.size());
	}

	@Test
	public void unreachablePageIsReported() throws Exception {
		OnlineSongActivity online = newSongs(null);
		assertEquals(0, ((ListView) online.findViewById(android.R.id.list)).getCount());
		// onDestroy is called directly, so the page's cleanup runs after its load has already
		// failed.
		online.onDestroy(); // the user leaves
	}

	@Test
	public void emptyPageAndDownloadManagerTabs() throws Exception {
		OnlineSongActivity online = newSongs(new File(sd, "empty"));
		assertEquals(0, ((ListView) online.findViewById(android.R.id.list)).getCount());

		click(online, R.id.down_manager_btn);
		DownloadManagerActivity manager = (DownloadManagerActivity) follow(online);
		TabHost tabs = manager.findViewById(R.id.tabhost);
		// Robolectric keeps the tabs in its shadow and starts no tab content
		assertNotNull(shadowOf(tabs).getSpecByTag(DownloadManagerActivity.DOWNED_TAG));
		assertNotNull(shadowOf(tabs).getSpecByTag(DownloadManagerActivity.DOWNING_TAG));
		RadioButton downloaded = manager.findViewById(R.id.radio_button0);
		RadioButton downloading = manager.findViewById(R.id.radio_button1);
		// 下载完成 (radio 0) is checked at start and matches the current tab, and each radio click
		// switches the tab.
		assertTrue(downloaded.isChecked());
		assertEquals(DownloadManagerActivity.DOWNED_TAG, tabs.getCurrentTabTag());
		downloading.performClick();
		assertEquals(DownloadManagerActivity.DOWNING_TAG, tabs.getCurrentTabTag());
		downloaded.performClick();
		assertEquals(DownloadManagerActivity.DOWNED_TAG, tabs.getCurrentTabTag());
	}

	private void awaitSaved(String song, File served) throws Exception {
		// Downloads are saved under DOWN_PATH by song title, without an extension.
		final File saved = new File(Utilities.DOWN_PATH + song);
		final byte[] expected = Files.readAllBytes(served.toPath());
		waitFor(() -> {
			try {
				// The length is compared first, so a partly written file is not read in full; any
				// read error just means the file is not ready yet.
				return saved.length() == expected.length && Arrays.equals(expected, Files.readAllBytes(saved.toPath()));
			} catch (IOException e) {
				return false;
			}
		});
	}
}
