// Stand-in of Velocity's API, holding only what MelviVan calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;

import java.util.Collection;
import java.util.Optional;

public interface ProxyServer {
    CommandManager getCommandManager();

    EventManager getEventManager();

    /** Finds an online player by name, ignoring case. */
    Optional<Player> getPlayer(String username);

    Collection<Player> getAllPlayers();
}
