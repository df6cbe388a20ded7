/*
 * Robolectric tests of lyrics and of the player's toolbar menu, built on PlayerBase's scanThree,
 * play, seek, middle and draw helpers. Lyric tests write GBK .lrc files under Utilities.LRC_PATH
 * before a song plays. They then read what LyricView draws on the canvas and its static
 * LyricIndex.index, waiting in real time while the lyric thread advances. Menu tests open each
 * item by name and answer its dialog by item index or button. They check the effect on the window,
 * stored settings, the media provider, alarms and the process. Services and result-returning
 * activities are run by hand from the Intents the player starts.
 */
package com.ralrefen.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.ralrefen.lrc.SongInfor;
import com.ralrefen.services.SleepService;
import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;
import com.ralrefen.view.ColorPickerDialog;
import com.ralrefen.view.LyricView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Supplier;

import stubs.MediaStoreProvider;
import stubs.StubServer;

/** Lyrics and the player's menu. */
public class PlayMenuTest extends PlayerBase {
	/**
	 * Five stamps 30 s apart, from 0:00 to 2:00; AppTest makes every song last 200 s, so all five
	 * are reached.
	 */
	private static final String LRC = "[00:00.00]第一句\n[00:30.00]第二句\n[01:00.00]第三句\n[01:30.00]第四句\n[02:00.00]第五句\n";
	/**
	 * Serves lyrics for the download test, and stopServer closes it after each test.
	 */
	private StubServer server;

	@After
	public void stopServer() throws IOException {
		if (server != null)
			server.close();
	}

