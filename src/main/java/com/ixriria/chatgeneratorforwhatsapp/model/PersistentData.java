package com.ixriria.chatgeneratorforwhatsapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The contact and the chat, stored as a whole under the preference "WCGPersistentData".
 */
public class PersistentData implements Serializable {

    public String userName;
    public String imagePath;
    public float imageRotation;
    public ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
}
