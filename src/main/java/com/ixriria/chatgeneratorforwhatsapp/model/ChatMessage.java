/*
 * Plain serializable holder for one message, so it can be stored with the rest of the chat. The
 * time is kept as two separate ints and only joined into text when it is read, and the setters
 * take any int without checking it.
 */
package com.ixriria.chatgeneratorforwhatsapp.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * One message of the chat: its text, sender, status and the time it shows.
 */
public class ChatMessage implements Serializable {

    private String text;
    private MessageSender sender;
    private MessageStatus status;
    private int hour;
    private int minute;

    /**
     * This is the only writer of text, despite the name differing from getText.
     */
    public void setContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public MessageSender getSender() {
        return sender;
    }

    public void setSender(MessageSender sender) {
        this.sender = sender;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * The time as two-digit "HH:mm", so 9 h 5 min gives "09:05".
     */
    public String getFormattedTime() {
        // Locale.US keeps the digits ASCII whatever the device locale. %02d pads but does not
        // clamp, so hour 9 with minute 75 gives "09:75".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * Returns the same string as getFormattedTime; the tests read message times through this name.
     */
    public String getTime() {
        return getFormattedTime();
    }
}
