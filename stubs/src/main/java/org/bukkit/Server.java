// Stand-in for Bukkit's Server and for the Minecraft server, written for the KillNear plug-in: a console server
// that takes world names as its arguments, loads each jar in plugins/ through its plugin.yml and runs the lines
// typed on standard input: `<command> [args]` as the console, `join <player> <world> <x> <y> <z> [permission ...]`,
// `as <player> <command> [args]` as that player, and `stop`.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final List<World> worlds = new ArrayList<>();
	private final List<Player> players = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();

	/**
	 * Hands out the live, changeable list, whereas Bukkit returns a view of online players that
	 * callers cannot modify.
	 */
	public Collection<? extends Player> getOnlinePlayers() {
		return players;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public World getWorld(String name) {
		for (World world : worlds) {
			if (world.getName().equalsIgnoreCase(name)) {
				return world;
			}
		}
		return null;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
		Server server = new Server();
		for (String name : args.length > 0 ? args : new String[] {"world"}) {
			server.worlds.add(new World(name));
		}
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null && !line.trim().equals("stop");) {
			try {
				if (!line.isBlank()) {
					server.run(line.trim().split("\\s+"));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		for (JavaPlugin plugin : server.plugins) {
			plugin.onDisable();
		}
	}

	private void load(File jar) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		Map<?, ?> declared = (Map<?, ?>) description.get("commands");
		for (Map.Entry<?, ?> entry : declared == null ? Set.<Map.Entry<?, ?>>of() : declared.entrySet()) {
			PluginCommand command = new PluginCommand();
			commands.put(entry.getKey().toString().toLowerCase(), command);
			Object aliases = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("aliases") : null;
			for (Object alias : aliases instanceof List ? (List<?>) aliases : List.of()) {
				commands.put(alias.toString().toLowerCase(), command);
			}
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File("plugins", (String) description.get("name")));
		plugins.add(plugin);
		plugin.onEnable();
	}

	private void run(String[] words) {
		String name = words.length > 1 ? words[1] : "";
		Player player = players.stream().filter(online -> online.getName().equals(name)).findFirst().orElse(null);
		if (words[0].equals("join") && words.length >= 6 && getWorld(words[2]) != null) {
			players.remove(player);
			Location location = new Location(getWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
			players.add(new Player(this, name, location, Set.of(Arrays.copyOfRange(words, 6, words.length))));
		} else if (words[0].equals("as") && words.length > 2 && player != null) {
			execute(player, Arrays.copyOfRange(words, 2, words.length));
		} else {
			execute(new CommandSender(), words);
		}
	}

	private void execute(CommandSender sender, String[] words) {
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null) {
			// run also sends a join with too few words or an unknown world, and an as with an
			// unknown player, here as commands, so those get this line too.
			System.out.println("Unknown command, player or world: " + String.join(" ", words));
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}
}
