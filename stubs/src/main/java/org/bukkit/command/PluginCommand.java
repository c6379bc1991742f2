// Stand-in for the Paper API (not the real Bukkit): a command declared in a plugin.yml.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {

    private final List<String> aliases;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, List<String> aliases, String usage) {
        super(name);
        this.aliases = aliases;
        this.usage = usage;
    }

    public List<String> getAliases() { return aliases; }
    public String getUsage() { return usage; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
    public void setTabCompleter(TabCompleter completer) { this.tabCompleter = completer; }
}
