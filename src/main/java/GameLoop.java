// Thread that drives the main game world
public final class GameLoop extends Thread {

	boolean running;
	private long lastTime; // time of last frame
	private long extraWait;
	private GameWorld world;

	GameLoop(GameWorld gw) {
		world = gw;
	}

	public final void run() {
		lastTime = System.currentTimeMillis();
		while (running) {
			if (!world.paused) {
				world.update();
			}
			// Without adjustTiming there is no wait at all between frames.
			if (world.adjustTiming) {
				do {
					synchronized (this) {
						try {
							Thread.yield();
						} catch (Exception exception) {
						}
					}
				} while (System.currentTimeMillis() - lastTime < world.frameDelay);
				// Add any wasted time to the "extra" wait
				extraWait = System.currentTimeMillis() - lastTime - world.frameDelay;
				if (extraWait > 10) {
					extraWait = 0;
				}
				lastTime = System.currentTimeMillis() - extraWait;
			}
		}
	}
}
