import java.util.Random;

// Returns a random value from 1 to 4.
public final class RandomDirection extends Random {

	public final int nextDirection() {
		int j;
		// next(7) yields 0..127. Values outside 1..4 are redrawn, so each direction is equally
		// likely.
		for (j = super.next(7); j <= 0 || j > 4; j = super.next(7))
			;
		return j;
	}
}
