/*
 * Callbacks for session events: each received message comes with the session it arrived on, sent
 * messages and send failures are reported per message, and disconnected declares no checked
 * exceptions, unlike the other three.
 */
package com.mirero.ecloud.communication.net;

import com.mirero.ecloud.communication.exception.MessageNotSendException;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 会话事件监听：消息接收、消息发送、发送异常和断线通知
 */
public interface SessionListener {

	public void messageReceived(Session session, IncomingMessage im) throws Exception;

	public void messageSent(OutgoingMessage outgoingMessage) throws Exception;

	public void exceptionCaught(MessageNotSendException exception) throws Exception;

	public void disconnected();
}
