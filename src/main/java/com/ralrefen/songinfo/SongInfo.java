/*
 * Reads and writes an ID3v1 tag held as a 128-byte block. When the block starts with TAG, the
 * constructor decodes the fields; otherwise it uses the file name as the title and leaves the
 * other fields empty. The setters change the text fields, and getBytes writes them back at the
 * same offsets, keeping the genre byte that was read.
 */
package com.ralrefen.songinfo;

import com.ralrefen.utilities.Tool;

import java.io.UnsupportedEncodingException;

/**
 * 歌曲的ID3v1标签: 文件末尾128字节
 * "TAG"(3) 歌名(30) 歌手(30) 专辑(30) 年份(4) 注释(30) 流派(1), 文字为GBK编码
 */
public class SongInfo {
	private static final String CHARSET = "GBK";
	private static final String[] GENRES = { "Blues", "Classic Rock",
			"Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop", "Jazz",
			"Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap",
			"Reggae", "Rock", "Techno", "Industrial", "Alternative", "Ska",
			"Death Metal", "Pranks", "Soundtrack", "Euro-Techno", "Ambient",
			"Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical",
			"Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel",
			"Noise", "AlternRock", "Bass", "Soul", "Punk", "Space",
			"Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic",
			"Gothic", "Darkwave", "Techno-Industrial", "Electronic",
			"Pop-Folk", "Eurodance", "Dream", "Southern Rock", "Comedy",
			"Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk",
			"Jungle", "Native American", "Cabaret", "New Wave",
			"Psychadelic", "Rave", "Showtunes", "Trailer", "Lo-Fi", "Tribal",
			"Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical",
			"Rock & Roll", "Hard Rock" };

	private boolean valid;
	private String songName = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String comment = "";
	/**
	 * 0xff is the genre kept when no tag was read; getGenre maps it to an empty string because it
	 * lies beyond the table.
	 */
	private byte genre = (byte) 0xff;

	/**
	 * @param buffer 文件的最后128字节
	 * @param path 文件路径, 无标签时以文件名作歌名
	 */
	public SongInfo(byte[] buffer, String path) {
		// A block of any other length, or one without the TAG marker, is treated as untagged.
		valid = buffer.length == 128 && buffer[0] == 'T' && buffer[1] == 'A'
				&& buffer[2] == 'G';
		if (valid) {
			// The offsets follow the layout: 3 + 30 = 33, 33 + 30 = 63, 63 + 30 = 93, 93 + 4 = 97,
			// and the genre is the last byte, 127.
			songName = text(buffer, 3, 30);
			artist = text(buffer, 33, 30);
			album = text(buffer, 63, 30);
			year = text(buffer, 93, 4);
			comment = text(buffer, 97, 30);
			genre = buffer[127];
		} else {
			songName = Tool.getFileName(path);
		}
	}

	/** 取出一段文字, 到第一个0字节为止并去掉两端空格 */
	private static String text(byte[] buffer, int offset, int length) {
		int end = offset;
		// A zero byte ends the text early. For example, "Abc" followed by 27 zero bytes gives end
		// = offset + 3 and the string "Abc".
		while (end < offset + length && buffer[end] != 0)
			end++;
		try {
			return new String(buffer, offset, end - offset, CHARSET).trim();
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** 写入一段文字, 超长截断, 不足补0 */
	private static void put(byte[] buffer, int offset, int length, String value) {
		try {
			byte[] b = value.getBytes(CHARSET);
			// Only as many bytes as fit are copied; the rest of the field keeps the zeros of the
			// new buffer, which text() later reads as the end.
			System.arraycopy(b, 0, buffer, offset, Math.min(b.length, length));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public boolean isValid() {
		return valid;
	}

	public String getSongName() {
		return songName;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getComment() {
		return comment;
	}

	/** @return 流派名称, 未知时为空串 */
	public String getGenre() {
		// Masking turns the signed byte into 0..255, so 0xff reads as 255 rather than -1; a byte
		// of 13 gives "Pop".
		int id = genre & 0xff;
		return id < GENRES.length ? GENRES[id] : "";
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/** @return 128字节的标签 */
	public byte[] getBytes() {
		// A new array starts as all zeros, so every field shorter than its width ends up
		// zero-padded.
		byte[] buffer = new byte[128];
		put(buffer, 0, 3, "TAG");
		put(buffer, 3, 30, songName);
		put(buffer, 33, 30, artist);
		put(buffer, 63, 30, album);
		put(buffer, 93, 4, year);
		put(buffer, 97, 30, comment);
		buffer[127] = genre;
		return buffer;
	}
}
