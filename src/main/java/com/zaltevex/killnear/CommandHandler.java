/*
 * Runs the /killnear command. The first argument picks kill, reload, setpoint, toggleyaxis, info
 * or help, and each is gated by a permission that is checked only for players, so the console
 * passes every check. Kill points live in Main's static map, keyed by lowercase world name. Kill
 * reads that map, setpoint and toggleyaxis write both the map and the plugin config, and reload
 * rebuilds the map from the config file. Every branch returns true, so Bukkit never prints the
 * command's own usage text.
 */
package com.zaltevex.killnear;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHandler implements CommandExecutor{

	private final Main instance;

	public CommandHandler(Main instance) {
		this.instance = instance;
	}
	
	/**
	 * Reads the plugin through Main.getInstance, so it must run after onEnable has stored the
	 * instance; getCommand returns null unless killnear is declared in the plugin description.
	 */
	public static void RegisterCommands() {
		Main plugin = Main.getInstance();
		CommandHandler cmdHandler = new CommandHandler(plugin);
		plugin.getCommand("killnear").setExecutor(cmdHandler);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Players lacking killnear.use get no reply at all; console senders skip this check.
		if(sender instanceof Player && !sender.hasPermission("killnear.use")){
			return true;
		}
		if(args.length < 1){
			sender.sendMessage("Incorrect usage: /kn help for command usage");
			return true;
		}
		if(args[0].equalsIgnoreCase("kill")){
			boolean killed = false;
			Collection<? extends Player> players = instance.getServer().getOnlinePlayers();
			if(players.size() > 0){
				// Each entry is one world; a null value marks a loaded world with no kill point in
				// the config, and such worlds are skipped.
				Iterator<Map.Entry<String, KillPoint>> iterator = Main.getKillPoints().entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<String, KillPoint> entry = iterator.next();
					KillPoint p = entry.getValue();
					if(p != null){
						boolean yEnabled = p.getYEnabled();
						Player closestPlayer = null;
						double distance = -1;
						for(Player player : players){
							// Map keys are lowercase, so the world name is compared ignoring case;
							// players with killnear.bypass are never candidates.
							if(!player.hasPermission("killnear.bypass") && player.getWorld().getName().equalsIgnoreCase(entry.getKey())){
								double tempDistance;
								if(yEnabled)
									tempDistance = player.getLocation().distance(p.getLoc());
								else{
									// With the y-axis disabled only horizontal distance counts: a
									// player at (3, 70, 4) and a point at (0, 10, 0) are 5 apart
									// here, rather than about 60.2 in 3D.
									tempDistance = Math.sqrt(Math.pow(player.getLocation().getX() - p.getLoc().getX(), 2) + Math.pow(player.getLocation().getZ() - p.getLoc().getZ(), 2));
								}
								if(distance == -1 || tempDistance < distance){
									distance = tempDistance;
									closestPlayer = player;
								}
								else if(distance == tempDistance){
									// If the distance was the same, choose a random player
									Random r = new Random();
									// On an exact tie the newcomer replaces the current pick with
									// a one-in-two chance.
									int randomInt = r.nextInt(2);
									if(randomInt == 1){
										closestPlayer = player;
									}
								}
							}
						}
						// The nearest candidate in each world is killed by setting health to zero,
						// so one command can kill one player per kill point.
						if(closestPlayer != null && closestPlayer.isOnline()){
							closestPlayer.setHealth(0);
							killed = true;
						}
					}
				}
			}
			if(killed)
				sender.sendMessage("Players killed!");
			else
				sender.sendMessage("No players were killed");
		}
		else if(args[0].equalsIgnoreCase("reload") && (!(sender instanceof Player) || sender.hasPermission("killnear.admin.reload"))){
			// reloadConfig rereads the file, then loadConfig puts entries into the existing map,
			// overwriting keys for loaded worlds but leaving any other keys in place.
			instance.reloadConfig();
			instance.loadConfig();
			sender.sendMessage("Config reloaded");
		}
		else if(args[0].equalsIgnoreCase("setpoint") && (!(sender instanceof Player) || sender.hasPermission("killnear.admin.setpoint"))){
		 String worldname = null;
		 Location loc = null;
		 int x = 0, y = 0, z = 0;
		 // Players have three forms: no extra argument uses their own position, x y z uses their
		 // current world, and x y z world names the world.
		 if(sender instanceof Player){
			 if(sender.hasPermission("killnear.admin.setpoint")){
				 Player player = (Player)sender;
				 if (args.length < 2){
					 loc = player.getLocation();
				 }
				 else if(args.length > 3){
					 try{
						 // Coordinates are parsed as integers, so a point set this way sits on
						 // whole block coordinates.
						 x = Integer.parseInt(args[1]);
						 y = Integer.parseInt(args[2]);
						 z = Integer.parseInt(args[3]);
						 if(args.length > 4)
							 worldname = args[4];
						 else
							 worldname = player.getWorld().getName();
					 }
					 catch(Exception e){
						 sender.sendMessage("Incorrect x, y or z");
					 }
				 }
			 }
		 }
		 else{
			 // The console has no position or world of its own, so it must give all of x, y, z and
			 // world.
			 if(args.length < 5){
				 sender.sendMessage("Incorrect usage: /kn help for command usage");
				 return true;
			 }
			 else{
				 try{
					 x = Integer.parseInt(args[1]);
					 y = Integer.parseInt(args[2]);
					 z = Integer.parseInt(args[3]);
					 worldname = args[4];
				 }
				 catch(Exception e){
					 sender.sendMessage("Incorrect x, y or z");
					 return true;
				 }
			 }
		 }
		 // IS PLAYER AND HAS PERMISSION OR IS CONSOLE
		if(!(sender instanceof Player) || sender.hasPermission("killnear.admin.setpoint")){
			// Only happens when the player's own position was not used
			if(loc == null){
				// The name is matched ignoring case; if no loaded world matches, the available
				// names are listed and nothing is saved.
				boolean worldExists = false;
						for(World world : instance.getServer().getWorlds()){
							if(world.getName().equalsIgnoreCase(worldname)){
								worldExists = true;
								break;
							}
						}
						if(!worldExists){
							sender.sendMessage("That world does not exist");
							sender.sendMessage("Worlds available:");
							for(World world : instance.getServer().getWorlds()){
								sender.sendMessage(world.getName());
							}
							return true;
						}
						loc = new Location(instance.getServer().getWorld(worldname), x, y, z);	
			}
			
			// Lowercased so the config section and map key match the keys loadConfig builds.
			worldname = loc.getWorld().getName().toLowerCase();	

			instance.getConfig().set(worldname + ".coordinates.x", loc.getX());
			instance.getConfig().set(worldname + ".coordinates.y", loc.getY());
			instance.getConfig().set(worldname + ".coordinates.z", loc.getZ());
			// A newly set point always starts with the y-axis enabled, replacing any earlier
			// toggle for that world.
			instance.getConfig().set(worldname + ".enable-y-axis", true);
			instance.saveConfig();
			Main.setKillPoint(worldname, new KillPoint(loc, true));
			sender.sendMessage("KillPoint set");
		}
		}
		else if(args[0].equalsIgnoreCase("toggleyaxis") && (!(sender instanceof Player) || sender.hasPermission("killnear.admin.toggleyaxis"))){
				if(args.length < 2){
					sender.sendMessage("Incorrect usage: /kn help for command usage");
					return true;
				}
				// Lowercased to match the map keys; a null lookup covers both worlds without a
				// kill point and names that are not known.
				args[1] = args[1].toLowerCase();
				if(Main.getKillPoint(args[1]) == null){
					sender.sendMessage("This world does not have a killpoint");
					return true;
				}
				KillPoint kP = Main.getKillPoint(args[1]);
				if(kP.getYEnabled()){
					kP.setYenabled(false);
					// The flag is flipped both on the shared KillPoint object and in the config,
					// and saveConfig below persists it.
					instance.getConfig().set(args[1] + ".enable-y-axis", false);
					sender.sendMessage("Y-axis disabled");
				}
				else{
					kP.setYenabled(true);
					instance.getConfig().set(args[1] + ".enable-y-axis", true);
					sender.sendMessage("Y-axis enabled");
				}
				instance.saveConfig();
				Main.setKillPoint(args[1], kP);
		}
		else if(args[0].equalsIgnoreCase("info") && (!(sender instanceof Player) || sender.hasPermission("killnear.info"))){ 
				sender.sendMessage("KillPoints set:");
				Iterator<Map.Entry<String, KillPoint>> iterator = Main.getKillPoints().entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<String, KillPoint> entry = iterator.next();
					KillPoint p = entry.getValue();
					if(p != null){
						sender.sendMessage("World:" + entry.getKey() + " x: " + p.getLoc().getX() + " y:" + p.getLoc().getY() + " z:" + p.getLoc().getZ() + " enable-y-axis:" + p.getYEnabled());
					}
				}
		}
		else if(args[0].equalsIgnoreCase("help") && (!(sender instanceof Player) || sender.hasPermission("killnear.help"))){
				sender.sendMessage("Killnear help:");
				if(!(sender instanceof Player) || sender.hasPermission("killnear.info"))
					sender.sendMessage("/kn info - Shows you all the information about the available killpoints.");
				if(!(sender instanceof Player) || sender.hasPermission("killnear.help"))
					sender.sendMessage("/kn help - Shows the help menu");
				// The kill line is shown to everyone who can reach help, since kill needs only
				// killnear.use.
				sender.sendMessage("/kn kill - Kill the players who are the closest to the killpoints");
				if(!(sender instanceof Player) || sender.hasPermission("killnear.admin.reload"))
					sender.sendMessage("/kn reload - reloads the config file");
				if(!(sender instanceof Player) || sender.hasPermission("killnear.admin.setpoint")){
					if(sender instanceof Player){
						sender.sendMessage("/kn setpoint - sets a killpoint on your position");
						sender.sendMessage("/kn setpoint <x> <y> <z> - sets a killpoint on the given coordinates in your world");
					}
					sender.sendMessage("/kn setpoint <x> <y> <z> <world> - sets a killpoint on the given cooridnates in the given world");
				}
				if(!(sender instanceof Player) || sender.hasPermission("killnear.admin.toggleyaxis"))
					sender.sendMessage("/kn toggleyaxis <world> - toggles the y axis for the killpoint in the given world");
		}
		else{
			sender.sendMessage("Incorrect usage: /kn help for command usage");
		}
		return true;
	}
}
