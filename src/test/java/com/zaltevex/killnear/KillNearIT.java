/*
 * Integration tests that run the built plug-in jar inside the stub console server, started as a
 * separate JVM in a temporary folder, and compare what the server prints with the expected
 * replies. start copies the jar into plugins/, launches the server and returns its start-up
 * output. type sends console lines followed by a sync sentinel and reads until the sentinel's
 * reply, so each call returns only the answer to its own lines. stop ends the server and reads to
 * end of stream. The server, input and output fields are replaced on each start, so start must
 * come before type or stop, while the temporary folder and its config.yml last through restarts
 * within one test.
 */
package com.zaltevex.killnear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in jar in the console server of stubs/, started as the README starts it, with the worlds world
 * and nether.
 */
class KillNearIT {
	/**
	 * Reply to wrong usage, an unknown subcommand or a missing subcommand permission; tests repeat
	 * it once for each such line.
	 */
	private static final String USAGE = "Incorrect usage: /kn help for command usage\n";

	/**
	 * JUnit gives each test a fresh folder, so saved points persist across restarts within one
	 * test but never leak into another.
	 */
	@TempDir
	Path dir;
	private Process server;
	private PrintWriter input;
	private BufferedReader output;

	/** Starts the server with the plug-in in plugins/ and returns what it printed while starting. */
	private String start() throws IOException {
		Files.createDirectories(dir.resolve("plugins"));
		// REPLACE_EXISTING lets a second start in the same test copy the jar over the one copied
		// before.
		Files.copy(Path.of("target/KillNear.jar"), dir.resolve("plugins/KillNear.jar"), StandardCopyOption.REPLACE_EXISTING);
		// The server's stack traces go to standard error, which is merged into the same stream so
		// they show up in the compared text. The world order world, nether is the order the
		// "Worlds available" reply lists them in.
		server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
				Path.of("stubs/target/bukkit-stub.jar").toAbsolutePath().toString(), "world", "nether")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Autoflush sends each line at once; without it the server would never see the lines and
		// readLine would block.
		input = new PrintWriter(server.getOutputStream(), true);
		output = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// With no lines, only the sync sentinel is sent, so this returns just the start-up output,
		// e.g. "[KillNear] Enabled\n".
		return type();
	}

	/** Types the lines and returns what the server printed in answer to them. */
	private String type(String... lines) throws IOException {
		for (String line : lines) {
			input.println(line);
		}
		// No command is named sync, and lines run in order, so the server's unknown-command reply
		// to it marks the end of the answers to the lines above.
		input.println("sync");
		StringBuilder printed = new StringBuilder();
		// If the server ends first, readLine gives null and startsWith throws, so the test fails
		// instead of waiting forever.
		for (String line; !(line = output.readLine()).startsWith("Unknown command, player or world: sync");) {
			printed.append(line).append('\n');
		}
		return printed.toString();
	}

	/** Types stop and returns what the server printed until it ended. */
	private String stop() {
		input.println("stop");
		// Reads until the process closes its output, after onDisable; joining with "\n" leaves no
		// trailing newline, hence "[KillNear] Disabled" without one.
		return output.lines().collect(Collectors.joining("\n"));
	}

	@Test
	void startRegistersBothNamesAndPointsSurviveARestart() throws IOException {
		assertEquals("[KillNear] Enabled\n", start());
		assertTrue(Files.exists(dir.resolve("plugins/KillNear/config.yml")));
		assertEquals("KillPoint set\n", type("killnear setpoint 1 2 3 world"));
		assertEquals("[KillNear] Disabled", stop());
		start();
		assertEquals("KillPoints set:\nWorld:world x: 1.0 y:2.0 z:3.0 enable-y-axis:true\n", type("kn info"));
	}

	@Test
	void killTakesTheClosestPlayerWithoutBypassInEachWorldWithAPoint() throws IOException {
		start();
		// far is 10 from the origin, near 5, and guard 1 but with bypass; other is in nether,
		// which has no point. Before any point is set, nobody dies.
		type("join far world 0 0 10", "join near world 0 0 5", "join guard world 0 0 1 killnear.bypass", "join other nether 0 0 0");
		assertEquals("No players were killed\n", type("kn kill"));
		// Dropping the setpoint reply leaves only the kill output: guard is skipped for bypass, so
		// near at 5 beats far at 10.
		assertEquals("near died\nPlayers killed!\n", type("kn setpoint 0 0 0 world", "kn kill").replace("KillPoint set\n", ""));
	}

	@Test
	void toggleyaxisIgnoresHeightAndIsSaved() throws IOException {
		start();
		type("kn setpoint 0 0 0 world", "join high world 3 70 4", "join low world 0 0 6");
		// Without y, high is sqrt(3²+4²)=5 away against low's 6, so high dies; with y, high would
		// be about 70.2 away.
		assertEquals("Y-axis disabled\nhigh died\nPlayers killed!\n", type("kn toggleyaxis world", "kn kill"));
		stop();
		start();
		// Players do not survive the restart, so low rejoins; "Y-axis enabled" shows that the
		// disabled state was saved and has now been flipped back.
		assertEquals("Y-axis enabled\nlow died\nPlayers killed!\n", type("join low world 0 0 6", "kn toggleyaxis world", "kn kill"));
	}

	@Test
	void reloadReadsTheEditedFile() throws IOException {
		start();
		// b starts at distance 1 and a at 9; after the edit moves the point to x 10, a is at 1 and
		// b at 9.
		type("kn setpoint 0 0 0 world", "join a world 9 0 0", "join b world 1 0 0 killnear.use killnear.admin.reload");
		Path config = dir.resolve("plugins/KillNear/config.yml");
		// Relies on the saved file holding the point's x as "x: 0.0".
		Files.writeString(config, Files.readString(config).replace("x: 0.0", "x: 10.0"));
		assertEquals("[b] Config reloaded\nKillPoints set:\nWorld:world x: 10.0 y:0.0 z:0.0 enable-y-axis:true\na died\nPlayers killed!\n",
				type("as b kn reload", "kn info", "kn kill"));
	}

	@Test
	void setpointTakesCoordinatesOrTheOwnPositionAndKeepsWholeNumbers() throws IOException {
		start();
		type("join p nether 1.5 64.7 -2.5 killnear.use killnear.admin.setpoint killnear.info");
		assertEquals("KillPoint set\n[p] KillPoint set\n[p] KillPoints set:\n[p] World:world x: 4.0 y:5.0 z:6.0 enable-y-axis:true\n",
				type("kn setpoint 1 2 3 WORLD", "as p kn setpoint 4 5 6 world", "as p kn info"));
		// With no arguments the point is placed at p's own position in nether.
		assertTrue(type("as p kn setpoint", "kn info").contains("World:nether x: 1.5 y:64.7 z:-2.5"));
		stop();
		start();
		// After the restart, 1.5, 64.7 and -2.5 come back as 1, 64 and -2, so values are cut
		// toward zero, not floored.
		assertTrue(type("kn info").contains("World:nether x: 1.0 y:64.0 z:-2.0"));
	}

	@Test
	void mistakesGetTheirReplies() throws IOException {
		start();
		assertEquals(USAGE + "Incorrect x, y or z\nThat world does not exist\nWorlds available:\nworld\nnether\n",
				type("kn setpoint 1 2 3", "kn setpoint 1 two 3 world", "kn setpoint 1 2 3 moon"));
		assertEquals(USAGE + "This world does not have a killpoint\n", type("kn toggleyaxis", "kn toggleyaxis nether"));
	}

	@Test
	void helpShowsTheLinesTheSenderMayUse() throws IOException {
		start();
		// The console holds every permission, so it sees the toggleyaxis line.
		assertTrue(type("kn help").contains("/kn toggleyaxis <world>"));
		type("join admin world 0 0 0 killnear.use killnear.help killnear.admin.toggleyaxis", "join user world 0 0 0 killnear.use killnear.help");
		assertEquals("[admin] Killnear help:\n[admin] /kn help - Shows the help menu\n"
				+ "[admin] /kn kill - Kill the players who are the closest to the killpoints\n"
				+ "[admin] /kn toggleyaxis <world> - toggles the y axis for the killpoint in the given world\n", type("as admin kn help"));
		// user lacks killnear.admin.toggleyaxis, so that line is left out of the help.
		assertFalse(type("as user kn help").contains("toggleyaxis"));
	}

	@Test
	void playersNeedKillnearUseAndTheSubcommandsPermission() throws IOException {
		start();
		type("join guest world 0 0 0", "join user world 0 0 0 killnear.use");
		// Without killnear.use the player gets no reply at all.
		assertEquals("", type("as guest kn kill"));
		// With only killnear.use, each of the seven lines, including a bare kn and the unknown
		// fly, gets the usage reply.
		assertEquals(("[user] " + USAGE).repeat(7), type("as user kn", "as user kn fly", "as user kn reload", "as user kn setpoint",
				"as user kn toggleyaxis world", "as user kn info", "as user kn help"));
	}
}
