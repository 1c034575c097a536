// Integer maths for CLDC
public class MathTwistLib {
	/**
	 * Integer.MIN_VALUE has no positive int and is returned unchanged.
	 */
	public static int abs(int value) {
		return value < 0 ? -value : value;
	}
}
