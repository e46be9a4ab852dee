package com.melvivan;

import com.google.inject.Inject;
import com.melvivan.commands.BanCommand;
import com.melvivan.commands.CheckCommand;
import com.melvivan.commands.MuteCommand;
import com.melvivan.commands.UnbanCommand;
import com.melvivan.commands.UnmuteCommand;
import com.melvivan.config.ConfigManager;
import com.melvivan.listeners.ChatListener;
import com.melvivan.listeners.LoginListener;
import com.melvivan.storage.BanManager;
import com.melvivan.storage.MuteManager;
import com.melvivan.utils.UpdateChecker;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;

import org.slf4j.Logger;

@Plugin(
        id = "melvivan",
        name = "MelviVan",
        version = "1.0.0",
        authors = {"exampledev"}
)
public class MelviVan {

    private final ProxyServer server;
    private final Logger logger;
    private final Path dataDirectory;
    private BanManager banManager;
    private MuteManager muteManager;
    private ConfigManager configManager;

    @Inject
    public MelviVan(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
    }

    @Subscribe
    public void onProxyInitialize(ProxyInitializeEvent event) {
        // Impostiamo il caricamento della configurazione come primissima operazione di inizializzazione
        configManager = new ConfigManager(dataDirectory, logger);
        configManager.loadConfig();

        // Inizializziamo il gestore delle sanzioni (BanManager) passando la cartella dati del plugin
        banManager = new BanManager(dataDirectory, logger);

        // Inizializziamo il gestore dei mute (MuteManager) nella stessa cartella dati
        muteManager = new MuteManager(dataDirectory, logger);

        // Configurazione e registrazione del comando /ban
        server.getCommandManager().register(
                server.getCommandManager().metaBuilder("ban").build(),
                new BanCommand(server, banManager, configManager)
        );

        // Configurazione e registrazione del comando /unban
        server.getCommandManager().register(
                server.getCommandManager().metaBuilder("unban").build(),
                new UnbanCommand(banManager, configManager)
        );

        // Configurazione e registrazione dei comandi /mute, /unmute e /check
        server.getCommandManager().register(
                server.getCommandManager().metaBuilder("mute").build(),
                new MuteCommand(server, muteManager, configManager)
        );
        server.getCommandManager().register(
                server.getCommandManager().metaBuilder("unmute").build(),
                new UnmuteCommand(muteManager, configManager)
        );
        server.getCommandManager().register(
                server.getCommandManager().metaBuilder("check").build(),
                new CheckCommand(server, banManager, muteManager)
        );

        // Registrazione del listener per intercettare e validare i login sul proxy
        server.getEventManager().register(this, new LoginListener(banManager, configManager));

        // Registrazione del listener che blocca la chat dei giocatori mutati
        server.getEventManager().register(this, new ChatListener(muteManager, configManager));

        logger.info("==================================================");
        logger.info("MelviVan v1.0.0 abilitato correttamente!");
        logger.info("Sviluppato da: exampledev (https://github.example/exampledev)");
        logger.info("==================================================");

        if (configManager.isUpdateCheckerEnabled()) {
            UpdateChecker.check(this, logger);
        }
    }

    // Metodi getter pubblici per condividere l'accesso a server e dati tra varie classi
    public ProxyServer getServer() {
        return server;
    }

    public BanManager getBanManager() {
        return banManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }
}
