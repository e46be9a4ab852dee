// Stand-in of Velocity's API, holding only what MelviVan calls.
package com.velocitypowered.api.command;

import java.util.List;

/** A command that gets its arguments split on spaces. */
public interface SimpleCommand {
    void execute(Invocation invocation);

    List<String> suggest(Invocation invocation);

    interface Invocation {
        CommandSource source();

        String[] arguments();
    }
}
