// Stand-in of Velocity's API, holding only what MelviVan calls.
package com.velocitypowered.api.event;

public interface EventManager {
    void register(Object plugin, Object listener);
}
