/*
 * Holds one process-wide PersistentState, loaded from the "state.data" file through ObjectStore on
 * the first getInstance call, or created fresh when nothing loads. A change made with setRated
 * stays in memory until save writes the object back to the same file. A failed write is only
 * printed.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.content.Context;

import com.common.android.utils.ObjectStore;

import java.io.IOException;
import java.io.Serializable;

public class PersistentState implements Serializable {

    static transient PersistentState instance = null;
    private boolean rated;
    private boolean pending = false;

    public static synchronized PersistentState getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        // A later getInstance call returns this cached object without touching the file again.
        instance = ObjectStore.loadFileObject(context, "state.data");

        if (instance == null) {
            instance = new PersistentState();
        }

        return instance;

    }

    public void setRated(boolean rated){
        this.rated = rated;
    }

    public boolean getRated(){
        return rated;
    }

    public synchronized void save(Context context) {
        try {
            ObjectStore.saveObjectFile(context, this, "state.data");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean getPending() {
        return pending;
    }
}
