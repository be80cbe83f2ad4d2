// Paper API stand-in.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * No message, viewers or cancelling here, unlike Paper's event.
 */
public class AsyncChatEvent extends PlayerEvent {

    private ChatRenderer renderer = ChatRenderer.viewerUnaware((source, name, message) ->
            Component.translatable("chat.type.text", name, message));

    public AsyncChatEvent(Player player) {
        super(player);
    }

    public ChatRenderer renderer() {
        return renderer;
    }

    public void renderer(ChatRenderer renderer) {
        this.renderer = renderer;
    }
}
