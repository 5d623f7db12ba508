// Stand-in for PermissionsEx: prefixes from plugins/PermissionsEx/permissions.yml.
package ru.tehkode.permissions.bukkit;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx {

	/**
	 * Rereads the file each call, unlike PermissionsEx's in-memory users.
	 */
	public static PermissionUser getUser(Player player) {
		String prefix = YamlConfiguration.loadConfiguration(new File("plugins/PermissionsEx/permissions.yml")).getString("users." + player.getName() + ".prefix");
		return new PermissionUser(prefix == null ? "" : prefix);
	}
}
