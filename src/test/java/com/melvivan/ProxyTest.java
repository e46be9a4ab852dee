package com.melvivan;

import com.velocitypowered.proxy.VelocityServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Avvia MelviVan nel proxy sostitutivo di Velocity, in una cartella temporanea, e legge cio' che
 * stampa sulla console.
 */
abstract class ProxyTest {

    @TempDir
    Path folder;
    VelocityServer server;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    @BeforeEach
    void captureConsole() {
        // Il controllo aggiornamenti resta su questa macchina: una porta chiusa, salvo altra indicazione
        System.setProperty("melvivan.update-url", "http://127.0.0.1:1/");
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restoreConsole() {
        System.setOut(console);
        System.clearProperty("melvivan.update-url");
    }

    /** Avvia il proxy, o lo riavvia sulla stessa cartella. */
    void start() throws Exception {
        server = VelocityServer.start(folder, MelviVan.class);
    }

    /** Esegue le righe di console e restituisce cio' che il proxy ha stampato nel frattempo. */
    String run(String... lines) throws Exception {
        printed.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    Path dataFile(String name) {
        return folder.resolve("plugins").resolve("melvivan").resolve(name);
    }
}
