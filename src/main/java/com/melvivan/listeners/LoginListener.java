/*
 * Refuses logins from banned players: on each LoginEvent the username is looked up in BanManager
 * and, if an active ban exists, the ban-message template is filled with banner, reason and expiry
 * and used as the disconnect text.
 */
package com.melvivan.listeners;

import com.melvivan.config.ConfigManager;
import com.melvivan.storage.BanManager;
import com.melvivan.utils.ColorUtils;
import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.proxy.Player;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.kyori.adventure.text.Component;

public class LoginListener {

    private final BanManager banManager;
    private final ConfigManager configManager;
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    public LoginListener(BanManager banManager, ConfigManager configManager) {
        this.banManager = banManager;
        this.configManager = configManager;
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        Player player = event.getPlayer();
        // getBan already drops and persists expired bans, so a non-null result is a ban that was
        // still active at lookup.
        BanManager.BanInfo ban = banManager.getBan(player.getUsername());

        if (ban != null) {
            // Formattiamo la durata prima
            String durataStr = ban.expiry == -1L ? "Permanente" : dateFormatter.format(Instant.ofEpochMilli(ban.expiry));
            
            // Only %banner%, %reason% and %duration% are filled; any other token in a custom
            // template is shown as written.
            String rawMessage = configManager.getBanMessage()
                    .replace("%banner%", ban.bannedBy)
                    .replace("%reason%", ban.reason)
                    .replace("%duration%", durataStr);
                    
            Component formattedMessage = ColorUtils.color(rawMessage);
            // Denying the result with a component makes the proxy turn the player away with this
            // message instead of letting the login continue.
            event.setResult(ResultedEvent.ComponentResult.denied(formattedMessage));
        }
    }
}
