/*
 * Builds paths under a "suixin" folder at the external storage root and writes files there.
 * createFloder makes that root first, then one subfolder; the two saveToFloder overloads write
 * into an existing subfolder, the byte version replacing the file and the String version appending
 * to it. InputStream2Byte drains a stream into a byte array.
 */
package com.ralrefen.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getPath();
	public static final String SX_PATH = SD_PATH + "/suixin";

	/**
	 * 创建随心根目录
	 */
	public static boolean createSXFloder(Context _ctx) {
		boolean isSuccess = true;
		try {
			File localFile = new File(SX_PATH);
			if (!localFile.exists())
				localFile.mkdir();
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 创建文件夹
	 */
	public static boolean createFloder(Context _ctx, String _floder) {
		Boolean isSuccess = true;
		try {
			// mkdir creates only one level, so the root has to exist before the subfolder can be
			// made.
			createSXFloder(_ctx);// 判断根目录
			String newFloder = SX_PATH + "/" + _floder;
			File file = new File(newFloder);
			if (!file.exists())
				file.mkdir();
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 保存内容到文件
	 * 
	 * @throws IOException
	 */
	public static boolean saveToFloder(String _floder, String _fileName,
			byte[] content) throws IOException {
		FileOutputStream fos;
		boolean isSuccess = false;
		try {
			String newFile = SX_PATH + "/" + _floder + "/" + _fileName;
			File file = new File(newFile);
			if (!file.exists())
				file.createNewFile();
			// Append flag false truncates, so the bytes replace any earlier content;
			// FileNotFoundException yields false while other IOExceptions reach the caller.
			fos = new FileOutputStream(newFile, false);
			try {
				fos.write(content);
			} finally {
				fos.close();
			}
			isSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 追加内容到文件
	 */
	public static void saveToFloder(String _floder, String _fileName,
			String content) {
		FileWriter fw = null;
		try {
			String newFile = SX_PATH + "/" + _floder + "/" + _fileName;
			File file = new File(newFile);
			if (!file.exists())
				file.createNewFile();
			// Append flag true adds content at the end; every exception is printed and swallowed,
			// so the caller gets no failure signal.
			fw = new FileWriter(newFile, true);
			fw.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fw != null)
					fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 输入流转byte数组
	 * 
	 * @throws IOException
	 */
	public static byte[] InputStream2Byte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		// Reads one byte at a time until read returns -1; the input stream is left open for the
		// caller to close.
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}
}
