import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import datay.DrawUtil;
import datay.RecordStoreUtil;

/**
 * Starts GameMidlet in MicroEmulator's Headless emulator, in this JVM with an in-memory record
 * store, and plays it the way a player does: device key codes to the canvas, pixels read back.
 */
public class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    // the placeholder art's flat colours
    static final int WHITE = 0xFFFFFF, LOGO = 0xC00000, FRAME = 0x808000, HELP = 0x000080, FROG = 0x00C000,
            LETTERS = 0xC0C000, LOAD = 0x00C0C0, DIGITS = 0xC000C0, SLOT = 0x8080FF, ROAD = 0x006000;

    /** The game started last, whose loop a test stops when it ends. */
    static GameDriver running;

    GameMidlet midlet;
    GameCanvas canvas;

    /** A fresh emulator and game. */
    static GameDriver start() {
        DrawUtil.musicOn = false;
        Object before = MIDletBridge.getCurrentMIDlet();
        Thread emulator = new Thread(() -> Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"}));
        emulator.setDaemon(true);
        emulator.start();
        return attach(before);
    }

    private static GameDriver attach(Object before) {
        waitFor(5000, () -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet
                && MIDletBridge.getCurrentMIDlet() != before
                && ((GameMidlet) MIDletBridge.getCurrentMIDlet()).gameScreen != null);
        GameDriver game = new GameDriver();
        game.midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        game.canvas = game.midlet.gameScreen;
        running = game;
        return game;
    }

    /** Starts the game again from the emulator's launcher, in the same emulator and record store. */
    GameDriver relaunch() {
        quit();
        CommonInterface common = (CommonInterface) field(MIDletBridge.getCurrentMIDlet(), "common");
        common.initMIDlet(true);
        return attach(midlet);
    }

    /** Picks the main menu's item 5, Quit, and waits for the emulator's launcher to show again. */
    void quit() {
        toItem(5);
        key(FIRE);
        waitFor(2000, () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    static void waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(5);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    /** What the canvas paints, over black. */
    Image shot() {
        Image image = Image.createImage(176, 208);
        image.getGraphics().fillRect(0, 0, 176, 208);
        canvas.paint(image.getGraphics());
        return image;
    }

    static int count(Image image, int colour, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, x, y, w, h);
        int n = 0;
        for (int pixel : pixels)
            if ((pixel & 0xFFFFFF) == colour)
                n++;
        return n;
    }

    static boolean same(Image a, Image b) {
        int[] pa = new int[176 * 208], pb = new int[176 * 208];
        a.getRGB(pa, 0, 176, 0, 0, 176, 208);
        b.getRGB(pb, 0, 176, 0, 0, 176, 208);
        return java.util.Arrays.equals(pa, pb);
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    int rgb(int x, int y) {
        return rgb(shot(), x, y);
    }

    /** The main menu item whose animation shows: each item draws its letters line 18 px lower. */
    int menuItem() {
        Image image = shot();
        for (int y = 0; y < 208; y++)
            if (rgb(image, 26, y) == LETTERS)
                return (y - 89) / 18;
        return -1;
    }

    /** Waits out the menu's intro animation, which ignores keys: down then moves the selection. */
    void toMenu() {
        // the splash paints a null logo while it hands over to the menu: wait for the menu itself
        waitFor(3000, () -> (Byte) field(canvas, "screenState") != 0);
        waitFor(6000, () -> {
            int before = menuItem();
            key(DOWN);
            return before >= 0 && menuItem() == (before + 1) % 6;
        });
        key(UP);
    }

    void toItem(int item) {
        toMenu();
        while (menuItem() != item)
            key(DOWN);
    }

    PlayScreen play() {
        return (PlayScreen) field(canvas, "playScreen");
    }

    /**
     * Picks the menu item (0 new game, 1 continue) and waits out the loading animation, until play
     * begins (state 1), after the save is restored and the music started.
     */
    PlayScreen startPlay(int item) {
        toItem(item);
        key(FIRE);
        waitFor(6000, () -> play() != null && (Byte) field(play(), "state") == 1);
        return play();
    }

    /** Hops the frog and waits for the hop to end. */
    void hop(Frog frog, int code) {
        key(code);
        waitFor(1000, () -> frog.state == 0 || !frog.isAlive());
    }

    /** Hops the frog up into the first row of cars and waits there until a car runs it over. */
    void runOver(Frog frog) {
        waitFor(2000, () -> frog.state == 0);
        hop(frog, '2');
        waitFor(6000, () -> !frog.isAlive());
    }

    /**
     * Hops the frog from the bottom row into the goal row above slotX, waiting on the rows for gaps
     * in the cars and for a log on the river row, as a player watching the cars would. Returns once
     * the landing is judged, or false if the frog died on the way.
     */
    boolean cross(PlayScreen play, int slotX) {
        Frog frog = play.frog;
        waitFor(3000, () -> frog.state == 0);
        while (frog.getPosX() > slotX + 10)
            hop(frog, LEFT);
        while (frog.getPosX() < slotX - 10)
            hop(frog, RIGHT);
        while (frog.isAlive() && frog.getRow() < 7) {
            long next = 100 - (Long) field(frog, "elapsed");
            int move = firstMove((Car[]) field(play, "actors"), frog.getPosX(), frog.getRow(), next);
            if (move == 0) {
                sleep(next + 5);
            } else {
                hop(frog, move > 0 ? UP : DOWN);
            }
        }
        waitFor(1000, () -> !frog.isAlive());
        return frog.getRow() == 7;
    }

    /**
     * Searches the frog's 100 ms turns for the quickest way up: +1 hops up now, -1 hops down, 0
     * waits a turn. The frog, idle on row, turns next in 'next' ms; a hop lands two turns on.
     */
    private static int firstMove(Car[] cars, int x, int row, long next) {
        int turns = 120;
        int[][] first = new int[8][turns + 3];
        for (int[] rowFirst : first)
            java.util.Arrays.fill(rowFirst, 9);
        first[row][0] = 2;
        for (int k = 0; k < turns; k++)
            for (int r = 0; r < 8; r++) {
                if (first[r][k] == 9)
                    continue;
                if (r == 7)
                    return first[r][k] - 2;
                long from = k == 0 ? 0 : next + 100 * (k - 1);
                if (clear(cars, x, r, from, next + 100 * k) && first[r][k + 1] == 9)
                    first[r][k + 1] = k == 0 ? 2 : first[r][k];
                for (int step = -1; step <= 1; step += 2)
                    if (r + step >= 0 && clear(cars, x, r, from, next + 100 * (k + 1))
                            && first[r + step][k + 2] == 9)
                        first[r + step][k + 2] = k == 0 ? step + 2 : first[r][k];
            }
        return 0;
    }

    /** Whether row stays safe for a frog at x from 'from' to 'to' ms from now, a tick's slack around. */
    private static boolean clear(Car[] cars, int x, int row, long from, long to) {
        if (row == 0 || row == 7)
            return true;
        for (long t = from - 20; t <= to + 40; t += 10) {
            boolean near = false;
            for (int i = 2 * row - 2; i < 2 * row; i++) {
                int reach = cars[i].getHalfWidth() + 8;
                int distance = Math.abs(x - carX(cars[i], t));
                near |= row == 6 ? distance <= reach - 3 : distance < reach + 2;
            }
            if (near != (row == 6))
                return false;
        }
        return true;
    }

    /** Where a car stands t ms from now, as its 80 ms turns move and wrap it. */
    private static int carX(Car car, long t) {
        int step = (Integer) field(car, "moveStep");
        int half = car.getHalfWidth();
        long turns = (t + (Long) field(car, "elapsed")) / 80;
        int x = car.getX() + (int) (((Byte) field(car, "direction") == 0 ? -step : step) * turns);
        if (x > 176 + half)
            x -= 176 + 2 * half;
        if (x < -half)
            x += 176 + half;
        return x;
    }

    static int[] record1() {
        int[] values = new int[5];
        RecordStoreUtil.openStore("FrogRoad", false);
        RecordStoreUtil.readInts(1, values);
        RecordStoreUtil.closeStore();
        return values;
    }

    static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
