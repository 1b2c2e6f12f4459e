// Stand-in for the world host's API: what the world answers a being about itself and others.
package quametix.bi;

import java.util.List;

public interface BeingInterface {
	PointInfo getPointInfo(Being b);

	float getEnergy(Being b);

	List<PointInfo> getNeighbourInfo(Being b);

	List<Location> getReachableLocations(Being b);

	Object getOwner(Being b, Integer id);

	float getMass(Being b, Integer id);

	Integer getId(Being b);

	void log(Being b, String s);
}
