/*
 * Plays the three scanned songs through PlayActivity and a MusicService built by PlayerBase.play,
 * then checks the screen against the service's public fields. Time passes only through idleFor,
 * which moves the main looper's clock, so the played seconds can be checked exactly. The service
 * is reached through the static MusicService.instance, and the play mode is the static
 * MusicService.play_mode. PlayerBase resets play_mode to 0 before each test, so every mode
 * sequence starts from mode 0. The last two tests call MusicService and Tool directly, with no
 * screen.
 */
package com.ralrefen.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Playing songs in the player screen through MusicService. */
public class PlayTest extends PlayerBase {

	@Test
	public void tapPlaysSongAndPlayerControlsActOnService() throws Exception {
		PlayActivity p = play(scanThree(), 0);
		MusicService s = MusicService.instance;
		// The title is filled in asynchronously, so the test polls for it rather than asserting at
		// once; the songs last 200 seconds, shown as 03:20.
		waitFor(() -> text(p, R.id.player_title_textview).equals(s.allSong[0]));
		assertEquals("03:20", text(p, R.id.player_total_value));
		// Thirty looper seconds must show as 00:30, so the player's clock follows the looper and
		// not wall time.
		idleFor(30);
		waitFor(() -> text(p, R.id.player_current_value).equals("00:30"));

		// Seeking to 100 and then idling one second gives currentValue 101, so currentValue counts
		// seconds from the seek point.
		seek(p, 100); // the song plays on from there
		idleFor(1);
		assertEquals(101, s.currentValue);
		// Pausing swaps the button to the play drawable, so the icon mirrors isPause.
		click(p, R.id.player_play_button); // pause
		assertTrue(s.isPause);
		assertEquals(R.drawable.play_play_normal, background(p, R.id.player_play_button));
		click(p, R.id.player_play_button);
		assertFalse(s.isPause);

		// In mode 0 (in order), next goes from song 0 to song 1.
		click(p, R.id.player_next_button); // in order
		assertEquals(1, s.currentSongId);
		waitFor(() -> text(p, R.id.player_title_textview).equals(s.allSong[1]));
		click(p, R.id.player_prev_button);
		// From song 1, previous gives 0, and a second previous wraps to 2, the last of three.
		click(p, R.id.player_prev_button); // wraps to the last
		assertEquals(2, s.currentSongId);

		// Each tap moves the mode on by one, modulo 4, starting from 0, and toasts the new mode.
		// Five taps go through modes 1, 2, 3, 0 and back to 1, so tap i leaves mode (i + 1) % 4.
		String[] modes = { "逆序播放模式", "随机播放模式", "单曲循环模式", "顺序播放模式", "逆序播放模式" };
		for (int i = 0; i < modes.length; i++) {
			click(p, R.id.player_mode_button);
			assertEquals(modes[i], ShadowToast.getTextOfLatestToast());
			assertEquals(Utilities.PLAYMODEID[(i + 1) % 4], background(p, R.id.player_mode_button));
		}
		// Mode is now 1 (reverse), so next goes from song 2 down to song 1.
		click(p, R.id.player_next_button); // in reverse
		assertEquals(1, s.currentSongId);
		click(p, R.id.player_play_button);
	}

	@Test
	public void toolbarPlayOpensPlayerOnRunningServiceAndLocalGoesBack() throws Exception {
		ContentAllActivity list = scanThree();
		PlayActivity p = play(list, 1);
		MusicService s = MusicService.instance;
		// One tap sets mode 1, which the later restart must read back from saved settings.
		click(p, R.id.player_mode_button);
		// Forty seconds are played and then the song is paused, so the reopened player must show
		// 00:40 with the play icon.
		idleFor(40);
		click(p, R.id.player_play_button);
		click(p, R.id.toolbar_textview_local);
		list = (ContentAllActivity) follow(p);

		click(list, R.id.toolbar_textview_play);
		PlayActivity back = (PlayActivity) follow(list);
		assertEquals(s.allSong[1], text(back, R.id.player_title_textview));
		assertEquals("00:40", text(back, R.id.player_current_value));
		assertEquals("03:20", text(back, R.id.player_total_value));
		assertEquals(R.drawable.play_play_normal, background(back, R.id.player_play_button));
		click(back, R.id.player_play_button);
		assertFalse(s.isPause);
		click(back, R.id.toolbar_textview_local);
		assertTrue(follow(back) instanceof ContentAllActivity);

		// the app's next start: no service; the saved play mode is read back
		MusicService.instance = null;
		MusicService.play_mode = 0;
		LocalActivity home = launch();
		click(home, R.id.toolbar_textview_play);
		PlayActivity none = (PlayActivity) follow(home);
		assertEquals(Utilities.PLAYMODEID[1], background(none, R.id.player_mode_button));
		assertEquals(R.drawable.play_play_normal, background(none, R.id.player_play_button));
		// Started services are cleared first, so the assertNull proves that next and play start no
		// service while none is running.
		app().clearStartedServices();
		click(none, R.id.player_next_button);
		click(none, R.id.player_play_button);
		assertNull(app().getNextStartedService());
		// With no service, the local tab leads to LocalActivity instead of the song list.
		click(none, R.id.toolbar_textview_local);
		assertTrue(follow(none) instanceof LocalActivity);
	}

