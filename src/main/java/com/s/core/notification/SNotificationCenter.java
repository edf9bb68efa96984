/*
 * Keeps a list of observers per name in one shared instance and calls them in the order they were
 * added when that name is posted. addObserver is synchronized so two threads can't each create a
 * list for the same name. The copy-on-write lists let post iterate without a lock while observers
 * are being added. An observer added twice is called twice.
 */
package com.s.core.notification;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Posts named notifications to the observers added for that name, on the posting thread. */
public final class SNotificationCenter {

    public interface Observer {
        void onNotification(String name, Object data);
    }

    private static final SNotificationCenter sInstance = new SNotificationCenter();
    private final Map<String, List<Observer>> observers = new ConcurrentHashMap<>();

    public static SNotificationCenter getInstance() {
        return sInstance;
    }

    public synchronized void addObserver(String name, Observer observer) {
        if (!observers.containsKey(name)) {
            observers.put(name, new CopyOnWriteArrayList<Observer>());
        }
        observers.get(name).add(observer);
    }

    public void post(String name, Object data) {
        List<Observer> list = observers.get(name);
        if (list != null) {
            for (Observer observer : list) {
                observer.onNotification(name, data);
            }
        }
    }
}
