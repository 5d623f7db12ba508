package lvl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LvlTest {
	/**
	 * Alice kills bob five times, since the server reads kill lines as killer then victim; the
	 * trailing newline only adds an ignored blank line.
	 */
	private static final String FIVE_KILLS = "kill alice bob\n".repeat(5);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Despite the names, out reads the server's merged output and in writes to its input.
	 */
	private BufferedReader out;
	private PrintStream in;
	private String language = "en";

	private void start(String config, boolean vault) throws IOException {
		if (config != null) {
			write("plugins/Lvl/config.yml", config);
		}
		// The compiled plugin folder is removed from the child classpath and passed as the
		// server's argument, so the plugin is reached only through the loader the server builds
		// over it.
		String classes = new File("target/classes").getAbsolutePath();
		Process server = new ProcessBuilder("java", "-Dnovault=" + !vault, "-Duser.language=" + language, "-cp",
				System.getProperty("java.class.path").replace(classes + ":", ""), "standin.StandInServer", classes)
				.directory(folder.getRoot()).redirectErrorStream(true).start();
		out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		in = new PrintStream(server.getOutputStream(), true);
	}

	private String run(String... lines) {
		in.println(String.join("\n", lines));
		// Closing stdin ends the server's read loop and disables the plugin, so out.lines() below
		// reads until the output ends.
		in.close();
		return String.join("\n", out.lines().toList()).replaceAll("\u00a7.", "");
	}

	private void write(String file, String yaml) throws IOException {
		YamlConfiguration.loadConfiguration(new StringReader(yaml)).save(new File(folder.getRoot(), file));
	}

	/**
	 * A player without a file yields 0, because the stub's loadConfiguration returns an empty
	 * configuration when the file can't be read.
	 */
	private int stat(String player, String key) {
		return YamlConfiguration.loadConfiguration(new File(folder.getRoot(), "plugins/Lvl/players/" + player + ".yml")).getInt("world." + key);
	}

	@Test
	public void enablesWithVaultAndDisablesItselfWithout() throws IOException {
		start(null, true);
		assertTrue(run().contains("ENABLED") && new File(folder.getRoot(), "plugins/Lvl/config.yml").exists());
		start(null, false);
		String output = run("cmd alice pvp");
		assertTrue(output.contains("DISABLED") && output.contains("[dispatch] pvp") && !output.contains("ENABLED"));
	}

	@Test
	public void fifthKillLevelsUpWithRewardsAndOtherDeathsCountNothing() throws IOException {
		start(null, true);
		// The killer-less death, the self-kill and the world change must count nothing: bob ends
		// with 5 deaths, not 6, and alice with 5 kills.
		String output = run("die bob", "kill alice alice", "world carol world", FIVE_KILLS);
		assertEquals(List.of(5, 0, 2, 5), List.of(stat("alice", "kills"), stat("alice", "xp"), stat("alice", "pvplevel"), stat("bob", "deaths")));
		assertTrue(output.contains("[dispatch] give alice diamond 1\n[dispatch] say alice reached a new PvP level!\n[bob] alice reached"));
		assertTrue(output.contains("[carol] alice reached") && output.contains("[economy] alice +100.0 = 100.0"));
	}

	@Test
	public void maxLevelKeepsLevelAndRewardsOnlyWhenEnabled() throws IOException {
		start("{Levels: {MaxLevel: 1, XPNeded: 50}, Global: false}", true);
		String output = run(FIVE_KILLS);
		assertEquals(List.of(1, 40), List.of(stat("alice", "pvplevel"), stat("alice", "xp")));
		assertTrue(output.contains("[alice] You reached a new PvP level!") && !output.contains("[dispatch]") && !output.contains("[economy]"));
		start("{Levels: {MaxLevel: 1}, Rewards: {Money: {EnableMaxLevelReward: true}}}", true);
		output = run(FIVE_KILLS);
		assertTrue(output.contains("[dispatch] give alice") && output.contains("[economy] alice"));
	}

	@Test
	public void chatNameCarriesLevelAndPrefixInEachStyle() throws IOException {
		write("plugins/PermissionsEx/permissions.yml", "users: {alice: {prefix: '&c[Mod] '}}");
		write("plugins/GroupManager/worlds/world/users.yml", "users: {6384e2b2-184b-3bf5-8ecc-f10ca7a6563c: {group: Admin}}");
		write("plugins/GroupManager/worlds/world/groups.yml", "groups: {Admin: {info: {prefix: '&4[Admin] '}}}");
		String[] names = { "[Mod] [1] alice", "[1] [Mod] alice", "[Mod] alice[1] ", "[Admin] [1] alice", "[1] [Admin] alice", "[Admin] alice[1] ",
				"[1] alice" };
		for (int i = 0; i < names.length; i++) {
			// i / 3 picks ChatPlugin 1 to 3 and i % 3 the style; i = 4 gives plugin 2, style 1 and
			// the name [1] [Admin] alice.
			start("{ChatPlugin: " + (1 + i / 3) + ", ChatStyle: " + i % 3 + "}", true);
			// Only the first run kills; later runs reuse alice's saved stats, and no output may
			// show null.
			String output = run(i == 0 ? "kill alice bob" : "", "chat alice hi", "chat bob hi");
			assertTrue(output.contains("\n<" + names[i] + "> hi\n") && !output.contains("null"));
		}
		assertEquals(6, stat("alice", "pvplevellast"));
	}

	@Test
	public void pvpShowsLevelXpAndKillDeathRatio() throws IOException {
		language = "de";
		start(null, true);
		String output = run("kill alice bob", "kill bob alice", "kill bob alice", "cmd alice pvp");
		assertTrue(output.contains("[alice] Your level: 1\n[alice] Your XP: 20\n[alice] K/D ratio: 0.67 %\n"));
	}

	@Test
	public void reloadNeedsPermissionAndConsoleGetsUsage() throws IOException {
		start("Rewards: {Money: {enabled: false}}", true);
		in.println("cmd alice pvp");
		// Blocks until the /pvp reply reaches the Recode line, so the plugin has read its config
		// before the file is rewritten.
		while (!out.readLine().contains("Recode")) {
		}
		write("plugins/Lvl/config.yml", "Stats: {KDratio: false}");
		// Only the reload after op bob may print RELOADED, so the split must give two parts, with
		// K/D lines only before it.
		String[] output = run("cmd bob pvp reload", "cmd alice pvp", "op bob", "cmd bob pvp reload", "cmd alice pvp", "cmd console pvp", FIVE_KILLS)
				.split("RELOADED");
		assertTrue(output.length == 2 && output[0].contains("K/D") && !output[1].contains("K/D"));
		assertTrue(output[1].contains("Recode: PVPSERVER.EXAMPLE\n[console] /pvp [reload]\n") && output[1].contains("[economy] alice +100.0"));
	}
}
