/*
 * Android service that downloads files into Utilities.DOWN_PATH, one thread per download. A caller
 * stores url, song and length with the static setParam and then starts the service. Each
 * onStartCommand turns the stored parameters into a DownlodRunnable, starts it and records it in
 * drList. The running service is reachable through the static getService, which is set in onCreate
 * and cleared in onDestroy, or through the binder.
 */
package com.ralrefen.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ralrefen.utilities.FileUtil;
import com.ralrefen.utilities.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownLoadService extends Service {
	private final IBinder binder = new MyBinder();
	private static final String TAG = "DownLoadService";

	// 参数
	private static long len;
	private static String song;
	private static String url;

	// 单例模式，设置Instance
	private static DownLoadService instance = null;

	private DownlodRunnable dr;
	public List<DownlodRunnable> drList = new ArrayList<DownlodRunnable>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		addDownList(url, song, len);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null; // 释放服务
	}

	public class MyBinder extends Binder {
		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}

	// 设置下次启动时的下载参数
	public static void setParam(String _url, String _song, long _len) {
		url = _url;
		song = _song;
		len = _len;
	}

	// 获取
	public static DownLoadService getService() {
		// Returns null before onCreate and after onDestroy.
		return instance;
	}

	// 开启下载线程并加入下载列表
	public void addDownList(String url, String song, long tlen) {
		Log.d("addDownList", "addDownList");
		dr = new DownlodRunnable(url, song, tlen);
		new Thread(dr).start();
		// dr holds only the newest runnable, while drList keeps every one that was started.
		drList.add(dr);
	}

	public void pauseDownload(int position) {
	}

	public class DownlodRunnable implements Runnable {
		private String destUrl;
		private String song;
		/**
		 * alen counts the bytes written so far and tlen is the expected total. rlen starts at tlen
		 * and drops as bytes arrive.
		 */
		public long alen;
		public long tlen;
		public long rlen;
		private volatile boolean isDown = true;

		public DownlodRunnable(String destUrl, String song, long tlen) {
			this.destUrl = destUrl;
			this.song = song;
			this.tlen = tlen;
			this.rlen = tlen;
		}

		@Override
		public void run() {
			BufferedInputStream bis = null;
			HttpURLConnection httpUrl = null;
			URL url = null;
			RandomAccessFile random = null;
			byte[] buf = new byte[1024];
			try {
				// 1.创建目录
				FileUtil.createFloder(DownLoadService.this, "download");
				// 2.创建文件
				File file = new File(Utilities.DOWN_PATH + song); // 创建文件
				// Names that resolve outside the download folder, such as ones with "..", are
				// rejected before any file is created.
				if (!isInsideDownPath(file)) {
					throw new IOException("Invalid file name: " + song);
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				// The write position starts at 0, so an existing file is overwritten from its
				// start.
				random = new RandomAccessFile(file, "rw");
				// 3.连接连接服务器
				url = new URL(destUrl);
				httpUrl = (HttpURLConnection) url.openConnection();
				httpUrl.connect();
				bis = new BufferedInputStream(httpUrl.getInputStream());
				// 4.进行拷贝
				int l = bis.read(buf);
				// isDown is read once per 1024-byte chunk, so setPause stops the copy after the
				// current chunk.
				while (l != -1 && isDown) {
					// 写文件
					random.write(buf, 0, l);
					alen += l; // 增加的长度
					rlen -= l; // 剩余长度
					l = bis.read(buf);
					System.out.println("alen = " + alen);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Log.d("已下载", alen + "");
				Log.d("总长度", tlen + "");
				// Completion is judged only by whether the bytes written equal the given total.
				if (alen == tlen)
					Log.d("下载完成", "下载完成");
				try {
					if (random != null)
						random.close();
					if (bis != null)
						bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (httpUrl != null)
					httpUrl.disconnect();
			}
		}

		private boolean isInsideDownPath(File file) throws IOException {
			String base = new File(Utilities.DOWN_PATH).getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "download2" from matching a base of
			// "download".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}

		public String getDestUrl() {
			return destUrl;
		}

		public String getDestSong() {
			return song;
		}

		// 退出设置
		public void setPause() {
			isDown = false;
		}
	}
}
