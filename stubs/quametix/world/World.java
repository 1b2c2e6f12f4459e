/*
 * Stand-in for the world host: not the real host, only a plain world that loads being classes by
 * name and plays them, so that the beings here can run.
 *
 * Start: World TURNS CLASS... ; each class is one player.
 * Layout: a 20x20 torus. Every point starts with 2 food. Four 3x3 patches, centred at (5,5),
 * (15,15), (15,5) and (5,15), grow food each turn by their rate, 7.5 at the centre and 1 around
 * it, up to 20 food a point; no other point grows. Each player's first being starts on a centre.
 * Rules: a first being starts with energy equal to its mass M; energy never exceeds M; every being
 * pays 0.05*M each turn and dies when its energy is down to 0. An attack takes the least of the
 * target's energy and half the attacker's M from the target and gives it to the attacker.
 */
package quametix.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.bi.UserGameInfo;

public class World implements BeingInterface {
	static final int SIZE = 20;
	static final float START_FOOD = 2f, FOOD_CAP = 20f, UPKEEP = 0.05f;
	static final int[][] CENTRES = {{5, 5}, {15, 15}, {15, 5}, {5, 15}};

	/** One point of the torus. */
	static class Point implements PointInfo {
		final Location location;
		float food = START_FOOD;
		float rate;
		final List<Body> bodies = new ArrayList<>();

		Point(int x, int y) {
			location = new Location(x, y);
		}

		public float getCount(Being b) {
			return food;
		}

		public float getGrowthRate(Being b) {
			return rate;
		}

		public Integer[] getEntities(Being b, Integer[] reuse) {
			int n = bodies.size();
			Integer[] ids = reuse != null && reuse.length >= n ? reuse : new Integer[n];
			for (int i = 0; i < n; i++)
				ids[i] = bodies.get(i).id;
			if (ids.length > n)
				ids[n] = null;
			return ids;
		}

		public Location getLocation() {
			return location;
		}
	}

	/** The world's record of one being; at is null once it is dead. */
	static class Body {
		final Being being;
		final Player player;
		final Integer id;
		final float M, S;
		float energy;
		Point at;

		Body(Being being, Player player, Integer id, BeingParams bp, float energy, Point at) {
			this.being = being;
			this.player = player;
			this.id = id;
			M = bp.M;
			S = bp.S;
			this.energy = Math.min(energy, M);
			this.at = at;
		}
	}

	/** One player: a being class, its owner object for getOwner, and its counts. */
	static class Player {
		final Class<?> type;
		final Being proto;
		int born, dead, eat, move, attack, give;

		Player(Class<?> type) {
			this.type = type;
			proto = create(type);
		}

		@Override
		public String toString() {
			return proto.getOwnerName();
		}
	}

	final Point[][] grid = new Point[SIZE][SIZE];
	final List<Player> players;
	final List<Body> bodies = new ArrayList<>();
	final Map<Being, Body> byBeing = new IdentityHashMap<>();
	final Map<Integer, Body> byId = new HashMap<>();
	int nextId = 1;

