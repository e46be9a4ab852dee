/*
 * Implements /unmute, the mute counterpart of /unban. After the melvivan.unmute check it removes
 * the mute through MuteManager and answers with the success or not-muted template, depending on
 * the boolean returned. Completion draws from MuteManager's muted usernames rather than online
 * players.
 */
package com.melvivan.commands;

import com.melvivan.config.ConfigManager;
import com.melvivan.storage.MuteManager;
import com.melvivan.utils.ColorUtils;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Rimuove lo stato di mute da un giocatore.
 */
public class UnmuteCommand implements SimpleCommand {

    private final MuteManager muteManager;
    private final ConfigManager configManager;

    public UnmuteCommand(MuteManager muteManager, ConfigManager configManager) {
        this.muteManager = muteManager;
        this.configManager = configManager;
    }

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (!source.hasPermission("melvivan.unmute")) {
            source.sendMessage(Component.text("Non hai il permesso di usare questo comando.", NamedTextColor.RED));
            return;
        }

        if (args.length < 1) {
            source.sendMessage(Component.text("Sintassi: /unmute [utente]", NamedTextColor.RED));
            return;
        }

        String target = args[0];
        String sender = source instanceof Player ? ((Player) source).getUsername() : "Console";

        // A true result fills %target% and %sender% in the success message. false sends the
        // not-muted message with only %target% filled.
        if (muteManager.unmutePlayer(target)) {
            source.sendMessage(ColorUtils.color(configManager.getUnmuteSuccessMessage()
                    .replace("%target%", target).replace("%sender%", sender)));
        } else {
            source.sendMessage(ColorUtils.color(configManager.getUnmuteNotMutedMessage().replace("%target%", target)));
        }
    }

    @Override
    public List<String> suggest(Invocation invocation) {
        if (invocation.arguments().length == 1) {
            // Only the first argument is completed, matched by lowercase prefix. Later arguments
            // get an empty list.
            return muteManager.getMutedUsernames().stream()
                    .filter(n -> n.toLowerCase().startsWith(invocation.arguments()[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
