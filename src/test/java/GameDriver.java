import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;

import datay.DrawUtil;

/**
 * Starts GameMidlet in MicroEmulator's Headless emulator, in this JVM with an in-memory record
 * store, and plays it the way a player does: device key codes to the canvas, pixels read back.
 */
public class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    // the placeholder art's flat colours
    static final int WHITE = 0xFFFFFF, LOGO = 0xC00000, FRAME = 0x808000, HELP = 0x000080, FROG = 0x00C000,
            LETTERS = 0xC0C000, MENU = 0x404040, LOAD = 0x00C0C0, DIGITS = 0xC000C0, SLOT = 0x8080FF, ROAD = 0x006000;

    GameMidlet midlet;
    GameCanvas canvas;

    /** A fresh emulator and game; the call returns once the splash shows. */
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
                && MIDletBridge.getCurrentMIDlet() != before);
        GameDriver game = new GameDriver();
        game.midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        game.canvas = game.midlet.gameScreen;
        waitFor(2000, () -> {
            try {
                return game.rgb(88, 104) == LOGO;
            } catch (NullPointerException logoNotLoadedYet) {
                return false;
            }
        });
        return game;
    }

    /** Starts the game again from the emulator's launcher, in the same emulator and record store. */
    GameDriver relaunch() throws Exception {
        quit();
        CommonInterface common = (CommonInterface) field(MIDletBridge.getCurrentMIDlet(), "common");
        common.initMIDlet(true);
        return attach(midlet);
    }

    /** Picks the main menu's item 5, Quit, and waits for the game to end. */
    void quit() {
        toItem(5);
        key(FIRE);
        waitFor(2000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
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

    Image shot() {
        Image image = Image.createImage(176, 208);
        canvas.paint(image.getGraphics());
        return image;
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

    /** Picks the menu item (0 new game, 1 continue) and waits out the loading animation. */
    PlayScreen startPlay(int item) {
        toItem(item);
        key(FIRE);
        waitFor(6000, () -> play() != null && play().frog != null);
        return play();
    }

    static int[] record1() throws Exception {
        RecordStore store = RecordStore.openRecordStore("FrogRoad", false);
        java.io.DataInputStream in = new java.io.DataInputStream(
                new java.io.ByteArrayInputStream(store.getRecord(1)));
        int[] values = new int[5];
        for (int i = 0; i < 5; i++)
            values[i] = in.readInt();
        store.closeRecordStore();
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
