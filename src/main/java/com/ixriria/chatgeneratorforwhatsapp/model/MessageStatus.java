package com.ixriria.chatgeneratorforwhatsapp.model;

/**
 * Delivery state of a message, shown as a single or a double tick.
 */
public enum MessageStatus {
    SENT,
    DELIVERED
}
