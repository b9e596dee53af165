/*
 * Builds the three kick messages once, as fields, and each getter returns the components of its
 * message, so no message is built per kick.
 */
package unnamed;

import net.md_5.bungee.api.chat.BaseComponent;

/**
 * The kick messages, built once.
 */
public class DosMonitor {

    /**
     * Without the leading &c, these texts are the ones BotCheckTest expects in its kick logs.
     */
    private final ChatMessage verifyKickMessage = new ChatMessage("&cYour connection looks like a proxy. Please connect without it.");
    private final ChatMessage maxYKickMessage = new ChatMessage("&cYour ping is too high to join.");
    private final ChatMessage botCheckKickMessage = new ChatMessage("&cYou failed the bot check. Please re-connect.");

    public BaseComponent[] getVerifyKickMessage() {
        return verifyKickMessage.getComponents();
    }

    public BaseComponent[] getMaxYKickMessage() {
        return maxYKickMessage.getComponents();
    }

    public BaseComponent[] getBotCheckKickMessage() {
        return botCheckKickMessage.getComponents();
    }
}
