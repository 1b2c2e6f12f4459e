// Stand-in for the world host's API: what a being class is told before a game.
package quametix.bi;

public class UserGameInfo {
	public final String kind;
	public final int maxTurns;

	public UserGameInfo(String kind, int maxTurns) {
		this.kind = kind;
		this.maxTurns = maxTurns;
	}
}
