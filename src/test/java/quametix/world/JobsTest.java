/*
 * Plays whole games through World.run in-process and checks the exit code and the printed text.
 * printed swaps both standard streams for one buffer while a run lasts, and start keeps the exit
 * code beside that text. summary reads the per-player line World.play prints after the last turn.
 * Longer games are checked only for counts above zero, not for exact numbers.
 */
package quametix.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** One test a job of ../shared/JOBS.md: the being classes played by name in the start's world. */
class JobsTest {
	/**
	 * Positions in the array summary returns: alive is 0, then born 1, dead 2, eat 3, move 4,
	 * attack 5, give 6.
	 */
	static final int BORN = 1, EAT = 3, MOVE = 4, ATTACK = 5, GIVE = 6;

	/** What run prints, on standard output and error. */
	static String printed(Runnable run) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, and out and err share one buffer, so lines keep the order in which they
		// were written.
		PrintStream capture = new PrintStream(buf, true, StandardCharsets.UTF_8);
		System.setOut(capture);
		System.setErr(capture);
		try {
			run.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	/** Runs the start with these arguments; answers its exit code, then what it printed. */
	static Object[] start(String... args) {
		// A one-element array, because the lambda may only capture effectively final locals.
		int[] code = new int[1];
		String out = printed(() -> code[0] = World.run(args));
		return new Object[] {code[0], out};
	}

	static String play(String... args) {
		Object[] r = start(args);
		// On a non-zero code the printed output becomes the failure message.
		assertEquals(0, r[0], (String) r[1]);
		return (String) r[1];
	}

	/** The summary's counts of one player: alive, born, dead, eat, move, attack, give. */
	static int[] summary(String out, int player) {
		// With (?m), ^ matches only at a line start, so the per-turn lines, which begin with
		// "turn", are skipped; the space after the number keeps player 1 from matching player 10.
		// "player 1 Orion (Orion, quametix.beings.Newsave): 3 alive, 5 born, 2 dead; eat 10, move
		// 4, attack 0, give 0" gives [3, 5, 2, 10, 4, 0, 0].
		Matcher m = Pattern.compile("(?m)^player " + player + " .*: (\\d+) alive, (\\d+) born, (\\d+) dead; eat (\\d+), "
				+ "move (\\d+), attack (\\d+), give (\\d+)$").matcher(out);
		// A missing line fails the test and shows the whole output.
		assertTrue(m.find(), out);
		int[] counts = new int[7];
		for (int i = 0; i < 7; i++)
			counts[i] = Integer.parseInt(m.group(i + 1));
		return counts;
	}

	static long lines(String out, String part) {
		return out.lines().filter(l -> l.contains(part)).count();
	}

	@Test
	void playsEachNamedClassAsOnePlayer() {
		String out = play("20", "quametix.beings.Newsave", "quametix.beings.Roleantioptimize");
		// World.play reinitialises each distinct class once, so two classes give two such lines.
		assertEquals(2, lines(out, "game stand-in maxTurns=20"));
		// Matches only the 20 per-turn lines: the summary writes the owner without brackets after
		// "player 2 ".
		assertEquals(20, lines(out, " player 2 (Demo Owner №1): "));
		assertTrue(out.contains("turn 20 player 1 (Orion): "), out);
		assertTrue(out.contains("player 1 Orion (Orion, quametix.beings.Newsave): "), out);
		assertTrue(out.contains("player 2 Demo Owner №1 (Simple, quametix.beings.Roleantioptimize): "), out);
	}

	@Test
	void startRefusesWhatIsNotABeing() {
		for (String name : new String[] {"no.such.Being", "java.lang.String"}) {
			// Inet is accepted first; the second name fails, by ClassNotFoundException or because
			// String is no Being, and run returns 2 having printed only the error.
			Object[] r = start("5", "quametix.beings.Inet", name);
			assertEquals(2, r[0]);
			assertEquals("error: " + name + " is not a class that implements quametix.bi.Being", ((String) r[1]).strip());
		}
		// With no arguments only the usage message is printed and the code is 2.
		assertEquals(2, start()[0]);
	}

	@ParameterizedTest
	@ValueSource(strings = {"quametix.beings.Inet", "Inet", "Single"})
	void sirdenJorenBreedsMovesEatsAndGives(String name) {
		int[] c = summary(play("200", name), 1);
		assertTrue(c[BORN] > 0 && c[MOVE] > 0 && c[EAT] > 0 && c[GIVE] > 0, name);
	}

	@ParameterizedTest
	@CsvSource({"quametix.beings.Single,quametix.beings.Roleantioptimize", "quametix.beings.RXitriy,quametix.beings.Newsave"})
	void xitHiveBreedsFightsAndLogs(String hive, String enemy) {
		String out = play("100", hive, enemy);
		int[] c = summary(out, 1);
		assertTrue(c[BORN] > 0 && c[EAT] > 0 && c[MOVE] > 0 && c[ATTACK] > 0, hive);
		assertTrue(summary(out, 2)[ATTACK] > 0, enemy);
		// The hive's marker line must appear exactly once in 100 turns.
		assertEquals(1, lines(out, "* ход= 1 кол-во=1*"));
		assertTrue(out.contains(" DEAD ") && out.contains(") attacked by "), out);
	}

	@ParameterizedTest
	@ValueSource(strings = {"quametix.beings.Newsave", "quametix.beings.Roleantioptimize"})
	void rolesBreedEatAndMove(String name) {
		String out = play("100", name);
		int[] c = summary(out, 1);
		assertTrue(c[BORN] > 0 && c[EAT] > 0 && c[MOVE] > 0, name);
		assertEquals(1, lines(out, "game stand-in maxTurns=100"));
	}

	@Test
	void templateDoesNothingAndDies() {
		String out = play("3", "quametix.beings.BeingTemplate");
		// Dying in turn 1 means its M is at most 0: a first being starts with energy M and
		// survives the upkeep only while 0.95·M stays above 0.
		assertEquals("[0, 0, 1, 0, 0, 0, 0]", Arrays.toString(summary(out, 1)));
		assertTrue(out.contains("turn 1 player 1 (your name): 0 alive, energy 0.0"), out);
	}
}
