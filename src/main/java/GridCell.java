/**
 * Holds a grid position and a hit count that starts at zero.
 */
final class GridCell {

	public GridCell(int x, int y) {
		this.x = x;
		this.y = y;
		this.hits = 0;
	}

	int hits;
	int x;
	int y;
}
