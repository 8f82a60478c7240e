/*
 * Holds an integer x, y, width and height, with no behaviour.
 */
package game;

class Position
{

	protected int x, y, width, height;
}