	World(List<Player> players) {
		this.players = players;
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++)
				grid[y][x] = new Point(x, y);
		for (int[] c : CENTRES)
			for (Point p : around(grid[c[1]][c[0]], 1))
				p.rate = 1f;
		for (int[] c : CENTRES)
			grid[c[1]][c[0]].rate = 7.5f;
	}

	public static void main(String[] args) {
		int code = run(args);
		if (code != 0)
			System.exit(code);
	}

	/** Plays a game from the start's arguments; answers the exit code. */
	static int run(String[] args) {
		if (args.length < 2 || !args[0].matches("\\d{1,9}")) {
			System.err.println("usage: World TURNS BEING_CLASS...");
			return 2;
		}
		List<Player> players = new ArrayList<>();
		for (String name : Arrays.copyOfRange(args, 1, args.length)) {
			Class<?> type;
			try {
				type = Class.forName(name);
			} catch (ClassNotFoundException ex) {
				type = null;
			}
			if (type == null || !Being.class.isAssignableFrom(type)) {
				System.err.println("error: " + name + " is not a class that implements quametix.bi.Being");
				return 2;
			}
			players.add(new Player(type));
		}
		new World(players).play(Integer.parseInt(args[0]));
		return 0;
	}

	static Being create(Class<?> type) {
		try {
			return (Being) type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("cannot create " + type.getName(), ex);
		}
	}

	void play(int turns) {
		Set<Class<?>> reinited = new HashSet<>();
		for (Player p : players)
			if (reinited.add(p.type))
				p.proto.reinit(new UserGameInfo("stand-in", turns));
		for (int i = 0; i < players.size(); i++) {
			int[] c = CENTRES[i % CENTRES.length];
			Being first = create(players.get(i).type);
			BeingParams bp = first.getParams();
			born(first, players.get(i), bp, bp.M, grid[c[1]][c[0]]);
		}
		for (int turn = 1; turn <= turns; turn++) {
			for (Point[] row : grid)
				for (Point p : row)
					p.food = Math.min(FOOD_CAP, p.food + p.rate);
			for (int i = 0; i < bodies.size(); i++)
				act(bodies.get(i));
			for (Body b : new ArrayList<>(bodies)) {
				b.energy -= UPKEEP * b.M;
				if (b.energy > 0)
					continue;
				bodies.remove(b);
				b.at.bodies.remove(b);
				b.at = null;
				b.player.dead++;
				send(b, new Event(EventKind.BEING_DEAD, null));
			}
			for (int i = 0; i < players.size(); i++) {
				Player p = players.get(i);
				List<Body> own = bodies.stream().filter(b -> b.player == p).toList();
				float energy = 0;
				for (Body b : own)
					energy += b.energy;
				System.out.println(String.format(Locale.ROOT, "turn %d player %d (%s): %d alive, energy %.1f",
						turn, i + 1, p, own.size(), energy));
			}
		}
		System.out.println("after " + turns + " turns:");
		for (int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			long alive = bodies.stream().filter(b -> b.player == p).count();
			System.out.println("player " + (i + 1) + " " + p + " (" + p.proto.getName() + ", " + p.type.getName()
					+ "): " + alive + " alive, " + p.born + " born, " + p.dead + " dead; eat " + p.eat + ", move "
					+ p.move + ", attack " + p.attack + ", give " + p.give);
		}
	}

	void born(Being being, Player player, BeingParams bp, float energy, Point at) {
		Body body = new Body(being, player, nextId++, bp, energy, at);
		at.bodies.add(body);
		bodies.add(body);
		byBeing.put(being, body);
		byId.put(body.id, body);
		send(body, new Event(EventKind.BEING_BORN, bp));
	}

	/** Asks the being for its turn and carries out the event it returns. */
	void act(Body b) {
		try {
			Event ev = b.being.makeTurn(this);
			if (ev == null)
				return;
			switch (ev.kind()) {
			case ACTION_EAT: {
				float got = Math.max(0, Math.min(((Number) ev.param()).floatValue(), Math.min(b.at.food, b.M - b.energy)));
				b.at.food -= got;
				b.energy += got;
				b.player.eat++;
				break;
			}
			case ACTION_MOVE_TO:
				moveTo(b, pointAt((Location) ev.param()));
				break;
			case ACTION_BORN: {
				BeingParams bp = (BeingParams) ev.param();
				float given = Math.min(b.energy / 2, bp.M);
				b.energy -= given;
				b.player.born++;
				born(create(b.player.type), b.player, bp, given, b.at);
				break;
			}
			case ACTION_ATTACK:
				attack(b, byId.get((Integer) ev.param()));
				break;
			case ACTION_MOVE_ATTACK: {
				// An id names the being to reach, a Location the point to attack on.
				Body target = ev.param() instanceof Integer ? byId.get(ev.param()) : null;
				Point to = target != null ? target.at : pointAt((Location) ev.param());
				if (to == null || !moveTo(b, to))
					break;
				if (target == null)
					target = to.bodies.stream().filter(o -> o.player != b.player).findFirst().orElse(null);
				attack(b, target);
				break;
			}
			case ACTION_GIVE: {
				Body to = byId.get(ev.sender());
				if (to == null || to == b || to.at != b.at)
					break;
				float given = Math.max(0, Math.min(((Number) ev.param()).floatValue(), b.energy));
				b.energy -= given;
				to.energy = Math.min(to.M, to.energy + given);
				b.player.give++;
				send(to, new Event(EventKind.BEING_ENERGY_GIVEN, b.id, given));
				break;
			}
			default:
				break;
			}
		} catch (RuntimeException ex) {
			fail(b, ex);
		}
	}

	boolean moveTo(Body b, Point to) {
		if (!around(b.at, (int) b.S).contains(to))
			return false;
		b.at.bodies.remove(b);
		to.bodies.add(b);
		b.at = to;
		b.player.move++;
		return true;
	}

	void attack(Body b, Body target) {
		if (target == null || target == b || target.at != b.at)
			return;
		float damage = Math.min(target.energy, b.M / 2);
		target.energy -= damage;
		b.energy = Math.min(b.M, b.energy + damage);
		b.player.attack++;
		send(target, new Event(EventKind.BEING_ATTACKED, b.id, damage));
	}

	void send(Body b, Event e) {
		try {
			b.being.processEvent(this, e);
		} catch (RuntimeException ex) {
			fail(b, ex);
		}
	}

	void fail(Body b, RuntimeException ex) {
		System.err.println("being " + b.id + " (" + b.being.getClass().getName() + ") threw " + ex);
	}

	Point pointAt(Location l) {
		return grid[l.y][l.x];
	}

	/** The points within r steps in both axes, row by row, without p itself. */
	List<Point> around(Point p, int r) {
		List<Point> list = new ArrayList<>();
		for (int dy = -r; dy <= r; dy++)
			for (int dx = -r; dx <= r; dx++)
				if (dx != 0 || dy != 0)
					list.add(grid[Math.floorMod(p.location.y + dy, SIZE)][Math.floorMod(p.location.x + dx, SIZE)]);
		return list;
	}

	Body body(Being b) {
		return byBeing.get(b);
	}

	public PointInfo getPointInfo(Being b) {
		return body(b).at;
	}

	public float getEnergy(Being b) {
		return body(b).energy;
	}

	public List<PointInfo> getNeighbourInfo(Being b) {
		return new ArrayList<>(around(body(b).at, 1));
	}

	public List<Location> getReachableLocations(Being b) {
		Body body = body(b);
		return around(body.at, (int) body.S).stream().map(p -> p.location).toList();
	}

	public Object getOwner(Being b, Integer id) {
		return byId.get(id).player;
	}

	public float getMass(Being b, Integer id) {
		return byId.get(id).M;
	}

	public Integer getId(Being b) {
		return body(b).id;
	}

	public void log(Being b, String s) {
		System.out.println("[" + body(b).id + "] " + s);
	}
}
