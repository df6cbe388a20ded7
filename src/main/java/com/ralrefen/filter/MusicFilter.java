/*
 * Accepts a file name when its lower-cased form ends with one of the music suffixes in SUFFIXES;
 * the directory argument is ignored, so only the name decides.
 */
package com.ralrefen.filter;

import com.ralrefen.utilities.Utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 只接受音乐文件, 后缀不区分大小写
 */
public class MusicFilter implements FilenameFilter {
	private static final String[] SUFFIXES = { Utilities.SUFFIX_MP3,
			Utilities.SUFFIX_WAV, Utilities.SUFFIX_OGG, Utilities.SUFFIX_MID,
			Utilities.SUFFIX_M4A, Utilities.SUFFIX_XMF, Utilities.SUFFIX_MXMF,
			Utilities.SUFFIX_RTTTL, Utilities.SUFFIX_RTX, Utilities.SUFFIX_OTA,
			Utilities.SUFFIX_IMY };

	public boolean accept(File dir, String name) {
		String lower = name.toLowerCase();
		for (String suffix : SUFFIXES) {
			// The first matching suffix returns true; a name matching none falls through to false.
			if (lower.endsWith(suffix))
				return true;
		}
		return false;
	}
}
