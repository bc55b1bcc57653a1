// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.slf4j.LoggerFactory;

/** Which plug-ins are enabled, and the event handlers they registered. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Set<String> enabled = ConcurrentHashMap.newKeySet();

    /** Registers the listener's @EventHandler methods that take one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Registers even for a plug-in that is not enabled; Paper throws
        // IllegalPluginAccessException then.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, handler.priority()));
        }
    }

    /** Host side: calls the handlers for the event's class and its superclasses, by priority; a failing handler is logged. */
    public void callEvent(Event event) {
        handlers.stream()
                .filter(h -> h.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(Handler::priority))
                .forEach(h -> {
                    try {
                        h.method().invoke(h.listener(), event);
                    } catch (InvocationTargetException e) {
                        LoggerFactory.getLogger("Server").error("Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName(), e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                });
    }

    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    /** Host side: marks a plug-in enabled or disabled; disabling drops its handlers. */
    public void setEnabled(String name, boolean on) {
        if (on) {
            enabled.add(name);
        } else {
            enabled.remove(name);
            handlers.removeIf(h -> h.plugin().getName().equals(name));
        }
    }
}
