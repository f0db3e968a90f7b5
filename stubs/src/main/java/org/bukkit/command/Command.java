// Stand-in for Bukkit's Command, written for the KillNear plug-in: the type an executor is handed.
package org.bukkit.command;

public class Command {
}
