// Stand-in for the Paper API (not the real Bukkit): the server console as a command sender.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();
    private final Consumer<String> onMessage;

    public ConsoleCommandSender(Consumer<String> onMessage) { this.onMessage = onMessage; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        onMessage.accept(message);
    }

    public List<String> getMessages() { return messages; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String permission) { return true; }
}
