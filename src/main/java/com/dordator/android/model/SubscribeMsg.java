package com.dordator.android.model;

/**
 * The content a web page shares through the subscribe-message protocol
 * (BaseConstants.AGREEMENT_SUBSCRIBEMSG); the app keeps one, GlobalPamas.subMsg. No code reads or
 * fills it yet.
 */
public class SubscribeMsg {

    public SubscribeMsg() {
    }
}
