import java.util.Random;

//Class to represent the ball. Keeps track of position, direction, speed etc.
final class Ball {

	private Random rnd;

	public int x;

	public int y;

	public int width;

	public int height;

	public int state;

	public boolean stuck; // is ball curently stuck to the paddle?

	public int dx; // horizontal direction

	public int dy; // vertical direction

	public int speed; // speed of ball

	public int size;

	public int frame;

	public int life;

	public int paddleOffset; // horizontal offset from the paddle centre while stuck

	public int hp;

	// fixed point coordinates - 8 binary places of precision
	public int fixedX;

	public int fixedY;

	public Ball(int cx, int cy, boolean stuck, int width, int height, int life, int seedOffset, int size) {
		// Adding seedOffset to the seed gives balls created in the same millisecond different
		// sequences.
		rnd = new Random(System.currentTimeMillis() + seedOffset);
		// set the starting position and direction
		x = cx;
		y = cy;
		state = 2;
		this.stuck = stuck;
		// dx and dy start as 0 or 1. A stuck ball always gets dy 1, and speed falls in 1..8.
		dx = randomBelow(2);
		dy = randomBelow(2);
		if (stuck) {
			dy = 1;
		}
		speed = randomBelow(8) + 1;
		this.size = size;
		// With 8 fractional bits, x = 10 becomes 2560.
		fixedX = x << 8;
		fixedY = y << 8;
		this.width = width;
		this.height = height;
		frame = 0;
		this.life = life;
		paddleOffset = 0;
		hp = 100;
	}

	private int randomBelow(int i) {
		int j;
		// nextInt() % i can be negative, so i is added back. For i = 2, -1 becomes 1.
		if ((j = rnd.nextInt() % i) < 0) {
			j += i;
		}
		return j;
	}
}
