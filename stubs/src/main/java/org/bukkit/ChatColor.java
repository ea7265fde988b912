// Stand-in for the Bukkit API: the chat colours the plug-ins use, printed as the section sign and their code.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    AQUA('b'), BLUE('9'), DARK_PURPLE('5'), GOLD('6'), GREEN('a'), LIGHT_PURPLE('d'), RED('c'), WHITE('f'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Keeps code case; Bukkit lowercases it.
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])", "\u00A7$1");
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
