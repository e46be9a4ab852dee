/*
 * Implements /unban. After the melvivan.unban check it asks BanManager to remove the ban on the
 * named user and reports the outcome with one of two configured templates. Completion offers the
 * usernames BanManager currently lists as banned rather than online players.
 */
package com.melvivan.commands;

import com.melvivan.config.ConfigManager;
import com.melvivan.storage.BanManager;
import com.melvivan.utils.ColorUtils;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public class UnbanCommand implements SimpleCommand {

    private final BanManager banManager;
    private final ConfigManager configManager;

    public UnbanCommand(BanManager banManager, ConfigManager configManager) {
        this.banManager = banManager;
        this.configManager = configManager;
    }

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (!source.hasPermission("melvivan.unban")) {
            source.sendMessage(Component.text("Non hai il permesso di usare questo comando.", NamedTextColor.RED));
            return;
        }

        if (args.length < 1) {
            source.sendMessage(Component.text("Sintassi corretta: /unban [utente]", NamedTextColor.RED));
            return;
        }

        String targetName = args[0];
        // A console source is named "Console". The name is used only by the success template.
        String senderName = source instanceof Player ? ((Player) source).getUsername() : "Console";

        boolean success = banManager.unbanPlayer(targetName);
        // The boolean from unbanPlayer picks the template. true fills %target% and %sender% in the
        // success message; false sends the not-banned message with only %target% filled.
        if (success) {
            String rawMessage = configManager.getUnbanSuccessMessage()
                    .replace("%target%", targetName)
                    .replace("%sender%", senderName);
            source.sendMessage(ColorUtils.color(rawMessage));
        } else {
            String rawMessage = configManager.getUnbanNotBannedMessage()
                    .replace("%target%", targetName);
            source.sendMessage(ColorUtils.color(rawMessage));
        }
    }

    @Override
    public List<String> suggest(Invocation invocation) {
        String[] args = invocation.arguments();
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            // Matching is by lowercase prefix, so typing "st" suggests a stored "Steve". Only the
            // first argument gets suggestions.
            return banManager.getBannedUsernames().stream()
                    .filter(name -> name.toLowerCase().startsWith(current))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
