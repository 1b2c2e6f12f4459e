// Stand-in for the world host's API: one point of the world; the host makes one object per point.
package quametix.bi;

public class Location {
	public final int x;
	public final int y;

	public Location(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
