// Stand-in for Bukkit's Server.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

/**
 * Declares only two of the many methods on Bukkit's Server.
 */
public interface Server {

	PluginManager getPluginManager();
	ServicesManager getServicesManager();
}
