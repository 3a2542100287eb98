/*
 * Keeps an ordered, duplicate-free list of callbacks and runs them in order of registration when
 * execute is called with a sender and a value. The add, remove and execute methods lock the
 * instance, and a callback that throws is logged without stopping the ones after it.
 */
package com.alrano.event;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EventHandler<T> {
    public EventHandler() {
    }

    /**
     * Created by the first add, so it is null until then; remove and execute treat null as having
     * no handlers.
     */
    List<Action<T>> handlers;
    ArrayList<Action<T>> actionExecuteQueue = new ArrayList<Action<T>>(5);

    public interface Action<T> {
        public void execute(Object sender, T value);
    }

    public synchronized void add(Action<T> action) {
        if (this.handlers == null) {
            this.handlers = new LinkedList<Action<T>>();
        }
        if (this.handlers.contains(action)) {
            return;
        }
        this.handlers.add(action);
        return;
    }

    public synchronized void remove(Action action) {
        if (this.handlers == null) {
            return;
        }

        if (this.handlers.contains(action)) {
            this.handlers.remove(action);
        }
    }

    public synchronized void execute(Object sender, T value) {
        if (this.handlers != null) {
            // Copying into the queue first lets a callback add or remove handlers on the same
            // thread without disturbing the loop below.
            for (Action<T> action : this.handlers) {
                actionExecuteQueue.add(action);
            }
            for (Action<T> action : actionExecuteQueue) {
                try {
                    action.execute(sender, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            actionExecuteQueue.clear();
        }
    }

    public void clear() {
        this.handlers = new LinkedList<Action<T>>();
    }
}
