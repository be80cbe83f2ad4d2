// Paper API stand-in.
package org.bukkit.command;

public class PluginCommand implements Command {

    private final String name;
    private TabExecutor executor;

    public PluginCommand(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TabExecutor getExecutor() {
        return executor;
    }

    /**
     * Only a TabExecutor; no separate tab completer.
     */
    public void setExecutor(TabExecutor executor) {
        this.executor = executor;
    }
}
