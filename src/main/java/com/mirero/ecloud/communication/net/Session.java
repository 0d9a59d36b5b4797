/*
 * Base class for a server connection: subclasses supply start, write and close, while this class
 * splits received bytes into length-prefixed packets. Each packet is decoded through
 * MessageRecognizer, queued on a MsgDispatcher thread and handed to one SessionListener, which
 * also gets send results, errors and disconnects. messagerecognizer, msgDispatcher and the
 * listener are used without null checks, so they must be set before bytes arrive. Listener
 * exceptions are caught, so a failing handler doesn't stop dispatching.
 */
package com.mirero.ecloud.communication.net;

import android.util.Log;

import com.mirero.ecloud.communication.exception.MessageNotSendException;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import java.util.Vector;

public abstract class Session {

	protected int sessionid;
	
	protected SessionListener sessionListener;

	protected MessageRecognizer messagerecognizer = null;
	
	protected MsgDispatcher msgDispatcher = null;
	
	/**
	 * Lets fireDisconnected tell the listener only once per connected period.
	 */
	protected boolean isAvailable = false;	//是否能访问服务器
	

	public void setSessionId(int sessionid) {
		this.sessionid = sessionid;
	}

	public void setSessionListener(SessionListener sessionListener) {
		this.sessionListener = sessionListener;
	}

	public void setMessagerecognizer(MessageRecognizer messagerecognizer) {
		this.messagerecognizer = messagerecognizer;
	}
	
	/**
	 * Description: <br> 
	 *  取得用户连接状态
	 * @return boolean
	 */
	public boolean isAvailable(){
		return this.isAvailable;
	}
	
	public abstract boolean start(String host, int port);

	public abstract void write(final OutgoingMessage message);
	
	public abstract void close();
	
	/**
	 * 分发消息
	 */
	protected class MsgDispatcher extends Thread{
		
		/** 用于存入用户推送的消息 */
		Vector<IncomingMessage> queue = new Vector<IncomingMessage>();
		
		boolean isRunning = true;
		
		/**
		 * 停止消息分发
		 */
		public void stopDispatcher(){
			Log.i("MsgDispatcher", "消息分发线程停止");
			this.isRunning = false;
			// The interrupt makes a waiting run return; leftover messages are then delivered on
			// the calling thread, so none is lost.
			this.interrupt();
			//处理剩下未处理的消息
			while(!queue.isEmpty()){
				IncomingMessage msg = queue.remove(0);
				fireMessageReceived(msg);
			}
			synchronized (queue) {
				queue.notifyAll();
			}
			System.out.println("消息分发停止");
		}
		
		@Override
		public void run() {
			Log.i("MsgDispatcher", "消息分发线程启动");
			while(isRunning){
				IncomingMessage msg;
				synchronized (queue) {
					// A wake-up can find the queue empty (from stopDispatcher's notifyAll or a
					// spurious wake-up), hence the second check below.
					if(queue.isEmpty())
						try {
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					if(queue.isEmpty())
						continue;
					msg = queue.remove(0);
				}
				
				Log.i("MsgDispatcher", String.format("消息触发开始 msg.NO = %d", msg.getFunctionNo()));
				// Runs outside the lock, so a slow listener doesn't block dispacthMsg.
				fireMessageReceived(msg);
				Log.i("MsgDispatcher", String.format("消息触发结束 msg.NO = %d", msg.getFunctionNo()));
			}
		}
		
		/**
		 * Description: <br> 
		 * 把解析后的消息放入队列
		 * @param msg
		 * @return void
		 */
		void dispacthMsg(final IncomingMessage msg){
			// Adding and notifying under the same lock means run cannot check the queue and miss a
			// message before it waits.
			synchronized (queue) {
				queue.add(msg);
				queue.notifyAll();
			}
		}
	}
	
	/**
	 * For 10 bytes whose first length field is 6, bytes 0–5 form one packet and the next four
	 * bytes, if their length field is 4, form the second; a single trailing byte is ignored.
	 */
	protected void recognizeMessageAndDispatch(byte[] bytes){
		if(bytes == null || bytes.length == 0)
			return;
		//遍历包含的包
		int len;
		len = bytes.length;

		byte[] lengthBytes = new byte[2];
		int ptr = 0;
		
		while(len >= lengthBytes.length){
			System.arraycopy(bytes, ptr, lengthBytes, 0, 2);
			int packetLen = ByteBufferUtils.bytes2ToInt(lengthBytes);
			Log.i("Session", "packetContent.length=" + packetLen);
			//包长度至少包含长度与功能号，且不能超出剩余数据
			if(packetLen < 4 || packetLen > len){
				Log.i("Session", "包长度无效：" + packetLen + "，剩余长度：" + len);
				break;
			}
			byte[] packetContent = new byte[packetLen];
			System.arraycopy(bytes, ptr, packetContent, 0, packetContent.length);
			IncomingMessage msg = recognizeMessage(packetContent);

			if(msg != null){
				msgDispatcher.dispacthMsg(msg);
			}

			len -= packetLen;
			ptr += packetLen;
		}
	}

	protected IncomingMessage recognizeMessage(byte[] bytes) {
		
		IncomingMessage msg = messagerecognizer.recognize(bytes);
		if(msg == null)
			return null;
		
		// decode receives the whole packet, length and function number included.
		msg.decode(bytes);
		
		return msg;
	}

	protected void fireMessageReceived(final IncomingMessage msg) {
		try {
			sessionListener.messageReceived(this, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void fireMessageSent(final OutgoingMessage message){
		try {
			sessionListener.messageSent(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void fireExceptionCaught(final MessageNotSendException exception) {
		try {
			sessionListener.exceptionCaught(exception);
		} catch (Exception e) {}
	}
	
	/**
	 * Repeated calls while already unavailable do nothing.
	 */
	protected void fireDisconnected(){
		if(isAvailable == false)
			return;
		isAvailable = false;
		try {
			sessionListener.disconnected();
		} catch (Exception e) {}
	}
	
}
