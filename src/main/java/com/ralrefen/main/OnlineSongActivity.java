/*
 * Shows a list of songs taken from a web page and lets each one be queued for download. onCreate
 * starts MyTask. Its request method reads the page's HTML line by line, collects song names and,
 * for each download link, calls getMP3URL to find an MP3 address and its size through
 * getFileLength. After each song is resolved, the task publishes a count; onProgressUpdate stores
 * it in resolved, which CustomerAdapter uses as its row count, so rows appear as songs finish. Row
 * buttons pass the song's address, name and byte length to DownLoadService, and onDestroy cancels
 * the task and closes both sockets.
 */
package com.ralrefen.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrefen.online.MySocket;
import com.ralrefen.services.DownLoadService;
import com.ralrefen.utilities.Tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class OnlineSongActivity extends Activity {

	/**
	 * Serves both as the first page fetched by request and as the referer given to both sockets.
	 */
	private String strReferer = "http://music.sogou.com/song/newnew_1.html";
	/**
	 * The list page is read through htmlSocket, while urlSocket is created and closed again for
	 * every song inside getMP3URL, so the two reads never share a connection.
	 */
	private MySocket htmlSocket = new MySocket(strReferer);
	private MySocket urlSocket = new MySocket(strReferer);

	private TextView titleTv = null;
	private TextView tips = null;
	private ProgressBar progress = null;
	private ListView lv = null;
	private Button downManager = null;
	private CustomerAdapter adapter = null;

	/**
	 * The adapter reads all four lists by the same position. urlList, lenShowList and lenRealList
	 * get one entry per song in getMP3URL, even when no MP3 address is found, so they stay aligned
	 * with songList. songList gets the name while the song is still being resolved, so the adapter
	 * shows the resolved songs that the last progress update counted in urlList, which is filled last.
	 */
	private List<String> songList = new ArrayList<String>();
	private List<String> urlList = new ArrayList<String>();
	private List<String> lenShowList = new ArrayList<String>();
	private List<Long> lenRealList = new ArrayList<Long>();
	private DownLoadService dlservice = null;
	/**
	 * Rows the adapter shows; written only in onProgressUpdate, which runs on the UI thread.
	 */
	private int resolved = 0;
	/**
	 * An AsyncTask instance can execute only once, so each activity instance performs a single
	 * load.
	 */
	private MyTask task = new MyTask();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onlinesongactivity);

		String title = this.getIntent().getStringExtra("title");

		titleTv = (TextView) this.findViewById(R.id.title);
		titleTv.setText(title);
		tips = (TextView) this.findViewById(R.id.tips);
		progress = (ProgressBar) this.findViewById(R.id.load_progress);
		downManager = (Button) this.findViewById(R.id.down_manager_btn);
		lv = (ListView) this.findViewById(android.R.id.list);
		downManager.setOnClickListener(new DownManagerListener());
		// doInBackground does not read these parameters; request uses the strReferer field
		// directly.
		task.execute(new String[] { this.strReferer, null, null });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled task gets onCancelled instead of onPostExecute, so tips and progress are not
		// updated after the activity is destroyed.
		task.cancel(true);
		if (htmlSocket != null && htmlSocket.isClosed() != true)
			htmlSocket.close();
		if (urlSocket != null && urlSocket.isClosed() != true)
			urlSocket.close();
	}

	class CustomerAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(OnlineSongActivity.this);
		private Holder holder = null;

		@Override
		public int getCount() {
			// Using resolved rather than songList.size() means a name whose address is still being
			// looked up gets no row yet.
			return resolved;
		}

		@Override
		public Object getItem(int position) {
			return songList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_online, null);

				holder.song_tv = (TextView) convertView.findViewById(R.id.item_song);
				holder.len_tv = (TextView) convertView.findViewById(R.id.item_len);
				holder.btn = (Button) convertView.findViewById(R.id.download_btn);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String tmp = songList.get(position);
			holder.song_tv.setText(tmp);
			tmp = "文件长度：" + lenShowList.get(position);
			holder.len_tv.setText(tmp);
			// A new listener is set on every bind and captures this position, so a recycled row
			// always downloads the song it currently shows.
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(OnlineSongActivity.this, "开始下载，需要取消或者暂停请到《下载管理》界面操作", Toast.LENGTH_SHORT).show();
					// With no running service, the song is handed over through the static setParam
					// before startService. Once a service exists, songs go straight to its
					// addDownList, and dlservice follows the running instance.
					if (DownLoadService.getService() == null) {
						Log.d("dlservice", "null");

						// The length passed here is -1 when getFileLength could not report a size.
						DownLoadService.setParam(urlList.get(position), songList.get(position), lenRealList.get(position));

						Intent i = new Intent(OnlineSongActivity.this, DownLoadService.class);
						startService(i);

					} else {
						// Both branches queue the song the same way; the first also points
						// dlservice at the service instance now running.
						if (dlservice != DownLoadService.getService()) {
							dlservice = DownLoadService.getService();
							dlservice.addDownList(urlList.get(position), songList.get(position), lenRealList.get(position));
						} else
							dlservice.addDownList(urlList.get(position), songList.get(position), lenRealList.get(position));
					}

				}
			});
			return convertView;
		}

		class Holder {
			private TextView song_tv;
			private TextView len_tv;
			private Button btn;
		}
	}

	class DownManagerListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(OnlineSongActivity.this, DownloadManagerActivity.class);
			startActivity(i);
		}
	}

	public class MyTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {

			try {
				request();
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			return 1;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(Integer result) {
			// doInBackground returns only -1 or 1, so the progress bar is hidden in either
			// outcome.
			switch (result) {
			case -1:
				tips.setText("网络连接异常");
				progress.setVisibility(View.GONE);
				break;
			case 1:
				tips.setText("歌曲载入完成");
				progress.setVisibility(View.GONE);
				break;
			}
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			tips.setText("歌曲载入中...");
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... values) {
			// values[0] is urlList.size() at publish time; for example, it is 3 after the third
			// song's address lookup.
			resolved = values[0];
			// The adapter is attached on the first update, so the list stays empty until at least
			// one song is resolved.
			if (adapter == null) {
				adapter = new CustomerAdapter();
				lv.setAdapter(adapter);
			} else
				adapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}

		public void request() throws IOException {

			System.out.println("连接到搜狗音乐新歌TOP100\n");
			htmlSocket.create(strReferer);
			BufferedReader brIn = htmlSocket.getBufferedReader();
			String strline;
			while ((strline = brIn.readLine()) != null) {
				System.out.println("strline " + strline);
				// For a line holding consume=phb_song">Song A</a>, the text is cut at the marker,
				// and the part after the first '>' up to the first '<' gives "Song A".
				int beginIndex = strline.indexOf("consume=phb_song");
				if (beginIndex != -1) {
					strline = strline.substring(beginIndex);
					beginIndex = strline.indexOf(">");
					if (beginIndex != -1) {
						beginIndex += 1;
						int endIndex = strline.indexOf("<");
						if (endIndex != -1) {
							strline = strline.substring(beginIndex, endIndex);
							songList.add(strline);
							System.out.println(strline);
						}
					}
					// 歌名行之后还要读取其下载地址，不在此处判断是否已满
					continue;
				} else if (strline.indexOf("onclick=\"window.open(") != -1) {
					// The download link runs from its address start to the first "'," on the line,
					// and that page is searched for the real MP3 address.
					beginIndex = strline.indexOf("http://mp3.sogou.com/down.so");
					if (beginIndex != -1) {
						int endIndex = strline.indexOf("',");
						if (endIndex != -1) {
							strline = strline.substring(beginIndex, endIndex);
							getMP3URL(strline);// 根据搜狗音乐搜索结果的下载网址获取歌曲真实网址
						}
					}
				}
				// This check runs only on lines that are not name lines, because name lines skip
				// it with continue.
				if (songList != null && songList.size() == 10)
					break;
			}
			System.out.println("结束");
			htmlSocket.close();
		}

		private void getMP3URL(String surl) throws IOException {

			urlSocket.create(surl);
			BufferedReader brIn = urlSocket.getBufferedReader();
			String strline;

			while ((strline = brIn.readLine()) != null) {
				int beginIndex = strline.indexOf("http://");
				if (beginIndex == -1)
					continue;
				int endIndex = strline.indexOf(".mp3");
				if (endIndex == -1)
					continue;
				strline = strline.substring(beginIndex, endIndex + 4);
				try {
					// Each address found adds a one-second pause on the worker thread before the
					// search ends.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			}
			// If the reader runs out without a match, strline is null here, and the song still
			// gets an entry in each list: "未知长度", -1 and the null address.
			if (strline == null || strline.equals("")) {
				lenShowList.add("未知长度");
				lenRealList.add(-1L);
				urlList.add(strline);
			} else {
				long l = getFileLength(strline);
				lenRealList.add(l);
				if (l == -1)
					lenShowList.add("未知长度");
				else
					lenShowList.add(Tool.byteToMb(l) + "mb");
				urlList.add(strline);
			}
			brIn.close();
			urlSocket.close();
			// urlList.size() is the number of songs resolved so far and becomes the adapter's row
			// count.
			publishProgress(new Integer[] { urlList.size() });
		}

		/**
		 * Returns the Content-Length for a 200 or 206 response and -1 otherwise; getContentLength
		 * itself gives -1 when the header is absent, and I/O errors also end in -1, so every -1 is
		 * shown as unknown length.
		 */
		public int getFileLength(String destUrl) {
			try {
				URL url = new URL(destUrl);
				HttpURLConnection httpUrl = (HttpURLConnection) url.openConnection();
				int stateCode = httpUrl.getResponseCode();
				if (stateCode == HttpURLConnection.HTTP_OK || stateCode == HttpURLConnection.HTTP_PARTIAL) {
					int length = httpUrl.getContentLength();
					httpUrl.disconnect();
					return length;
				}
				httpUrl.disconnect();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -1;
		}
	}

}
