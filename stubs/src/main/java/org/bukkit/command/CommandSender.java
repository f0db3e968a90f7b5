// Stand-in for Bukkit's CommandSender, written for the KillNear plug-in: as it is, the server console, which
// may do everything and reads its replies on standard output.
package org.bukkit.command;

public class CommandSender {
	public boolean hasPermission(String permission) {
		return true;
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}
}
