/*
 * Acts as the MIDlet entry point. The constructor builds the game canvas, puts it on the logo
 * screen in the screen game state, and makes it the current display. The lifecycle callbacks
 * startApp, pauseApp and commandAction do nothing. destroyApp shuts the canvas down before
 * reporting the MIDlet destroyed.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener
{

	Display display = Display.getDisplay(this);
	/**
	 * Static so other classes can reach the single canvas through Main.
	 */
	public static GameCanvas2 canvas;
	
	/**
	 * gameStateRace and gameStateScreens are compared with canvas.gameState. stateRace is compared
	 * with canvas.state.
	 */
	public static int gameStateRace =0;
	public static int gameStateScreens =1;
	public static int stateRace =99;

	
	public Main()
	{
			
		canvas = new GameCanvas2(this);
		// The screen state and game state are set before the canvas is shown, so the first timer tick already
		// runs the screen transitions.
		canvas.state = canvas.stateLogo;
		canvas.gameState = gameStateScreens;
		
		display.setCurrent(canvas);
		
	}

	public void startApp()
	{
	
	}

	public void pauseApp()
	{
	
	}

	public void destroyApp(boolean unconditional)
	{
		// The canvas is shut down first so it stops before the platform is told the MIDlet is
		// gone.
		canvas.shutdown();
		notifyDestroyed();
	}

	public void commandAction(Command command, Displayable displayable)
	{
	
		}

	public static interface BlockType
	{
		int BLOCK_NONE = 0;
		int BLOCK_GROUND = 1;
		int BLOCK_SPIKE = 2;
		int BLOCK_PLATFORM = 3;
		int BLOCK_COIN = 4;
		int BLOCK_WALL = 5;
		int BLOCK_PORTAL = 6;
		int BLOCK_EXIT = 8;
		int BLOCK_GOAL = 9;
		int BLOCK_LIMIT = 11;
	}
	
}
