// Stand-in for the Paper API (not the real Bukkit): only the particle that the plug-in looks up.
package org.bukkit;

public enum Particle { HAPPY_VILLAGER }
