/*
 * Keeps a clock that stops while paused: setPaused sums the paused spans, and now subtracts that
 * sum.
 */
package unnamed;

/**
 * Play time in milliseconds; time spent paused is left out.
 */
public final class Clock {
	private static long pausedTotal;
	private static long pausedSince = -1L;

	public static final long now() {
		long t = System.currentTimeMillis();
		// While paused, now stays at the moment the pause began.
		if (pausedSince >= 0L) {
			return pausedSince - pausedTotal;
		}
		return t - pausedTotal;
	}

	public static final void setPaused(boolean paused) {
		long t = System.currentTimeMillis();
		if (paused && pausedSince < 0L) {
			pausedSince = t;
		} else if (!paused && pausedSince >= 0L) {
			pausedTotal += t - pausedSince;
			pausedSince = -1L;
		}
	}
}
