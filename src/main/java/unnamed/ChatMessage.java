/*
 * Parses a message that uses '&' colour codes into chat components once, and keeps its JSON and
 * legacy-text forms so callers can reuse any of the three without converting again.
 */
package unnamed;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

public class ChatMessage {

    private final String json;
    private final BaseComponent[] components;

    private final String legacyText;

    public ChatMessage(String str) {
        this.components = TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', str));
        this.json = ComponentSerializer.toString(components);
        this.legacyText = TextComponent.toLegacyText(components);
    }

    public String getJson() {
        return json;
    }

    public BaseComponent[] getComponents() {
        return components;
    }

    public String getLegacyText() {
        return legacyText;
    }
}
