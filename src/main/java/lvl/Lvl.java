/*
 * Tracks per-world PvP kills, deaths, experience and levels for each player in a YAML file named
 * after the player under the plugin's players folder, and shows the level in chat. The death
 * handler loads the killer's file, and the victim's if deaths are counted. It adds xp per kill,
 * and once the configured threshold is reached it runs the configured console command, messages,
 * broadcast and optional Vault money reward, then raises the level and clears xp. The chat handler
 * reads the same file to build a display name with a permission plugin's prefix, and the pvp
 * command prints the stored values or reloads the config. Every read and write goes through a
 * fresh load of the file followed by a save.
 */
package lvl;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.anjocaido.groupmanager.GroupManager;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.bukkit.PermissionsEx;

/**
 * Acts as both the plugin and its own event listener; onEnable registers this instance, so both
 * handlers share its config and the static economy.
 */
public class Lvl extends JavaPlugin implements Listener {

	/**
	 * Vault economy provider, filled by setupEconomy; the deposit path checks it for null before
	 * use.
	 */
	public static Economy econ = null;
	private GroupManager groupManager; 

	@Override
	
	public void onEnable() {
		// The economy is looked up only when money rewards are enabled. Otherwise econ stays null
		// until a reload enables them and the next deposit looks it up.
		if (this.getConfig().getBoolean("Rewards.Money.enabled")) {
			if (!setupEconomy()) {
				this.getServer().getPluginManager().disablePlugin(this);
				return;
			}
		}
		
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this, this);
		getLogger().info("PVP LEVELS V3 [PVPSERVER.EXAMPLE] ENABLED");
		this.saveDefaultConfig();
	}

	@Override
	public void onDisable() {
		getLogger().info("PVP LEVELS V3 [PVPSERVER.EXAMPLE] DISABLED");
	}
	
	/**
	 * Returns true only when the Vault plugin is loaded and a registered economy provider is
	 * found, storing that provider in econ; any missing piece yields false.
	 */
	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager()
				.getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		if (econ != null) {
			return true;
		}
		return false;
	}
	/**
	 * Synchronized on the plugin, so this handler and the asynchronous chat handler do not
	 * interleave their load, change and save of the same player file. All stats are stored under
	 * keys prefixed by the string form of the world object, so each world keeps separate counts.
	 */
	@EventHandler
	public synchronized void attack(PlayerDeathEvent e) {
		
		Player killed = e.getEntity(); 
		Player killer = killed.getKiller();
		// Deaths not caused by a player have no killer
		if (killer == null) {
			return;
		}
		
		// A missing player file loads as an empty configuration, so every getInt below starts from
		// 0 for a new player or a new world.
		File file = new File(this.getDataFolder()+File.separator+"players/"+killer.getName()+".yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(file);

		if (killed.getName() != killer.getName()) {
			if (getConfig().getBoolean("Stats.CountKills") == true) {
				// Kills are saved at once, separately from the xp save further down.
				config.set(killer.getWorld()+".kills", config.getInt(killer.getWorld()+".kills")+1);
				killer.sendMessage("Killed: "+killed.getName()+"| Killer: "+killer.getName());
				try {
					config.save(file);
				} catch (IOException e1) { e1.printStackTrace();}
			}
			if (getConfig().getBoolean("Stats.CountDeath") == true) {
				File killedFile = new File(this.getDataFolder()+File.separator+"players/"+killed.getName()+".yml");
				FileConfiguration killedConfig = YamlConfiguration.loadConfiguration(killedFile);
				killed.sendMessage("YOU GOT KILLED");
				killedConfig.set(killed.getWorld()+".deaths", killedConfig.getInt(killed.getWorld()+".deaths")+1);
				try {
					killedConfig.save(killedFile);
				} catch (IOException e1) { e1.printStackTrace(); }
			}
			// A missing pvplevel key marks the killer's first counted kill in this world: it
			// starts them at level 1 with 20 xp and sets pvplevellast to -1, skipping the level-up
			// check.
			if (config.getString(killer.getWorld()+".pvplevel") == null) {
				killer.sendMessage(ChatColor.GREEN+"You Just increased your XP for killing Player!");
				config.set(killer.getWorld()+".xp", config.getInt(killer.getWorld()+".xp")+20);
				config.set(killer.getWorld()+".pvplevel", config.getInt(killer.getWorld()+".pvplevel")+1);
				config.set(killer.getWorld()+".pvplevellast", config.getInt(killer.getWorld()+".pvplevellast")-1);
				try {
					config.save(file);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			else {
				killer.sendMessage(ChatColor.GREEN+"You Just increased your XP for killing Player!");
				config.set(killer.getWorld()+".xp", config.getInt(killer.getWorld()+".xp")+20);
				// Level-up fires once the stored xp reaches Levels.XPNeded; with 20 xp per kill
				// and XPNeded at 100, the fifth kill in that world triggers it.
				if (config.getInt(killer.getWorld()+".xp") >= getConfig().getInt("Levels.XPNeded")) {
					// Both templates take the killer's name through String.format, so a %s in
					// ExecuteCommand or ExecuteMessage is replaced by it.
					String command = String.format(getConfig().getString("ExecuteCommand"), killer.getName());
					String message = String.format(getConfig().getString("ExecuteMessage"), killer.getName());
					// Below MaxLevel the command always runs; at or above it, the command runs
					// only when EnableMaxLevelReward is set.
					if (config.getInt(killer.getWorld()+".pvplevel") < getConfig().getInt("Levels.MaxLevel")) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
					}
					else {
						if (getConfig().getBoolean("Rewards.Money.EnableMaxLevelReward") == true) {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					}
					// With Global set, ExecuteMessage is run as a console command rather than sent
					// as chat; otherwise only the killer gets OfflineMessage.
					if (getConfig().getBoolean("Global") == true) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), message);
					}
					else {
						killer.sendMessage(getConfig().getString("OfflineMessage"));
					}
					// PublicMessage goes to every online player on each level-up, regardless of
					// Global, with & codes turned into colors.
					for (Player pl : Bukkit.getOnlinePlayers()) {
						String publics = String.format(getConfig().getString("PublicMessage"), killer.getName());
						pl.sendMessage(ChatColor.translateAlternateColorCodes('&', publics));
					}
					if (getConfig().getBoolean("Rewards.Money.enabled") && (econ != null || setupEconomy())) {
						if (config.getInt(killer.getWorld()+".pvplevel") < getConfig().getInt("Levels.MaxLevel")) {
							killer.sendMessage(ChatColor.GREEN+"You just received money!");
							econ.depositPlayer(killer, getConfig().getInt("Rewards.Money.value"));
						}
						else {
							if (getConfig().getBoolean("Rewards.Money.EnableMaxLevelReward") == true) {
								killer.sendMessage(ChatColor.GREEN+"You just received money!");
								econ.depositPlayer(killer, getConfig().getInt("Rewards.Money.value"));
							}
						}
					}
					// The level stops at MaxLevel, but xp is cleared on every level-up; with
					// MaxLevel 10, a level-10 killer stays at 10 and restarts from 0 xp.
					if (config.getInt(killer.getWorld()+".pvplevel") < getConfig().getInt("Levels.MaxLevel")) {
						config.set(killer.getWorld()+".pvplevel", config.getInt(killer.getWorld()+".pvplevel")+1);
						
					}
						config.set(killer.getWorld()+".xp", 0);					
				}
				try {
					config.save(file);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	/**
	 * Runs off the main thread. It rebuilds the display name from the stored level of the player's
	 * current world before the message is shown, then counts the message in pvplevellast.
	 */
	@EventHandler
	public synchronized void chat(AsyncPlayerChatEvent e) {
		final Player p = e.getPlayer();
		File file = new File(this.getDataFolder()+File.separator+"players/"+p.getName()+".yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(file);
		int level = config.getInt(p.getWorld()+".pvplevel");
		String s = getConfig().getString("FormatStyle");
		String sc = getConfig().getString("FormatStyleClose");
		// ChatPlugin picks the prefix source: 1 reads it from PermissionsEx, 2 from GroupManager's
		// files, and 3 uses none; any other value leaves the display name untouched. ChatStyle
		// then orders prefix, level tag and name: 0 gives prefix-tag-name, 1 gives
		// tag-prefix-name, and 2 gives prefix-name-tag.
		if (getConfig().getInt("ChatPlugin") == 1) {
			if (getConfig().getInt("ChatStyle") == 0) {
				p.setDisplayName(ChatColor.translateAlternateColorCodes('&', PermissionsEx.getUser(p).getPrefix()+s+level+sc+p.getName()));
			}
			if (getConfig().getInt("ChatStyle") == 1) {
				p.setDisplayName(ChatColor.translateAlternateColorCodes('&', s+level+sc+PermissionsEx.getUser(p).getPrefix()+p.getName()));
			}
			if (getConfig().getInt("ChatStyle") == 2) {
				p.setDisplayName(ChatColor.translateAlternateColorCodes('&', PermissionsEx.getUser(p).getPrefix()+p.getName()+s+level+sc));
			}
		}
		if (getConfig().getInt("ChatPlugin") == 2) {
			// Reads GroupManager's per-world users and groups files straight from disk: the user's
			// group comes from users.<uuid>.group and its prefix from groups.<group>.info.prefix.
			File usersFile = new File(Bukkit.getWorldContainer().getPath()+"/plugins/GroupManager/worlds/"+p.getWorld().getName()+"/users.yml");
			FileConfiguration users = YamlConfiguration.loadConfiguration(usersFile);
			File groupsFile = new File(Bukkit.getWorldContainer().getPath()+"/plugins/GroupManager/worlds/"+p.getWorld().getName()+"/groups.yml");
			FileConfiguration groups = YamlConfiguration.loadConfiguration(groupsFile);
			String group = users.getString("users."+p.getUniqueId()+".group");
			String pref = groups.getString("groups."+group+".info.prefix");
			// An unknown user or group gives no prefix, so the empty string keeps the word null
			// out of the display name.
			if (pref == null) {
				pref = "";
			}
			if (getConfig().getInt("ChatStyle") == 0) {
				p.setDisplayName(ChatColor.translateAlternateColorCodes('&', pref+s+level+sc+p.getName()));
			}
			if (getConfig().getInt("ChatStyle") == 1) {
				p.setDisplayName(ChatColor.translateAlternateColorCodes('&', s+level+sc+pref+p.getName()));
			}
			if (getConfig().getInt("ChatStyle") == 2) {
				p.setDisplayName(ChatColor.translateAlternateColorCodes('&', pref+p.getName()+s+level+sc));
			}
		}
		if (getConfig().getInt("ChatPlugin") == 3) {
			p.setDisplayName(ChatColor.translateAlternateColorCodes('&', s+level+sc+p.getName()));
		}
		
		// Every chat message raises pvplevellast by one and rewrites the file.
		config.set(p.getWorld()+".pvplevellast", config.getInt(p.getWorld()+".pvplevellast") +1);
		try {
			config.save(file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The sender's stats file is loaded by name before the subcommand is known.
		File file = new File(this.getDataFolder()+File.separator+"players/"+sender.getName()+".yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(file);
		// The console is no player; it can still use the reload subcommand
		Player p = sender instanceof OfflinePlayer ? ((OfflinePlayer) sender).getPlayer() : null;
		if (cmd.getName().equalsIgnoreCase("pvp") && args.length == 0 && p != null) {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c=========[PVPlevels V3]========"));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYour level: &a"+config.getInt(p.getWorld()+".pvplevel")));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYour XP: &a"+config.getInt(p.getWorld()+".xp")));
			if (this.getConfig().getBoolean("Stats.KDratio") == true) {
				int k = config.getInt(p.getWorld()+".kills");
				int d = config.getInt(p.getWorld()+".deaths");
				// Adding one to both counts avoids division by zero for a player with no deaths; 6
				// kills and 2 deaths become 7/3, shown rounded as 2.33.
				k += 1;
				d += 1; 
				double kd = ((float)k/d);

				// Locale.ROOT forces a dot as the decimal separator, so Double.valueOf can parse
				// the formatted text back.
				DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
				kd = Double.valueOf(df.format(kd));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cK/D ratio: &a"+kd+" %"));
				
			}
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&bRecode: PVPSERVER.EXAMPLE"));
			return true;

		}
		// Reload works for players and the console alike, but only with the pvpl.reload
		// permission; returning false otherwise lets Bukkit show the command's usage.
		if (args.length > 0 && cmd.getName().equalsIgnoreCase("pvp") && args[0].equalsIgnoreCase("reload") && sender.hasPermission("pvpl.reload")) {
			this.reloadConfig();
			sender.sendMessage(ChatColor.GREEN+" ===================== PLUGIN CONFIG RELOADED =====================");
			return true;
		}
	
		return false;
	}
	

}
