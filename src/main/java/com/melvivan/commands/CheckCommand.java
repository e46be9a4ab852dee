/*
 * Implements /check, which prints a moderation card for one username. The card shows online status
 * from the proxy, then the ban and mute records returned by BanManager and MuteManager, each
 * either shown in full or reported as clean. It only reads and changes no record.
 */
package com.melvivan.commands;

import com.melvivan.storage.BanManager;
import com.melvivan.storage.MuteManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Recupera velocemente lo stato attuale delle sanzioni di un target.
 */
public class CheckCommand implements SimpleCommand {

    private final ProxyServer server;
    private final BanManager banManager;
    private final MuteManager muteManager;
    /**
     * Renders non-permanent expiries as absolute day/month/year times in the JVM default time
     * zone.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public CheckCommand(ProxyServer server, BanManager banManager, MuteManager muteManager) {
        this.server = server;
        this.banManager = banManager;
        this.muteManager = muteManager;
    }

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        // Permission is checked before syntax, so a sender without melvivan.check gets the denial
        // even when no arguments are given.
        if (!source.hasPermission("melvivan.check")) {
            source.sendMessage(Component.text("Non hai il permesso di usare questo comando.", NamedTextColor.RED));
            return;
        }

        if (args.length < 1) {
            source.sendMessage(Component.text("Sintassi: /check [utente]", NamedTextColor.RED));
            return;
        }

        String target = args[0];
        source.sendMessage(Component.text("=== SCHEDA MODERAZIONE: " + target + " ===", NamedTextColor.DARK_AQUA));

        // Stato Online/Offline
        boolean online = server.getPlayer(target).isPresent();
        // Online means the proxy finds a connected player with this exact name. The card is still
        // printed for names that have never joined.
        source.sendMessage(Component.text("Stato Online: ", NamedTextColor.GRAY)
                .append(Component.text(online ? "ONLINE" : "OFFLINE", online ? NamedTextColor.GREEN : NamedTextColor.RED)));

        // Info Ban
        BanManager.BanInfo ban = banManager.getBan(target);
        // A null from getBan is treated as no ban. An expiry of -1 prints "Permanente", the same
        // sentinel BanCommand writes for permanent bans.
        if (ban != null) {
            source.sendMessage(Component.text("[BAN ATTIVO]", NamedTextColor.RED));
            source.sendMessage(Component.text("  Eseguito da: " + ban.bannedBy, NamedTextColor.GRAY));
            source.sendMessage(Component.text("  Motivo: " + ban.reason, NamedTextColor.GRAY));
            source.sendMessage(Component.text("  Scadenza: " + (ban.expiry == -1 ? "Permanente" : sdf.format(new Date(ban.expiry))), NamedTextColor.GRAY));
        } else {
            source.sendMessage(Component.text("Stato Ban: Pulito", NamedTextColor.GREEN));
        }

        // Info Mute
        MuteManager.MuteInfo mute = muteManager.getMute(target);
        // Mutes use the same layout, with -1 again standing for a permanent mute.
        if (mute != null) {
            source.sendMessage(Component.text("[MUTE ATTIVO]", NamedTextColor.GOLD));
            source.sendMessage(Component.text("  Eseguito da: " + mute.mutedBy, NamedTextColor.GRAY));
            source.sendMessage(Component.text("  Motivo: " + mute.reason, NamedTextColor.GRAY));
            source.sendMessage(Component.text("  Scadenza: " + (mute.expiry == -1 ? "Permanente" : sdf.format(new Date(mute.expiry))), NamedTextColor.GRAY));
        } else {
            source.sendMessage(Component.text("Stato Mute: Pulito", NamedTextColor.GREEN));
        }
    }

    @Override
    public List<String> suggest(Invocation invocation) {
        // Only the first argument is completed, using online usernames matched by lowercase
        // prefix. Offline banned or muted names are not offered.
        if (invocation.arguments().length == 1) {
            return server.getAllPlayers().stream()
                    .map(Player::getUsername)
                    .filter(n -> n.toLowerCase().startsWith(invocation.arguments()[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
