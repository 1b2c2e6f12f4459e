// Stand-in for the world host's API: the interface every being implements.
package quametix.bi;

public interface Being {
	Event makeTurn(BeingInterface bi);

	void processEvent(BeingInterface bi, Event e);

	String getName();

	BeingParams getParams();

	String getOwnerName();

	void reinit(UserGameInfo info);
}
