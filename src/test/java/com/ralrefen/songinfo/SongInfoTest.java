/*
 * Creates MP3 files, with or without an ID3v1 tag, and checks what ReadMp3 reads from them and
 * writes to them. readInfo(2) returns the path, title, year, artist, album, comment, genre and
 * folder; readInfo(1) returns title, artist, album, year and comment, the same order writeMp3Info
 * takes.
 */
package com.ralrefen.songinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrefen.main.LibraryBase;

import org.junit.Test;

import java.io.File;

/** The ID3v1 tag as ReadMp3 reads and writes it through SongInfo. */
public class SongInfoTest extends LibraryBase {

	@Test
	public void taggedFileIsRead() throws Exception {
		File f = song("m", "t.mp3", "月亮代表我的心  ", "邓丽君", "精选", 400);
		ReadMp3 read = new ReadMp3(f.getPath());
		// The title's trailing spaces are trimmed, and the folder ends with a slash.
		assertArrayEquals(new String[] { f.getPath(), "月亮代表我的心", "2012", "邓丽君", "精选", "", "Pop",
				f.getParent() + "/" }, read.readInfo(2));
		assertTrue(read.info.isValid());
	}

	@Test
	public void untaggedFileGivesItsName() throws Exception {
		File f = song("m", "无标签.mp3", null, null, null, 300);
		ReadMp3 read = new ReadMp3(f.getPath());
		// Without a tag, the title is the file name without .mp3, the other fields are empty and
		// info is not valid.
		assertArrayEquals(new String[] { f.getPath(), "无标签", "", "", "", "", "", f.getParent() + "/" },
				read.readInfo(2));
		assertFalse(read.info.isValid());
	}

	/** A tag is overwritten in place, or appended to a file without one; long text is cut to 30 bytes. */
	@Test
	public void tagIsWrittenAndReadBack() throws Exception {
		String[] info = { "一二三四五六七八九十一二三四五六", "歌手", "专辑", "1999", "注释" };
		// Sixteen characters come back as fifteen: the 30-byte field holds fifteen characters of
		// two bytes each.
		String[] back = { "一二三四五六七八九十一二三四五", "歌手", "专辑", "1999", "注释" };
		File tagged = song("m", "t.mp3", "旧", "旧", "旧", 400);
		File plain = song("m", "p.mp3", null, null, null, 400);
		for (File f : new File[] { tagged, plain }) {
			ReadMp3 write = new ReadMp3(f.getPath());
			write.readInfo(1);
			assertTrue(write.writeMp3Info(info));
			assertArrayEquals(back, new ReadMp3(f.getPath()).readInfo(1));
		}
		// The tagged file keeps its 400 bytes, while the plain one grows by the 128-byte tag to
		// 528; the genre Pop of the old tag survives the rewrite.
		assertEquals(400, tagged.length());
		assertEquals(528, plain.length());
		assertEquals("Pop", new ReadMp3(tagged.getPath()).readInfo(2)[6]);
	}
}
