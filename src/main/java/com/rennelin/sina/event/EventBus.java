/*
 * Keeps a process-wide singleton that maps each event class to the subscribers registered for it.
 * post always delivers on the main thread: directly if the caller is already there, otherwise
 * through a main-looper Handler. Delivery finds each subscriber's public onEvent method, which
 * takes the event's exact class, by reflection. Registration is per event class, so an object that
 * listens to two event types registers twice.
 */
package com.rennelin.sina.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单的事件总线: 在主线程调用订阅者的 public onEvent(事件类型)
 */
public class EventBus {

    private static final String TAG = "EventBus";

    private static final EventBus instance = new EventBus();

    /**
     * Every read and write of this map happens under the instance lock.
     */
    private final Map<Class<?>, List<Object>> subscribers = new HashMap<>();

    public static EventBus getDefault() {
        return instance;
    }

    public synchronized void register(Object subscriber, Class<?> eventClass) {
        List<Object> list = subscribers.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(eventClass, list);
        }
        // A duplicate register is ignored, so each subscriber gets an event once per post.
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber, Class<?> eventClass) {
        List<Object> list = subscribers.get(eventClass);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        List<Object> copy;
        synchronized (this) {
            // The lookup uses the event's exact class, so an event subclass does not reach
            // subscribers that registered for its superclass.
            List<Object> list = subscribers.get(event.getClass());
            if (list == null) {
                return;
            }
            // Subscribers are invoked on this copy and outside the lock. A subscriber can
            // therefore register or unregister during delivery without upsetting the loop.
            copy = new ArrayList<>(list);
        }
        for (Object subscriber : copy) {
            try {
                subscriber.getClass().getMethod("onEvent", event.getClass()).invoke(subscriber, event);
            } catch (Exception e) {
                Log.e(TAG, "deliver " + event.getClass().getSimpleName() + " to " + subscriber + ": " + e.toString());
            }
        }
    }
}
