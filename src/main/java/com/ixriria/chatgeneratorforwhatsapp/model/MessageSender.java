package com.ixriria.chatgeneratorforwhatsapp.model;

/**
 * Who wrote a chat message. The ordinal is the adapters' view type, so there are two values.
 */
public enum MessageSender {
    SELF,
    OTHER
}
