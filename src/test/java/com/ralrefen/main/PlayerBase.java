package com.ralrefen.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.*;
import android.os.Looper;
import android.widget.*;

import com.ralrefen.lrc.SongInfor;
import com.ralrefen.online.URLDownLrc;
import com.ralrefen.utilities.Utilities;
import com.ralrefen.view.LyricView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;

import java.io.IOException;
import java.time.Duration;
import java.util.*;

/** Shared steps of the player tests: scanning songs in, playing one, the toolbar menu, drawing. */
public abstract class PlayerBase extends AppTest {

	@Before
	public void freshPlayerState() { // as in a new process
		MusicService.play_mode = 0;
		SongInfor.LrcTime = null;
		SongInfor.LrcContent = null;
		LyricView.LyricIndex.index = -1;
		URLDownLrc.DOWNLOAD_LRC_STATE = -1;
		Utilities.CURRENT_LIGHT = 1.0f;
		LyricView.flag = true; // a device has drawn the screen; Robolectric draws nothing
	}

	/** Three songs, scanned in through the home menu's 扫描歌曲; returns the song list it opens. */
	protected ContentAllActivity scanThree() throws IOException {
		song("music", "a.mp3", "月光", "小明", "Al", 1000);
		song("music", "b.mp3", "Beta", "Bob", "Al", 1000);
		song("music", "c.mp3", "Gamma", "Cat", "Al", 1000);
		LocalFileActivity files = (LocalFileActivity) follow(menu(launch(), "扫描歌曲"));
		click(files, R.id.localfile_scan_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 默认列表
		android.content.Intent scan = shadowOf(files).getNextStartedActivityForResult().intent;
		Searching searching = Robolectric.buildActivity(Searching.class, scan).setup().get();
		waitFor(searching::isFinishing);
		shadowOf(files).receiveResult(scan, shadowOf(searching).getResultCode(), null);
		return (ContentAllActivity) follow(files);
	}

	protected static int position(Activity list, String title) {
		for (int i = 0;; i++)
			if (((TextView) row(list, i).findViewById(R.id.item_title)).getText().toString().equals(title))
				return i;
	}

	/** Taps a song of a list and returns the player it opens, bound to a new service as the system would. */
	protected PlayActivity play(Activity list, int position) {
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		app().setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(null));
		clickRow(list, position);
		PlayActivity player = (PlayActivity) follow(list);
		idle();
		return player;
	}

	/** Opens the toolbar menu and picks the item named name. */
	protected static <A extends MyActivity> A menu(A a, String name) {
		click(a, R.id.toolbar_textview_menu);
		a.menuGrid.performItemClick(null, Arrays.asList(a.menu_name_array).indexOf(name), 0);
		idle();
		return a;
	}

	/** Drags the player's seek bar to second and lets go. */
	protected static void seek(PlayActivity p, int second) {
		SeekBar bar = p.findViewById(R.id.player_seek);
		bar.setProgress(second);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
	}

	/** Draws the player's lyric view, as the screen would, and returns the texts drawn. */
	protected static List<TextHistoryEvent> draw(PlayActivity p) {
		LyricView lyric = p.findViewById(R.id.player_music_icon);
		Canvas canvas = new Canvas(Bitmap.createBitmap(lyric.getWidth(), lyric.getHeight(), Bitmap.Config.ARGB_8888));
		lyric.draw(canvas);
		List<TextHistoryEvent> texts = new ArrayList<>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			texts.add(shadowOf(canvas).getDrawnTextEvent(i));
		return texts;
	}

	/** The text drawn in the lyric view's middle: the line being sung, or the prompt. */
	protected static TextHistoryEvent middle(PlayActivity p) {
		for (TextHistoryEvent e : draw(p))
			if (e.y == p.findViewById(R.id.player_music_icon).getHeight() * 0.5f)
				return e;
		throw new AssertionError("no line in the middle");
	}

	/** A player the user left no longer updates its screen: its worker threads ended. */
	protected static void assertLeft(PlayActivity p) throws InterruptedException {
		((TextView) p.findViewById(R.id.player_title_textview)).setText("");
		Thread.sleep(1500);
		idle();
		assertEquals("", text(p, R.id.player_title_textview));
	}

	protected static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	protected static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	protected static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
