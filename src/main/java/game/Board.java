/*
 * Holds the state of one board: an integer grid plus byte and int fields, most with no logic
 * attached. The constructor sets only a few of them. The rest keep Java defaults, and grid is left
 * null.
 */
package game;

class Board
{

	protected byte startType;
	protected byte currentType;
	protected byte exitType;
	protected byte bottomEdge;
	protected byte iconIndex;
	protected byte nextType;
	protected byte stage;
	protected int frameIndex;	
	protected int cellCount;
	protected byte keyState;
	protected byte playerType;
	protected byte newType;
	protected byte retryFlag;
	protected byte jumpTarget;
	protected byte rowIndex;
	protected byte voidCell;
	protected byte offset;
	protected byte intensityLevel;
	protected byte elseType = 0;
	protected byte lifeCount;
	protected byte multiplier;
	protected byte heightCells;
	protected byte baseType;
	protected byte gravity;
	protected byte quality;
	protected byte jumpFlag;
	protected byte flagBits;
	protected int cellIndex;
	protected int indexOffset;
	protected int anchor;
	protected int lengthValue;
	protected int timer;
	protected int depth;

	protected int grid[][];

	/**
	 * Starts currentType equal to startType, so both hold the constructor's type until one is
	 * changed. It also sets frameIndex to 0, bottomEdge to 1 and baseType to 0.
	 */
	Board(byte type)
	{
		startType = type;
		currentType = startType;
		frameIndex = 0;
		bottomEdge = 1;
		baseType = 0;
	}
}
