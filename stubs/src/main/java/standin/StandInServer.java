// Stand-in Minecraft server with Vault: runs one plugin jar on console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager, ServicesManager, CommandSender {
	public static final StandInServer server = new StandInServer();
	public final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	public FileConfiguration description;
	private final List<Listener> listeners = new ArrayList<>();
	private Plugin vault;
	private RegisteredServiceProvider<Economy> economy;
	private JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		server.run(args[0]);
	}

	private void run(String jar) throws Exception {
		if (!Boolean.getBoolean("novault")) {
			vault = new Plugin() {
			};
			economy = new RegisteredServiceProvider<>((player, amount) -> {
				StandInPlayer payee = player(player.getName());
				System.out.println("[economy] " + payee.name + " +" + amount + " = " + (payee.balance += amount));
			});
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, getClass().getClassLoader());
		description = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.findResource("plugin.yml").openStream()));
		plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getConstructor().newInstance();
		plugin.onEnable();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null && !line.equals("stop");) {
			String[] word = line.split(" ", 3);
			switch (word[0]) {
				case "kill" -> death(word[2], player(word[1]));
				case "die" -> death(word[1], null);
				case "world" -> player(word[1]).world = word[2];
				case "chat" -> chat(player(word[1]), word[2]);
				case "cmd" -> dispatch(word[1].equals("console") ? this : player(word[1]), word[2]);
				case "op" -> player(word[1]).op = true;
			}
		}
		disablePlugin(plugin);
	}

	private StandInPlayer player(String name) {
		return players.computeIfAbsent(name, StandInPlayer::new);
	}

	private void death(String name, StandInPlayer killer) {
		StandInPlayer player = player(name);
		player.killer = killer;
		fire(new PlayerDeathEvent(player));
	}

	private void chat(StandInPlayer player, String text) {
		// This chat event fires synchronously on the console thread, and the printed line uses
		// only the display name, not an event format as in Bukkit.
		fire(new AsyncPlayerChatEvent(player));
		System.out.println("<" + player.displayName + "> " + text);
	}

	private void fire(Object event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				// Handlers match by instanceof on their first parameter, with no priority or
				// cancellation, unlike Bukkit's registered handler lists.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public boolean dispatch(CommandSender sender, String commandLine) {
		String[] word = commandLine.split(" ");
		String usage = description.getString("commands." + word[0] + ".usage");
		// Commands missing from plugin.yml are only printed, whereas Bukkit would run another
		// registered command.
		if (plugin == null || usage == null) {
			System.out.println("[dispatch] " + commandLine);
			return false;
		}
		if (!plugin.onCommand(sender, new Command(word[0]), word[0], Arrays.copyOfRange(word, 1, word.length))) {
			sender.sendMessage(usage.replace("<command>", word[0]));
		}
		return true;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public ServicesManager getServicesManager() {
		return this;
	}

	/**
	 * Only Vault resolves, and only when Vault is on; Bukkit looks up every loaded plugin.
	 */
	public Plugin getPlugin(String name) {
		return name.equals("Vault") ? vault : null;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public void disablePlugin(Plugin plugin) {
		if (this.plugin != null) {
			listeners.clear();
			this.plugin.onDisable();
			this.plugin = null;
		}
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service == Economy.class ? (RegisteredServiceProvider<T>) economy : null;
	}

	public String getName() {
		return "CONSOLE";
	}

	public void sendMessage(String message) {
		System.out.println("[console] " + message);
	}

	public boolean hasPermission(String permission) {
		return true;
	}
}
