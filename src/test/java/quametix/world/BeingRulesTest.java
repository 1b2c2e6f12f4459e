/*
 * Sets up a World directly instead of through a played game, so no food grows, no upkeep is paid
 * and nobody acts unless a test says so. put bears beings through World.born, and World.born
 * numbers them from 1 in call order. turn only asks a being's makeTurn for the event it wants and
 * leaves the world as it was. w.act also carries that event out, and w.send hands a being a host
 * event without changing the world. Each test builds its own world with world(), whose reinit also
 * clears what being classes keep in statics between games.
 */
package quametix.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static quametix.bi.EventKind.ACTION_ATTACK;
import static quametix.bi.EventKind.ACTION_BORN;
import static quametix.bi.EventKind.ACTION_EAT;
import static quametix.bi.EventKind.ACTION_MOVE_ATTACK;
import static quametix.bi.EventKind.ACTION_MOVE_TO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import quametix.beings.Single;
import quametix.bi.Being;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.UserGameInfo;
import quametix.world.World.Body;
import quametix.world.World.Player;

/**
 * The rules the jobs rest on, each set up in the start's world where no random draw decides the
 * outcome. (0,0) grows nothing; (5,5) is a centre growing 7.5 a turn.
 */
class BeingRulesTest {
	/**
	 * Rebuilt by world(); every helper below reads it, so world() must run first in each test.
	 */
	World w;

	/** A world with one player for each class, each class reinitialised as before a game. */
	void world(String... names) throws ClassNotFoundException {
		List<Player> players = new ArrayList<>();
		for (String name : names)
			players.add(new Player(Class.forName(name)));
		w = new World(players);
		// Unlike World.play, which reinitialises each distinct class once, this reinitialises once
		// per player, so a class named twice is reinitialised twice.
		for (Player p : players)
			p.proto.reinit(new UserGameInfo("test", 10));
	}

	/** Bears a new being of the player at (x,y) with its own params and this energy. */
	Body put(int player, float energy, int x, int y) {
		// A fresh instance, not the player's proto, so each body has its own being state; born
		// clamps the energy to the being's M and sends BEING_BORN before the body can be looked
		// up.
		Being b = World.create(w.players.get(player).type);
		w.born(b, w.players.get(player), b.getParams(), energy, w.grid[y][x]);
		return w.byBeing.get(b);
	}

	Event turn(Body b) {
		// Nothing is carried out: food, place and energy stay as they are, so a test can ask again
		// and see only how the being's own state and the prepared world shape its choice.
		return b.being.makeTurn(w);
	}

	float amount(Event e) {
		// The param of an ACTION_EAT is read as a Number, the amount the being asks for.
		return ((Number) e.param()).floatValue();
	}

	@ParameterizedTest
	@ValueSource(strings = {"quametix.beings.Inet", "Inet", "Single"})
	void inetBearsAbove802Energy(String name) throws Exception {
		world(name);
		// Each put makes a new being at (0,0), where nothing grows, so only the energy differs:
		// 8.1 must bear and 8 must not, whichever of the three names is loaded.
		assertEquals(ACTION_BORN, turn(put(0, 8.1f, 0, 0)).kind());
		assertNotEquals(ACTION_BORN, turn(put(0, 8f, 0, 0)).kind());
	}

	@ParameterizedTest
	@CsvSource({"quametix.beings.Inet,2", "Inet,4", "Single,4"})
	void inetEatsOnlyOffItsHomeUnlessStatic(String name, int mobileChildren) throws Exception {
		world(name);
		Body parent = put(0, 10f, 0, 0);
		// Every act bears one child at (0,0) and hands it part of the parent's energy; resetting
		// the parent to 10 first keeps each birth alike. With mobileChildren 2 the loop runs three
		// times, leaving the parent and three children, hence four bodies.
		for (int i = 0; i <= mobileChildren; i++) {
			parent.energy = 10f;
			w.act(parent);
		}
		assertEquals(mobileChildren + 2, w.bodies.size());
		// bodies keeps birth order, so index 0 is the parent and indexes 1 to mobileChildren are
		// the children expected to leave, the last-born being the static one.
		for (int i = 1; i <= mobileChildren; i++)
			assertEquals(ACTION_MOVE_TO, turn(w.bodies.get(i)).kind(), "child " + i + " leaves its home");
		assertEquals(ACTION_EAT, turn(w.bodies.get(mobileChildren + 1)).kind(), "a static child eats at home");

		Body child = w.bodies.get(1);
		// This act carries the move out, so the child is off (0,0) and its next requests are made
		// away from home: 10 at full energy, 0.04 once its energy is set to 1.
		w.act(child);
		assertNotSame(w.grid[0][0], child.at);
		assertEquals(10f, amount(turn(child)), 1e-6f);
		child.energy = 1f;
		assertEquals(0.04f, amount(turn(child)), 1e-6f);
	}

