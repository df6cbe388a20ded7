/*
 * Reads and rewrites the 128-byte trailer at the end of an MP3 file through one read-write
 * RandomAccessFile opened in the constructor. readInfo must run first, because it loads the
 * trailer into the shared info field that getAllInfo, getPartnfo and writeMp3Info read or modify.
 * writeMp3Info overwrites that trailer or appends a new one, and close releases the handle.
 */
package com.ralrefen.songinfo;

import com.ralrefen.utilities.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * tool读取MP3信息类
 */
public class ReadMp3 {
	private RandomAccessFile ran = null;
	private File file = null;
	private String path=null;
	public SongInfo info = null;

	/**
	 * 打开歌曲文件
	 * 
	 * @param path
	 *            歌曲路径
	 * @throws FileNotFoundException
	 */
	public ReadMp3(String path) throws FileNotFoundException {
		this.path=path;
		file = new File(path);
		// With mode "rw" a missing file is created rather than rejected; FileNotFoundException
		// comes only when the file cannot be opened or created.
		ran = new RandomAccessFile(file, "rw");
	}

	/**
	 * 读取mp3文件信息到info类并返回
	 * 
	 * @param operate
	 *            2=全部信息, 1=部分信息
	 * @return 所需要的歌曲信息, operate为其他值时返回null
	 * @throws IOException
	 */
	public String[] readInfo(int operate) throws IOException {
		byte[] buffer = new byte[128];
		// The trailer is the last 128 bytes; a file shorter than that gives a negative seek, which
		// throws IOException.
		ran.seek(ran.length() - 128);
		ran.read(buffer);
		info = new SongInfo(buffer,path);
		
		String []information=null;
		if (operate==2) {
			information=getAllInfo(buffer);
		} else if (operate==1) {
			information=getPartnfo(buffer);
		}
		return information;
	}

	/**
	 * @param buffer
	 *            存储的歌曲信息
	 * @return 读取的歌曲信息
	 */
	public String[] getAllInfo(byte[] buffer) {
		// The final entry is the directory part of path, ending in '/'.
		String Info[] = { 
				path,
				info.getSongName(), info.getYear(),
				info.getArtist(), info.getAlbum(),
				info.getComment(), info.getGenre(),
				Tool.getStringFirst(path, '/')};
		return Info;
	}

	/**
	 * @param buffer
	 *            存储的歌曲信息
	 * @return 歌名、歌手、专辑、年份、注释
	 */
	public String[] getPartnfo(byte[] buffer) {
		// This order matches the indexes writeMp3Info reads: name, artist, album, year, comment.
		String Info[] = { 
				info.getSongName(), info.getArtist(), 
				info.getAlbum(),info.getYear(),info.getComment()};
		return Info;
	}

	/**
	 * 修改歌曲文件的信息
	 * 
	 * @param info
	 *            歌曲名、歌手、专辑、年份、注释
	 * @return 成功返回true
	 */
	public boolean writeMp3Info(String info[]) {
		boolean enable = true;
		try {
			long seek = ran.length();
			// A valid trailer is overwritten in place; otherwise the new one is appended after the
			// audio data.
			if (this.info.isValid()) {
				seek -= 128;
			}
			ran.seek(seek);
			this.info.setSongName(info[0]);
			this.info.setArtist(info[1]);
			this.info.setAlbum(info[2]);
			this.info.setYear(info[3]);
			this.info.setComment(info[4]);
			ran.write(this.info.getBytes());

		} catch (IOException e) {
			e.printStackTrace();
			enable = false;
		}
		return enable;
	}

	/**
	 * 关闭歌曲文件
	 */
	public void close() throws IOException {
		ran.close();
	}
}
