/*
 * Lets admins give players one of three rank tags, shown as bold colored text before their name in
 * chat, in the tab list and through a scoreboard team prefix. Tags live in a concurrent map from
 * player UUID to rank, which is loaded from tags.yml on enable and rewritten in full after every
 * successful change. Every rank command goes to onCommand, which updates the map, saves it, then
 * refreshes the target if they are online. Rank teams on the main scoreboard are unregistered on
 * enable and disable, and teamFor recreates them on demand.
 */
package com.norvilor.ranktag;

import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class RankTag extends JavaPlugin implements Listener, TabExecutor {

    private static final String PERMISSION = "ranktag.admin";
    private static final String NO_PERMISSION_MESSAGE = "&cOnly server admin can use this!";
    /**
     * When false, the tag is the label plus "|" with nothing after it, so ADMIN on Steve reads
     * "ADMIN|Steve". When true, it becomes "ADMIN | " followed by an extra space component.
     */
    private static final boolean SPACE_AFTER_TAG = false;

    /**
     * Parses '&' color codes, so "&c" in the messages below renders red.
     */
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacyAmpersand();

    /**
     * The constant name is what tags.yml stores, and loadTags resolves it with valueOf. Renaming a
     * constant therefore makes saved entries for it be skipped. command must match a command
     * declared in plugin.yml, and teamName is the scoreboard team used for that rank.
     */
    private enum Rank {
        ADMIN       (
                "ADMIN",       NamedTextColor.RED,    "rt_admin",       "admin"),
        OWNER       (
                "OWNER",       NamedTextColor.BLUE,   "rt_owner",       "owner"),
        SMALLADMIN  (
                "SMALLADMIN",  NamedTextColor.YELLOW, "rt_smalladmin",  "smalladmin");

        final String label;
        final NamedTextColor color;
        final String teamName;
        final String command;

        Rank(String label, NamedTextColor color, String teamName, String command) {
            this.label = label;
            this.color = color;
            this.teamName = teamName;
            this.command = command;
        }

        /**
         * Matches case-insensitively and returns null for a name that belongs to no rank.
         */
        static Rank byCommand(String name) {
            for (Rank r : values()) {
                if (r.command.equalsIgnoreCase(name)) return r;
            }
            return null;
        }

        /**
         * Used on its own in feedback messages. prefix() and decorate() build on it for the team
         * prefix, list name and chat name.
         */
        Component tag() {
            return Component.text(label + (SPACE_AFTER_TAG ? " | " : "|"),
                    color, TextDecoration.BOLD);
        }

        Component prefix() {
            return SPACE_AFTER_TAG ? Component.textOfChildren(tag(), Component.space()) : tag();
        }

        Component decorate(Component name) {
            return Component.textOfChildren(prefix(), name);
        }
    }

    /**
     * Concurrent because onChat reads it on the async chat thread while commands and joins change
     * it on the main thread.
     */
    private final Map<UUID, Rank> tags = new ConcurrentHashMap<>();

    private File tagsFile;

    @Override
    public void onEnable() {
        // Tags are loaded before anything is applied, so the online loop below sees saved ranks.
        tagsFile = new File(getDataFolder(), "tags.yml");
        loadTags();

        // Clears teams left on the scoreboard from an earlier run. teamFor sets the prefix only
        // when it creates a team, so a kept team would still show an old prefix.
        removeRankTeams();
        for (Rank r : Rank.values()) {
            PluginCommand command = getCommand(r.command);
            // A missing command is logged and skipped, and the remaining ranks still register.
            if (command == null) {
                getLogger().warning("Command /" + r.command + " is missing from plugin.yml!");
                continue;
            }
            command.setExecutor(this);
        }
        getServer().getPluginManager().registerEvents(this, this);
        // Players already online do not fire a join event, for example after a reload, so they are
        // tagged here.
        for (Player online : getServer().getOnlinePlayers()) applyTag(online);

        getLogger().info("Loaded " + tags.size() + " tag(s).");
    }

    @Override
    public void onDisable() {
        // Passing null restores the default list name.
        for (Player p : getServer().getOnlinePlayers()) p.playerListName(null);
        removeRankTeams();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // One executor serves all rank commands, so the rank comes from the command's registered
        // name, not from the alias typed.
        Rank selected = Rank.byCommand(command.getName());
        if (selected == null) return false;
        if (!hasAccess(sender)) {
            sender.sendMessage(LEGACY.deserialize(NO_PERMISSION_MESSAGE));
            return true;
        }

        // Exactly two arguments are required. "/admin tag Steve" adds the tag, while "/admin tag"
        // or a third argument shows the usage text.
        boolean add = args.length == 2 && args[0].equalsIgnoreCase("tag");
        boolean remove = args.length == 2 && args[0].equalsIgnoreCase("untag");
        if (!add && !remove) {
            sendUsage(sender, command.getName());
            return true;
        }

        String targetName = args[1];
        OfflinePlayer target = resolveTarget(targetName);
        if (target == null) {
            sender.sendMessage(Component.textOfChildren(
                    Component.text("Player ", NamedTextColor.RED),
                    Component.text(targetName, NamedTextColor.WHITE),
                    Component.text(" was not found (they must be online or have joined before).",
                            NamedTextColor.RED)));
            return true;
        }

        // A cached offline player can have no stored name, so the typed name is used instead.
        String displayName = target.getName() != null ? target.getName() : targetName;
        Player online = target.getPlayer();

        if (add) {
            // put replaces any earlier rank, so each player holds at most one. applyTag then moves
            // them out of the other rank teams.
            tags.put(target.getUniqueId(), selected);
            saveTags();
            if (online != null) applyTag(online);
            sender.sendMessage(Component.textOfChildren(
                    Component.text("Added ", NamedTextColor.GREEN), selected.tag(),
                    Component.text(" tag to ", NamedTextColor.GREEN),
                    Component.text(displayName, NamedTextColor.WHITE),
                    Component.text(".", NamedTextColor.GREEN)));
        } else {
            // The removal ignores which rank command was used, so "/owner untag Steve" also
            // removes an ADMIN tag. The reply names the rank that was removed.
            Rank previous = tags.remove(target.getUniqueId());
            if (previous == null) {
                sender.sendMessage(Component.textOfChildren(
                        Component.text(displayName, NamedTextColor.WHITE),
                        Component.text(" has no tag.", NamedTextColor.RED)));
                return true;
            }
            saveTags();
            if (online != null) clearTag(online);
            sender.sendMessage(Component.textOfChildren(
                    Component.text("Removed ", NamedTextColor.GREEN), previous.tag(),
                    Component.text(" tag from ", NamedTextColor.GREEN),
                    Component.text(displayName, NamedTextColor.WHITE),
                    Component.text(".", NamedTextColor.GREEN)));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!hasAccess(sender)) return List.of();
        if (args.length == 1) {
            return filter(List.of("tag", "untag"), args[0]);
        }
        // Only online names are suggested, even though cached offline players are also accepted as
        // targets.
        if (args.length == 2 && (args[0].equalsIgnoreCase("tag") || args[0].equalsIgnoreCase("untag"))) {
            List<String> names = new ArrayList<>();
            for (Player p : getServer().getOnlinePlayers()) names.add(p.getName());
            return filter(names, args[1]);
        }
        return List.of();
    }

    private boolean hasAccess(CommandSender sender) {
        return sender.isOp() || sender.hasPermission(PERMISSION);
    }

    private void sendUsage(CommandSender sender, String label) {
        sender.sendMessage(LEGACY.deserialize("&cUsage:"));
        sender.sendMessage(LEGACY.deserialize("&c/" + label + " tag <player>"));
        sender.sendMessage(LEGACY.deserialize("&c/" + label + " untag <player>"));
    }

    /**
     * Case-insensitive prefix match that keeps each option's original casing. An empty typed
     * string returns every option.
     */
    private static List<String> filter(List<String> options, String typed) {
        String prefix = typed.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String opt : options) if (opt.toLowerCase(Locale.ROOT).startsWith(prefix)) out.add(opt);
        return out;
    }

    /**
     * Checks for an exact online name first, then the server's profile cache. A name that never
     * joined returns null, which leads to the "not found" reply.
     */
    private OfflinePlayer resolveTarget(String name) {
        Player exact = getServer().getPlayerExact(name);
        if (exact != null) return exact;
        return getServer().getOfflinePlayerIfCached(name);
    }

    /**
     * Runs off the main thread. The renderer replaces the message format with the vanilla
     * "chat.type.text" translation, with the decorated name in the sender slot. viewerUnaware
     * renders it once for all viewers.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Rank rank = tags.get(event.getPlayer().getUniqueId());
        if (rank == null) return;
        event.renderer(ChatRenderer.viewerUnaware((source, name, message) ->
                Component.translatable("chat.type.text",
                        rank.decorate(name),
                        message)));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        applyTag(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only the team entry is dropped here. The map entry stays, so onJoin reapplies the tag.
        removeFromRankTeams(event.getPlayer().getName(), null);
    }

    private void applyTag(Player player) {
        Rank rank = tags.get(player.getUniqueId());
        if (rank == null) {
            clearTag(player);
            return;
        }
        // The player's current rank team is skipped, so an unchanged rank is not removed and added
        // back.
        removeFromRankTeams(player.getName(), rank);
        // Team entries are player names, not UUIDs.
        teamFor(rank).addEntry(player.getName());
        player.playerListName(rank.decorate(player.name()));
    }

    private void clearTag(Player player) {
        removeFromRankTeams(player.getName(), null);
        player.playerListName(null);
    }

    private Scoreboard mainBoard() {
        return getServer().getScoreboardManager().getMainScoreboard();
    }

    private Team teamFor(Rank rank) {
        Scoreboard board = mainBoard();
        Team team = board.getTeam(rank.teamName);
        // Teams are created lazily, and the prefix and friendly-invisibles setting are applied
        // only at creation.
        if (team == null) {
            team = board.registerNewTeam(rank.teamName);
            team.prefix(rank.prefix());
            team.setCanSeeFriendlyInvisibles(false);
        }
        return team;
    }

    /**
     * A null keep matches no rank, so the entry is removed from every rank team.
     */
    private void removeFromRankTeams(String entry, Rank keep) {
        Scoreboard board = mainBoard();
        for (Rank r : Rank.values()) {
            if (r == keep) continue;
            Team team = board.getTeam(r.teamName);
            if (team != null) team.removeEntry(entry);
        }
    }

    private void removeRankTeams() {
        Scoreboard board = mainBoard();
        for (Rank r : Rank.values()) {
            Team team = board.getTeam(r.teamName);
            if (team != null) team.unregister();
        }
    }

    private void loadTags() {
        // Clearing first means a missing file or a missing "tags" section leaves the map empty.
        tags.clear();
        if (!tagsFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(tagsFile);
        ConfigurationSection section = yaml.getConfigurationSection("tags");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                // A missing rank becomes "", and valueOf then throws. Together with a key that is
                // not a UUID, this is caught below and only that entry is skipped.
                Rank rank = Rank.valueOf(section.getString(key + ".rank", "").toUpperCase(Locale.ROOT));
                tags.put(uuid, rank);
            } catch (IllegalArgumentException e) {
                getLogger().warning("Skipping invalid entry in tags.yml: " + key);
            }
        }
    }

    private void saveTags() {
        // The YAML is rebuilt from the map every time, so removed tags disappear from the file.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, Rank> e : tags.entrySet()) {
            String path = "tags." + e.getKey();
            yaml.set(path + ".rank", e.getValue().name());
            String name = getServer().getOfflinePlayer(e.getKey()).getName();
            // The name is written only as a readable hint, and loadTags never reads it.
            if (name != null) yaml.set(path + ".name", name);
        }
        try {
            yaml.save(tagsFile);
        } catch (IOException ex) {
            // When saving fails, the change stays in memory but is not on disk until a later save
            // succeeds.
            getLogger().log(Level.SEVERE, "Could not save tags.yml", ex);
        }
    }
}
