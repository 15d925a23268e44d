/*
 * Wraps EventBus's default instance so that every caller shares one bus.
 */
package com.lorrenia.mgps.Util;

import org.greenrobot.eventbus.EventBus;

/** The app's one event bus: screens register here and services post here. */
public class EventRegistry {

    private static final EventRegistry INSTANCE = new EventRegistry();

    private final EventBus bus = EventBus.getDefault();

    public static EventRegistry instance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        // EventBus throws when an object registers twice, so repeat calls are checked and ignored
        // here.
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
