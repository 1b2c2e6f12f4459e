// Stand-in for the world host's API: mass, speed and a free parameter handed to a newborn.
package quametix.bi;

public class BeingParams {
	public float M;
	public float S;
	public Object parameter;

	public BeingParams(float M, float S) {
		this(M, S, null);
	}

	public BeingParams(float M, float S, Object parameter) {
		this.M = M;
		this.S = S;
		this.parameter = parameter;
	}

	@Override
	public BeingParams clone() {
		return new BeingParams(M, S, parameter);
	}
}
