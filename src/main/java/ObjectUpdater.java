// Moves the paddle and stuck balls, releases stuck balls and fires bullets.
public final class ObjectUpdater extends Thread {

	/**
	 * Set before start; clearing it ends the loop at its next check.
	 */
	boolean running;
	private long lastTime; // time of last frame
	/**
	 * Minimum gap in milliseconds between update passes; the thread yields while less time has
	 * gone by.
	 */
	private long tickInterval;
	private GameWorld world;

	ObjectUpdater(GameWorld gw) {
		world = gw;
	}

	public final void run() {
		tickInterval = 5;
		// Backdating by one interval lets the first update pass run within about one more
		// millisecond.
		lastTime = System.currentTimeMillis() - tickInterval;
		while (running)
			if (System.currentTimeMillis() - lastTime > tickInterval) {
				// Input is applied only during active, unpaused play; the timing below still
				// advances on idle passes.
				if (!world.gameOver && world.playing && !world.levelComplete && !world.paused) {
					// While releaseAll stays set, every pass frees each ball stuck to the paddle.
					if (world.releaseAll) {
						for (int i = 0; i < world.ballCount; i++) {
							if (world.balls[i].stuck) {
								world.balls[i].stuck = false;
							}
						}
					}
					// At most one bullet per 500 ms. Shots alternate between the two gun offsets
					// from paddleX, and each new bullet goes into the next free slot in bullets.
					if (world.bulletsEnabled && (System.currentTimeMillis() - world.lastShotTime) > 500) {
						world.lastShotTime = System.currentTimeMillis();
						if (!world.leftGun) {
							world.bullets[world.bulletCount] = new Projectile(world.paddleX + world.leftGunX, world.paddleY);
						} else {
							world.bullets[world.bulletCount] = new Projectile(world.paddleX + world.rightGunX, world.paddleY);
						}
						world.bulletCount++;
						world.leftGun = !world.leftGun;
					}

					// The paddle moves one pixel per pass, so about one pixel per 5 ms. Half the
					// paddle, less paddleMargin, may pass the left edge; with width 40 and margin
					// 5 the lowest x is -15.
					if (world.movingLeft) {
						world.paddleX--;
						if (world.paddleX <= 0 - (world.paddleWidth / 2) + world.paddleMargin) {
							world.paddleX = 0 - (world.paddleWidth / 2) + world.paddleMargin;
						}
						for (int i = 0; i < world.ballCount; i++) {
							if (world.balls[i].stuck) {
								// A stuck ball stays centred on the paddle plus its paddleOffset.
								// fixedX is resynced so the fixed-point position agrees with x.
								world.balls[i].x = (world.paddleX + world.paddleWidth / 2) - (world.balls[i].width / 2) + world.balls[i].paddleOffset;
								world.balls[i].fixedX = world.balls[i].x << 8;
							}
						}
					}
					if (world.movingRight) {
						world.paddleX++;
						// Mirrors the left clamp against arenaWidth; stuck balls are re-centred in
						// the same way.
						if (world.paddleX >= GameWorld.arenaWidth - (world.paddleWidth / 2) - world.paddleMargin) {
							world.paddleX = GameWorld.arenaWidth - (world.paddleWidth / 2) - world.paddleMargin;
						}
						for (int i = 0; i < world.ballCount; i++) {
							if (world.balls[i].stuck) {
								world.balls[i].x = (world.paddleX + world.paddleWidth / 2) - (world.balls[i].width / 2) + world.balls[i].paddleOffset;
								world.balls[i].fixedX = world.balls[i].x << 8;
							}
						}
					}
				}
				// Carries the overshoot into the next interval; if 8 ms have passed, lastTime
				// becomes now minus 3, so the next pass comes after about 3 more ms.
				lastTime = System.currentTimeMillis() - ((System.currentTimeMillis() - lastTime) - tickInterval);
			} else
				synchronized (this) {
					try {
						Thread.yield();
					} catch (Exception exception) {
					}
				}
	}
}
