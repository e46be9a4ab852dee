// Stand-in of Velocity's API, holding only what MelviVan calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

import net.kyori.adventure.text.Component;

public interface Player extends CommandSource {
    String getUsername();

    void disconnect(Component reason);
}
