/*
 * Runs a TCP client session with the service: start opens a socket and, only if that succeeds,
 * starts a sender thread, a receiver thread and a dispatcher. write puts an OutgoingMessage on the
 * sender's queue, and the sender thread passes it to sendMessage, which encodes it, encrypts it
 * according to its function number and writes a frame of one mark byte, a four-byte total length
 * and the body. MsgReceiver reads the same five-byte framing, decrypts or decodes the body
 * according to its mark byte and passes the result to the dispatcher. Shared preferences link the
 * two directions: the receiver stores rsaa and rsab from type 99 frames, and the login send reads
 * them back. start does nothing new while isAvailable is true, so close, which clears it, has to
 * run before the session is reconnected.
 */
package com.mirero.ecloud.communication.net;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.sxit.lib.DataProvider;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.exception.MessageNotSendException;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.incoming.In0107;
import com.mirero.ecloud.utils.DBLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Vector;

public final class SocketSession extends Session{

	private static final String TAG = "SocketSession";
	private static final String httpHeader = "POST / HTTP/1.1\r\nSESSIONID: %s\r\nContent-Length: %d\r\n\r\n";

	private MsgSender msgSender = null;
	private MsgReceiver msgReceiver = null;
	private InputStream input = null;
	private OutputStream output = null;
	private Socket socketClient = null;
	private DataProvider dataProvider;
	private SharedPreferences mPrefs;
	
	private String serviceip;
	private int serviceport;

	static {
		// DataProvider's native encrypt and decrypt methods need this library loaded before start
		// creates an instance.
		System.loadLibrary("com_sxit_lib_DataProvider");
	}
	
	@Override
	public boolean start(String serviceip,int serviceport) {

		// These are replaced on every call, even when the method then returns early because the
		// session is already connected.
		dataProvider = new DataProvider();
		mPrefs = ECloudApp.i().getSharedPreferences(
				ECloudApp.i().getResources().getString(R.string.packagename),
				Activity.MODE_PRIVATE);
		this.serviceip = serviceip;
		this.serviceport = serviceport;
		// When already connected, start returns true without reopening the socket or starting
		// threads, but the address fields above have already been overwritten.
		if(isAvailable)
		{
			return isAvailable;	
		}
		// 开启socket连接
		if(!isAvailable)
		{
			isAvailable = openSocketChannel();	
		}
		// 如果成功，开启发送线程和接受线程
		if (isAvailable == true) {
			msgSender = new MsgSender();
			msgSender.start();
			msgReceiver = new MsgReceiver();
			msgReceiver.start();
			msgDispatcher = new MsgDispatcher();
			msgDispatcher.start();
		}

		return isAvailable;
	}// end start()

	@Override
	public void close() {
		// Each worker is only flagged and interrupted here; the socket is closed afterwards.
		if (msgSender != null) {
			msgSender.stopSend();
		}
		if (msgReceiver != null) {
			msgReceiver.stopReceive();
		}
		if(msgDispatcher != null)
		{
			msgDispatcher.stopDispatcher();
		}

		// Closing the socket also ends a read that MsgReceiver has in progress. Because
		// stopReceive has already cleared its flag, the IOException that follows does not fire a
		// disconnect.
		closeSocketChannel();

		msgSender = null;
		msgReceiver = null;
		isAvailable = false;
	}// end close()

	@Override
	public void write(OutgoingMessage msg) {
		if (isAvailable) {
			if (msgSender != null) {
				msgSender.sendMessage(msg);
			} else {
				DBLog.writeLoseMesage("SocketSession write(): msgSender=null");
			}
		} else {
			DBLog.writeLoseMesage("SocketSession write(): isAvailable=false");
		}

	}

