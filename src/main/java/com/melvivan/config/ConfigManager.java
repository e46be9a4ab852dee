/*
 * Reads plugin settings from config.yml in the data directory into a flat string map and serves
 * message templates and a flag from it. Until loadConfig runs, and for any key the file lacks,
 * each getter returns its built-in default. Parsing goes line by line rather than as real YAML, so
 * indented nested keys land in the same map under their own names.
 */
package com.melvivan.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class ConfigManager {

    private final Path dataDirectory;
    private final Logger logger;
    private final File configFile;
    private final Map<String, String> configValues = new HashMap<>();

    /**
     * Only resolves the file path; nothing is read or created until loadConfig is called.
     */
    public ConfigManager(Path dataDirectory, Logger logger) {
        this.dataDirectory = dataDirectory;
        this.logger = logger;
        this.configFile = dataDirectory.resolve("config.yml").toFile();
    }

    public void loadConfig() {
        try {
            if (!Files.exists(dataDirectory)) {
                Files.createDirectories(dataDirectory);
            }
            if (!configFile.exists()) {
                // On first run a bundled default config.yml from the classpath is copied out;
                // Files.copy would fail on an existing target, which the check above rules out.
                try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                    if (in != null) {
                        Files.copy(in, configFile.toPath());
                    } else {
                        // With no bundled default, an empty file is created so the read below
                        // succeeds and every getter falls back to its default.
                        configFile.createNewFile();
                    }
                }
            }

            // Clearing first lets a reload drop keys removed from the file; if reading then fails,
            // the map keeps only the pairs parsed before the error.
            configValues.clear();
            try (BufferedReader reader = new BufferedReader(new FileReader(configFile, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Whole-line # comments, blank lines and lines without a colon, such as list
                    // items, are skipped.
                    if (line.isEmpty() || line.startsWith("#") || !line.contains(":")) continue;
                    
                    // Splitting at the first colon keeps later colons in the value:
                    // 'update-checker: true' gives key update-checker and value true, while 'a:
                    // b:c' gives value b:c.
                    int index = line.indexOf(":");
                    String key = line.substring(0, index).trim();
                    String val = line.substring(index + 1).trim();
                    
                    // Pulisce le virgolette se presenti
                    if (val.startsWith("\"") && val.endsWith("\"")) {
                        // Only a matching pair of quotes is removed, so "&aHi" becomes &aHi, while
                        // a value quoted on one side only keeps its quote.
                        val = val.substring(1, val.length() - 1);
                    } else if (val.startsWith("'") && val.endsWith("'")) {
                        val = val.substring(1, val.length() - 1);
                    }
                    
                    configValues.put(key, val);
                }
            }
        } catch (Exception e) {
            // Any I/O or parse failure is logged and swallowed, leaving the getters on whatever
            // the map holds.
            logger.error("Errore config: ", e);
        }
    }

    public String getBanMessage() {
        return configValues.getOrDefault("ban-message", "&c&l❌ SEI STATO BANNATO ❌\n\n&7Bannato da: &6%banner%\n&7Motivazione: &e%reason%\n&7Durata: &b%duration%");
    }

    public String getKickMessage() {
        return configValues.getOrDefault("kick-message", "&c&l❌ SEI STATO ESPULSO ❌\n\n&7Espulso da: &6%kicker%\n&7Motivazione: &e%reason%");
    }

    public String getKickSuccessMessage() {
        return configValues.getOrDefault("kick-success", "&a[MelviVan] Il giocatore &e%target% &aè stato espulso con successo.");
    }

    public String getUnbanSuccessMessage() {
        return configValues.getOrDefault("unban-success", "&a[MelviVan] Il giocatore &e%target% &aè stato sbannato correttamente da &6%sender%&a.");
    }

    public String getUnbanNotBannedMessage() {
        return configValues.getOrDefault("unban-not-banned", "&c[MelviVan] Il giocatore &e%target% &cnon risulta essere bannato.");
    }

    public String getMuteMessage() {
        return configValues.getOrDefault("mute-message", "&c[MelviVan] Sei stato mutato da &6%muter%&c. Motivo: &e%reason%&c. Scadenza: &b%duration%");
    }

    public String getMuteNotifyChat() {
        return configValues.getOrDefault("mute-notify-chat", "&c[MelviVan] Non puoi scrivere in chat! Sei mutato fino a: &b%duration% &c(Motivo: &e%reason%&c)");
    }

    public String getMuteSuccessMessage() {
        return configValues.getOrDefault("mute-success", "&a[MelviVan] Il giocatore &e%target% &aè stato mutato correttamente.");
    }

    public String getUnmuteSuccessMessage() {
        return configValues.getOrDefault("unmute-success", "&a[MelviVan] Il giocatore &e%target% &aè stato smutato correttamente da &6%sender%&a.");
    }

    public String getUnmuteNotMutedMessage() {
        return configValues.getOrDefault("unmute-not-muted", "&c[MelviVan] Il giocatore &e%target% &cnon risulta essere mutato.");
    }

    /**
     * A missing key yields true; a present value counts as true only if it equals true ignoring
     * case, so yes or 1 turn the checker off.
     */
    public boolean isUpdateCheckerEnabled() {
        return Boolean.parseBoolean(configValues.getOrDefault("update-checker", "true"));
    }
}
