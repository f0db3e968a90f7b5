/*
 * Pairs a kill point's location with a flag choosing 3D distance (true) or horizontal X/Z distance
 * (false) in the kill command's nearest-player search.
 */
package com.zaltevex.killnear;

import org.bukkit.Location;

public class KillPoint {
	private Location loc;
	private boolean yEnabled;
	public boolean getYEnabled(){
		return this.yEnabled;
	}
	public void setYenabled(Boolean yEnabled){
		this.yEnabled = yEnabled;
	}
	public Location getLoc(){
		return this.loc;
	}
	public void setLoc(Location loc){
		this.loc = loc;
	}
	public KillPoint(Location loc, Boolean yEnabled){
		this.loc = loc;
		this.yEnabled = yEnabled;
	}
}
