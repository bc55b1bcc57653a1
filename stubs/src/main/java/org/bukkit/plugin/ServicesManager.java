// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Services (an economy, a permissions API) that plug-ins offer each other. */
public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new ConcurrentHashMap<>();

    /** Host side: registers the provider of a service. */
    public <T> void register(Class<T> service, T provider) {
        // Keeps one provider per service, unlike Paper.
        providers.put(service, new RegisteredServiceProvider<>(provider));
    }

    /** The registration for a service, or null. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }
}
