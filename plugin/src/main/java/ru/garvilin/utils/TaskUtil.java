/*
 * Schedules tasks on the Bukkit scheduler through Method objects that are looked up once, at class
 * load, on the runtime scheduler class. Each public method invokes the found Method, falls back to
 * a direct scheduler call when none was found, and catches and logs any exception, so callers
 * never see a scheduling failure.
 */
package ru.garvilin.utils;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class TaskUtil {

    private static Method runTaskMethod;
    private static Method runTaskTimerMethod;
    private static Method runTaskAsyncMethod;

    static {
        try {
            // getMethods includes inherited public methods; if several overloads match, the last
            // one returned is kept.
            Method[] methods = Bukkit.getScheduler().getClass().getMethods();
            for (Method m : methods) {
                Class<?>[] params = m.getParameterTypes();
                if (m.getName().equals("runTask") && params.length == 2
                        && params[0] == Plugin.class
                        && params[1] == Runnable.class) {
                    runTaskMethod = m;
                } else if (m.getName().equals("runTaskTimer") && params.length == 4
                        && params[0] == Plugin.class
                        && params[1] == Runnable.class) {
                    runTaskTimerMethod = m;
                } else if (m.getName().equals("runTaskAsynchronously") && params.length == 2
                        && params[0] == Plugin.class
                        && params[1] == Runnable.class) {
                    runTaskAsyncMethod = m;
                }
            }
        } catch (Exception e) {
            Bukkit.getLogger().warning("[GarviLin] Failed to initialize TaskUtil");
        }
    }

    public static void runTask(Plugin plugin, Runnable task) {
        try {
            if (runTaskMethod != null) {
                runTaskMethod.invoke(Bukkit.getScheduler(), plugin, task);
            } else {
                Bukkit.getScheduler().runTask(plugin, task);
            }
        } catch (Exception e) {
            // Also covers an exception thrown by the task itself when it runs at once inside
            // invoke.
            plugin.getLogger().warning("[GarviLin] runTask error: " + e.getMessage());
        }
    }

    public static void runTaskTimer(Plugin plugin, Runnable task,
                                    long delay, long period) {
        try {
            if (runTaskTimerMethod != null) {
                runTaskTimerMethod.invoke(Bukkit.getScheduler(),
                        plugin, task, delay, period);
            } else {
                Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("[GarviLin] runTaskTimer error: " + e.getMessage());
        }
    }

    public static void runTaskAsynchronously(Plugin plugin, Runnable task) {
        try {
            if (runTaskAsyncMethod != null) {
                runTaskAsyncMethod.invoke(Bukkit.getScheduler(), plugin, task);
            } else {
                Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("[GarviLin] runTaskAsynchronously error: " + e.getMessage());
        }
    }
}
