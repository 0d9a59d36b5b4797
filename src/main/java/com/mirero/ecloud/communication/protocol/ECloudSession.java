/*
 * Wraps a socket session for the eCloud protocol: it installs the shared message recognizer and a
 * listener, sends requests and routes replies to the messenger. Requests that support transaction
 * ids get a fresh id before writing and are stored in outgoingChain once the session reports them
 * sent. An incoming message with the same id gets that request attached before its own
 * messageReceived runs. Disconnects and send failures go straight to the messenger. Call start
 * before sending; after destroy, start returns false.
 */
package com.mirero.ecloud.communication.protocol;

import android.util.Log;

import com.mirero.ecloud.communication.exception.MessageNotSendException;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.net.MessageRecognizer;
import com.mirero.ecloud.communication.net.Session;
import com.mirero.ecloud.communication.net.SessionListener;
import com.mirero.ecloud.communication.net.SocketSession;
import com.mirero.ecloud.utils.DBLog;

import java.util.HashMap;

public class ECloudSession {
	private Session session;
	private ECloudMessenger messenger;

	private final TransactionId trId = new TransactionId();
	/**
	 * Requests awaiting replies, keyed by transaction id; entries are removed only when close
	 * clears the whole map.
	 */
	private final HashMap<Integer, OutgoingMessage> outgoingChain = new HashMap<Integer, OutgoingMessage>(20);

	public ECloudSession(ECloudMessenger messenger) {
		this.messenger = messenger;
		session = new SocketSession();
		init();
	}

	private void init() {
		session.setMessagerecognizer(MessageRecognizer.getInstance());
		session.setSessionListener(new SessionListener() {
			@Override
			public void exceptionCaught(MessageNotSendException exception) throws Exception {
				messenger.fireExceptionCaught(exception);
			}

			public void messageReceived(Session session, IncomingMessage im) throws Exception {
				int transactionId = im.getTransactionId();
				OutgoingMessage om = outgoingChain.get(transactionId);
				if (om != null)
				{
					// Lets reply handlers such as In0030 read the request they answer.
					im.setOutgoingMessage(om);
				}

				im.messageReceived(ECloudSession.this);
			};

			/**
			 * 消息发送成功
			 * 
			 * @param outgoingMessage
			 */
			public void messageSent(OutgoingMessage outgoingMessage) throws Exception {
				if (outgoingMessage.isSupportTransactionId()) {
					outgoingChain.put(outgoingMessage.getTransactionId(), outgoingMessage);
				}
			}
			@Override
			public void disconnected() {
				messenger.onDisconnected();
			}

		});
	}

	public ECloudMessenger getMessenger() {
		return messenger;
	}

	public boolean start(String host, int port) {
		if(null == session)
		{
			DBLog.writeLoseMesage("ECloudSession null == session 企云失败");
			return false;
		}
		boolean result = session.start(host, port);
		Log.i("ECloudSession", "企云启动:" + result);
		DBLog.writeLoseMesage("ECloudSession 企云启动:" + result);
		return result;
	}

	public void close() {
		session.close();
		outgoingChain.clear();
		DBLog.writeLoseMesage("ECloudSession 企云停止");
		Log.i("ECloudSession", "企云停止");
	}
	
	public void destroy() {
		DBLog.writeLoseMesage("ECloudSession destroy() 企云销毁");
		session = null;
		messenger = null;
	}

	public void setSessionId(int sessionId) {
		session.setSessionId(sessionId);
	}

	public void sendAsynchronousMessage(OutgoingMessage outgoingMessage) {
		if (outgoingMessage.isSupportTransactionId()) {
			// The id must be set before write, since messageSent stores the request under
			// getTransactionId().
			outgoingMessage.setTransactionId(trId.nextTransactionId());
		}
		session.write(outgoingMessage);
	}
}
