// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler options) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler options = method.getAnnotation(EventHandler.class);
            if (options != null) handlers.add(new Handler(listener, method, options));
        }
        handlers.sort(Comparator.comparing(handler -> handler.options().priority()));
    }

    /** Calls the handlers of the event's type or a supertype by priority, as far as ignoreCancelled lets. */
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.options().ignoreCancelled() && event.isCancelled()) continue;
            try {
                // A handler that throws stops the dispatch and fails the caller, where Bukkit logs
                // it and goes on.
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
