package game;

import java.util.TimerTask;

class GameTimerTask extends TimerTask
{	
	
	GameCanvas2 canvas;
	int frameCounter;
	int pendingUpdates;

	GameTimerTask(GameCanvas2 c)
	{
		canvas = c;

	}

	public void run()
	{
			if (canvas.gameState != Main.gameStateRace)
		{
		GameCanvas2.animationTick++;
		// The tick wraps after 40, so it stays in 0..40.
		if(GameCanvas2.animationTick > 40)
			GameCanvas2.animationTick = 0;
		
		
		// Bars close 16 pixels per tick and are clamped at screenHeight/2-2; a 320-high screen
		// stops at 158.
		if(canvas.transition != 1)
		{
			if(canvas.slideX < canvas.screenHeight / 2 - 2)
				canvas.slideX+=16;
			if(canvas.slideX > canvas.screenHeight / 2 - 2)			
				canvas.slideX=canvas.screenHeight / 2 - 2;
		}
		else
		{
			// Bars retract until they pass -(screenHeight/2)+3, then the mode resets to 0. On the
			// race state (99) the race then starts.
			if(canvas.slideX < -(canvas.screenHeight / 2) + 3)
			{
				if(canvas.state == Main.stateRace)
					canvas.gameState = Main.gameStateRace;
				canvas.transition = 0;
			}
			else
				canvas.slideX-=16;
		
		}
		
		}
	
		
		canvas.repaint();
	}
	
	
}
