import javax.microedition.midlet.MIDlet;

// Test MIDlet: does what the splash does once its check has passed (enabledLevel), then starts the game as launchGame does.
public class BehindCheck extends MIDlet {
    static MainMidlet game;

    public void startApp() {
        if (game != null) {
            return;
        }
        try {
            Game.set("enabledLevel", 1);
            game = new MainMidlet();
            game.initGame();
            game.showCanvas();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
