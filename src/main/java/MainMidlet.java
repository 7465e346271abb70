import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet
{
	private static GameView canvas;
	private static Display display;
	public static int startCount = 0;

	public final void startApp()
	{
		// Only the first start builds the game; startCount never drops back, so later starts just
		// re-show the canvas once initGame has set display.
		if(startCount == 0)
		{
			new GameView(this, 0).startThread();
			startCount++;
		}
		else if(display != null)
		{
			showCanvas();
		}
	}

	public final void pauseApp()
	{
		if(canvas != null)
		{
			canvas.hideNotify();
		}
		notifyPaused();
		// Stays true while paused; showCanvas clears it on resume.
		GameView.debugMode = true;
	}

	public final void destroyApp(boolean unconditional)
	{
		if(canvas != null)
		{
			GameView.shutdown();
		}

		canvas = null;
		if(display != null)
		{
			display.setCurrent(null);
		}
		display = null;

		this.notifyDestroyed();
	}

	public void initGame()
	{
		display = Display.getDisplay(this);

		try
		{
			canvas = new GameView(this);
			GameView.gameThread.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void showCanvas()
	{
		display.setCurrent(canvas);
		GameView.debugMode = false;
	}

	public void restartGame()
	{
		initGame();
	}

	public void resumeDisplay()
	{
		showCanvas();
	}
}
