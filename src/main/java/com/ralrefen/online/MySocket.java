/*
 * Opens a raw TCP connection from an http-style URL, writes a hand-built HTTP/1.1 GET request with
 * fixed headers, and exposes the response as a GB2312-decoded reader. Callers construct it with a
 * Referer, call create, read from getBufferedReader and then call close; the reader is null until
 * create succeeds.
 */
package com.ralrefen.online;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * 封装了HTTP协议的Socket连接，并提供方法获取返回的数据
 */

public class MySocket {
	// 封装了的socket
	private Socket socket = null;
	private String strReferer = ""; //HTTP头中的Referer
	// 用于发送请求
	private PrintWriter pwOut = null;
	// 用于取得返回的数据
	BufferedReader brIn = null;

	// 初始化
	public MySocket(String strReferer) {
		this.strReferer = strReferer;
	}

	// 连接到服务器
	public void create(String surl) throws IOException {
		// Host的端口，默认80（HTTP）
		int iPort = 80;
		// Host地址
		String strHost = surl.substring(7);
		// HTTP GET地址
		int endIndex = strHost.indexOf("/");
		// For "host:8080/a/b", once the seven-character scheme prefix is dropped, the path is
		// "/a/b" and the host part is "host:8080"; if no '/' follows the host, indexOf gives -1
		// and substring throws.
		String strPath = strHost.substring(endIndex);
		strHost = strHost.substring(0, endIndex);
		// 转换地址和端口
		int beginIndex = strHost.indexOf(":");
		if (beginIndex != -1) {
			// endIndex equals the host part's length, so a port is parsed only if at least one
			// character follows the colon; "host:" keeps port 80.
			if ((endIndex - beginIndex) > 1)
				iPort = Integer.parseInt(strHost.substring(beginIndex + 1,
						endIndex));
			strHost = strHost.substring(0, beginIndex);
		}

		// 生成请求信息
		try {
			// 连接Host
			socket = new Socket(strHost, iPort);
			// 流转换
			pwOut = new PrintWriter(socket.getOutputStream(), true);
			pwOut.println("GET " + strPath + " HTTP/1.1");
			pwOut.println("Host:" + strHost);
			pwOut.println("Referer:" + strReferer);
			pwOut.println("Accept:*/*");
			pwOut.println("User-Agent:Mozilla/5.0 (compatible; MSIE 6.0; Windows NT 5.2; SV1; .NET CLR 1.1.4322)");
			pwOut.println("Connection: Keep-Alive");
			// The empty line ends the header block, and auto-flush sends it at once.
			pwOut.println();

			// 取得返回的数据
			brIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GB2312"));
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("创建套接字/输入流错误。");
			// A connect or stream failure goes to the caller.
			throw e;
		}
	}
	
	//取得返回的数据
	public BufferedReader getBufferedReader()
	{
		return brIn;
	}

	// 关闭连接
	public void close() {
		try {
			brIn.close();
			pwOut.close();
			socket.close();
		} catch (IOException e) {
			System.out.println("关闭套接字错误。");
			// A failure while closing ends the whole process with status 1.
			System.exit(1);
		}
	}

	public boolean isClosed() {
		// A socket that create never opened counts as closed.
		return socket == null || socket.isClosed();
	}
}