	@ParameterizedTest
	@ValueSource(strings = {"quametix.beings.Inet", "Inet", "Single"})
	void inetSearchesForFoodAgainInANewGame(String name) throws Exception {
		Field found = Class.forName(name).getDeclaredField("FindedREG");
		found.setAccessible(true);
		// The field is static, so a value left by an earlier game outlives the instances; world()
		// calls reinit after this, and the being on the growing centre must still go looking
		// rather than act on the planted 16.
		found.setInt(null, 16);
		world(name);
		assertEquals(ACTION_MOVE_TO, turn(put(0, 5f, 5, 5)).kind(), "the finds of an earlier game are forgotten");
	}

	@ParameterizedTest
	@ValueSource(strings = {"quametix.beings.Single", "quametix.beings.RXitriy"})
	void hiveFirstArrivalOnGrowingPointIsQueen(String name) throws Exception {
		// BeingTemplate is the second player and only supplies a foreign being; the three bodies
		// share (5,5) and get ids 1, 2 and 3.
		world(name, "quametix.beings.BeingTemplate");
		Body first = put(0, 0, 5, 5);
		Body second = put(0, 0, 5, 5);
		Body enemy = put(1, 0, 5, 5);
		// Energy is set after birth to three quarters of M, the level at which
		// hiveEatsBelow35PercentOfMass expects no eating from hunger.
		first.energy = 0.75f * first.M;
		second.energy = 0.75f * second.M;
		assertEquals(ACTION_EAT, turn(first).kind());
		assertEquals(ACTION_EAT, turn(second).kind(), "a newcomer is queen on its first turn");
		assertEquals(ACTION_EAT, turn(first).kind(), "the queen eats beside an enemy");
		// Event is a record, so this also requires the sender to be null and the param to equal
		// the enemy's Integer id.
		assertEquals(new Event(ACTION_ATTACK, enemy.id), turn(second), "the second arrival is no queen");
	}

	@ParameterizedTest
	@ValueSource(strings = {"quametix.beings.Single", "quametix.beings.RXitriy"})
	void hiveLogsANewbornsPointAndTheDeadLeaveTheirPlace(String name) throws Exception {
		world(name);
		Body first = put(0, 0, 5, 5);
		Body second = put(0, 0, 5, 5);
		// Sent by hand before either being has had a turn; the sender 9 names no body, and the
		// "[1] " prefix comes from World.log, yet the expected line already shows the point (5,5).
		assertEquals("[1] (5,5) attacked by 9 damage: 1.5",
				JobsTest.printed(() -> w.send(first, new Event(EventKind.BEING_ATTACKED, 9, 1.5f))).strip(),
				"attacked before its first turn");
		first.energy = 0.75f * first.M;
		second.energy = 0.75f * second.M;
		turn(first);
		turn(second);
		// Only first is told; its body stays on (5,5) in the world. The change in second's next
		// turn therefore comes from first's handling of the event and not from the world.
		w.send(first, new Event(EventKind.BEING_DEAD, null));
		assertEquals(ACTION_EAT, turn(second).kind(), "the next arrival is queen once the first is dead");
	}

	@ParameterizedTest
	@ValueSource(strings = {"quametix.beings.Single", "quametix.beings.RXitriy"})
	void hiveEatsBelow35PercentOfMass(String name) throws Exception {
		world(name);
		Body hungry = put(0, 0, 0, 0);
		// (0,0) grows nothing and the turn is not carried out, so only the energy changes between
		// the two calls: 0.3·M eats, 0.75·M moves off.
		hungry.energy = 0.3f * hungry.M;
		assertEquals(ACTION_EAT, turn(hungry).kind());
		hungry.energy = 0.75f * hungry.M;
		assertEquals(ACTION_MOVE_TO, turn(hungry).kind());
	}

	@ParameterizedTest
	@ValueSource(strings = {"quametix.beings.Single", "quametix.beings.RXitriy"})
	void hiveWarriorAttacksForeignBeingOnItsPoint(String name) throws Exception {
		world(name, "quametix.beings.BeingTemplate");
		Body warrior = put(0, 0, 0, 0);
		// The ids run warrior 1, this own being 2 and the enemy 3, so the attack must pick the
		// foreign id 3 and not its kin.
		put(0, 0, 0, 0);
		Body enemy = put(1, 0, 0, 0);
		warrior.energy = 0.75f * warrior.M;
		Event ev = turn(warrior);
		assertEquals(ACTION_ATTACK, ev.kind());
		assertEquals(enemy.id, ev.param());
	}

	@Test
	void orionQueenOnShortFoodBesideAnotherStopsBeingQueenUnlessHungry() throws Exception {
		world("quametix.beings.Newsave");
		Body queen = put(0, 8f, 5, 5);
		// Food is set by hand; the centre's 7.5 growth never applies because the world is not
		// played.
		w.grid[5][5].food = 0.5f;
		assertEquals(ACTION_EAT, turn(queen).kind(), "alone on short food it stays queen");
		Body other = put(0, 8f, 5, 5);
		// The same queen on the same short food, asked again once another own being is born beside
		// it.
		assertEquals(ACTION_MOVE_TO, turn(queen).kind(), "with another being beside it, it is queen no more");
		// At energy 4 the other one is expected to eat although the point is short.
		other.energy = 4f;
		assertEquals(ACTION_EAT, turn(other).kind(), "a hungry one eats all the same");
	}

