// Stand-in for Bukkit's Player, written for the KillNear plug-in: a player of the console server, with a
// position and the permissions given when joining.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private final Server server;
	private final String name;
	private final Location location;
	private final Set<String> permissions;

	public Player(Server server, String name, Location location, Set<String> permissions) {
		this.server = server;
		this.name = name;
		this.location = location;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public boolean isOnline() {
		return server.getOnlinePlayers().contains(this);
	}

	public void setHealth(double health) {
		if (health <= 0) {
			System.out.println(name + " died");
		}
	}

	@Override
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
