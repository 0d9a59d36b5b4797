package com.mirero.ecloud.ui;

/**
 * The chat records list (IMChatRecordController).
 */
public interface ChatRecordScreen extends Screen {
}
