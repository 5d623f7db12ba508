// Stand-in for an online player.
package standin;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Player;

class StandInPlayer implements Player {
	final String name;
	String world = "world";
	String displayName;
	Player killer;
	boolean op;
	double balance;

	StandInPlayer(String name) {
		this.name = displayName = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/**
	 * Any permission is granted exactly when the player is op, unlike Bukkit's permission-node
	 * checks.
	 */
	public boolean hasPermission(String permission) {
		return op;
	}

	public Player getPlayer() {
		return this;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(name.getBytes());
	}

	public Player getKiller() {
		return killer;
	}

	public World getWorld() {
		return new World() {
			public String getName() {
				return world;
			}

			@Override
			public String toString() {
				return world;
			}
		};
	}

	public void setDisplayName(String name) {
		displayName = name;
	}
}
