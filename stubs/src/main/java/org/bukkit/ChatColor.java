// Stand-in for Bukkit's ChatColor.
package org.bukkit;

/**
 * Only GREEN exists, unlike Bukkit.
 */
public enum ChatColor {
	GREEN;

	@Override
	public String toString() {
		return "\u00a7a";
	}

	public static String translateAlternateColorCodes(char alternateCode, String text) {
		return text.replaceAll(alternateCode + "([0-9a-fk-orA-FK-OR])", "\u00a7$1");
	}
}
