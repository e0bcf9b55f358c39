/*
 * Keeps a singleton list of listeners that post fans a state out to. register ignores a listener
 * already present, and the copy-on-write list lets a listener unregister during delivery without
 * breaking the loop.
 */
package com.selrarex.screenrecorder.util;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide bus for recording states. Listeners are called on the main thread: at once when
 * posted from it, otherwise through a main-thread handler.
 */
public class RecordingEventBus {
    private static RecordingEventBus instance;
    private final List<RecordingStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so two threads cannot each create a bus.
     */
    public static synchronized RecordingEventBus getInstance() {
        if (instance == null)
            instance = new RecordingEventBus();
        return instance;
    }

    public void register(RecordingStateListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unregister(RecordingStateListener listener) {
        listeners.remove(listener);
    }

    public void post(final int state) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (RecordingStateListener listener : listeners)
                listener.onRecordingStateChanged(state);
        } else {
            // Off the main thread, post re-enters itself on the main looper, where the first
            // branch delivers the state; each such call makes a new Handler.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(state);
                }
            });
        }
    }
}
