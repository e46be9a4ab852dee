// Stand-in of Velocity's API, holding only what MelviVan calls.
package com.velocitypowered.api.command;

import java.util.Collection;

public interface CommandMeta {
    Collection<String> getAliases();

    interface Builder {
        CommandMeta build();
    }
}
