/*
 * Parses a lyric file, read as GBK, into two parallel static arrays sorted by time in whole
 * seconds, and keeps the current song's name fields alongside them. onCreate resets every field
 * first, so a missing or unreadable file, or one without timed lines, leaves LrcTime and
 * LrcContent null.
 */
package com.ralrefen.lrc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 当前歌曲的信息和歌词: LrcTime(秒, 升序)与LrcContent一一对应, 无歌词文件时都为null
 */
public class SongInfor {
	public static String filename;
	public static String lrcPath;
	public static String singer;
	public static String song;
	public static int[] LrcTime;
	public static String[] LrcContent;

	/** [mm:ss] 或 [mm:ss.xx] */
	private static final Pattern STAMP = Pattern.compile("\\[(\\d+):(\\d+)(?:\\.\\d+)?\\]");

	/**
	 * One timed lyric entry. Ordering compares only the seconds, and because Collections.sort is
	 * stable, entries with equal times keep their file order.
	 */
	private static class Line implements Comparable<Line> {
		int time;
		String text;

		Line(int time, String text) {
			this.time = time;
			this.text = text;
		}

		public int compareTo(Line other) {
			return time - other.time;
		}
	}

	public static void onCreate(String _filename, String _lrcPath, String _singer, String _song) {
		filename = _filename;
		lrcPath = _lrcPath;
		singer = _singer;
		song = _song;
		LrcTime = null;
		LrcContent = null;
		List<Line> lines = new ArrayList<Line>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(lrcPath), "GBK"));
			String str;
			while ((str = reader.readLine()) != null) {
				// 一行可有多个时间标签, 歌词在最后一个标签之后
				Matcher m = STAMP.matcher(str);
				List<Integer> times = new ArrayList<Integer>();
				int end = 0;
				// Only tags that follow each other from the start of the line count, so a tag
				// found after lyric text ends the loop. For "[01:02.50][00:10]Hi" this gives 62
				// and 10 seconds and leaves end just after the second tag; the hundredths are
				// dropped.
				while (m.find() && m.start() == end) {
					times.add(Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)));
					end = m.end();
				}
				// Each time gets its own copy of the trailing text, so a line with two tags
				// becomes two entries, while a line without a leading tag adds nothing.
				for (int time : times)
					lines.add(new Line(time, str.substring(end)));
			}
			reader.close();
		} catch (IOException e) {
			return;
		}
		if (lines.isEmpty())
			return;
		Collections.sort(lines);
		int[] time = new int[lines.size()];
		String[] content = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			time[i] = lines.get(i).time;
			content[i] = lines.get(i).text;
		}
		LrcTime = time;
		LrcContent = content;
	}
}