	/**
	 * Creates the parent folder first, because the SD card is emptied before each test.
	 */
	private static void lrc(File file, String lyric) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), lyric.getBytes("GBK"));
	}

	/** Plays 月光 (a.mp3), with this lyric file unless lyric is null. */
	private PlayActivity playMoon(String lyric) throws IOException {
		ContentAllActivity list = scanThree();
		if (lyric != null)
			lrc(new File(Utilities.LRC_PATH, "a.lrc"), lyric);
		PlayActivity p = play(list, position(list, "月光"));
		if (lyric != null) // the lyric thread starts on the first line
			waitFor(() -> LyricView.LyricIndex.index == 0);
		return p;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks the item at this index in the latest dialog's list.
	 */
	private static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void lrcFileReadsStampedLinesInTimeOrderAndNothingWithoutFile() throws Exception {
		File lrc = new File(sd, "a.lrc");
		// The [ti:] and [ar:] tags carry no time. One line has two stamps, one stamp has no
		// fraction, and one stamped line is empty.
		Files.write(lrc.toPath(), ("[ti:月光]\n[ar:小明]\n[00:30.50]第二句\n[00:05.00][01:10.20]副歌\n"
				+ "[01:00]第三句\n[00:00.00]\n").getBytes("GBK"));
		SongInfor.onCreate("a", lrc.getPath(), "小明", "月光");
		// Lines are ordered by whole seconds: 0, 5, 30.50→30, 60 and 70.20→70. The two-stamp line
		// 副歌 appears at both 5 and 70.
		assertArrayEquals(new int[] { 0, 5, 30, 60, 70 }, SongInfor.LrcTime);
		assertArrayEquals(new String[] { "", "副歌", "第二句", "第三句", "副歌" }, SongInfor.LrcContent);
		assertEquals("小明", SongInfor.singer);
		// b.lrc does not exist, so both arrays are null, while the song name still comes from the
		// arguments.
		SongInfor.onCreate("b", new File(sd, "b.lrc").getPath(), "Bob", "Beta");
		assertNull(SongInfor.LrcTime);
		assertNull(SongInfor.LrcContent);
		assertEquals("Beta", SongInfor.song);
	}

	@Test
	public void lyricViewShowsLineBeingSungOrItsPrompt() throws Exception {
		PlayActivity p = playMoon(LRC);
		// At 65 s the last stamp passed is 1:00, so 第三句 is in the middle.
		seek(p, 65);
		assertEquals("第三句", middle(p).text);
		seek(p, 150); // past the last stamp
		assertEquals("第五句", middle(p).text);
		click(p, R.id.player_next_button); // b.mp3 has no lyric
		assertEquals("触摸下载歌词。", middle(p).text);
		click(p, R.id.player_play_button);
	}

	@Test
	public void playbackBringsEachLineToTheMiddleInTurnToTheLast() throws Exception {
		// The stamps are one second apart, so the middle line changes each second.
		PlayActivity p = playMoon("[00:00]一\n[00:01]二\n[00:02]三\n");
		List<String> sung = new ArrayList<>(Arrays.asList("一"));
		// Records each new middle line as it appears until the index reaches the last line, so a
		// skipped line would be missing from sung.
		waitFor(() -> {
			String line = middle(p).text;
			if (!line.equals(sung.get(sung.size() - 1)))
				sung.add(line);
			return LyricView.LyricIndex.index == 2;
		});
		assertEquals(Arrays.asList("一", "二", "三"), sung);
		assertEquals("三", middle(p).text);
		click(p, R.id.player_play_button);
	}

	@Test
	public void songThatEndsIsFollowedByItsOwnLyricFromTheFirstLine() throws Exception {
		lrc(new File(Utilities.LRC_PATH, "b.lrc"), "[00:00]贝一\n[00:03]贝二\n");
		PlayActivity p = playMoon("[00:00]月一\n[00:01]月二\n");
		View lyric = p.findViewById(R.id.player_music_icon);
		waitFor(() -> LyricView.LyricIndex.index == 1); // 月光's last line
		idleFor(200); // 月光 ends; Beta follows
		List<Integer> redrawn = new ArrayList<>(); // the lines that the screen redraws
		waitFor(() -> {
			// Each poll records the lyric index whenever the view was redrawn since the last poll,
			// then clears the flag for the next poll.
			if (shadowOf(lyric).wasInvalidated())
				redrawn.add(LyricView.LyricIndex.index);
			shadowOf(lyric).clearWasInvalidated();
			// Stops once Beta's lyric, from file b, has reached its second line.
			return "b".equals(SongInfor.filename) && LyricView.LyricIndex.index == 1;
		});
		assertTrue(redrawn.toString(), redrawn.contains(0)); // 贝一, before 贝二's stamp
		idleFor(200); // Gamma has no lyric
		waitFor(() -> middle(p).text.equals("触摸下载歌词。"));
		click(p, R.id.player_play_button);
	}

	@Test
	public void songThatStartsAgainStartsItsLyricAgain() throws Exception {
		PlayActivity p = playMoon("[00:00]月一\n[00:01]月二\n");
		// Single-circle mode makes the same song start again when it ends.
		MusicService.play_mode = Utilities.PLAYMODE_SINGLE_CIRCLE;
		waitFor(() -> LyricView.LyricIndex.index == 1);
		idleFor(200); // 月光 ends and starts again
		waitFor(() -> LyricView.LyricIndex.index == 0 && middle(p).text.equals("月一"));
		click(p, R.id.player_play_button);
	}

	@Test
	public void lyricSizeColourAndAlignmentChangeViewAndAreReadBack() throws Exception {
		PlayActivity p = playMoon(LRC);
		seek(p, 65);
		menu(p, "歌词字体");
		// Item 2 of the size dialog; the player built later expects LRC_LARGE_SIZE.
		choose(2);
		press(AlertDialog.BUTTON_POSITIVE);
		menu(p, "歌词颜色");
		choose(0); // highlight
		// Picks swatch 3, which is ColorPickerDialog.COLORS[3], for the highlighted line.
		pickColour(3);
		assertEquals(ColorPickerDialog.COLORS[3], middle(p).paint.getColor());
		menu(p, "歌词颜色");
		choose(2); // defaults
		// The default highlight is compared without alpha, by masking to the low 24 bits.
		assertEquals(Utilities.lrc_color_highLight_value, middle(p).paint.getColor() & 0xffffff);
		menu(p, "歌词颜色");
		choose(1); // normal
		pickColour(4);
		menu(p, "歌词对齐");
		// Alignment item 1, which the player built later shows as centred lines.
		choose(1);
		press(AlertDialog.BUTTON_POSITIVE);
		click(p, R.id.player_play_button);
		// Leaving the player and coming back shows that the settings were stored and read again,
		// not only applied to the old view.
		click(p, R.id.toolbar_textview_local);

		Activity list = follow(p);
		click(list, R.id.toolbar_textview_play);
		PlayActivity again = (PlayActivity) follow(list);
		TextHistoryEvent sung = middle(again);
		assertEquals("第三句", sung.text);
		// The highlighted line is drawn 2 px larger than the large size converted from dip.
		assertEquals(Tool.dip2px(again, Utilities.LRC_LARGE_SIZE) + 2f, sung.paint.getTextSize(), 0.01f);
		assertEquals(Paint.Align.CENTER, sung.paint.getTextAlign());
		assertEquals(Utilities.lrc_color_highLight_value, sung.paint.getColor() & 0xffffff);
		// Lines other than the middle one use swatch 4, the normal colour.
		for (TextHistoryEvent e : draw(again))
			if (e.text.equals("第二句"))
				assertEquals(ColorPickerDialog.COLORS[4], e.paint.getColor());
		click(again, R.id.toolbar_textview_local);

		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED); // no SD card
		// Built directly, with no song playing, so the size setting is stored while no SD card is
		// mounted.
		PlayActivity none = Robolectric.buildActivity(PlayActivity.class).setup().get();
		menu(none, "歌词字体");
		choose(0);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Tool.readSettingInt(none, 1, "set_table", "lrc_size"));
	}

	private static void pickColour(int i) {
		// The colour picker's content holds one group, and its i-th child is the i-th swatch.
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(i).performClick();
		idle();
	}

	/** Touches the lyric prompt and returns the SingerAndSong form it opens. */
	private static SingerAndSong touchPrompt(PlayActivity p) {
		View lyric = p.findViewById(R.id.player_music_icon);
		// The prompt shows only when the song has no lyric, so the touch lands on it.
		assertEquals("触摸下载歌词。", middle(p).text);
		// A single ACTION_DOWN at the view's centre is enough to open the form.
		lyric.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, lyric.getWidth() / 2f,
				lyric.getHeight() / 2f, 0));
		idle();
		// The form is started for a result, so the test builds it from that Intent.
		Intent form = shadowOf(p).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SingerAndSong.class, form).setup().get();
	}

	/** Presses 确定 on the form and hands its result to the player, as Android would. */
	private static int send(PlayActivity p, SingerAndSong form) {
		click(form, R.id.button1);
		assertTrue(form.isFinishing());
		int result = shadowOf(form).getResultCode();
		// receiveResult hands the code and data to the player's onActivityResult, as a returning
		// form would.
		shadowOf(p).receiveResult(form.getIntent(), result, shadowOf(form).getResultIntent());
		return result;
	}

	@Test
	public void touchOnLyricPromptDownloadsLyric() throws Exception {
		// lrcDir is used as both of the server's folders, and the lyric is named singer - title.
		File lrcDir = Files.createTempDirectory("lrc").toFile();
		lrc(new File(lrcDir, "小明 - 月光.lrc"), LRC);
		server = new StubServer(lrcDir, lrcDir);
		PlayActivity p = playMoon(null);

		SingerAndSong form = touchPrompt(p);
		assertEquals("小明", text(form, R.id.editText1));
		assertEquals("月光", text(form, R.id.editText2));
		((EditText) form.findViewById(R.id.editText1)).setText(" ");
		assertEquals(Activity.RESULT_CANCELED, send(p, form));

		form = touchPrompt(p);
		((EditText) form.findViewById(R.id.editText2)).setText("星光");
		assertEquals(2, send(p, form));
		waitFor(() -> "抱歉，找不到歌词".equals(ShadowToast.getTextOfLatestToast()));

		// The form as filled in (小明, 月光) downloads the lyric; it is saved as a.lrc in GBK and
		// drawn in place of the prompt.
		assertEquals(2, send(p, touchPrompt(p)));
		waitFor(() -> SongInfor.LrcContent != null);
		assertEquals(LRC, new String(Files.readAllBytes(new File(Utilities.LRC_PATH, "a.lrc").toPath()), "GBK"));
		List<String> shown = new ArrayList<>();
		for (TextHistoryEvent e : draw(p))
			shown.add(e.text);
		assertTrue(shown.toString(), shown.contains("第一句") && !shown.contains("触摸下载歌词。"));
		click(p, R.id.player_play_button);
	}

	@Test
	public void setAsRingtoneMarksPlayingSongAndMakesItDefault() throws Exception {
		// Registers MediaStoreProvider under the media authority so that the resolver can insert
		// and query audio rows.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ContentAllActivity list = scanThree();
		ContentResolver resolver = list.getContentResolver();
		for (File f : new File(sd, "music").listFiles()) { // as the media scanner would
			ContentValues row = new ContentValues();
			row.put(MediaStore.MediaColumns.DATA, f.getPath());
			resolver.insert(MediaStore.Audio.Media.getContentUriForPath(f.getPath()), row);
		}
		PlayActivity p = play(list, 1);
		// allPath[1] is the playing song's path, and the query below finds its row by _data.
		String path = MusicService.instance.allPath[1];
		int[] choices = { 3, 1 }; // 所有铃声, then 通知铃声
		String[] marks = { "1110", "0100" }; // ringtone, notification, alarm, music
		for (int i = 0; i < 2; i++) {
			menu(p, "设为铃声");
			// After 所有铃声 the row is marked as ringtone, notification and alarm; choosing 通知铃声 next
			// leaves only notification.
			choose(choices[i]);
			press(AlertDialog.BUTTON_POSITIVE);
			Cursor c = resolver.query(MediaStore.Audio.Media.getContentUriForPath(path), null, "_data=?",
					new String[] { path }, null);
			c.moveToFirst();
			String flags = "";
			for (String column : new String[] { "is_ringtone", "is_notification", "is_alarm", "is_music" })
				flags += c.getInt(c.getColumnIndex(column));
			assertEquals(marks[i], flags);
			// The row's content URI is the table URI followed by the value of column 0.
			String uri = MediaStore.Audio.Media.getContentUriForPath(path) + "/" + c.getString(0);
			c.close();
			// All three system sound settings hold that URI after each choice.
			for (String setting : new String[] { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND,
					Settings.System.ALARM_ALERT })
				assertEquals(setting, uri, Settings.System.getString(resolver, setting));
		}
		assertEquals("成功设置为通知铃声。", ShadowToast.getTextOfLatestToast());
		click(p, R.id.player_play_button);
	}

	/** Answers 睡眠模式's dialog with minutes and starts the service it asks for, as the system would. */
	private static ServiceController<SleepService> sleep(PlayActivity p, String minutes) {
		menu(p, "睡眠模式");
		((EditText) dialog().findViewById(R.id.sleep_value)).setText(minutes);
		press(AlertDialog.BUTTON_POSITIVE);
		// The service the dialog asked for is taken from the application's started services, and
		// null means none was started.
		Intent start = app().getNextStartedService();
		return start == null ? null : Robolectric.buildService(SleepService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void sleepTimerEndsAppAndCanBeCancelled() throws Exception {
		PlayActivity p = play(scanThree(), 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) p.getSystemService(Context.ALARM_SERVICE));
		// Earlier starts and stops are drained, so the next ones read belong to the sleep timer.
		app().clearStartedServices();
		while (app().getNextStoppedService() != null)
			;
		// An empty entry starts no service and asks for the minutes.
		assertNull(sleep(p, ""));
		assertEquals("请输入分钟数", ShadowToast.getTextOfLatestToast());

		ServiceController<SleepService> timer = sleep(p, "30");
		// The alarm is due 30 minutes from now, give or take 5 seconds.
		assertEquals(System.currentTimeMillis() + 30 * 60_000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 5_000);
		menu(p, "睡眠模式");
		press(AlertDialog.BUTTON_NEUTRAL); // 取消定时
		assertEquals(SleepService.class.getName(),
				app().getNextStoppedService().getComponent().getClassName());
		// Once the timer service is destroyed, no alarm remains scheduled.
		timer.destroy();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		sleep(p, "1");
		// The alarm is fired at once instead of after one minute, and the process is then killed.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		click(p, R.id.toolbar_textview_local);
	}

	/** 屏幕亮度, 关于 and 退出 of a screen's menu. */
	private static void brightnessAboutExit(MyActivity a) {
		String name = a.getClass().getSimpleName();
		menu(a, "屏幕亮度");
		PopupWindow popup = app().getLatestPopupWindow();
		SeekBar bar = popup.getContentView().findViewById(R.id.progress);
		bar.setProgress(50);
		bar.setProgress(30); // from wherever it stood
		// Progress 30 sets the window brightness to 0.3.
		assertEquals(name, 0.3f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		menu(a, "关于");
		assertEquals(name, a.getString(R.string.about), shadowOf(dialog()).getMessage());
		// Earlier kills are cleared, so the check below sees only the one from 退出.
		ShadowProcess.clearKilledProcesses();
		menu(a, "退出");
		assertTrue(name, ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void playerMenuBrightnessAboutExitAndScan() throws Exception {
		PlayActivity p = play(scanThree(), 0);
		menu(p, "屏幕亮度");
		PopupWindow popup = app().getLatestPopupWindow();
		((SeekBar) popup.getContentView().findViewById(R.id.progress)).setProgress(3); // never darker than 0.1
		// Progress 3 would give 0.03, which is raised to 0.1.
		assertEquals(0.1f, p.getWindow().getAttributes().screenBrightness, 0.001f);
		waitFor(() -> !popup.isShowing());
		// Once the popup has closed, 0.1 is stored in the settings under LIGHT_KEY.
		assertEquals(0.1f, Tool.readSettingFloat(p, 0, Utilities.SET_TABLE, Utilities.LIGHT_KEY), 0.001f);
		brightnessAboutExit(p);
		menu(p, "扫描歌曲");
		// 扫描歌曲 opens the folder browser from the player.
		assertTrue(follow(p) instanceof LocalFileActivity);
		assertLeft(p);
	}

	@Test
	public void brightnessHoldsOnTheNextScreenAndAtTheNextStart() {
		LocalActivity home = launch();
		assertEquals(-1f, home.getWindow().getAttributes().screenBrightness, 0.001f); // the system's
		menu(home, "屏幕亮度");
		((SeekBar) app().getLatestPopupWindow().getContentView().findViewById(R.id.progress)).setProgress(40);
		// The next screen opened from home takes the same 0.4.
		assertEquals(0.4f, open(home, 0).getWindow().getAttributes().screenBrightness, 0.001f);
		Utilities.CURRENT_LIGHT = 1.0f; // a new process
		home = launch();
		// A fresh launch reads 0.4 from the stored settings, and the bar shows 40 again.
		assertEquals(0.4f, home.getWindow().getAttributes().screenBrightness, 0.001f);
		menu(home, "屏幕亮度");
		assertEquals(40, ((SeekBar) app().getLatestPopupWindow().getContentView().findViewById(R.id.progress)).getProgress());
	}

	private MyActivity open(MyActivity a, int row) {
		clickRow(a, row);
		return (MyActivity) follow(a);
	}

	@Test
	public void everyOtherScreensMenuHasBrightnessAboutAndExit() {
		// Home, the screens of its four rows, the first screen under row 1, and the 在线 screen.
		List<Supplier<MyActivity>> screens = Arrays.asList(this::launch, () -> open(launch(), 0),
				() -> open(launch(), 1), () -> open(launch(), 2), () -> open(launch(), 3),
				() -> open(open(launch(), 1), 0), () -> {
					LocalActivity home = launch();
					click(home, R.id.toolbar_textview_internet);
					return (MyActivity) follow(home);
				});
		for (Supplier<MyActivity> screen : screens)
			brightnessAboutExit(screen.get());
	}
}
