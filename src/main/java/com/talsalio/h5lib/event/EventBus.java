/*
 * Process-wide publish/subscribe registry that maps event names to handler lists kept sorted by
 * descending priority. register lazily creates the single instance. dispatch calls handlers in
 * order until one returns true, and unregister drops lists that become empty. Before the first
 * register call, dispatch and unregister do nothing.
 */
package com.talsalio.h5lib.event;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class EventBus {
    private static EventBus instance;
    private HashMap<String, ArrayList<EventHandler>> listeners;
    private Comparator<EventHandler> priorityComparator;

    private EventBus() {
        this.listeners = new HashMap<>();

        this.priorityComparator = new Comparator<EventHandler>() {
            @Override
            public int compare(EventHandler o1, EventHandler o2) {
                // Subtraction puts higher priority first: for priorities 5 and 1 it returns 1 - 5
                // = -4, so 5 sorts ahead. Collections.sort is stable, so equal priorities keep
                // their registration order.
                return o2.getPriority() - o1.getPriority();
            }
        };
    }

    /**
     * Creates and stores an empty list on first lookup. Dispatching a name with no handlers
     * therefore leaves an empty entry until an unregister for that name removes it.
     */
    private ArrayList<EventHandler> listenersFor(String eventName){
        ArrayList<EventHandler> listenerList = listeners.get(eventName);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            listeners.put(eventName, listenerList);
        }
        return listenerList;
    }

    public static void dispatch(String eventName, JSONObject param) {
        if (instance == null) {
            return;
        }
        // handlers may unregister themselves while being notified
        ArrayList<EventHandler> listenerList = new ArrayList<>(instance.listenersFor(eventName));

        for (EventHandler handler : listenerList) {
            // A true return consumes the event; false passes it to the next, lower-priority
            // handler.
            boolean value = handler.onExecute(eventName, param);
            if (value) {
                break;
            }
        }
    }
    private void addListener(String action, EventHandler listener) {
        ArrayList<EventHandler> listenerList = listenersFor(action);
        listenerList.add(listener);

        // The whole list is re-sorted on every add. A handler added twice is kept twice.
        Collections.sort(listenerList, priorityComparator);
    }

    public static void register(String action, EventHandler listener) {
        if (instance == null) {
            instance = new EventBus();
        }
        instance.addListener(action, listener);
    }

    public static void unregister(String action, EventHandler listener) {
        if (instance == null) {
            return;
        }
        ArrayList<EventHandler> listenerList = instance.listeners.get(action);
        if (listenerList != null) {
            // Removes only the first entry that matches by equals.
            listenerList.remove(listener);
            if (listenerList.isEmpty()) {
                instance.listeners.remove(action);
            }
        }
    }
}