	@Test
	public void backKeyLeavesNotificationThatOpensPlayerAgain() throws Exception {
		PlayActivity p = play(scanThree(), 2);
		MusicService s = MusicService.instance;
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		assertLeft(p);
		assertEquals(0, app().getBoundServiceConnections().size()); // unbound

		NotificationManager nm = (NotificationManager) p.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by MyActivity's id, and its text is the title of the song
		// playing.
		Notification n = shadowOf(nm).getNotification(MyActivity.NOTIFICATION_ID);
		assertEquals(s.allSong[2], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Opening the notification's saved intent must bring back the same service, still playing,
		// rather than create a new one.
		PlayActivity again = Robolectric.buildActivity(PlayActivity.class, open).setup().get();
		waitFor(() -> text(again, R.id.player_title_textview).equals(s.allSong[2]));
		assertSame(s, MusicService.instance);
		assertFalse(s.isPause);
		click(again, R.id.toolbar_textview_local);
	}

	@Test
	public void songThatEndsIsFollowedByTheNextOfThePlayMode() {
		// The service is driven without any activity; each case row holds the mode, the song
		// playing, and the expected song after it ends.
		MusicService s = Robolectric.buildService(MusicService.class).create().get();
		s.setData(new String[] { "/a.mp3", "/b.mp3", "/c.mp3" }, new String[] { "A", "B", "C" },
				new String[] { "x", "y", "z" }, 3, 0);
		int[][] cases = { { 0, 2, 0 }, { 0, 0, 1 }, { 1, 0, 2 }, { 3, 1, 1 } }; // mode, playing, next
		for (int[] c : cases) {
			s.setMode(c[0]);
			s.setCurrentId(c[1]);
			s.init();
			// Two hundred looper seconds let the current song finish, so its completion picks the
			// next song by the mode.
			idleFor(200);
			assertEquals(c[2], s.currentSongId);
			// Ten more seconds give currentValue 10, showing that the chosen song started again
			// from zero.
			idleFor(10);
			assertEquals(10, s.currentValue);
		}
		s.stop();
	}

	@Test
	public void nextAndPreviousSongAtBothEndsInEachMode() {
		int[][] cases = { // mode, current, next, previous; three songs
				{ 0, 0, 1, 2 }, { 0, 2, 0, 1 }, // in order
				{ 1, 0, 2, 1 }, { 1, 2, 1, 0 }, // reverse
				{ 3, 0, 0, 0 }, { 3, 2, 2, 2 } }; // the same song
		for (int[] c : cases) {
			// getNextSongID and getPreSongID take the mode, the current index and the song count;
			// modes 0 and 1 wrap at both ends, and mode 3 returns the current index.
			assertEquals("next " + c[0] + "/" + c[1], c[2], Tool.getNextSongID(c[0], c[1], 3));
			assertEquals("previous " + c[0] + "/" + c[1], c[3], Tool.getPreSongID(c[0], c[1], 3));
		}
		// Mode 2 is random, so only the range 0 to 2 is checked, over 50 draws.
		for (int i = 0; i < 50; i++) { // random, within the list
			int next = Tool.getNextSongID(2, 2, 3), previous = Tool.getPreSongID(2, 0, 3);
			assertTrue(next >= 0 && next < 3 && previous >= 0 && previous < 3);
		}
		// With a single song, next and previous both wrap to index 0.
		assertEquals(0, Tool.getNextSongID(0, 0, 1));
		assertEquals(0, Tool.getPreSongID(1, 0, 1));
	}
}
