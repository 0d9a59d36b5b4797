/*
 * Uploads a file as the raw body of a hand-written HTTP/1.1 POST over an SSL socket on a
 * background thread, and reports progress, success, error or cancel through UploadListener. upload
 * stores the socket and streams in fields so that cancel, called from another thread, can close
 * them and interrupt uploadThread; cancel therefore needs an earlier upload call. The reply is
 * read byte by byte. The status line must start with HTTP/1.1 and contain 200, the headers are
 * scanned for Content-Length, and that many body bytes (or one line when no length was found) are
 * trimmed and passed to onSuccess.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.util.Log;

import com.mirero.ecloud.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class AlbumUpLoad {

	private static final String TAG = "AlbumUpLoad";
	private Context context;
	/**
	 * These fields are assigned on the upload thread and read by cancel on the caller's thread.
	 */
	private Socket socket = null;
	private InputStream fs = null;
	private InputStream is = null;
	private OutputStream out = null;
	private Thread uploadThread;
	private final UploadListener listener;

	public AlbumUpLoad(UploadListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	/**
	 * The listener is told first. Closing the socket and streams makes a blocked read or write on
	 * the upload thread throw, so that thread may also call onError.
	 */
	public void cancel() {
		listener.onCancel();

		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fs != null) {
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		uploadThread.interrupt();
	}

	public void upload(final String userid, final String timespan,
			final String RC_Value, final String path) {

		Log.i(TAG, path);
		uploadThread = new Thread() {
			@Override
			public void run() {
				try {
					File file = new File(path);
					final long fileSize = file.length();
					long fsT = 0;
					Log.i(TAG, "file.length()=" + file.length());

					URL serviceUrl = new URL(context.getResources().getString(
							R.string.albumupload_url));
					// Host and port come from albumupload_url. getPort returns -1 when the URL
					// names no port, InetSocketAddress rejects that, and the catch block reports
					// onError.
					InetSocketAddress remoteAddr = new InetSocketAddress(
							serviceUrl.getHost(), serviceUrl.getPort());
					socket = SSLSocketFactory.getDefault().createSocket();

					socket.connect(remoteAddr, 5000);
					socket.setTcpNoDelay(true);
					socket.setSoTimeout(40000);
					// The default SSL socket factory does not check the host name, so the session
					// is matched against the URL host with the default HostnameVerifier before any
					// data is sent.
					if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(serviceUrl.getHost(), ((SSLSocket) socket).getSession())) {
						throw new SSLPeerUnverifiedException("Certificate does not match " + serviceUrl.getHost());
					}
					out = socket.getOutputStream();

					// Autoflush sends each println at once. The Host line ends with an explicit
					// \r\n followed by println's own line separator, and together these end the
					// header block.
					PrintStream ps = new PrintStream(out, true, "UTF-8");

					String URIpath = "?userid=" + userid + "&t=" + timespan
							+ "&rc=" + RC_Value;

					ps.println("POST "
							+ context.getResources().getString(
									R.string.albumupload_post) + URIpath
							+ " HTTP/1.1");
					ps.println("Content-Type: application/octet-stream");
					ps.println("Content-Length: " + file.length());
					ps.println("Host: "
							+ context.getResources().getString(
									R.string.upload_host) + "\r\n");
					fs = new FileInputStream(file);
					byte[] data = new byte[1024];
					int len = 0;
					while ((len = fs.read(data)) != -1) {
						out.write(data, 0, len);
						fsT += len;
						// Progress is a percentage of fileSize: 512 of 2048 bytes reports 25. An
						// empty file never enters this loop, so no division by zero happens.
						listener.onTransferred((int) ((float) fsT / fileSize * 100));
					}
					out.flush();

					is = socket.getInputStream();
					int contentLen = 0;

					// With length 0, readLine stops at a newline or after 51 bytes, whichever
					// comes first.
					String firstLine = readLine(is, 0);
					System.out.print(firstLine);
					// A status line that does not start with HTTP/1.1 or has no 200 anywhere
					// triggers onError and a return; the finally block still closes everything.
					if (!firstLine.startsWith("HTTP/1.1")
							|| !firstLine.contains("200")) {
						listener.onError();
						return;
					}

					do {
						String headerline = readLine(is, 0);
						System.out.print(headerline);
						// An empty string means the stream ended before any byte was read.
						if (headerline.length() == 0)
							throw new IOException("Connection closed before end of headers");
						if (headerline.startsWith("Content-Length")) {
							String[] split = headerline.split(":");
							// "Content-Length: 37\r\n" splits on ':' into "Content-Length" and "
							// 37\r\n", and trimming the second part gives 37.
							contentLen = Integer.parseInt(split[1].trim());
						}
						// Only a line that is exactly \r\n ends the headers.
						if (headerline.equals("\r\n"))
							break;
					} while (true);
					// When no Content-Length header was seen, contentLen is 0 and this reads one
					// more line instead of a fixed count.
					String result = readLine(is, contentLen);
					listener.onSuccess(result.trim());
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fs != null) {
						try {
							fs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		uploadThread.start();
	}

	/**
	 * A positive contentLen reads exactly that many bytes and stores an end-of-stream -1 as byte
	 * 0xFF; 0 reads one line, including its \n. The bytes are decoded with the platform default
	 * charset.
	 */
	private static String readLine(InputStream in, int contentLen)
			throws IOException {
		List<Byte> lineByte = new ArrayList<Byte>();
		if (contentLen != 0) {
			int readByte = 0;
			do {
				readByte++;
				lineByte.add((byte) in.read());
			} while (readByte < contentLen);
		} else {
			byte tempByte;
			do {
				// Read the one byte at a time, the default read method is int
				// read()
				int readInt = in.read();
				if (readInt == -1)
					break;
				tempByte = (byte) readInt;
				lineByte.add(tempByte);
			} while (lineByte.size() <= 50&&tempByte != '\n');
		}
		byte[] resultByte = new byte[lineByte.size()];
		for (int j = 0; j < lineByte.size(); j++) {
			resultByte[j] = lineByte.get(j);
		}
		lineByte.clear();
		return new String(resultByte);
	}

	/**
	 * onTransferred receives a percentage from 0 to 100 after each chunk of up to 1024 bytes is
	 * written.
	 */
	public interface UploadListener {
		public void onTransferred(int progress);

		public void onError();

		public void onSuccess(String msg);

		public void onCancel();
	}
}
