// Paper API stand-in.
package org.bukkit.scoreboard;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {

    final Map<String, Team> teams = new LinkedHashMap<>();

    public Team getTeam(String name) {
        return teams.get(name);
    }

    /**
     * Returns an existing team, where Bukkit throws.
     */
    public Team registerNewTeam(String name) {
        return teams.computeIfAbsent(name, n -> new Team(this));
    }

    public Collection<Team> getTeams() {
        return teams.values();
    }
}
