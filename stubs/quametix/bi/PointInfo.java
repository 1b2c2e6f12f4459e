// Stand-in for the world host's API: what a being can see of one point.
package quametix.bi;

public interface PointInfo {
	/** Food on the point. */
	float getCount(Being b);

	float getGrowthRate(Being b);

	/**
	 * Ids of the beings on the point. Fills reuse and puts null after the last id when it has room
	 * for them all, otherwise returns a new array of exactly that many ids.
	 */
	Integer[] getEntities(Being b, Integer[] reuse);

	Location getLocation();
}
