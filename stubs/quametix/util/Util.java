// Stand-in for the world host's API: logging and random draws for the beings.
package quametix.util;

import java.util.Random;

public class Util {
	private static final Random RANDOM = new Random();

	public static void log(String s) {
		System.out.println(s);
	}

	/** In [0,1). */
	public static float frnd() {
		return RANDOM.nextFloat();
	}

	/** In [0,1). */
	public static float rnd() {
		return RANDOM.nextFloat();
	}

	/** In [0,n). */
	public static int rnd(int n) {
		return RANDOM.nextInt(n);
	}

	/** In [lo,hi], both ends included. */
	public static int rnd(int lo, int hi) {
		return lo + RANDOM.nextInt(hi - lo + 1);
	}
}
