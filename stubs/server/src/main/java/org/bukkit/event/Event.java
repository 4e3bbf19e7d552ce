// Stand-in for the Bukkit API's Event: the base of everything handed to listeners.
package org.bukkit.event;

public abstract class Event {
}
