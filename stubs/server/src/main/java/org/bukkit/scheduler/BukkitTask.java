// Stand-in for the Bukkit API's BukkitTask: a scheduled task (no member of it is called).
package org.bukkit.scheduler;

public interface BukkitTask {
}