	private boolean openSocketChannel() {
		try {
			DBLog.writeLoseMesage("SocketSession openSocketChannel() serviceip:"
					+ serviceip + " serviceport:" + serviceport);
			// Any failure, from host lookup, the connect timeout or the socket options, is logged
			// and turns into a false return, so start launches no threads.
			SocketAddress remote = new InetSocketAddress(serviceip,
					serviceport);

			// initialize socket client
			socketClient = new Socket();
			
			socketClient.connect(remote, 15000);//设置连接超时15秒
			socketClient.setKeepAlive(false);
			socketClient.setReceiveBufferSize(1024 * 1024);
			socketClient.setTcpNoDelay(true);// set no delay
			socketClient.setSoLinger(true, 5);// linger for 5 seconds
			// With a 15-second read timeout, a blocked read wakes up regularly, which lets
			// recvBytes notice that the receiver has been stopped.
			socketClient.setSoTimeout(15000);//设置接收超时15秒

			input = socketClient.getInputStream();
			output = socketClient.getOutputStream();

			return true;
		} catch (Exception e) {
			DBLog.writeLoseMesage("SocketSession openSocketChannel() Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}

		return false;
	}

	private void closeSocketChannel() {
		try {
			if (socketClient != null) {
				input.close();
				output.close();
				socketClient.close();
				socketClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the session, so two frames can never interleave on the output stream. Every
	 * failure is reported as MessageNotSendException, which the sender thread passes to
	 * fireExceptionCaught.
	 */
	private synchronized void sendMessage(OutgoingMessage msg)
			throws MessageNotSendException {
		int ret;
		try {
			if (isAvailable == false) {
				DBLog.writeLoseMesage("SocketSession: " + "isAvailable=false"
						+ ", " + "发送失败,与服务端失去连接");
				throw new MessageNotSendException("发送失败,与服务端失去连接", msg);
			}
			
			byte[] buff = msg.encode();// socket buffer				
			byte[] dest = new byte[buff.length];

			System.arraycopy(buff, 0, dest, 0, buff.length);
			// Function 27, which the log below shows is the heartbeat, is left out of this log.
			if (msg.getFunctionNo() != 27) {
				android.util.Log
						.i(TAG,
								String.format(
										"发送消息功能号：%d",
										msg.getFunctionNo()));
			}

			// Gives the native encryptor 148 bytes more than the plain length for its output;
			// encLen receives the real cipher length.
			byte[] encBuff = new byte[buff.length + 20 + 128];
			int[] encLen = new int[1];
			byte[] packet = null;
			// The login frame uses the rsaa and rsab values stored by the receiver, which must
			// parse as longs; otherwise the catch below reports the message as not sent. For
			// example, a 64-byte cipher gives a 69-byte packet whose length field is 69.
			if (msg.getFunctionNo() == 0x15)// 15 登陆请求特殊加密
			{
				String rsaa = mPrefs.getString("rsaa", "");
				String rsab = mPrefs.getString("rsab", "");
				this.dataProvider.EncryptLoginData(dest, dest.length,
						encBuff, encLen, Long.valueOf(rsaa), Long.valueOf(rsab));
				ret = encLen[0] + 5;
				packet = new byte[ret];
				byte[] markByte = new byte[] { 'e' };// 增加加密标记字符
				System.arraycopy(markByte, 0, packet, 0, markByte.length);// 先确认加密方式

				byte[] bytelen = ByteBufferUtils.intToBytes4(packet.length);// 报文长度
				System.arraycopy(bytelen, 0, packet, 1, bytelen.length);
				System.arraycopy(encBuff, 0, packet, 5, encLen[0]);
			} else if (msg.getFunctionNo() == 0xB6)// 增加B6功能号的加密方式
			{
				// This frame carries the encoded bytes unchanged under mark 'i'; a 40-byte body
				// gives a length field of 45.
				packet = new byte[buff.length + 5];
				byte[] markByte = new byte[] { 'i' };// 增加加密标记字符
				System.arraycopy(markByte, 0, packet, 0, markByte.length);// 先确认加密方式

				byte[] bytelen = ByteBufferUtils.intToBytes4(buff.length + 5);// 报文长度
				System.arraycopy(bytelen, 0, packet, 1, bytelen.length);

				System.arraycopy(buff, 0, packet, 5, buff.length);
			} else {
				/* 加密报文，数据格式为:第一个字节是加密标识，四个字节包括标识构成的报文总长度(如果是未加密的报文总长度为报文长度，加密报文为密文的长度),报文内容 */

				this.dataProvider.AesEncrypt(dest, dest.length, encBuff,
						encLen);
				// Like the login frame, the length field counts the five header bytes plus the AES
				// output.
				ret = encLen[0] + 5;
				packet = new byte[ret];
				byte[] markByte = new byte[] { 'g' };// 增加加密标记字符
				System.arraycopy(markByte, 0, packet, 0, markByte.length);// 先确认加密方式

				byte[] bytelen = ByteBufferUtils.intToBytes4(packet.length);
				System.arraycopy(bytelen, 0, packet, 1, bytelen.length);

				System.arraycopy(encBuff, 0, packet, 5, encLen[0]);
			}

			// A write error here, for instance after the server has closed the connection, reaches
			// the catch below.
			output.write(packet);// 发送报文数据
			output.flush();// flush the stream

			if (msg.getFunctionNo() == 0x15) {
				DBLog.writeLoseMesage("SocketSession sendMessage()：登录请求已发送");
			} else if (msg.getFunctionNo() == 0x1B) {
				DBLog.writeLoseMesage("SocketSession sendMessage()：心跳请求已发送");
			} else if (msg.getFunctionNo() == 0x53) {
				DBLog.writeLoseMesage("SocketSession sendMessage()：时间校验请求已发送");
			}
		} catch (Exception e) {
			e.printStackTrace();
			DBLog.writeLoseMesage("SocketSession: " + "iException" + ", "
					+ "发送失败,与服务端失去连接" + e.getMessage());
			throw new MessageNotSendException("发送失败,与服务端失去连接", msg);
		}
	}// end sendMessage()

	private class MsgSender extends Thread {

		/**
		 * Shared by callers of write and by the sender thread, and guarded by its own monitor for
		 * both add and remove.
		 */
		Vector<OutgoingMessage> queue = new Vector<OutgoingMessage>();
		boolean isRunning = true;

		void stopSend() {
			isRunning = false;
			interrupt();
			Log.i(TAG, "消息发送停止");
		}

		@Override
		public void run() {
			while (isRunning) {
				OutgoingMessage message = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						try {
							// stopSend's interrupt ends this wait, and the thread returns at once,
							// so messages still queued are dropped.
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					// A wake-up with nothing queued ends the thread instead of removing from an
					// empty list.
					if (queue.isEmpty())
						return;
					message = queue.remove(0);
				}

				try {
					// The listeners are told the message was sent before the bytes are written, so
					// this happens even when sendMessage then fails.
					fireMessageSent(message);
					SocketSession.this.sendMessage(message);
				} catch (MessageNotSendException e) {
					DBLog.writeLoseMesage("SocketSession 发送异常,"
							+ e.getMessage());
					fireExceptionCaught(e);
				}
			}
		}

		/**
		 * Called through write on the caller's thread; notifyAll wakes the sender if it is waiting
		 * on an empty queue.
		 */
		void sendMessage(OutgoingMessage message) {
			synchronized (queue) {
				queue.add(message);
				queue.notifyAll();
			}
		}

	}// end class MsgSender

	private class MsgReceiver extends Thread {
		// Content_Length
		private final String Content_Length = "Content-Length: ";

		private final int MAX_HTTPHEADER = 5;

		private byte[] packetContent;
		private int headerLen = 0;
		private int contentLen = 0;

		private boolean isRunning = true;
		/**
		 * Reads go through this 512-byte chunk buffer. _packet limits a frame body to 2500 bytes,
		 * and _httpHeader holds the five-byte frame header.
		 */
		private final int bufferLength = 512;
		private final byte[] buffer = new byte[bufferLength];
		private final byte[] _packet = new byte[2500];
		private final byte[] _httpHeader = new byte[5];

		void stopReceive() {
			isRunning = false;
			interrupt();
			Log.i(TAG, "消息接收停止");
		}

		@Override
		public void run() {
			int offset = 0;
			while (isRunning) {
				try {
					// HTTPHEAD
					offset = recvBytes(MAX_HTTPHEADER, _httpHeader);
					if (offset < 0) {
						throw new IOException("MsgReceiver: end of stream");
					}

					if (offset != MAX_HTTPHEADER) {
						DBLog.writeLoseMesage("MsgReceiver: "
								+ "(offset != MAX_HTTPHEADER)" + " offset="
								+ offset);
						continue;
					}

					byte[] btype = new byte[1];
					System.arraycopy(_httpHeader, 0, btype, 0, btype.length);
					byte type = btype[0];

					byte[] bytelen = new byte[4];
					System.arraycopy(_httpHeader, 1, bytelen, 0, 4);
					contentLen = ByteBufferUtils.bytes4ToInt(bytelen);
					// The length field includes the five header bytes, so a field of 105 leaves
					// 100 body bytes.
					contentLen = contentLen - 5;
					if (contentLen > _packet.length) {
						throw new IOException("MsgReceiver: contentLen="
								+ contentLen + " exceeds packet buffer "
								+ _packet.length);
					}
					// A body length of zero or less makes the loop go back and read the next
					// header.
					if (contentLen > 0) {
						int packetLen = 0;
						// receive packet
						int countReceived = contentLen;
						offset = recvBytes(countReceived, _packet);
						if (offset < countReceived) {
							Log.i(TAG,
									String.format(
											"接收数据长度不足,contentLen=%d,_packet=%d",
											contentLen, offset));
							continue;
						}
						Log.e(TAG, String.format("进入接收线程,type=%d", type));
						// destPkt leaves 10 bytes more than the cipher for the decryptor's output;
						// a 100-byte body gives 110.
						packetLen = contentLen + 10;
						byte[] buff = new byte[contentLen];
						System.arraycopy(_packet, 0, buff, 0, contentLen);
						
						int[] outlen = new int[1];
						byte[] destPkt = new byte[packetLen];
						if (type == 102)// f报文解密
						{
							SocketSession.this.dataProvider
							.DecryptLoginData(buff, buff.length, destPkt, outlen);
							
						} else if (type == 99) {
							// The body holds two 10-byte text fields, which are trimmed and saved
							// under the keys that the login send reads.
							byte[] bytersaa = new byte[10];
							System.arraycopy(buff, 0, bytersaa, 0, 10);

							String rsaa = new String(bytersaa).trim();
							byte[] bytersab = new byte[10];
							System.arraycopy(buff, 10, bytersab, 0, 10);

							String rsab = new String(bytersab).trim();
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString("rsaa", rsaa);
							editor.putString("rsab", rsab);
							editor.commit();
					
						}else if(type == 107){
							// Type 107 is decoded straight from the raw body and skips
							// recognizeMessage.
							In0107 in0107 = new In0107();
							in0107.decode(buff);
							Log.i(TAG,"before dispacthMsg(in0107)");
							msgDispatcher.dispacthMsg(in0107);
							Log.i(TAG,"after dispacthMsg(in0107)");
							continue;
						}
						else {
							SocketSession.this.dataProvider
							.AesDecrypt(buff, buff.length, destPkt, outlen);
							
						}
						
						IncomingMessage msg = recognizeMessage(destPkt);

						if (msg != null)
							msgDispatcher.dispacthMsg(msg);
					} else {
						continue;
					}
				} catch (SocketTimeoutException se) {
					se.printStackTrace();
				} catch (IOException e) {
					DBLog.writeLoseMesage("IOException MsgReceiver:"
							+ e.getMessage());
					// A disconnect is reported only when the error was not caused by close, and
					// then the loop ends.
					if (isRunning)
						fireDisconnected();
					isRunning = false;
					e.printStackTrace();
				} catch (Exception e) {
					DBLog.writeLoseMesage("MsgReceiver:" + e.getMessage());
					if (isRunning)
						fireDisconnected();
					isRunning = false;
					e.printStackTrace();
				}
			}// end while
		}// end run()

		/**
		 * Reads exactly length bytes into outArr in chunks of at most 512 and returns the count.
		 * If the stream ends first, it stops early and the returned count falls short.
		 */
		private int recvBytes(int length, byte[] outArr) throws IOException {
			int off = 0;
			while (true) {
				if (length > 0) {
					int size = Math.min(bufferLength, length);// 接收后写入out
					int readed;
					try {
						readed = input.read(buffer, 0, size);
					} catch (SocketTimeoutException se) {
						// On timeout, a running receiver retries the same read. After stopReceive,
						// the exception goes back to run, which exits the loop.
						if (!isRunning) {
							throw se;
						}
						// keep waiting so bytes already read stay in step with the stream
						continue;
					}
					if (readed <= 0) {
						DBLog
								.writeLoseMesage("SocketSession recvBytes() readed = "
										+ readed);
					}
					if (readed != -1) {
						System.arraycopy(buffer, 0, outArr, off, readed);
						off += readed;
						length -= readed;
					} else {
						DBLog
								.writeLoseMesage("SocketSession recvBytes() readed == -1");
						// end of stream: the result is one less than the bytes read
						off += readed;
						break;
					}
				} else {
					break;
				}// end if
			}// end while
			return off;
		}

		private void fliteHttpHeader(byte[] httpHeader) {
            String httpheader = new String(httpHeader);


			headerLen = contentLen = 0;

			int headerEnd = httpheader.indexOf("\r\n\r\n");
			if (headerEnd > 0) {
				headerLen = headerEnd + 4;

				httpheader = httpheader.substring(0, headerEnd);

				int lenIdx = httpheader.indexOf(Content_Length)
						+ Content_Length.length();
				String lenStr = httpheader.substring(lenIdx);
				contentLen = Integer.valueOf(lenStr);
			} else {
				Log.i(TAG, "Http Header解析失败:" + httpheader);
			}
		}// end flite()

	}// end class MsgReceiver

}
