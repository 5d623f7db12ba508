// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Declares only a few of Bukkit's Player methods.
 */
public interface Player extends CommandSender, OfflinePlayer {

	Player getKiller();
	World getWorld();
	void setDisplayName(String name);
}
