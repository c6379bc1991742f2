// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit.event;

/** Handlers run in this order, LOWEST first. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
