/*
 * Handles the /ban command. execute either answers the words version, credits and reload typed in
 * the user slot, or it records a ban through BanManager and disconnects the target if they are
 * online. suggest offers tab completions. Arguments come as a user, an optional duration, then a
 * free-text reason. An expiry of -1 marks a permanent ban, here and in the card CheckCommand
 * prints. The kick text is ConfigManager's ban template with its placeholders filled, turned into
 * a Component by ColorUtils.
 */
package com.melvivan.commands;

import com.melvivan.config.ConfigManager;
import com.melvivan.storage.BanManager;
import com.melvivan.utils.ColorUtils;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public class BanCommand implements SimpleCommand {

    private final ProxyServer server;
    private final BanManager banManager;
    private final ConfigManager configManager;
    /**
     * Shared by every execution to render expiry timestamps as day/month/year 24-hour times in the
     * JVM default time zone.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    // Liste utilizzate per l'auto-completamento nativo
    private static final List<String> ESEMPI_MOTIVAZIONI = Arrays.asList(
            "Cheating_Uso_di_Hack",
            "Griefing_Danni_al_Server",
            "Insulti_allo_Staff",
            "Tossicita_Linguaggio_Inappropriato",
            "Razzismo_Discriminazione",
            "Spam_e_Advertising",
            "Abuso_di_Bug_Exploit",
            "Multiaccount_Vietato",
            "Minacce_DDoS_Dox"
    );

    /**
     * Used only as tab completions. parseDuration accepts any number followed by s, m, h, d or w,
     * not just these entries.
     */
    private static final List<String> ESEMPI_DURATE = Arrays.asList(
            "30m",
            "1h",
            "1d",
            "7d",
            "30d",
            "perm"
    );

    public BanCommand(ProxyServer server, BanManager banManager, ConfigManager configManager) {
        this.server = server;
        this.banManager = banManager;
        this.configManager = configManager;
    }

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (args.length < 1) {
            source.sendMessage(Component.text("Sintassi corretta: /ban [utente] [durata] [motivazione] oppure /ban [utente] [motivazione]", NamedTextColor.RED));
            return;
        }

        String targetName = args[0];

        // Sottocomandi speciali
        if (targetName.equalsIgnoreCase("version") || targetName.equalsIgnoreCase("credits") || targetName.equalsIgnoreCase("reload")) {
            // These words are matched case-insensitively in the user slot before the melvivan.ban
            // check, so version and credits print the info box for any sender. Only reload is
            // gated, by melvivan.reload, and it re-reads the configuration through loadConfig.
            if (targetName.equalsIgnoreCase("reload")) {
                if (!source.hasPermission("melvivan.reload")) {
                    source.sendMessage(Component.text("Non hai il permesso di usare questo comando.", NamedTextColor.RED));
                    return;
                }
                configManager.loadConfig();
                source.sendMessage(Component.text("[MelviVan] Configurazione config.yml ricaricata con successo!", NamedTextColor.GREEN));
                return;
            }

            source.sendMessage(Component.text("==========================================", NamedTextColor.DARK_AQUA));
            source.sendMessage(Component.text("Plugin: MelviVan v1.0.0", NamedTextColor.AQUA));
            source.sendMessage(Component.text("Autore: exampledev", NamedTextColor.GOLD));
            source.sendMessage(Component.text("GitHub: https://github.example/exampledev", NamedTextColor.YELLOW));
            source.sendMessage(Component.text("Hangar: https://hangar.example/exampledev/MelviVan", NamedTextColor.LIGHT_PURPLE));
            source.sendMessage(Component.text("==========================================", NamedTextColor.DARK_AQUA));
            return;
        }

        // Everything below needs melvivan.ban. A console source is recorded as "Console" for the
        // banner.
        if (!source.hasPermission("melvivan.ban")) {
            source.sendMessage(Component.text("Non hai il permesso di usare questo comando.", NamedTextColor.RED));
            return;
        }

        String bannerName = source instanceof Player ? ((Player) source).getUsername() : "Console";

        // The defaults describe "/ban user reason": a permanent expiry and a reason that starts at
        // the second argument.
        long expiry = -1;
        String reason = "";
        int startReasonIndex = 1;

        // Analisi opzionale di durata
        if (args.length > 1) {
            String possibleDuration = args[1];
            // parseDuration returns -1 for anything that is not a number plus a unit, and 0 for a
            // zero amount. Neither is > 0, so "0d" or "Cheating" falls through to the perm check
            // and, if that fails, stays part of the reason. Example: "/ban Steve 7d Cheating"
            // gives 7*24*60*60*1000 = 604800000 ms, so expiry = now + 604800000 and the reason
            // starts at index 2.
            long durationMillis = parseDuration(possibleDuration);
            if (durationMillis > 0) {
                expiry = System.currentTimeMillis() + durationMillis;
                startReasonIndex = 2;
            } else if (possibleDuration.equalsIgnoreCase("perm") || possibleDuration.equalsIgnoreCase("permanente")) {
                // "perm" or "permanente" keeps the expiry at -1 but still uses up the argument, so
                // the word does not appear in the reason.
                expiry = -1;
                startReasonIndex = 2;
            }
        }

        // The remaining arguments are joined with single spaces, and trim drops the trailing one.
        // With only a user and a duration the reason falls back to the default text.
        if (args.length > startReasonIndex) {
            StringBuilder sb = new StringBuilder();
            for (int i = startReasonIndex; i < args.length; i++) {
                sb.append(args[i]).append(" ");
            }
            reason = sb.toString().trim();
        } else {
            reason = "Nessuna motivazione specificata.";
        }

        // Esegui il ban
        banManager.banPlayer(targetName, bannerName, reason, expiry);

        // Esegui il kick sul proxy se il giocatore e' online
        Optional<Player> targetPlayer = server.getPlayer(targetName);

        // Uses the same -1 sentinel as CheckCommand: a permanent ban prints "Permanente",
        // otherwise the absolute expiry date.
        String durataStr = expiry == -1 ? "Permanente" : sdf.format(new Date(expiry));
        // String.replace fills every occurrence of %banner%, %reason% and %duration% in the
        // template literally.
        String rawMessage = configManager.getBanMessage()
                .replace("%banner%", bannerName)
                .replace("%reason%", reason)
                .replace("%duration%", durataStr);
        Component kickMessage = ColorUtils.color(rawMessage);

        // The ban is already stored at this point. An offline target only gets the record, and the
        // confirmation to the source is sent in both cases.
        if (targetPlayer.isPresent()) {
            targetPlayer.get().disconnect(kickMessage);
        }

        source.sendMessage(Component.text("Giocatore " + targetName + " bannato correttamente. Scadenza: " + durataStr, NamedTextColor.GREEN));
    }

    @Override
    public List<String> suggest(Invocation invocation) {
        String[] args = invocation.arguments();

        // Stadio 1: Suggerimento per il targetName (Nomi online + sottocomandi configurati)
        if (args.length == 1) {
            // First stage: online usernames are matched by lowercase prefix, then each subcommand
            // word whose text starts with the typed prefix is appended. An empty argument matches
            // everything.
            String current = args[0].toLowerCase();
            List<String> suggestions = server.getAllPlayers().stream()
                    .map(Player::getUsername)
                    .filter(name -> name.toLowerCase().startsWith(current))
                    .collect(Collectors.toList());

            if ("version".startsWith(current)) suggestions.add("version");
            if ("credits".startsWith(current)) suggestions.add("credits");
            if ("reload".startsWith(current)) suggestions.add("reload");
            return suggestions;
        }

        // Stadio 2: Suggerimento per la Durata o per la Motivazione (Se utente scrive l'intera voce inline)
        if (args.length == 2) {
            // The second argument may be a duration or the start of a reason, so both lists are
            // offered. Durations are already lowercase; reasons are lowered only for the
            // comparison and returned in their original case.
            String current = args[1].toLowerCase();
            List<String> suggestions = new ArrayList<>();

            for (String d : ESEMPI_DURATE) {
                if (d.startsWith(current)) suggestions.add(d);
            }
            for (String m : ESEMPI_MOTIVAZIONI) {
                if (m.toLowerCase().startsWith(current)) suggestions.add(m);
            }
            return suggestions;
        }

        // Stadio 3 e successivi: Suggerimento della Motivazione se ha fornito durata
        if (args.length >= 3) {
            // Only the last argument is completed, from the reason list, whatever the earlier
            // arguments were.
            String current = args[args.length - 1].toLowerCase();
            return ESEMPI_MOTIVAZIONI.stream()
                    .filter(m -> m.toLowerCase().startsWith(current))
                    .collect(Collectors.toList());
        }

        // Reached only when there are no arguments at all.
        return Collections.emptyList();
    }

    /**
     * Accepts only a whole string of digits followed by one unit letter, case-insensitive. "1H"
     * gives 3600000, while "1h30m" or "1.5h" return -1. The pattern is compiled on each call.
     */
    private long parseDuration(String input) {
        Pattern pattern = Pattern.compile("^(\\d+)([smhdw])$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        if (!matcher.matches()) {
            return -1;
        }
        long value = Long.parseLong(matcher.group(1));
        String unit = matcher.group(2).toLowerCase();

        switch (unit) {
            case "s": return value * 1000L;
            case "m": return value * 60L * 1000L;
            case "h": return value * 60L * 60L * 1000L;
            // Each unit becomes milliseconds by multiplication, e.g. "2w" is 2*7*24*60*60*1000 =
            // 1209600000.
            case "d": return value * 24L * 60L * 60L * 1000L;
            case "w": return value * 7L * 24L * 60L * 60L * 1000L;
            default: return -1;
        }
    }
}
