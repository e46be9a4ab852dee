/*
 * Blocks chat from muted players and tells them why: each chat event looks up the sender in
 * MuteManager, and if an active mute exists the message is denied and the mute-notify-chat
 * template is sent back with reason and expiry filled in.
 */
package com.melvivan.listeners;

import com.melvivan.config.ConfigManager;
import com.melvivan.storage.MuteManager;
import com.melvivan.utils.ColorUtils;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.proxy.Player;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class ChatListener {

    private final MuteManager muteManager;
    private final ConfigManager configManager;
    /**
     * Expiry times are shown in the proxy's system time zone.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    public ChatListener(MuteManager muteManager, ConfigManager configManager) {
        this.muteManager = muteManager;
        this.configManager = configManager;
    }

    @Subscribe
    public void onPlayerChat(PlayerChatEvent event) {
        Player player = event.getPlayer();
        MuteManager.MuteInfo mute = muteManager.getMute(player.getUsername());
        if (mute != null) {
            event.setResult(PlayerChatEvent.ChatResult.denied());
            // An expiry of -1 marks a permanent mute and is shown as Permanente instead of a date.
            String dur = mute.expiry == -1L ? "Permanente" : dateFormatter.format(Instant.ofEpochMilli(mute.expiry));
            String msg = configManager.getMuteNotifyChat().replace("%reason%", mute.reason).replace("%duration%", dur);
            player.sendMessage(ColorUtils.color(msg));
        }
    }
}
