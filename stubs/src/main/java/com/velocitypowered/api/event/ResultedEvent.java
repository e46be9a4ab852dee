// Stand-in of Velocity's API, holding only what MelviVan calls.
package com.velocitypowered.api.event;

import java.util.Optional;

import net.kyori.adventure.text.Component;

public interface ResultedEvent {

    /** Allows an action, or denies it with a reason shown to the player. */
    final class ComponentResult {
        private final Component reason;

        private ComponentResult(Component reason) {
            this.reason = reason;
        }

        public static ComponentResult allowed() {
            return new ComponentResult(null);
        }

        public static ComponentResult denied(Component reason) {
            return new ComponentResult(reason);
        }

        /** Empty when allowed. */
        public Optional<Component> getReasonComponent() {
            return Optional.ofNullable(reason);
        }
    }
}
