package com.melvivan.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Converte i testi con i codici colore '&' (es. "&cErrore") in componenti Adventure.
 */
public class ColorUtils {

    public static Component color(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }
}
