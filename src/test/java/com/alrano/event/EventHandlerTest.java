/*
 * Checks EventHandler: handlers run in the order added, adding the same action twice registers it
 * once, removing one that was never added does nothing, a throwing handler is skipped without
 * stopping later ones, and after clear nothing runs until handlers are added again.
 */
package com.alrano.event;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventHandlerTest {

    @Test
    public void handlersAreAddedOnceRemovedAndClearedAndOneThrowingStopsNoOther() {
        EventHandler<String> event = new EventHandler<>();
        List<String> calls = new ArrayList<>();
        EventHandler.Action<String> first = (sender, value) -> calls.add("first " + value);
        EventHandler.Action<String> thrower = (sender, value) -> {
            throw new IllegalStateException("handler fails");
        };
        EventHandler.Action<String> last = (sender, value) -> calls.add("last " + value);
        // Removing before any add must not fail.
        event.remove(first);
        event.add(first);
        event.add(first);
        event.add(thrower);
        event.add(last);
        event.execute(this, "a");
        assertEquals(List.of("first a", "last a"), calls);

        event.remove(first);
        event.execute(this, "b");
        assertEquals(List.of("first a", "last a", "last b"), calls);

        event.clear();
        event.execute(this, "c");
        event.add(first);
        event.execute(this, "d");
        assertEquals(List.of("first a", "last a", "last b", "first d"), calls);
    }
}
