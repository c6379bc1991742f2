package ru.garvilin.utils;

import java.lang.reflect.Method;

/**
 * Calls scheduler methods found by reflection on the runtime scheduler class. A method not found
 * falls back to a direct Bukkit call.
 */
public class TaskUtil {

    private static Method runTaskMethod;
    private static Method runTaskTimerMethod;
    private static Method runTaskAsyncMethod;

    static {
        try {
            // Methods are resolved once, on first use of this class.
            Method[] methods = org.bukkit.Bukkit.getScheduler().getClass().getMethods();
            for (Method m : methods) {
                Class<?>[] params = m.getParameterTypes();
                if (m.getName().equals("runTask") && params.length == 2
                        && params[0] == org.bukkit.plugin.Plugin.class
                        && params[1] == Runnable.class) {
                    runTaskMethod = m;
                } else if (m.getName().equals("runTaskTimer") && params.length == 4
                        && params[0] == org.bukkit.plugin.Plugin.class
                        && params[1] == Runnable.class) {
                    runTaskTimerMethod = m;
                } else if (m.getName().equals("runTaskAsynchronously") && params.length == 2
                        && params[0] == org.bukkit.plugin.Plugin.class
                        && params[1] == Runnable.class) {
                    runTaskAsyncMethod = m;
                }
            }
        } catch (Exception e) {
            org.bukkit.Bukkit.getLogger().warning("[GarviLin] Failed to initialize TaskUtil");
        }
    }

    public static void runTask(org.bukkit.plugin.Plugin plugin, Runnable task) {
        try {
            if (runTaskMethod != null) {
                // Any exception, including one thrown inside the scheduler, is only logged, and
                // the task is then not scheduled.
                runTaskMethod.invoke(org.bukkit.Bukkit.getScheduler(), plugin, task);
            } else {
                org.bukkit.Bukkit.getScheduler().runTask(plugin, task);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("[GarviLin] runTask error: " + e.getMessage());
        }
    }

    public static void runTaskTimer(org.bukkit.plugin.Plugin plugin, Runnable task,
                                     long delay, long period) {
        try {
            if (runTaskTimerMethod != null) {
                // Delay and period are in server ticks. The returned task is discarded, so a timer
                // started here cannot be cancelled through this class.
                runTaskTimerMethod.invoke(org.bukkit.Bukkit.getScheduler(),
                        plugin, task, delay, period);
            } else {
                org.bukkit.Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("[GarviLin] runTaskTimer error: " + e.getMessage());
        }
    }

    public static void runTaskAsynchronously(org.bukkit.plugin.Plugin plugin, Runnable task) {
        try {
            if (runTaskAsyncMethod != null) {
                runTaskAsyncMethod.invoke(org.bukkit.Bukkit.getScheduler(), plugin, task);
            } else {
                org.bukkit.Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("[GarviLin] runTaskAsynchronously error: " + e.getMessage());
        }
    }
}
