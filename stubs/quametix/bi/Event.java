// Stand-in for the world host's API: an action a being asks for, or something that happened to it.
package quametix.bi;

/** sender is the receiver's id in ACTION_GIVE, and the acting being in events the host sends. */
public record Event(EventKind kind, Integer sender, Object param) {
	public Event(EventKind kind, Object param) {
		this(kind, null, param);
	}
}
