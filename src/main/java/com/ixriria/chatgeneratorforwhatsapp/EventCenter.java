/*
 * Process-wide notification hub mapping integer ids to lists of observers that must implement
 * Observer. postNotification calls each observer registered for an id, in registration order, with
 * the given arguments. Adds and removes requested while any post is running, including from inside
 * a callback, are queued and applied once the outermost post finishes. Every operation holds the
 * observers map's lock, so callbacks run while it is held. getInstance lazily creates one shared
 * instance with double-checked locking, though the public constructor also allows separate
 * instances.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import java.util.ArrayList;
import java.util.HashMap;

public class EventCenter {

    /**
     * Volatile so that the unlocked first read in getInstance sees a fully built instance.
     */
    private static volatile EventCenter Instance = null;

    private final HashMap<Integer, ArrayList<Object>> observers = new HashMap<>();
    private final ArrayList<Object[]> delayedRemoves = new ArrayList<>();
    private final ArrayList<Object[]> delayedAdds = new ArrayList<>();



    public interface Observer {
        void onNotification(int id, Object... args);
    }

    /**
     * Counts posts in progress, nested ones included; a post made from inside a callback raises it
     * to 2.
     */
    private int broadcastDepth = 0;

    public EventCenter() {
        
    }

    public static EventCenter getInstance() {
        EventCenter localInstance = Instance;
        if (localInstance == null) {
            synchronized (EventCenter.class) {
                localInstance = Instance;
                if (localInstance == null) {
                	Instance = localInstance = new EventCenter();
                }
            }
        }
        return localInstance;
    }

    public void postNotification(int id, Object... args) {
        synchronized (observers) {
            broadcastDepth++;
            ArrayList<Object> observerList = observers.get(id);
            if (observerList != null) {
                for (Object obj : observerList) {
                    ((Observer) obj).onNotification(id, args);
                }
            }
            broadcastDepth--;
            // Queued changes run only when the outermost post ends. Queued removals are applied
            // before queued additions.
            if (broadcastDepth == 0) {
                if (!delayedRemoves.isEmpty()) {
                    for (Object[] item : delayedRemoves) {
                        // Applied after the depth is back to 0, so these calls change the lists
                        // directly; because removals run first, an observer removed and then
                        // re-added during one post ends up registered.
                        removeObserver(item[1], (Integer) item[0]);
                    }
                    delayedRemoves.clear();
                }
                if (!delayedAdds.isEmpty()) {
                    for (Object[] item : delayedAdds) {
                        addObserver(item[1], (Integer) item[0]);
                    }
                    delayedAdds.clear();
                }
            }
        }
    }

    
    public void addObserver(Object observer, int id) {
        synchronized (observers) {
            // While a post is iterating, the change is queued instead of modifying the list being
            // walked. The queue keeps every queued call, in order.
            if (broadcastDepth != 0) {
                delayedAdds.add(new Object[]{id, observer});
            } else {
                ArrayList<Object> observerList = observers.get(id);
                if (observerList == null) {
                    observers.put(id, observerList = new ArrayList<>());
                }
                // A second registration of the same observer for an id is ignored.
                if (!observerList.contains(observer)) {
                    observerList.add(observer);
                }
            }
        }
    }

    public void removeObserver(Object observer, int id) {
        synchronized (observers) {
            if (broadcastDepth != 0) {
                delayedRemoves.add(new Object[]{id, observer});
            } else {
                ArrayList<Object> observerList = observers.get(id);
                if (observerList != null) {
                    observerList.remove(observer);
                    // An emptied list is dropped, so the id reads as unregistered again.
                    if (observerList.size() == 0) {
                        observers.remove(id);
                    }
                }
            }
        }
    }
}
