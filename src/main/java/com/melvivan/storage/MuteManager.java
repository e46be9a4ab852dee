/*
 * Tracks chat mutes in a map keyed by lower-cased username and persists them to mutes.txt in the
 * data directory, one username;mutedBy;expiry;reason line per mute. The file is loaded once when
 * the manager is built and rewritten in full after each mute, unmute, or eviction of an expired
 * mute found by getMute. Synchronized public methods keep map updates and file rewrites from
 * interleaving.
 */
package com.melvivan.storage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class MuteManager {

    public static class MuteInfo {
        public String username;
        public String mutedBy;
        public String reason;
        public long expiry; // -1 for permanent

        public MuteInfo(String username, String mutedBy, String reason, long expiry) {
            this.username = username;
            this.mutedBy = mutedBy;
            this.reason = reason;
            this.expiry = expiry;
        }

        /**
         * A mute whose expiry equals the current millisecond still applies; any value other than
         * -1 that lies in the past counts as expired.
         */
        public boolean isExpired() {
            return expiry != -1L && System.currentTimeMillis() > expiry;
        }
    }

    private final Path dataDirectory;
    private final Logger logger;
    private final File muteFile;
    private final Map<String, MuteInfo> mutes = new HashMap<>();

    public MuteManager(Path dataDirectory, Logger logger) {
        this.dataDirectory = dataDirectory;
        this.logger = logger;
        this.muteFile = dataDirectory.resolve("mutes.txt").toFile();
        loadMutes();
    }

    /**
     * Re-muting replaces any earlier mute for the same name, whatever its case.
     */
    public synchronized void mutePlayer(String username, String mutedBy, String reason, long expiry) {
        String key = username.toLowerCase();
        mutes.put(key, new MuteInfo(username, mutedBy, reason, expiry));
        saveMutes();
    }

    /**
     * Returns false without touching the file when no entry exists; an expired entry not yet
     * evicted still counts and is removed.
     */
    public synchronized boolean unmutePlayer(String username) {
        String key = username.toLowerCase();
        if (mutes.containsKey(key)) {
            mutes.remove(key);
            saveMutes();
            return true;
        }
        return false;
    }

    /**
     * Lookup evicts an expired mute and saves, so callers such as the chat listener see only live
     * mutes.
     */
    public synchronized MuteInfo getMute(String username) {
        String key = username.toLowerCase();
        MuteInfo info = mutes.get(key);
        if (info != null && info.isExpired()) {
            mutes.remove(key);
            saveMutes();
            return null;
        }
        return info;
    }

    /**
     * Usernames come back with their stored capitalisation; expired entries are skipped but left
     * in the map.
     */
    public synchronized List<String> getMutedUsernames() {
        List<String> list = new ArrayList<>();
        for (MuteInfo info : mutes.values()) {
            if (!info.isExpired()) {
                list.add(info.username);
            }
        }
        return list;
    }

    private void loadMutes() {
        try {
            if (!Files.exists(dataDirectory)) {
                Files.createDirectories(dataDirectory);
            }
            if (!muteFile.exists()) {
                return;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(muteFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty()) continue;
                    String[] parts = line.split(";", 4);
                    if (parts.length == 4) {
                        // parts[3] is the reason and parts[2] the expiry, matching the order
                        // saveMutes writes; the split limit lets the reason contain semicolons.
                        mutes.put(parts[0].toLowerCase(), new MuteInfo(parts[0], parts[1], parts[3], Long.parseLong(parts[2])));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Errore caricamento mute: ", e);
        }
    }

    private void saveMutes() {
        // Each save overwrites the whole file from the current map; a write error is logged and
        // the in-memory change still stands.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(muteFile))) {
            for (MuteInfo info : mutes.values()) {
                writer.write(info.username + ";" + info.mutedBy + ";" + info.expiry + ";" + info.reason);
                writer.newLine();
            }
        } catch (Exception e) {
            logger.error("Errore salvataggio mute: ", e);
        }
    }
}
