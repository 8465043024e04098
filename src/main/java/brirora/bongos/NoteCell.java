/*
 * A plain holder for a cell's position and size, set once at construction.
 */
package brirora.bongos;

public class NoteCell {
	int x;
	int y;
	int width;
	int height;

	NoteCell(int x, int y, int width, int height){

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;

    }
}
