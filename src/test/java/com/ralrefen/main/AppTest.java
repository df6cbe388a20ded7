/*
 * Shared Robolectric base for the app's tests. Before every test it marks external storage as
 * mounted, wipes and recreates the SD folder that Utilities points at, and clears the static
 * navigation and playback state. Its helpers walk the app as Android would: launch starts
 * LoadActivity and follows it to the home screen, and follow turns the last started Intent into a
 * built activity. click, clickRow and waitFor act and then drain the main looper. song writes fake
 * music files with an optional ID3v1 tag for scans to find.
 */
package com.ralrefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrefen.utilities.FileUtil;
import com.ralrefen.utilities.Utilities;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The host's part for every test: a mounted, empty SD card and fresh navigation state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The SD card root for this test, taken from Utilities.SDCARD_FILE and checked against
	 * FileUtil.SD_PATH.
	 */
	protected File sd;

	@Before
	public void hostSetUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Utilities and FileUtil keep the SD path they first see: load both in the same test
		sd = Utilities.SDCARD_FILE;
		// Fails fast when the two statics disagree, before any test reads files from the wrong
		// root.
		assertEquals(sd.getPath(), FileUtil.SD_PATH);
		// Files that an earlier test left behind are removed, and then the empty root is
		// recreated.
		delete(sd);
		sd.mkdirs();
		// These statics outlive any single activity; without resetting them, the previous test's
		// history, play value, page position and service would carry into this one.
		Utilities.ACT_RECORD.clear();
		Utilities.ACT_HEAD.clear();
		Utilities.PLAY_VALUE = 0;
		Utilities.LAST_PAGE_POS = 0;
		MusicService.instance = null;
		// every song lasts 200 s
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200_000, 0));
	}

	/**
	 * Deletes depth first. listFiles returns null for a plain file or a missing path, which stops
	 * the recursion, and each folder is emptied before its own delete.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** Starts the app as Android does and returns its home screen. */
	protected LocalActivity launch() {
		// setup runs create, start and resume; LoadActivity then starts the home screen, which
		// follow builds.
		Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		return (LocalActivity) follow(load);
	}

	/** Starts the activity that a started, as Android would. */
	protected Activity follow(Activity a) {
		// Idling first lets any posted startActivity run. getNextStartedActivity also removes the
		// Intent it returns, so each started activity is followed at most once.
		idle();
		Intent intent = shadowOf(a).getNextStartedActivity();
		try {
			// The class named by the Intent's component is loaded and built with that same Intent,
			// so its extras reach the new activity. A name that is not an Activity throws
			// ClassCastException.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void clickRow(Activity a, int position) {
		ListView list = a.findViewById(android.R.id.list);
		// populateItems lays out the rows so that getChildAt can return a view; without it the
		// list may have no children under Robolectric.
		shadowOf(list).populateItems();
		// The position doubles as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits for a background thread's result, running the main looper meanwhile. */
	protected static void waitFor(BooleanSupplier done) {
		// Polls every 50 ms of real time for up to 40 s, idling the looper after each check so
		// results posted by background threads get delivered. The assertion fails the test once
		// the deadline passes.
		for (long end = System.currentTimeMillis() + 40_000; !done.getAsBoolean(); idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static View row(Activity a, int position) {
		ListView list = a.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	/** A music file of size bytes (at least 128), with an ID3v1 tag when title is given. */
	protected File song(String folder, String name, String title, String artist, String album, int size) throws IOException {
		File dir = new File(sd, folder);
		dir.mkdirs();
		File f = new File(dir, name);
		// Each byte is i*7 cut to a byte, so two files of the same size hold the same bytes.
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i * 7);
		if (title != null) {
			// ID3v1 layout: TAG at offset 0, the title at 3, the artist at 33, the album at 63 and
			// the year at 93. Bytes that are not written stay zero.
			byte[] tag = new byte[128];
			System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
			put(tag, 3, title);
			put(tag, 33, artist);
			put(tag, 63, album);
			put(tag, 93, "2012");
			tag[127] = 13;
			// The tag overwrites the file's last 128 bytes, so a size below 128 makes arraycopy
			// throw.
			System.arraycopy(tag, 0, data, size - 128, 128);
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	private static void put(byte[] tag, int offset, String value) throws IOException {
		// Values are encoded as GBK, so each Chinese character takes two bytes of its 30-byte
		// field.
		byte[] b = value.getBytes("GBK");
		System.arraycopy(b, 0, tag, offset, b.length);
	}
}