	/** An Orion guard beside a queen stays guard, and leaves for the richest neighbour. */
	@Test
	void orionGuardMovesToTheRichestNeighbour() throws Exception {
		world("quametix.beings.Newsave");
		put(0, 8f, 5, 5);
		for (int[] at : new int[][] {{0, 0}, {5, 5}}) {
			Being b = World.create(w.players.get(0).type);
			// The parameter in BeingParams gives the newborn its role; M 10 and S 1 are set here,
			// and born gives it energy 8.
			w.born(b, w.players.get(0), new BeingParams(10f, 1f, Single.role.guard), 8f, w.grid[at[1]][at[0]]);
			// The point one step down and right. All neighbours start with 2 food and nothing
			// grows, so 5 makes it the richest, at (1,1) and at (6,6).
			World.Point richest = w.grid[at[1] + 1][at[0] + 1];
			richest.food = 5f;
			// Location has no equals of its own, so this compares by identity and holds because
			// each point keeps one Location.
			assertEquals(new Event(ACTION_MOVE_TO, richest.location), turn(w.byBeing.get(b)), "guard at " + at[0]);
		}
	}

	@ParameterizedTest
	@ValueSource(strings = {"quametix.beings.Newsave", "quametix.beings.Roleantioptimize"})
	void attacksAndGiftsAreLogged(String name) throws Exception {
		world(name, "quametix.beings.Single");
		// The victim is id 1, so only its log lines start with "[1]"; the warrior, id 2, belongs
		// to the Single player.
		Body victim = put(0, 5f, 0, 0);
		Body warrior = put(1, 0, 0, 0);
		warrior.energy = 0.75f * warrior.M;
		String out = JobsTest.printed(() -> {
			// The attack is carried out: damage is the least of the victim's 5 energy and half the
			// warrior's M, and 1.5 in the expected line means that M is 3.
			w.act(warrior);
			// The gift is only announced, not carried out; sender 2 and amount 0.5 are what the
			// victim logs.
			w.send(victim, new Event(EventKind.BEING_ENERGY_GIVEN, warrior.id, 0.5f));
		});
		assertEquals(List.of("[1] attacked by 2 of Xit_3.0 damage: 1.5", "[1] got 0.5 energy from 2"),
				out.lines().filter(l -> l.startsWith("[1]")).toList());
	}

	@Test
	void simpleQueenBearsAbove80PercentAndTheNewbornTakesItsRole() throws Exception {
		world("quametix.beings.Roleantioptimize");
		// A being with 4.3 energy at (0,0) eats; the next one, with 5, bears.
		assertEquals(ACTION_EAT, turn(put(0, 4.3f, 0, 0)).kind());
		Body queen = put(0, 5f, 0, 0);
		// act carries the birth out and takes half the queen's energy, which is why the queen is
		// reset to 5 before it is asked again; bodies are now the 4.3 being, the queen and the
		// newborn.
		w.act(queen);
		assertEquals(3, w.bodies.size());
		queen.energy = 5f;
		assertEquals(ACTION_BORN, turn(queen).kind(), "the mother stays queen");
		Body child = w.bodies.get(2);
		child.energy = 5f;
		assertNull(turn(child), "on a point that grows nothing the newborn is a warrior");
	}

	@Test
	void simpleWarriorKeepsTheDirectionOfItsMoveAttack() throws Exception {
		world("quametix.beings.Roleantioptimize", "quametix.beings.BeingTemplate");
		Body warrior = put(0, 5f, 0, 0);
		put(1, 0, 1, 1);
		// The first turn, on an empty point, is asked only for its effect on the being's own
		// state; with food back at 1 the second turn must still move-attack.
		w.grid[0][0].food = 0;
		turn(warrior);
		w.grid[0][0].food = 1f;
		assertEquals(new Event(ACTION_MOVE_ATTACK, w.grid[1][1].location), turn(warrior));
		Field direction = warrior.being.getClass().getDeclaredField("direction");
		direction.setAccessible(true);
		// around lists neighbours row by row from dy=-1, so from (0,0) they run (19,19), (0,19),
		// (1,19), (19,0), (1,0), (19,1), (0,1), (1,1); the BeingTemplate body sits on (1,1), at
		// index 7.
		assertEquals(7, direction.getInt(warrior.being), "(1,1) is the last of the eight neighbours");
	}

	@Test
	void simpleQueenOnLittleFoodTurnsWarrior() throws Exception {
		world("quametix.beings.Roleantioptimize");
		Body queen = put(0, 5f, 0, 0);
		w.grid[0][0].food = 0.3f;
		Event ev = turn(queen);
		// Either answer counts as no longer acting as queen; an eat or a birth fails the test.
		assertTrue(ev == null || ev.kind() == ACTION_MOVE_TO, String.valueOf(ev));
	}
}
