/*
 * Plugin entry point that keeps the kill points in a static map keyed by lowercase world name,
 * shared with CommandHandler through static accessors. onEnable stores the instance before
 * registering commands, because registration reads it, and then fills the map from the config.
 */
package com.zaltevex.killnear;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{
	private static Main instance;
	private static HashMap<String, KillPoint> killPoints = new HashMap<String, KillPoint>();
	
	public static Main getInstance(){
		return instance;
	}
	public static HashMap<String, KillPoint> getKillPoints(){
		return killPoints;
	}
	public static void setKillPoints(HashMap<String, KillPoint> iKillPoints){
		killPoints = iKillPoints;
	}
	public static KillPoint getKillPoint(String worldName){
		return killPoints.get(worldName);
	}
	public static void setKillPoint(String worldName, KillPoint killPoint){
		killPoints.put(worldName, killPoint);
	}
	public void onEnable(){
		instance = this;
		saveConfig();
		CommandHandler.RegisterCommands();
		loadConfig();
		getLogger().info("Enabled");
		
	}
	public void onDisable(){
		getLogger().info("Disabled");
	}
	public void loadConfig(){
		for(World world : getServer().getWorlds()){
			String worldname = world.getName().toLowerCase();	
			// Every loaded world gets a key: a KillPoint when the config has a section of that
			// name, otherwise null, which kill and info skip. Coordinates are read back as
			// integers.
			if(getConfig().contains(worldname)){
				int x = getConfig().getInt(worldname + ".coordinates.x");
				int y = getConfig().getInt(worldname + ".coordinates.y");
				int z = getConfig().getInt(worldname + ".coordinates.z");
				boolean enable_y_axis = getConfig().getBoolean(worldname + ".enable-y-axis");
				killPoints.put(worldname, new KillPoint(new Location(world, x, y, z), enable_y_axis));
				
			}
			else{
				killPoints.put(worldname, null);
			}
		}
	}
}
