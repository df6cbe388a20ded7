/*
 * Collects the music files that MusicFilter accepts into two in-memory lists, names and absolute
 * paths. It can read one folder or walk all its subfolders. setCurPath must be called first,
 * because scanFloder reads only curFile; the recursive walk repoints curFile at each directory
 * before calling it. Results build up across calls and nothing here clears them.
 */
package com.ralrefen.scan;

import com.ralrefen.filter.MusicFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 扫描歌曲，支持递归扫描
 * 使用前，必须使用setCurPath得到Floder
 * fileNames和filePaths是内存中的路径和名称
 */ 

public class ScanSong {
	private String curPath = ""; // 扫描的路径
	private File curFile = null; // 文件
	private MusicFilter musicFilter = null; // 过滤器

	// 歌曲名称和路径数组
	List<String> filePaths = new ArrayList<String>();
	List<String> fileNames = new ArrayList<String>();

	// 初始化过滤器
	public ScanSong() {
		musicFilter = new MusicFilter();
	}

	public int getFileNum() {
		return filePaths.size();
	}

	// 设置当前要扫描的路径
	public void setCurPath(String path) {
		curPath = path; // 路径初始化
		curFile = new File(curPath); // 创建扫描路径的File
	}

	// 获取当前的路径File对象
	public File getCurFile() {
		// Built from curPath, so it still names the starting folder after a scan has moved
		// curFile.
		return new File(curPath);
	}

	// 返回歌曲名称
	public String[] getArrayName() {
		return fileNames.toArray(new String[0]);
	}

	// 返回歌曲路径
	public String[] getArrayPath() {
		return filePaths.toArray(new String[0]);
	}

	
	//取得当前目录歌曲
	public void scanFloder() {
		String[] name = curFile.list(musicFilter);
		File[] files = curFile.listFiles(musicFilter);
		// list returns null when curFile is not a readable directory, and then nothing is added.
		if (name != null) {
			// 获取歌曲的路径
			String[] path = new String[files.length];
			for (int i = 0; i < files.length; i++)
				path[i] = files[i].getAbsolutePath();

			// 更新链表
			filePaths.addAll(Arrays.asList(path));
			fileNames.addAll(Arrays.asList(name));
		}
	}

	// 扫描所有内容
	public void scanAll() {
		// 当前目录歌曲
		scanFloder();

		// 找到所有子目录
		File[] listFiles = curFile.listFiles();
		if (listFiles != null) {
			for (File f : listFiles) {
				// This is also called on plain files; their listings come back null, so they add
				// nothing and do not recurse.
				listDirectory(f);
			}
		}
	}

	// 遍历一个目录，递归取得该目录下的音乐文件
	public void listDirectory(File f) {
		// 获取第一层目录歌曲
		File[] files = f.listFiles();

		// 设置当前文件，然后调用scanFloder扫描即可
		curFile = f;
		// After the walk, curFile is left at the last directory visited.
		scanFloder();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					listDirectory(files[i]);
				}
			}
		}
	}
}
