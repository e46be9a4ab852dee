/*
 * Runs the update check against a local HTTP server that answers with a set status and body,
 * pointed to by the melvivan.update-url property. Since the check runs in the background, the
 * tests poll the captured console for the expected log line, or count requests when the check is
 * turned off.
 */
package com.melvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UpdateCheckerTest extends ProxyTest {

    private HttpServer hangar;
    private final AtomicInteger requests = new AtomicInteger();

    /** Un finto Hangar su 127.0.0.1 che risponde sempre con questo stato e testo. */
    private void serve(int status, String body) throws IOException {
        // Port 0 lets the system pick a free port, read back when building the URL.
        hangar = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hangar.createContext("/", exchange -> {
            // The count lets the disabled test prove no request arrived.
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        hangar.start();
        // Set before start(), since the check reads the property as soon as it is called,
        // overriding the closed port set in captureConsole().
        System.setProperty("melvivan.update-url", "http://127.0.0.1:" + hangar.getAddress().getPort() + "/latestrelease");
    }

    @AfterEach
    void stopHangar() {
        // Every test calls serve(), so hangar is never null here.
        hangar.stop(0);
    }

    /** Il controllo e' asincrono: attende fino a 10 secondi la riga di log. */
    private boolean logged(String text) throws InterruptedException {
        // 100 rounds of 100 ms give the 10 seconds the check may take.
        for (int i = 0; i < 100 && !printed.toString(StandardCharsets.UTF_8).contains(text); i++) {
            Thread.sleep(100);
        }
        return printed.toString(StandardCharsets.UTF_8).contains(text);
    }

    @Test
    void logsANewerVersion() throws Exception {
        // The trailing newline is removed before comparing with the 1.0.0 in the plug-in's @Plugin
        // annotation.
        serve(200, "1.1.0\n");
        start();
        assertTrue(logged("nuova versione di MelviVan: 1.1.0 (in uso: 1.0.0). Scaricala da: https://hangar.example/exampledev/MelviVan"));
    }

    @Test
    void logsThatTheSameVersionIsUpToDate() throws Exception {
        serve(200, "1.0.0");
        start();
        assertTrue(logged("MelviVan e' aggiornato all'ultima versione (1.0.0)."));
    }

    @Test
    void warnsOnAnErrorStatus() throws Exception {
        // A 404 fails the check before the body is read, so "1.1.0" is ignored.
        serve(404, "1.1.0");
        start();
        assertTrue(logged("WARN melvivan - Impossibile controllare gli aggiornamenti di MelviVan (" + System.getProperty("melvivan.update-url") + "): java.io.IOException: risposta HTTP 404"));
    }

    @Test
    void sendsNoRequestWhenDisabled() throws Exception {
        serve(200, "1.1.0");
        Files.createDirectories(dataFile("config.yml").getParent());
        // Written before the first start() so the plug-in reads this file with update-checker
        // false.
        Files.writeString(dataFile("config.yml"), "update-checker: false\n");
        start();
        // With nothing to log there is no line to wait for, so a fixed pause gives a request time
        // to arrive before counting.
        Thread.sleep(2000);
        assertEquals(0, requests.get());
    }
}
