package com.melvivan.utils;

import com.melvivan.MelviVan;
import com.velocitypowered.api.plugin.Plugin;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;

/**
 * Chiede all'API di Hangar l'ultima versione pubblicata di MelviVan e la confronta con quella in uso.
 */
public class UpdateChecker {

    // La proprieta' di sistema melvivan.update-url puo' indicare un altro indirizzo
    private static final String UPDATE_URL = "https://hangar.example/api/v1/projects/MelviVan/latestrelease";
    private static final String DOWNLOAD_URL = "https://hangar.example/exampledev/MelviVan";

    /**
     * Gira in background, cosi' non rallenta l'avvio del proxy; ogni errore diventa un avviso nel
     * log e non viene mai lanciato.
     */
    public static void check(MelviVan plugin, Logger logger) {
        String current = plugin.getClass().getAnnotation(Plugin.class).version();
        String url = System.getProperty("melvivan.update-url", UPDATE_URL);
        CompletableFuture.runAsync(() -> {
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).build();
                HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    throw new IOException("risposta HTTP " + response.statusCode());
                }
                String latest = response.body().trim();
                if (latest.equals(current)) {
                    logger.info("MelviVan e' aggiornato all'ultima versione (" + current + ").");
                } else {
                    logger.info("E' disponibile una nuova versione di MelviVan: " + latest + " (in uso: " + current + "). Scaricala da: " + DOWNLOAD_URL);
                }
            } catch (Exception e) {
                logger.warn("Impossibile controllare gli aggiornamenti di MelviVan (" + url + "): " + e);
            }
        });
    }
}
