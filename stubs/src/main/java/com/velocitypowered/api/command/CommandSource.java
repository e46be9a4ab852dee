// Stand-in of Velocity's API, holding only what MelviVan calls.
package com.velocitypowered.api.command;

import net.kyori.adventure.text.Component;

/** Who runs a command: the console or a player. */
public interface CommandSource {
    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
