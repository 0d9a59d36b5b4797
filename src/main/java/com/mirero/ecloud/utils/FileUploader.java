/*
 * Uploads one file to the server over a TLS socket, writing the HTTP/1.1 requests and reading the
 * replies by hand. Each upload() starts a thread that first sends a GET to a token endpoint, whose
 * JSON reply gives a result, a token and uploadsize, the byte offset the server's count has
 * reached. If that offset already covers the file, the token is reported at once; otherwise the
 * rest of the file is POSTed on the same connection and the second JSON reply decides the outcome.
 * The upload thread and cancel() share the socket and stream fields and close them under this
 * object's monitor. The listener hears progress and the final result from the upload thread.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.util.Log;

import com.mirero.ecloud.R;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public final class FileUploader {
	/**
	 * Gets onTransferred, onSuccess and onError on the upload thread; onCancel is called on
	 * whatever thread calls cancel.
	 */
	private final UploadListener listener;
    private Context context = null;
	/**
	 * The socket and the three streams below are opened by the upload thread. Whichever of cancel
	 * or the thread's finally block runs first closes each one and sets it to null, under this
	 * object's lock.
	 */
	private Socket socket = null;
	private InputStream fileInput = null;
	private InputStream socketInput = null;
	private OutputStream socketOutput = null;
	/**
	 * Value 2 selects the file endpoints and type code 2 in the query; any other value selects the
	 * image endpoints and type code 1.
	 */
	private int fileType = 0;
	private PrintStream requestWriter = null;
	private InetSocketAddress serverAddress = null;
	/**
	 * Only upload assigns this, so cancel expects upload to have been called first.
	 */
	private Thread uploadThread;
	
	public FileUploader(UploadListener listener, int fileType, Context context) {
		this.listener = listener;
		this.context = context;
        this.fileType = fileType;
	}

	/**
	 * onCancel is reported first. Closing the streams and the socket then makes any read or write
	 * blocked in the upload thread throw, and that thread's catch block also reports onError.
	 * Nulling each field lets the finally block skip what is already closed.
	 */
	public synchronized void cancel() {
		listener.onCancel();
        
		if (fileInput != null){
			try {
				fileInput.close();
				fileInput = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (socketInput != null){
			try {
				socketInput.close();
				socketInput = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (requestWriter != null){
			requestWriter.close();
			requestWriter = null;
		}
		
		if (socketOutput != null){
			try {
				socketOutput.close();
				socketOutput = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (socket != null){
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		uploadThread.interrupt();
	}

	/**
	 * Returns at once; all network work runs on a new thread, and each call replaces the
	 * uploadThread reference that cancel interrupts.
	 */
	public void upload(final Map<String, String> params, final String path) {
		Log.e("TEST", "upload");
		uploadThread = new Thread() {
			@Override
			public void run() {
				try {
					// When filetype is 4 and the server already holds the file named by the url
					// token, nothing is sent and that token is reported as the result. A params
					// map with no filetype key throws here and ends in onError.
					if (params != null && params.get("filetype").equals("4")){
						String token = params.get("url");
						if (ChatContentDownLoad.isFileValidInServer(token)){
							FileUploader.this.listener.onSuccess(token);
							return;
						}
					}
					
	                File file = new File(path);
	                long fileLen = file.length();
                    String encodedName = URLEncoder.encode(file.getName());
	                String contentHeader = "Content-Disposition: form-data; name=\"file\"; filename=\""
	                    + file.getName() + "\"\r\n";
    		        String contentTail = "Content-Type: application/octet-stream\r\n\r\n";  //文件请求头部信息
    		        byte[] b_tail = (contentHeader + contentTail).getBytes();
	                
		            URL url = new URL(context.getResources().getString(R.string.fileupload_url));//域名和服务器端口号
		            FileUploader.this.serverAddress = new InetSocketAddress(url.getHost(), url.getPort());
		            FileUploader.this.socket = SSLSocketFactory.getDefault().createSocket();//tcp请求
		            // The connect waits at most 5 seconds and each later read at most 40 seconds;
		            // either timeout lands in the catch block as onError.
		            FileUploader.this.socket.connect(FileUploader.this.serverAddress, 5000);
		            FileUploader.this.socket.setTcpNoDelay(true);
		            socket.setSoTimeout(40000);
		            // A socket from SSLSocketFactory checks the certificate chain but not the host
		            // name. The session (getSession runs the handshake if it has not happened) is
		            // therefore matched against the default HTTPS host name verifier, and a
		            // mismatch is thrown and reported as onError.
		            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(url.getHost(), ((SSLSocket) FileUploader.this.socket).getSession())) {
		                throw new SSLPeerUnverifiedException("Certificate does not match " + url.getHost());
		            }
		            FileUploader.this.socketOutput = FileUploader.this.socket.getOutputStream();//包裹数据流
		            FileUploader.this.requestWriter = new PrintStream(FileUploader.this.socketOutput, true, "UTF-8");
		            
		            //request请求头
		            if (fileType == 2){
		                String query_token = ChatContentDownLoad.new_newUrlSuffix(path, encodedName, fileLen, 2, null);
                        FileUploader.this.requestWriter.println("GET " + context.getResources().getString(R.string.fileupload_post) + "/token/?" + query_token + " HTTP/1.1");                            
		            }
		            else{
		                String query_token = ChatContentDownLoad.new_newUrlSuffix(path, encodedName, fileLen, 1, null);
                        FileUploader.this.requestWriter.println("GET " + context.getResources().getString(R.string.imageupload_post) + "/token/?" + query_token + " HTTP/1.1");
		            }
		            FileUploader.this.requestWriter.println("Content-Length: " + String.valueOf(0));
		            FileUploader.this.requestWriter.println("Host: "+ context.getResources().getString(R.string.upload_host));
		            // The blank line ends the headers, and because the PrintStream was built with
		            // autoflush, println sends the request out.
		            FileUploader.this.requestWriter.println("");//header(请求头)和body(请求行)之间有个空行
					
					// Wrapped for push-back because atEnd, which readLine also uses, reads one
					// byte and unreads it.
					FileUploader.this.socketInput = new PushbackInputStream(FileUploader.this.socket.getInputStream());
					String line;
					int responseLength = 0;
					line = readLine(FileUploader.this.socketInput, 0);
					// Skips any lines before the status line; readLine throws EOFException if the
					// stream ends first.
					while (!line.startsWith("HTTP/1.1")) {
						line = readLine(FileUploader.this.socketInput, 0);
					}
					if (atEnd(FileUploader.this.socketInput)) {
						FileUploader.this.listener.onError();
						return;
					}
					// Header lines come back with their CRLF, so the loop stops on the bare CRLF
					// line. For example, "Content-Length: 57\r\n" splits to " 57\r\n" and trims to
					// 57.
					if (line.startsWith("HTTP/1.1") && line.contains("200")) {											
						do
						{
							line = readLine(FileUploader.this.socketInput, 0);
							if (line.startsWith("Content-Length"))
							{
								responseLength = Integer.parseInt(line.split(":")[1].trim());
							}
						}
						while (!line.equals("\r\n"));
						
						// Reads exactly responseLength bytes as the JSON body. If no
						// Content-Length header came, the value 0 makes readLine read a single
						// line instead.
						line = readLine(FileUploader.this.socketInput, responseLength);
						JSONObject jsonData = new JSONObject(line);
						String tokenResult = jsonData.getString("result");
						String url_token  = jsonData.getString("token");
						int uploadsize = Integer.valueOf(jsonData.getString("uploadsize"));
				
					    if (tokenResult.equals("success"))
	                    {
					        // When the server's count already reaches the file length there is
					        // nothing left to send, so this reply's token is the result.
					        if (uploadsize >= fileLen){//上传完整时
					        	DBLog.Take_pic_Mesage("服务器应答onSuccess:token="+url_token);
					        	FileUploader.this.listener.onSuccess(url_token);
					        }
					        else{
			                    if (fileType == 2){
			                        String query_token = ChatContentDownLoad.new_newUrlSuffix(path, encodedName, fileLen, 2, url_token);
			                        FileUploader.this.requestWriter.println("POST " + context.getResources().getString(R.string.fileupload_post) + "/upload/?" + query_token + " HTTP/1.1");                            
			                    }
			                    else{
			                        String query_token = ChatContentDownLoad.new_newUrlSuffix(path, encodedName, fileLen, 1, url_token);
			                        FileUploader.this.requestWriter.println("POST " + context.getResources().getString(R.string.imageupload_post) + "/upload/?" + query_token + " HTTP/1.1");
			                    }
					            
					            // For a 5000-byte file with uploadsize 2000, this sends
					            // Content-Length 3000 and Content-Offset 2000, and the skip below
					            // starts reading the file at byte 2000.
					            FileUploader.this.requestWriter.println("Content-Length: " + String.valueOf(fileLen - uploadsize));
					            FileUploader.this.requestWriter.println("Content-Offset: " + String.valueOf(uploadsize));
					            FileUploader.this.requestWriter.println("Host: "+ context.getResources().getString(R.string.upload_host));
					            FileUploader.this.requestWriter.println("");//header(请求头)和body(请求行)之间有个空行
					            FileUploader.this.requestWriter.flush();
					            
					                            
					            // The stream is kept in a field so that cancel can close it in the
					            // middle of the copy.
					            FileUploader.this.fileInput = new FileInputStream(file);
					            byte[] buffer = new byte[1024];
					            int curLen = 0;
					            fileInput.skip(uploadsize);
								if (fileInput != null) {
						            while ((curLen = fileInput.read(buffer))!=-1) {
							            FileUploader.this.socketOutput.write(buffer, 0, curLen);
							            uploadsize += curLen;
							            //上传进度百分比
							            int percent = (int)((float)uploadsize/(float)fileLen * 100);
							            FileUploader.this.listener.onTransferred(percent);
							        }
								}
								FileUploader.this.socketOutput.flush();
								
								line = readLine(FileUploader.this.socketInput, 0);
								DBLog.Take_pic_Mesage("服务器返回数据line：" + line);
					            // atEnd is checked after the first line is read, so a reply that
					            // stops right after one line is reported as onError.
					            if (atEnd(FileUploader.this.socketInput)) {
						            FileUploader.this.listener.onError();
						            return;
					            }
								
								while (!line.startsWith("HTTP/1.1")) {
									line = readLine(FileUploader.this.socketInput, 0);
								}
								if (line.startsWith("HTTP/1.1") && line.contains("200")) {											
									// The count is reset so that the first reply's Content-Length
									// is not reused when the second reply has none.
									responseLength = 0;
									do
									{
										line = readLine(FileUploader.this.socketInput, 0);
										if (line.startsWith("Content-Length"))
										{
											responseLength = Integer.parseInt(line.split(":")[1].trim());
										}
									}
									while (!line.equals("\r\n"));
									
									line = readLine(FileUploader.this.socketInput, responseLength);
									JSONObject uploadJson = new JSONObject(line);
									String uploadResult = uploadJson.getString("result");
									String uploadUrlToken  = uploadJson.getString("token");								    
									if (uploadResult.equals("success"))
									{
										FileUploader.this.listener.onSuccess(uploadUrlToken);
									}
									else
									{
										DBLog.writeLoseMesage("FileUploader upload() result:"+uploadResult);
										DBLog.Take_pic_Mesage("FileUploader upload() result_______"+uploadResult);
										FileUploader.this.listener.onError();
									}
								}
								else {
									DBLog.Take_pic_Mesage("服务器应答，上传出错 result_______"+tokenResult);
									FileUploader.this.listener.onError();
								}
					        }	                    
	                    }
					    else {
							DBLog.Take_pic_Mesage("服务器应答onError ");
						    FileUploader.this.listener.onError();
						}
					}
					else 
					{
						DBLog.Take_pic_Mesage("服务器应答onError ");
					    FileUploader.this.listener.onError();
					}

				} catch (Exception e) {
					// Timeouts, JSON errors, parse failures and the exceptions caused by cancel
					// closing the socket all end here with a single onError.
					DBLog.writeLoseMesage("FileUploader Exception:"+e.getMessage());
					DBLog.Take_pic_Mesage("FileUploader Exception:"+e.getMessage());
					e.printStackTrace();
					FileUploader.this.listener.onError();
				} finally {
					// Uses the same lock as cancel, so the two cleanups never interleave, and any
					// field cancel already nulled is skipped.
					synchronized (FileUploader.this) {
					if (FileUploader.this.fileInput != null){
						try {
							FileUploader.this.fileInput.close();
							FileUploader.this.fileInput = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if (FileUploader.this.socketInput != null){
						try {
							FileUploader.this.socketInput.close();
							FileUploader.this.socketInput = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if (FileUploader.this.requestWriter != null){
						FileUploader.this.requestWriter.close();
						FileUploader.this.requestWriter = null;
					}
					
					if (FileUploader.this.socketOutput != null){
						try {
							FileUploader.this.socketOutput.close();
							FileUploader.this.socketOutput = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if (FileUploader.this.socket != null){
						try {
							FileUploader.this.socket.close();
							FileUploader.this.socket = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					}
				}
			}
		};
		uploadThread.start();

	}
    
    /**
     * With a nonzero contentLength, reads exactly that many bytes. With zero, reads up to and
     * including the next '\n', throwing EOFException if the stream is already at its end. The
     * bytes are decoded with the platform charset.
     */
    private static String readLine(final InputStream stream, final int contentLength) throws IOException {
        List<Byte> lineBuffer = new ArrayList<Byte>();
        if (contentLength != 0) {
            int readTotal = 0;
            do {
                byte next = (byte) stream.read();
                lineBuffer.add(next);
                readTotal++;
            } while (readTotal < contentLength);
        } else {
            byte nextByte;
            while (true) {
                if (atEnd(stream)) {
                    throw new EOFException();
                }
                nextByte = (byte) stream.read();               
                lineBuffer.add(nextByte);
                // Line mode returns at most 101 bytes per call, so a longer header line arrives
                // split across calls.
                if (lineBuffer.size() > 100) {
                    break;//每次读取一行，如果行的长度大于100，退出
                }
                if (nextByte == '\n') {
                    break;
                }
            }           
        }
        
        byte[] rawData = new byte[lineBuffer.size()];
        for(int cursor = 0; cursor < lineBuffer.size(); cursor++){
            rawData[cursor] = lineBuffer.get(cursor);
        }
        lineBuffer.clear();
        
        return new String(rawData);
    }

    /**
     * Peeks one byte and pushes it back, so the next read still sees it; the stream must be a
     * PushbackInputStream or the cast throws.
     */
    private static boolean atEnd(final InputStream stream) throws IOException {
        PushbackInputStream in = (PushbackInputStream) stream;
        int next = in.read();
        if (next == -1) {
            return true;
        }
        in.unread(next);
        return false;
    }
	
	public interface UploadListener {
		
		/**
		 * 
		 * 上传过程中回调方法，用以显示上传进度
		 * 
		 * @param percent
		 */
		public void onTransferred(int percent);

		/**
		 * 
		 * 成功后回调方法，传回服务器返回的数据
		 * 
		 * @param result
		 */
		public void onSuccess(String result);

		/**
		 * 
		 * 上传过程出错时的回调方法
		 * 
		 */
		public void onError();

		/**
		 * 
		 * 取消上传过程的回调方法
		 * 
		 */
		public void onCancel();
	}
}
