// Paper server stand-in: loads the plugin in plugin.yml and runs console lines.
package org.bukkit;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;
import net.kyori.adventure.translation.TranslationRegistry;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs its own console loop, unlike Bukkit's Server interface: join, quit, op, chat, cmd, tab and
 * list drive players, and other lines run as console commands.
 */
public class Server implements CommandSender {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    static {
        TranslationRegistry minecraft = TranslationRegistry.create(Key.key("minecraft", "lang"));
        minecraft.register("chat.type.text", Locale.US, new MessageFormat("<{0}> {1}"));
        GlobalTranslator.translator().addSource(minecraft);
    }

    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final Map<UUID, Player> known = new LinkedHashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final JavaPlugin plugin;

    public Server(File pluginsFolder) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        Map<String, PluginCommand> commands = new LinkedHashMap<>();
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand(name));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")), commands);
        plugin.onEnable();
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        Server server = new Server(new File(args.length > 0 ? args[0] : "plugins"));
        Scanner in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop"); ) server.run(line);
        server.plugin.onDisable();
        server.list();
    }

    private void run(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(getPlayerExact(words[1]));
            case "op" -> getPlayerExact(words[1]).setOp(true);
            case "chat" -> chat(getPlayerExact(words[1]), words[2]);
            case "cmd" -> dispatch(getPlayerExact(words[1]), words[2]);
            case "tab" -> System.out.println(tabComplete(getPlayerExact(words[1]), words[2]));
            case "list" -> list();
            default -> dispatch(this, line);
        }
    }

    private void join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        // A name that joins again gets back its earlier Player with its list name kept, whereas
        // Paper makes a new player object on each login.
        Player player = known.computeIfAbsent(uuid, id -> new Player(this, name, id));
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player);
    }

    private void chat(Player player, String message) {
        AsyncChatEvent event = new AsyncChatEvent(player);
        pluginManager.callEvent(event);
        // Renders once, with the console as the only viewer, on the console thread rather than
        // asynchronously.
        Component line = event.renderer().render(player, player.name(), Component.text(message), this);
        System.out.println(LEGACY.serialize(GlobalTranslator.render(line, Locale.US)));
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        // No permission from plugin.yml is tested and the boolean onCommand returns is ignored,
        // unlike Bukkit.
        if (command == null) sender.sendMessage(Component.text("Unknown command."));
        else command.getExecutor().onCommand(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
    }

    private List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        return command.getExecutor().onTabComplete(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
    }

    private void list() {
        for (Player player : online) System.out.println(LEGACY.serialize(player.playerListName()));
        for (Team team : scoreboardManager.getMainScoreboard().getTeams()) {
            System.out.println(LEGACY.serialize(team.prefix()) + " " + team.getEntries());
        }
    }

    public void sendMessage(Component message) {
        System.out.println(LEGACY.serialize(message));
    }

    public boolean isOp() {
        return true;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<Player> getOnlinePlayers() {
        // Returns the live, modifiable list, unlike Bukkit's unmodifiable view.
        return online;
    }

    public Player getPlayerExact(String name) {
        OfflinePlayer player = getOfflinePlayerIfCached(name);
        return player == null ? null : player.getPlayer();
    }

    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        for (Player player : known.values()) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return known.getOrDefault(uuid, new Player(this, null, uuid));
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }
}
