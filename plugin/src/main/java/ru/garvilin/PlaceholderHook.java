/*
 * Registers the placeholder expansion, logging a warning with the exception message rather than
 * letting any registration failure propagate.
 */
package ru.garvilin;

public class PlaceholderHook {

    private final GarviLin plugin;

    public PlaceholderHook(GarviLin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        try {
            new PlaceholderExpansionImpl(plugin).register();
        } catch (Exception e) {
            plugin.getLogger().warning("PlaceholderAPI register failed: " + e.getMessage());
        }
    }
}
