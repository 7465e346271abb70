import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.microemu.app.Headless;

// Test helper: runs the game in MicroEmulator's Headless host and reads its state.
final class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static void launch(String midlet) {
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "--appclassloader", "system", midlet});
    }

    // Starts the game behind the protection check and answers the start-up question; waits for the main menu.
    static void toMainMenu() {
        launch("BehindCheck");
        waitFor("the sound question", () -> spriteIds().contains(",1000,"));
        key(FIRE);
        waitFor("the intro", () -> (Boolean) get("titleStarted"));
        key(FIRE);
        waitFor("the main menu", () -> !(Boolean) get("onTitleScreen") && menu() == 0 && spriteIds().contains(",9,"));
    }

    // Starts a single-player game from the main menu, tutorial off.
    static void play() {
        ((byte[]) get("dataBytes"))[4] = 0;
        call("readHintsEnabled");
        key(FIRE);
        waitFor("the game", () -> (Boolean) get("inScene") && !(Boolean) get("bonusFlag"));
        sleep(500);
    }

    // Opens the menu 5 (Extras, then More) from the main menu.
    static void toMoreMenu() {
        key(DOWN);
        key(FIRE);
        for (int i = 0; i < 3; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    // Opens the hot-seat setup (menu 13) from the main menu, tutorial off.
    static void toHotSeatSetup() {
        ((byte[]) get("dataBytes"))[4] = 0;
        call("readHintsEnabled");
        key(DOWN);
        key(FIRE);
        key(DOWN);
        key(FIRE);
    }

    // Drops the player below the bottom of the screen.
    static void fall() {
        waitFor("the fall", () -> {
            set("playerVelY", -600000);
            set("playerY", -300000);
            sleep(200);
            return ((Integer) get("activeFlags") & 0x10400) != 0;
        });
    }

    static final java.util.List<String> requests = new java.util.ArrayList<String>();

    // Keeps the addresses handed to MIDlet.platformRequest instead of handing them to the host.
    static void catchRequests() {
        final org.microemu.MicroEmulator host = org.microemu.MIDletBridge.getMicroEmulator();
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
                Game.class.getClassLoader(), new Class[] {org.microemu.MicroEmulator.class}, (proxy, m, args) -> {
                    if (m.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                        return Boolean.TRUE;
                    }
                    return m.invoke(host, args);
                }));
    }

    // Stops the game loop, so that a test can drive the game's rules itself.
    static void freeze() {
        Thread loop = (Thread) get("gameThread");
        set("gameThread", null);
        try {
            loop.join(5000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(String name) {
        try {
            Field f = GameView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String name, Object value) {
        try {
            Field f = GameView.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(String name, Object... args) {
        for (Method m : GameView.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    static int menu() {
        int depth = (Integer) get("cursorIndex");
        return depth < 0 ? -1 : ((int[]) get("buttonX"))[depth];
    }

    // ids of the widgets on screen, as ",id,id,"
    static String spriteIds() {
        StringBuffer s = new StringBuffer(",");
        Object[] items = (Object[]) get("items");
        int n = (Integer) get("spriteCount");
        for (int i = 0; i < n && items != null && i < items.length; i++) {
            s.append(((Widget) items[i]).id).append(',');
        }
        return s.toString();
    }

    static String selected() {
        int i = (Integer) get("selectedSprite");
        return i < 0 ? "none" : "" + ((Widget) ((Object[]) get("items"))[i]).id;
    }

    static void press(int code) {
        ((GameView) get("instance")).keyPressed(code);
        sleep(150);
    }

    static void release(int code) {
        ((GameView) get("instance")).keyReleased(code);
        sleep(250);
    }

    static void key(int code) {
        press(code);
        release(code);
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // state not built yet
            }
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
