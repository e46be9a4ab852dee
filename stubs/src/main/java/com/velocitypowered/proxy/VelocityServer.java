// Stand-in of the Velocity proxy: it plays the host's part for MelviVan and no more. It loads the
// plug-ins, fires their events and runs console lines, printing each message as one line of plain
// text that names who got it.
package com.velocitypowered.proxy;

import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VelocityServer implements ProxyServer, CommandManager, EventManager {

    static {
        // The plug-ins' log lines share the console with the messages.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
    }

    private final Map<String, SimpleCommand> commands = new HashMap<>();
    private final List<Object> listeners = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSource console = new CommandSource() {
        @Override
        public void sendMessage(Component message) {
            print("console", message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /**
     * Creates each plug-in class with Guice, with its data folder in folder/plugins/id, registers
     * it for events and fires ProxyInitializeEvent.
     */
    public static VelocityServer start(Path folder, Class<?>... plugins) throws Exception {
        VelocityServer server = new VelocityServer();
        for (Class<?> type : plugins) {
            Plugin info = type.getAnnotation(Plugin.class);
            Object plugin = Guice.createInjector(binder -> {
                binder.bind(ProxyServer.class).toInstance(server);
                binder.bind(Logger.class).toInstance(LoggerFactory.getLogger(info.id()));
                binder.bind(Path.class).annotatedWith(DataDirectory.class)
                        .toInstance(folder.resolve("plugins").resolve(info.id()));
            }).getInstance(type);
            server.register(plugin, plugin);
        }
        server.fire(new ProxyInitializeEvent());
        return server;
    }

    /** Runs one console line: join (with the player's permissions), chat, sudo, tab or a command. */
    public void handle(String line) throws Exception {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                Player player = new ConnectedPlayer(words[1], words.length > 2 ? Set.of(words[2].split(" ")) : Set.of());
                // A denied login is only printed; Velocity instead closes the player's connection
                // with the reason.
                fire(new LoginEvent(player)).getResult().getReasonComponent().ifPresentOrElse(
                        reason -> print(words[1], Component.text("login refused: ").append(reason)),
                        () -> {
                            players.put(words[1].toLowerCase(), player);
                            print(words[1], Component.text("connected"));
                        });
            }
            case "chat" -> {
                PlayerChatEvent event = fire(new PlayerChatEvent(getPlayer(words[1]).orElseThrow(), words[2]));
                if (event.getResult().isAllowed()) {
                    Component message = Component.text("<" + event.getPlayer().getUsername() + "> " + event.getMessage());
                    // The line goes to every online player and the console, while Velocity
                    // forwards chat to the player's backend server.
                    getAllPlayers().forEach(player -> player.sendMessage(message));
                    console.sendMessage(message);
                }
            }
            case "sudo" -> dispatch(getPlayer(words[1]).orElseThrow(), words[2], false);
            case "tab" -> dispatch(console, line.substring(4), true);
            default -> dispatch(console, line, false);
        }
    }

    private void dispatch(CommandSource source, String line, boolean suggest) {
        String[] words = line.split(" ", -1);
        SimpleCommand command = commands.get(words[0].toLowerCase());
        SimpleCommand.Invocation invocation = new Call(source, Arrays.copyOfRange(words, 1, words.length));
        if (command == null) {
            System.out.println("Unknown command: " + words[0]);
        } else if (suggest) {
            System.out.println("Suggestions: " + command.suggest(invocation));
        } else {
            command.execute(invocation);
        }
    }

    private <E> E fire(E event) throws ReflectiveOperationException {
        // A copy, since a listener may register others while it runs.
        for (Object listener : List.copyOf(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                // Handlers run at once on the calling thread in registration order; Velocity
                // orders them by their PostOrder and may run them on other threads.
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
        return event;
    }

    private static void print(String who, Component message) {
        // Colors are dropped and line breaks become " | ", so the player sees one plain line where
        // Velocity sends the formatted component.
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        System.out.println("[" + who + "] " + text.replaceAll("\n+", " | "));
    }

    @Override
    public CommandManager getCommandManager() {
        return this;
    }

    @Override
    public EventManager getEventManager() {
        return this;
    }

    @Override
    public Optional<Player> getPlayer(String username) {
        return Optional.ofNullable(players.get(username.toLowerCase()));
    }

    @Override
    public Collection<Player> getAllPlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        CommandMeta meta = () -> List.of(alias);
        return () -> meta;
    }

    @Override
    public void register(CommandMeta meta, SimpleCommand command) {
        meta.getAliases().forEach(alias -> commands.put(alias, command));
    }

    @Override
    public void register(Object plugin, Object listener) {
        // The plugin argument is ignored, unlike Velocity, which rejects an object that is not a
        // loaded plug-in.
        listeners.add(listener);
    }

    private record Call(CommandSource source, String[] arguments) implements SimpleCommand.Invocation {
    }

    private class ConnectedPlayer implements Player {
        private final String username;
        private final Set<String> permissions;

        ConnectedPlayer(String username, Set<String> permissions) {
            this.username = username;
            this.permissions = permissions;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public void sendMessage(Component message) {
            print(username, message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public void disconnect(Component reason) {
            players.remove(username.toLowerCase());
            print(username, Component.text("disconnected: ").append(reason));
        }
    }

    /** Started in a folder: loads the plug-ins in plugins/, then reads console lines until "end". */
    public static void main(String[] args) throws Exception {
        List<Class<?>> plugins = new ArrayList<>();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, VelocityServer.class.getClassLoader());
            try (JarFile file = new JarFile(jar)) {
                for (JarEntry entry : Collections.list(file.entries())) {
                    String name = entry.getName();
                    if (name.endsWith(".class")) {
                        Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                        // Plug-ins are found by scanning every class for @Plugin, while Velocity
                        // reads the description file in the jar.
                        if (type.isAnnotationPresent(Plugin.class)) {
                            plugins.add(type);
                        }
                    }
                }
            }
        }
        VelocityServer server = start(Path.of(""), plugins.toArray(new Class<?>[0]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.equals("end"); line = input.readLine()) {
            try {
                server.handle(line);
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
        }
        System.exit(0);
    }
}
