/*
 * Implements /mute. It parses a user, an optional duration and a reason much as BanCommand does,
 * and stores the mute through MuteManager. If the target is online it sends them the configured
 * mute message instead of disconnecting them. The source then receives the configured success
 * message. suggest completes online usernames for the first argument.
 */
package com.melvivan.commands;

import com.melvivan.config.ConfigManager;
import com.melvivan.storage.MuteManager;
import com.melvivan.utils.ColorUtils;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Silenzia i giocatori in modo temporaneo o permanente.
 */
public class MuteCommand implements SimpleCommand {

    private final ProxyServer server;
    private final MuteManager muteManager;
    private final ConfigManager configManager;
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public MuteCommand(ProxyServer server, MuteManager muteManager, ConfigManager configManager) {
        this.server = server;
        this.muteManager = muteManager;
        this.configManager = configManager;
    }

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        // Unlike BanCommand, the permission check comes first and there are no subcommand words.
        if (!source.hasPermission("melvivan.mute")) {
            source.sendMessage(Component.text("Non hai il permesso di usare questo comando.", NamedTextColor.RED));
            return;
        }

        if (args.length < 1) {
            source.sendMessage(Component.text("Sintassi: /mute [utente] [durata] [motivo]", NamedTextColor.RED));
            return;
        }

        String target = args[0];
        String muter = source instanceof Player ? ((Player) source).getUsername() : "Console";
        // An expiry of -1 means permanent. The reason starts at the second argument unless a
        // duration or "perm" takes that slot.
        long expiry = -1;
        int reasonIdx = 1;

        if (args.length > 1) {
            // Only a positive duration sets an expiry, e.g. "10m" gives 600000 ms. "perm" is
            // accepted but "permanente" is not, so "/mute Steve permanente spam" mutes permanently
            // with "permanente spam" as the reason.
            long dur = parseDuration(args[1]);
            if (dur > 0) {
                expiry = System.currentTimeMillis() + dur;
                reasonIdx = 2;
            } else if (args[1].equalsIgnoreCase("perm")) {
                expiry = -1;
                reasonIdx = 2;
            }
        }

        // Built in a single expression so it is effectively final and can be captured by the
        // lambda that notifies the target. Words are joined with single spaces, and the fallback
        // text is used when nothing follows.
        String reason = args.length > reasonIdx ? String.join(" ", Arrays.copyOfRange(args, reasonIdx, args.length)) : "Nessun motivo.";
        muteManager.mutePlayer(target, muter, reason, expiry);

        String durStr = expiry == -1 ? "Permanente" : sdf.format(new Date(expiry));
        
        // Notifica al bersaglio se online
        server.getPlayer(target).ifPresent(p -> p.sendMessage(ColorUtils.color(configManager.getMuteMessage()
                .replace("%muter%", muter).replace("%reason%", reason).replace("%duration%", durStr))));
        
        // The success template fills only %target%, so the duration and reason are not echoed back
        // to the source.
        source.sendMessage(ColorUtils.color(configManager.getMuteSuccessMessage().replace("%target%", target)));
    }

    @Override
    public List<String> suggest(Invocation invocation) {
        if (invocation.arguments().length == 1) {
            return server.getAllPlayers().stream().map(Player::getUsername)
                    .filter(n -> n.toLowerCase().startsWith(invocation.arguments()[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private long parseDuration(String input) {
        // Uses the same grammar as BanCommand's parser: the whole string must be digits plus one
        // of s, m, h, d or w, case-insensitive. Anything else returns -1.
        Matcher m = Pattern.compile("^(\\d+)([smhdw])$", Pattern.CASE_INSENSITIVE).matcher(input);
        if (!m.matches()) return -1;
        long val = Long.parseLong(m.group(1));
        switch (m.group(2).toLowerCase()) {
            case "s": return val * 1000L;
            case "m": return val * 60L * 1000L;
            case "h": return val * 60L * 60L * 1000L;
            case "d": return val * 24L * 60L * 60L * 1000L;
            case "w": return val * 7L * 24L * 60L * 60L * 1000L;
            default: return -1;
        }
    }
}
