/*
 * Keeps bans in memory, keyed by lower-cased username, and mirrors them to bans.txt in the data
 * directory. The file is read once in the constructor and rewritten in full after every change,
 * including when a lookup finds an expired ban and evicts it. Each line stores
 * username;bannedBy;expiry;reason, with expiry in epoch milliseconds or -1 for permanent. Public
 * methods are synchronized on the instance, so map updates and file rewrites are serialized across
 * callers.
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

public class BanManager {

    public static class BanInfo {
        public String username;
        public String bannedBy;
        public String reason;
        public long expiry; // -1 for permanent

        public BanInfo(String username, String bannedBy, String reason, long expiry) {
            this.username = username;
            this.bannedBy = bannedBy;
            this.reason = reason;
            this.expiry = expiry;
        }

        /**
         * Expiry is exclusive: with expiry 5000 the ban still holds at 5000 ms and lapses at 5001;
         * -1 never lapses.
         */
        public boolean isExpired() {
            return expiry != -1L && System.currentTimeMillis() > expiry;
        }
    }

    private final Path dataDirectory;
    private final Logger logger;
    private final File banFile;
    private final Map<String, BanInfo> bans = new HashMap<>();

    public BanManager(Path dataDirectory, Logger logger) {
        this.dataDirectory = dataDirectory;
        this.logger = logger;
        this.banFile = dataDirectory.resolve("bans.txt").toFile();
        loadBans();
    }

    /**
     * Banning an already banned name replaces the old entry, since the key ignores case; the
     * capitalisation passed here is kept for display.
     */
    public synchronized void banPlayer(String username, String bannedBy, String reason, long expiry) {
        String key = username.toLowerCase();
        bans.put(key, new BanInfo(username, bannedBy, reason, expiry));
        saveBans();
    }

    public synchronized boolean unbanPlayer(String username) {
        String key = username.toLowerCase();
        if (bans.containsKey(key)) {
            bans.remove(key);
            saveBans();
            return true;
        }
        return false;
    }

    /**
     * Expired entries are removed lazily here, so a ban lapses on the next lookup rather than on a
     * timer.
     */
    public synchronized BanInfo getBan(String username) {
        String key = username.toLowerCase();
        BanInfo info = bans.get(key);
        if (info != null && info.isExpired()) {
            bans.remove(key);
            saveBans();
            return null;
        }
        return info;
    }

    /**
     * Expired entries are filtered out but neither removed nor saved; that happens only through
     * getBan.
     */
    public synchronized List<String> getBannedUsernames() {
        List<String> list = new ArrayList<>();
        for (BanInfo info : bans.values()) {
            if (!info.isExpired()) {
                list.add(info.username);
            }
        }
        return list;
    }

    private void loadBans() {
        try {
            if (!Files.exists(dataDirectory)) {
                Files.createDirectories(dataDirectory);
            }
            if (!banFile.exists()) {
                return;
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(banFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty()) continue;
                    // The limit of 4 keeps semicolons inside the reason: a;b;-1;x;y gives reason
                    // x;y. Lines with fewer fields are skipped.
                    String[] parts = line.split(";", 4);
                    if (parts.length == 4) {
                        String user = parts[0];
                        String by = parts[1];
                        // A non-numeric expiry throws, ending the load at that line with only
                        // earlier entries kept.
                        long exp = Long.parseLong(parts[2]);
                        String reas = parts[3];
                        bans.put(user.toLowerCase(), new BanInfo(user, by, reas, exp));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Errore durante il caricamento dei ban: ", e);
        }
    }

    private void saveBans() {
        // FileWriter truncates the file, so the whole map is written back each time, in HashMap
        // order rather than ban order.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(banFile))) {
            for (BanInfo info : bans.values()) {
                writer.write(info.username + ";" + info.bannedBy + ";" + info.expiry + ";" + info.reason);
                writer.newLine();
            }
        } catch (Exception e) {
            logger.error("Errore durante il salvataggio dei ban: ", e);
        }
    }
}
