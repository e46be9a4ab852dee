/*
 * Checks mutes through the test proxy: chat from a muted player is dropped with a notice, unmute
 * lifts it, check reports ban and mute state, permissions guard each command, and mutes outlast a
 * restart. Mutes here can target offline players, and completion offers muted names.
 */
package com.melvivan;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MuteTest extends ProxyTest {

    @Test
    void mutedPlayerCannotChat() throws Exception {
        start();
        run("join Bob", "join Ann");
        String out = run("mute Bob 10m spam");
        // Bob gets the notice while online, and the console gets the confirmation.
        assertTrue(out.contains("[Bob] [MelviVan] Sei stato mutato da Console. Motivo: spam. Scadenza: "), out);
        assertTrue(out.contains("[console] [MelviVan] Il giocatore Bob è stato mutato correttamente."), out);
        out = run("chat Bob hello");
        assertTrue(out.contains("[Bob] [MelviVan] Non puoi scrivere in chat! Sei mutato fino a: ") && out.contains("(Motivo: spam)"), out);
        // The denied message is not relayed, so no "<Bob> hello" line is printed for anyone.
        assertFalse(out.contains("<Bob> hello"), out);
        // The mute stops only what Bob sends, as Ann's message still reaches him.
        assertTrue(run("chat Ann hi").contains("[Bob] <Ann> hi"));
    }

    @Test
    void unmuteLetsThePlayerChat() throws Exception {
        start();
        run("join Bob", "mute Bob perm spam");
        // Lower-case "bob" lifts the mute on Bob, the message echoing the name as typed.
        assertTrue(run("unmute bob").contains("[console] [MelviVan] Il giocatore bob è stato smutato correttamente da Console."));
        assertTrue(run("chat Bob hello").contains("[console] <Bob> hello"));
        assertTrue(run("unmute Bob").contains("[console] [MelviVan] Il giocatore Bob non risulta essere mutato."));
    }

    @Test
    void checkShowsBanAndMute() throws Exception {
        start();
        // Both sanctions are given to Eve while she is offline, so check must read them from
        // storage.
        run("ban Eve perm Cheating", "mute Eve 1h spam");
        String out = run("check Eve");
        assertTrue(out.contains("Stato Online: OFFLINE") && out.contains("[BAN ATTIVO]") && out.contains("Motivo: Cheating")
                && out.contains("[MUTE ATTIVO]") && out.contains("Motivo: spam"), out);
        // Clean was never banned or muted, so both states read Pulito.
        out = run("check Clean");
        assertTrue(out.contains("Stato Ban: Pulito") && out.contains("Stato Mute: Pulito"), out);
    }

    @Test
    void playerWithoutPermissionCannotMuteUnmuteOrCheck() throws Exception {
        start();
        // Bob has no permissions and Ann only melvivan.check, and Eve is muted with "spam" as
        // reason and no duration.
        run("join Bob", "join Ann melvivan.check", "mute Eve spam");
        for (String command : List.of("mute Ann", "unmute Eve", "check Eve")) {
            assertTrue(run("sudo Bob " + command).contains("[Bob] Non hai il permesso di usare questo comando."), command);
        }
        // Bob's refused mute left Ann able to chat.
        assertTrue(run("chat Ann hi").contains("[console] <Ann> hi"));
        // melvivan.check alone is enough for check.
        assertTrue(run("sudo Ann check Eve").contains("[Ann] [MUTE ATTIVO]"));
    }

    @Test
    void muteSurvivesARestart() throws Exception {
        start();
        // The reason holds "; " and must come back whole after the restart.
        run("mute Bob 1d spam; ads");
        start();
        // Bob must be online again to send chat.
        run("join Bob");
        assertTrue(run("chat Bob hello").contains("(Motivo: spam; ads)"));
    }

    @Test
    void muteWithoutArgumentGivesTheSyntax() throws Exception {
        start();
        assertTrue(run("mute").contains("[console] Sintassi: /mute [utente] [durata] [motivo]"));
    }

    @Test
    void tabCompletesMutedNames() throws Exception {
        start();
        // Both mutes are given with neither duration nor reason, to offline players.
        run("mute Bob", "mute Ann");
        // Completion filters muted names by prefix ignoring case, so "b" gives only Bob.
        assertTrue(run("tab unmute b").contains("Suggestions: [Bob]"));
    }
}
