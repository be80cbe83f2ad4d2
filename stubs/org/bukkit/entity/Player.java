// Paper API stand-in.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements OfflinePlayer, CommandSender {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private boolean op;
    private Component listName;

    public Player(Server server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Player getPlayer() {
        return server.getOnlinePlayers().contains(this) ? this : null;
    }

    public Component name() {
        return Component.text(name);
    }

    public Component playerListName() {
        return listName != null ? listName : name();
    }

    public void playerListName(Component name) {
        listName = name;
    }

    public void sendMessage(Component message) {
        // Printed with a [to name] prefix instead of sent to a client.
        System.out.println("[to " + name + "] " + LegacyComponentSerializer.legacyAmpersand().serialize(message));
    }

    public boolean isOp() {
        return op;
    }

    /**
     * Kept on this object only; Bukkit also updates the ops list.
     */
    public void setOp(boolean op) {
        this.op = op;
    }
}
