package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A piece on the grid: id 0 is food; ids 1 to 5 are item pieces (finished), each giving the item
 * of that id.
 */
public final class Piece {
	public int id;
	public int row;
	public int col;
	public boolean finished;

	public Piece(int id, int row, int col) {
		this.id = id;
		this.row = row;
		this.col = col;
		finished = id > 0;
	}

	public final void draw(Graphics g, int ox, int oy) {
		Item.drawIcon(g, id, ox + row * 16, oy + col * 16);
	}
}
