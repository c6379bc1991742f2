// Stand-in for the Paper API (not the real Bukkit).
package org.bukkit.event;

/**
 * Base of all events. The cancelled flag lives here; only events that implement Cancellable are
 * cancelled by anyone.
 */
public abstract class Event {

    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
