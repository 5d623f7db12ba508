// Stand-in for Bukkit's static API.
package org.bukkit;

import java.io.File;
import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import standin.StandInServer;

public final class Bukkit {

	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		return StandInServer.server.dispatch(sender, commandLine);
	}

	public static CommandSender getConsoleSender() {
		return StandInServer.server;
	}

	/**
	 * Any player named on a console line counts as online.
	 */
	public static Collection<? extends Player> getOnlinePlayers() {
		return StandInServer.server.players.values();
	}

	public static File getWorldContainer() {
		return new File(".");
	}
}
