/*
 * An exception recording which outgoing protocol message could not be sent, so handlers such as
 * exceptionCaught can read its function number and message object.
 */
package com.mirero.ecloud.communication.exception;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class MessageNotSendException extends Exception {

    private static final long serialVersionUID = 8725418614354830155L;

    private final OutgoingMessage eCloudmessage;

    private final int functionNo;

    private String mMessage;

    public MessageNotSendException(String message, OutgoingMessage ecmessage) {
        super(message);
        this.mMessage = message;
        this.eCloudmessage = ecmessage;
        // The function number is read from the message right away, so a null message throws
        // NullPointerException here.
        this.functionNo = ecmessage.getFunctionNo();
    }

    public int getFunctionNo() {
        return functionNo;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public OutgoingMessage getECloudMessage() {
        return eCloudmessage;
    }
}
