/*
 * Fetches a lyric file over HTTP on a thread that the constructor starts, and saves the body into
 * the lrc folder. The outcome goes into the shared static DOWNLOAD_LRC_STATE, which callers poll.
 * Each run resets it to NON and then sets NOTFOUND, SUCCESS or IOEXCEPTION, unless an unchecked
 * error escapes first.
 */
package com.ralrefen.online;

import android.content.Context;

import com.ralrefen.lrc.SongInfor;
import com.ralrefen.utilities.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 直接使用URL协议连接，下载歌词
 */

public class URLDownLrc extends Thread {
	public Context context;
	public String song; // 歌曲名
	public String singer; // 歌手名
	public String oldSong;
	/**
	 * It is volatile, so a polling thread sees each write. It is static, so all instances share
	 * one value.
	 */
	public static volatile int DOWNLOAD_LRC_STATE = -1;
	public static final int DOWNLOAD_LRC_NON = -1;
	public static final int DOWNLOAD_LRC_NOTFOUND = 0;
	public static final int DOWNLOAD_LRC_SUCCESS = 1;
	public static final int DOWNLOAD_LRC_IOEXCEPTION = 2;

	// 初始化参数并开启线程
	public URLDownLrc(Context c, String s, String sing, String oS) {
		context = c;
		song = s;
		singer = sing;
		oldSong = oS;
		// All fields are assigned before start, so run sees them.
		this.start(); // 线程开启
	}

	// 下载歌词并保存到lrc目录
	@Override
	public void run() {
		// 获取歌词链接
		DOWNLOAD_LRC_STATE = DOWNLOAD_LRC_NON;
		String urlStr = null;
		try {
			// Song and singer are URL-encoded as GB2312. A null one throws from encode, and
			// neither catch handles that.
			urlStr = "http://cgi.music.soso.com/fcgi-bin/fcg_download_lrc.q?song="
					+ URLEncoder.encode(song, "GB2312")
					+ "&singer="
					+ URLEncoder.encode(singer, "GB2312")
					+ "&down=1";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpURLConnection httpConnection = null;
		InputStream urlStream = null;
		try {
			// If encoding failed, urlStr is still null and this throws, and the catch below turns
			// that into IOEXCEPTION.
			URL url = new URL(urlStr);
			httpConnection = (HttpURLConnection) url.openConnection();
			// Any response other than 200 counts as no lyric found.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				urlStream = httpConnection.getInputStream();
				// 创建Floder
				FileUtil.createFloder(context, "lrc");
				// 获取缓冲
				byte[] buf = FileUtil.InputStream2Byte(urlStream);
				// The saved name comes from the static SongInfor.filename, not from song.
				String fileName = SongInfor.filename + ".lrc";
				FileUtil.saveToFloder("lrc", fileName, buf);
				DOWNLOAD_LRC_STATE = DOWNLOAD_LRC_SUCCESS;
			} else {
				// 服务器无该歌词
				DOWNLOAD_LRC_STATE = DOWNLOAD_LRC_NOTFOUND;
			}
			// finally still runs after this return and releases the connection and the stream.
			return;
		} catch (Exception e) {
			e.printStackTrace();
			DOWNLOAD_LRC_STATE = DOWNLOAD_LRC_IOEXCEPTION;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (urlStream != null) {
				try {
					urlStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
