/*
 * Drives MelviVan through console lines on the test proxy and checks, from the printed text, how
 * bans are refused at login, enforced on online players, guarded by permissions, reloaded,
 * completed and kept. Each run() returns only what was printed during that call, so every
 * assertion sees the output of its own lines. The restart and expiry tests depend on bans being
 * stored in bans.txt in the plug-in's data folder and read again on each start().
 */
package com.melvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class BanTest extends ProxyTest {

    @Test
    void bannedPlayerIsRefusedWithTheBanScreen() throws Exception {
        start();
        run("ban Steve 1d Griefing");
        // 86_400_000 ms is 24 hours, so a "1d" ban is expected to show tomorrow's date in
        // dd/MM/yyyy as its Durata.
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86_400_000L));
        String out = run("join Steve");
        // Each " | " stands for a line break in the ban screen, since the proxy prints every
        // message on one line.
        assertTrue(out.contains("[Steve] login refused: ❌ SEI STATO BANNATO ❌ | Bannato da: Console | Motivazione: Griefing | Durata: " + tomorrow), out);
        assertTrue(server.getPlayer("Steve").isEmpty());
    }

    @Test
    void banDisconnectsAnOnlinePlayer() throws Exception {
        start();
        // The third word of a join line is the player's permission, so only Ann may ban.
        run("join Alex", "join Ann melvivan.ban");
        // Lower-case "alex" still finds the online Alex, whose ban screen shows Ann as banner and
        // "perm" as Permanente, while the confirmation echoes the name as typed.
        String out = run("sudo Ann ban alex perm Cheating");
        assertTrue(out.contains("[Alex] disconnected: ❌ SEI STATO BANNATO ❌ | Bannato da: Ann | Motivazione: Cheating | Durata: Permanente"), out);
        assertTrue(out.contains("[Ann] Giocatore alex bannato correttamente. Scadenza: Permanente"), out);
        assertTrue(server.getPlayer("Alex").isEmpty());
    }

    @Test
    void playerWithoutPermissionCannotBanUnbanOrReload() throws Exception {
        start();
        // Griefer is banned by the console without being online, so the denied unban below can be
        // checked.
        run("join Alex", "join Ann", "ban Griefer");
        for (String command : List.of("ban Alex", "unban Griefer", "ban reload")) {
            assertTrue(run("sudo Ann " + command).contains("[Ann] Non hai il permesso di usare questo comando."), command);
        }
        // The refused ban left Alex online and the refused unban left Griefer banned, while "ban
        // version" needs no permission.
        assertTrue(server.getPlayer("Alex").isPresent());
        assertTrue(run("join Griefer").contains("login refused"));
        assertTrue(run("sudo Alex ban version").contains("[Alex] Plugin: MelviVan v1.0.0"));
    }

    @Test
    void banWithoutArgumentGivesTheSyntax() throws Exception {
        start();
        assertTrue(run("ban").contains("[console] Sintassi corretta: /ban [utente] [durata] [motivazione]"));
    }

    @Test
    void banVersionNamesThePlugin() throws Exception {
        start();
        assertTrue(run("ban version").contains("[console] Plugin: MelviVan v1.0.0"));
    }

    @Test
    void reloadShowsAChangedMessage() throws Exception {
        start();
        Path config = dataFile("config.yml");
        // The config.yml written by the first start() is edited in place, so only a real reload
        // can make unban print the new text.
        Files.writeString(config, Files.readString(config).replace("non risulta essere bannato", "non e' nella lista dei ban"));
        assertTrue(run("ban reload").contains("Configurazione config.yml ricaricata con successo!"));
        assertTrue(run("unban Nobody").contains("[console] [MelviVan] Il giocatore Nobody non e' nella lista dei ban."));
    }

    @Test
    void unbanLetsThePlayerBackIn() throws Exception {
        start();
        run("ban Steve Griefing");
        // Unban matches the stored name ignoring case, so "steve" lifts Steve's ban, and a second
        // unban finds nothing.
        assertTrue(run("unban steve").contains("[MelviVan] Il giocatore steve è stato sbannato correttamente da Console."));
        assertTrue(run("join Steve").contains("[Steve] connected"));
        assertTrue(run("unban Steve").contains("[MelviVan] Il giocatore Steve non risulta essere bannato."));
    }

    @Test
    void tabCompletesPlayersSubcommandsDurationsReasonsAndBannedNames() throws Exception {
        start();
        run("join Steve", "ban Griefer");
        // "tab ban " ends in an empty argument, which matches every online player and then each
        // subcommand.
        assertTrue(run("tab ban ").contains("Suggestions: [Steve, version, credits, reload]"));
        assertTrue(run("tab ban st").contains("Suggestions: [Steve]"));
        assertTrue(run("tab ban Steve ").contains("Suggestions: [30m, 1h, 1d, 7d, 30d, perm, Cheating_Uso_di_Hack,"));
        // The third argument completes reasons with spaces written as underscores, filtered by the
        // prefix "gr".
        assertTrue(run("tab ban Steve 1d gr").contains("Suggestions: [Griefing_Danni_al_Server]"));
        // Unban completes banned names, so the offline Griefer is offered.
        assertTrue(run("tab unban g").contains("Suggestions: [Griefer]"));
    }

    @Test
    void banSurvivesARestart() throws Exception {
        start();
        // The reason holds a ';', the same separator bans.txt uses, yet it must come back whole
        // after the restart.
        run("ban Steve 1d Griefing;spam");
        // A second start() on the same folder plays a proxy restart, so the ban can only come from
        // disk.
        start();
        assertTrue(run("join Steve").contains("login refused: ❌ SEI STATO BANNATO ❌ | Bannato da: Console | Motivazione: Griefing;spam"));
    }

    @Test
    void expiredBanLetsThePlayerIn() throws Exception {
        // The data folder is created first because the file is written before the plug-in has
        // started.
        Files.createDirectories(dataFile("bans.txt").getParent());
        Files.writeString(dataFile("bans.txt"), "Steve;Admin;1000;Vecchio ban\n");
        start();
        assertTrue(run("join Steve").contains("[Steve] connected"));
        // The record is treated as expired: the login passes and the file is rewritten empty.
        assertEquals("", Files.readString(dataFile("bans.txt")));
    }
}
