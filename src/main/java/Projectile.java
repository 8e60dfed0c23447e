// A bullet fired from one of the paddle's guns. GameWorld moves it up until it hits a brick or
// leaves the top.
final class Projectile {

	public int x;

	public int y;

	public Projectile(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
