// Paper API stand-in.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;

public class Team {

    private final Scoreboard scoreboard;
    private final Set<String> entries = new LinkedHashSet<>();
    private Component prefix = Component.empty();

    Team(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public Component prefix() {
        return prefix;
    }

    public void prefix(Component prefix) {
        this.prefix = prefix;
    }

    /**
     * Does nothing here.
     */
    public void setCanSeeFriendlyInvisibles(boolean enabled) {
    }

    public Set<String> getEntries() {
        return entries;
    }

    /**
     * The entry is not taken out of another team, as Bukkit does.
     */
    public void addEntry(String entry) {
        entries.add(entry);
    }

    public void removeEntry(String entry) {
        entries.remove(entry);
    }

    public void unregister() {
        scoreboard.teams.values().remove(this);
    }
}
