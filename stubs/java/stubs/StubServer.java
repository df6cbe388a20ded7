package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside servers the app talks to, which can't be had here: the music site's
 * new-song page, its download pages and files, and the lyric server. stubs/hosts points their host
 * names at this machine, and this server answers on port 80, one request per connection.
 * <ul>
 * <li>/song/... : the song page in GB2312, a song for each .mp3 file of the music folder</li>
 * <li>/down.so?id=N : a page that names the real address of song N</li>
 * <li>/file/N.mp3 : song N's bytes, with their length</li>
 * <li>/fcgi-bin/fcg_download_lrc.q?song=S&amp;singer=A : the lyric folder's "A - S.lrc" (GB2312 query),
 * or 404</li>
 * </ul>
 */
public class StubServer implements Runnable {
	private final ServerSocket server;
	private final File musicDir;
	private final File lrcDir;

	public StubServer(File musicDir, File lrcDir) throws IOException {
		this.musicDir = musicDir;
		this.lrcDir = lrcDir;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80));
		Thread t = new Thread(this, "stub-server");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				new Thread(() -> handle(socket)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** The music folder's .mp3 files, sorted by name; their index is the song's id. */
	public File[] songs() {
		File[] files = musicDir.listFiles((dir, name) -> name.endsWith(".mp3"));
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	private void handle(Socket socket) {
		try (Socket s = socket) {
			String path = readRequestPath(s.getInputStream());
			OutputStream out = s.getOutputStream();
			if (path.startsWith("/song/")) {
				StringBuilder page = new StringBuilder("<html><body><ul>\n");
				File[] songs = songs();
				for (int i = 0; i < songs.length; i++) {
					String name = songs[i].getName().replaceAll("\\.mp3$", "");
					page.append("<li><a href=\"#\" consume=phb_song\">").append(name).append("</a></li>\n");
					page.append("<li><a onclick=\"window.open('http://mp3.sogou.com/down.so?id=").append(i)
							.append("','_blank')\">下载</a></li>\n");
				}
				page.append("</ul></body></html>\n");
				respond(out, 200, "text/html", page.toString().getBytes("GB2312"));
			} else if (path.startsWith("/down.so?id=")) {
				String id = path.substring("/down.so?id=".length());
				String page = "<a href=\"http://mp3.sogou.com/file/" + id + ".mp3\">下载</a>\n";
				respond(out, 200, "text/html", page.getBytes("GB2312"));
			} else if (path.startsWith("/file/") && path.endsWith(".mp3")) {
				int id = Integer.parseInt(path.substring(6, path.length() - 4));
				respond(out, 200, "audio/mpeg", Files.readAllBytes(songs()[id].toPath()));
			} else if (path.startsWith("/fcgi-bin/fcg_download_lrc.q?")) {
				Map<String, String> query = query(path.substring(path.indexOf('?') + 1));
				File lrc = new File(lrcDir, query.get("singer") + " - " + query.get("song") + ".lrc");
				if (lrc.isFile())
					respond(out, 200, "text/plain", Files.readAllBytes(lrc.toPath()));
				else
					respond(out, 404, "text/plain", new byte[0]);
			} else {
				respond(out, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads the request line and headers; returns the path of the request line. */
	private static String readRequestPath(InputStream in) throws IOException {
		List<String> lines = new ArrayList<String>();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				String text = line.toString("ISO-8859-1").trim();
				if (text.isEmpty())
					break;
				lines.add(text);
				line.reset();
			} else {
				line.write(c);
			}
		}
		return lines.isEmpty() ? "" : lines.get(0).split(" ")[1];
	}

	private static Map<String, String> query(String q) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GB2312"));
		}
		return map;
	}

	private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
