package AT3D;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet once in MicroEmulator with no screen and drives the game it made: keys go
 * through GameCanvas.keyPressed/keyReleased, and the game thread runs as it does for a player.
 */
class Play {
    static AT3D_2 midlet;
    static GameCanvas game;
    static GameThread thread;
    /** The screens seen from the start to the menu; 1000 stands for the title's key wait. */
    static List<Integer> intro = new ArrayList<Integer>();

    static synchronized void start() throws Exception {
        if(midlet != null)
            return;
        Headless.main(new String[] {"--appclassloader", "system", "AT3D.AT3D_2"});
        midlet = (AT3D_2)MIDletBridge.getCurrentMIDlet();
        game = midlet.canvas;
        for(Thread t : Thread.getAllStackTraces().keySet())
            if(t instanceof GameThread)
                thread = (GameThread)t;
        until("the title", 20000, () -> seen(game.overlayMode == 2 && game.subScreen == 300 ? 1000 : game.screenId) == 1000);
        game.keyPressed(Canvas.KEY_STAR);
        game.keyReleased(Canvas.KEY_STAR);
        until("the menu", 5000, () -> seen(game.overlayMode == 0 ? game.screenId : -2) == 3);
    }

    private static int seen(int screen) {
        if(screen != -2 && (intro.isEmpty() || intro.get(intro.size() - 1) != screen))
            intro.add(screen);
        return screen;
    }

    /**
     * Brings the game back to the main menu from wherever it is, the way the end of a run does.
     */
    static void menu() throws Exception {
        start();
        for(int key = -4; key < 58; key++)
            game.keyReleased(key);
        for(int i = 0; !(game.screenId == 3 && game.overlayMode == 0); i++) {
            assertTrue("no way back to the menu", i < 3);
            game.paused = false;
            game.phase = 0;
            game.dialogY = 128;
            game.subScreen = 3;
            game.overlayMode = 2;
            game.anyKey = 1;
            long end = System.currentTimeMillis() + 3000;
            while(!(game.screenId == 3 && game.overlayMode == 0) && System.currentTimeMillis() < end)
                Thread.sleep(20);
        }
    }

    /**
     * Starts level index level as level select does, plays through its briefing and waits for the
     * flight.
     */
    static void fly(int level) throws Exception {
        menu();
        game.levelIndex = level;
        game.subScreen = 112;
        game.overlayMode = 3;
        until("the level's start", 5000, () -> game.screenId == 71 && game.overlayMode == 0);
        until("the flight", 20000, () -> {
            if(game.screenId != 4)
                press(-6);
            return game.screenId == 4;
        });
    }

    /** Plays a dialogue through with the left soft key, then waits for its panel to drop. */
    static void talk() throws Exception {
        until("the dialogue's end", 30000, () -> {
            if(game.phase == 2)
                press(-6);
            return game.phase == 0;
        });
    }

    static void press(int key) throws Exception {
        game.keyPressed(key);
        Thread.sleep(100);
        game.keyReleased(key);
        Thread.sleep(100);
    }

    static void hold(int key, long ms) throws Exception {
        game.keyPressed(key);
        Thread.sleep(ms);
        game.keyReleased(key);
    }

    static void until(String what, long ms, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while(!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The index of the first sprite of the given type. */
    static int sprite(int type) {
        for(int i = 0; i < game.sprites.count; i++)
            if(game.sprites.particles[i].type == type)
                return i;
        throw new AssertionError("no sprite of type " + type);
    }

    /** Destroys every tank and turret at once, as kills that have finished exploding. */
    static void clearEnemies() {
        for(int i = 0; i < game.sprites.count; i++)
            if(game.sprites.particles[i].type == 101 || game.sprites.particles[i].type == 102)
                game.sprites.particles[i].type = 0;
    }
}
