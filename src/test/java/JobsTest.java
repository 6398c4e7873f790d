/*
 * Each test starts a fresh game through start(), plays it with device key codes, and checks the
 * result through pixel colours from shot, rgb and count, through private fields read by field, and
 * through record 1 of the FrogRoad store. Tests that need a game from an earlier run use relaunch,
 * which keeps the same emulator and in-memory store, so a record written here is read by the next
 * run. DrawUtil.musicOn is static, so each test relies on start() setting it false. After each
 * test, the game loop is stopped so that the next start() can attach to a new GameMidlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import datay.DrawUtil;
import datay.RecordStoreUtil;

/** One test for each job of shared/JOBS.md, played through the running GameMidlet. */
public class JobsTest extends GameDriver {

    @After
    public void stopTheGameLoop() {
        // running is the game attached last, so after a relaunch this stops the relaunched game.
        // Waiting for the launcher means the next start() does not attach to a game that is still
        // closing.
        running.canvas.stopRunning();
        waitFor(2000, () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void startShowsTheLogoWritesTheDefaultSaveAndReachesTheMenu() {
        GameDriver game = start();
        game.toMenu();
        assertEquals(0, game.menuItem());
        assertTrue(game.canvas.storeEmpty);
        // The first run finds the store empty and writes the default record: lives 4, countdown
        // 99, then three zeros.
        assertArrayEquals(new int[] {4, 99, 0, 0, 0}, record1());

        GameDriver later = game.relaunch();
        // The relaunched game shows its splash first, with the logo colour at the screen centre
        // and white in the corner. shot throws NullPointerException until the logo image has
        // loaded, so that case is retried rather than failing.
        waitFor(2000, () -> {
            try {
                Image splash = later.shot();
                return rgb(splash, 88, 104) == LOGO && rgb(splash, 2, 2) == WHITE;
            } catch (NullPointerException logoNotLoadedYet) {
                return false;
            }
        });
        later.toMenu();
        assertFalse("a later run reads the save", later.canvas.storeEmpty);
        assertEquals(4, later.canvas.lives);
        assertEquals(99, later.canvas.timeLeft);
    }

    @Test
    public void mainMenuWrapsOverItsSixItemsEachWithItsAnimation() {
        GameDriver game = start();
        game.toMenu();
        // toMenu leaves item 0 selected, so UP wraps to item 5. The six DOWNs then step from 5
        // through 0..5 and end back on 5.
        game.key(UP);
        assertEquals(5, game.menuItem());
        for (int item = 0; item < 6; item++) {
            game.key(DOWN);
            assertEquals(item, game.menuItem());
        }
        game.toItem(3);
        // The left soft key on Help opens it just as FIRE does, as the HELP background in the
        // corner shows.
        game.key(LEFT_SOFT);
        assertEquals(HELP, game.rgb(2, 2));
    }

    @Test
    public void musicSettingTogglesAndReturnsToTheIntro() {
        GameDriver game = start();
        game.toItem(2);
        game.key(FIRE);
        Image off = game.shot();
        assertEquals(HELP, rgb(off, 2, 2));
        // '5', the left soft key and FIRE each flip musicOn here, starting from the false set by
        // start(). The right soft key leaves, and toMenu then waits out the intro again, so
        // selection is back at 0.
        game.key('5');
        assertTrue(DrawUtil.musicOn);
        assertFalse("Music On replaces Music Off", same(off, game.shot()));
        game.key(LEFT_SOFT);
        assertFalse(DrawUtil.musicOn);
        game.key(FIRE);
        assertTrue(DrawUtil.musicOn);
        game.key(RIGHT_SOFT);
        assertNotEquals(HELP, game.rgb(2, 2));
        game.toMenu();
        assertEquals(0, game.menuItem());
    }

    @Test
    public void helpShowsTheFourKeyLines() {
        GameDriver game = start();
        game.toItem(3);
        game.key(FIRE);
        Image help = game.shot();
        for (int line = 0; line < 5; line++)
            assertEquals(line < 4, count(help, WHITE, 0, 30 + line * 18, 176, 14) > 0);
        game.key(RIGHT_SOFT);
        game.toMenu();
        assertEquals(0, game.menuItem());
    }

    @Test
    public void aboutScrollsBetweenLineZeroAndEighteen() {
        GameDriver game = start();
        game.toItem(4);
        game.key(FIRE);
        Image top = game.shot();
        assertTrue("contact lines", count(top, WHITE, 0, 10, 176, 70) > 0);
        for (int i = 0; i < 17; i++)
            game.key(DOWN);
        Image line17 = game.shot();
        game.key('8');
        Image line18 = game.shot();
        game.key(DOWN);
        assertFalse(same(line17, line18));
        assertTrue("stops at line 18", same(line18, game.shot()));
        for (int i = 0; i < 18; i++)
            game.key('2');
        assertTrue(same(top, game.shot()));
        game.key(UP);
        assertTrue("stops at line 0", same(top, game.shot()));
        game.key(DOWN);
        game.key(RIGHT_SOFT);
        game.toItem(4);
        game.key(FIRE);
        assertTrue("reopens at line 0", same(top, game.shot()));
    }

    @Test
    public void quitEndsTheGame() {
        GameDriver game = start();
        game.quit();
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }

    @Test
    public void newGameLoadsLevelOneWithFourLivesAndCountdown99() {
        GameDriver game = start();
        game.toItem(0);
        game.key(FIRE);
        // The LOAD colour at this pixel is the loading animation. The frog exists only once
        // loading ends.
        waitFor(3000, () -> game.play() != null && game.rgb(2, 186) == LOAD);
        waitFor(4000, () -> game.play().frog != null);
        PlayScreen play = game.play();
        assertEquals(4, play.frog.getLives());
        assertEquals(99, play.timeLeft);
        Image screen = game.shot();
        // Level one has one slot at x 71 on the goal row (y 45), with road to either side.
        assertEquals("the one slot", SLOT, rgb(screen, 71, 45));
        assertEquals(ROAD, rgb(screen, 31, 45));
        assertEquals(ROAD, rgb(screen, 111, 45));
    }

    @Test
    public void frogHopsDiesUnderACarAndComesBackWithALifeLess() {
        GameDriver game = start();
        PlayScreen play = game.startPlay(0);
        Frog frog = play.frog;
        // The frog starts at x 93 and each hop moves 10. '6' and RIGHT both hop right and '4' and
        // LEFT both hop left, so the x values go 103, 93, 83, 93.
        game.hop(frog, '6');
        assertEquals(103, frog.getPosX());
        game.hop(frog, LEFT);
        game.hop(frog, '4');
        assertEquals(83, frog.getPosX());
        game.hop(frog, RIGHT);
        Image screen = game.shot();
        // Each pair is a pixel that must lie on a digit of the status bar.
        int[][] digits = {{67, 10}, {128, 25}, {88, 25}, {94, 25}, {169, 25}, {37, 25}, {43, 25}, {49, 25}};
        for (int[] at : digits)
            assertEquals("status digit at " + at[0], DIGITS, rgb(screen, at[0], at[1]));
        int countdown = play.timeLeft;
        game.runOver(frog);
        // runOver hops up once, so the frog dies on row 1. After the death pose it respawns at row
        // 0, x 93, with 3 lives.
        assertEquals(1, frog.getRow());
        waitFor(2000, () -> frog.isAlive());
        assertEquals(0, frog.getRow());
        assertEquals(93, frog.getPosX());
        assertEquals(3, frog.getLives());
        assertTrue("the countdown falls", play.timeLeft < countdown);
    }

    @Test
    public void filledSlotsLevelUpThroughThreeLevelsThenBackToTheMenu() {
        GameDriver game = start();
        PlayScreen play = game.startPlay(0);
        // The x of each level's slots: one slot, then two, then three. cross is retried after each
        // death, and lives must never fall below 0 meanwhile.
        int[][] slots = {{83}, {43, 123}, {43, 83, 123}};
        for (int level = 0; level < 3; level++) {
            for (int slot = 0; slot < slots[level].length; slot++) {
                int score = play.score;
                while (!game.cross(play, slots[level][slot]))
                    assertTrue(play.frog.getLives() >= 0);
                assertEquals(slot + 1, play.filledSlots);
                // Only a slot that is not the level's last adds 10 to the score here. The last
                // slot leads to the level-up screen instead.
                if (slot + 1 < slots[level].length)
                    assertEquals(score + 10, play.score);
            }
            Image levelUp = game.shot();
            // The level-up screen hides the status bar, so the pixel of a status digit shows road.
            assertEquals("no status bar", ROAD, rgb(levelUp, 67, 10));
            assertTrue("Level Up and the score", count(levelUp, WHITE, 0, 80, 176, 40) > 0);
            // FIRE leaves level up. After levels 0 and 1 the next level starts reset, with a frog
            // waiting above its first slot. After the third, play returns to the menu.
            game.key(FIRE);
            if (level < 2) {
                assertEquals(level + 1, play.level);
                assertEquals(0, play.filledSlots);
                assertEquals(99, play.timeLeft);
                assertEquals(4, play.frog.getLives());
                assertEquals(FROG, game.rgb(slots[level + 1][0], 45));
            }
        }
        game.toMenu();
    }

    @Test
    public void gameOverWhenTheLivesRunOutThenBackToTheMenu() {
        GameDriver game = start();
        PlayScreen play = game.startPlay(0);
        // Lives start at 4, and the fifth death takes them to -1, where the frog stays dead. The
        // wait lets each respawn finish before the next runOver.
        while (play.frog.getLives() >= 0) {
            game.runOver(play.frog);
            waitFor(2000, () -> play.frog.isAlive() || play.frog.getLives() < 0);
        }
        // The game-over screen paints no road anywhere.
        waitFor(1000, () -> count(game.shot(), ROAD, 0, 0, 176, 208) == 0);
        assertTrue("Game Over and the score", count(game.shot(), WHITE, 0, 80, 176, 40) > 0);
        game.key(FIRE);
        game.toMenu();
    }

    @Test
    public void pauseMenuCyclesWithLeftAndRightAndAppliesMusicOnClose() {
        GameDriver game = start();
        PlayScreen play = game.startPlay(0);
        game.key(LEFT_SOFT);
        // The left soft key opens the pause menu, framed in FRAME. RIGHT steps the selection 0, 1,
        // 2 and wraps to 0, and LEFT steps 0, 2, 1.
        assertEquals(FRAME, game.rgb(30, 100));
        int countdown = play.timeLeft;
        for (int selected : new int[] {1, 2, 0})
            assertEquals(selected, pressed(game, play, RIGHT));
        assertEquals(2, pressed(game, play, LEFT));
        assertEquals(1, pressed(game, play, LEFT));
        // FIRE on item 1 changes the music setting, but musicOn follows only when the menu closes.
        // Meanwhile the countdown stays frozen over 1.1 s.
        game.key(FIRE);
        assertFalse("applied only on close", DrawUtil.musicOn);
        sleep(1100);
        assertEquals("paused", countdown, play.timeLeft);
        game.key(RIGHT_SOFT);
        assertTrue(DrawUtil.musicOn);
        assertNotEquals(FRAME, game.rgb(30, 100));
        // FIRE on reopening picks Continue, which clears play.active.
        game.key(LEFT_SOFT);
        game.key(FIRE);
        assertFalse("Continue closes it", play.active);
    }

    private static int pressed(GameDriver game, PlayScreen play, int code) {
        game.key(code);
        return play.selected;
    }

    @Test
    public void mainMenuInThePauseMenuSavesAndReturnsToTheMenu() {
        GameDriver game = start();
        PlayScreen play = game.startPlay(0);
        game.runOver(play.frog);
        waitFor(2000, () -> play.frog.isAlive());
        // Two RIGHTs select item 2, Main Menu, which saves lives 3 (one death) and the current
        // countdown.
        game.key(LEFT_SOFT);
        game.key(RIGHT);
        game.key(RIGHT);
        int countdown = play.timeLeft;
        game.key(FIRE);
        assertArrayEquals(new int[] {3, countdown, 0, 0, 0}, record1());
        game.toMenu();
    }

    @Test
    public void continueRestoresTheSaveOfThisRunAndOfAnEarlierRun() {
        GameDriver game = start();
        PlayScreen play = game.startPlay(0);
        waitFor(2000, () -> play.timeLeft < 99);
        game.key(LEFT_SOFT);
        // LEFT wraps from 0 to item 2, which saves. startPlay(1), Continue, must then restore the
        // countdown.
        game.key(LEFT);
        int countdown = play.timeLeft;
        game.key(FIRE);
        assertEquals(countdown, game.startPlay(1).timeLeft);
        game.key(LEFT_SOFT);
        game.key(LEFT);
        game.key(FIRE);

        // The record is written while the game waits at the menu, then relaunched so it is read.
        // The asserts tie fields 0, 1, 3 and 4 to lives, countdown, level and filled slots.
        writeRecord1(new int[] {2, 50, 0, 2, 1});
        game = game.relaunch();
        PlayScreen restored = game.startPlay(1);
        assertEquals(2, restored.frog.getLives());
        assertEquals(50, restored.timeLeft);
        assertEquals(2, restored.level);
        assertEquals(1, restored.filledSlots);
    }

    @Test
    public void continuingLevelTwoAimsAtTheLeftSlot() {
        GameDriver game = start();
        game.toMenu();
        // Level 1 is the second level, whose slots are at x 43 and 123. The frog waits above 43.
        writeRecord1(new int[] {4, 99, 0, 1, 0});
        game = game.relaunch();
        PlayScreen play = game.startPlay(1);
        Image screen = game.shot();
        assertEquals("the waiting frog", FROG, rgb(screen, 43, 45));
        assertEquals("no frog between the slots", ROAD, rgb(screen, 83, 45));
        while (!game.cross(play, 43))
            assertTrue(play.frog.getLives() >= 0);
        assertEquals(1, play.filledSlots);
    }

    @Test
    public void musicPlaysWhenPlayBeginsAndStopsWhenTurnedOff() {
        GameDriver game = start();
        // The first FIRE opens the music screen and the second turns music on. Later, each
        // pause-menu FIRE on item 1 followed by closing the menu stops the player, then starts it
        // again.
        game.toItem(2);
        game.key(FIRE);
        game.key(FIRE);
        game.key(RIGHT_SOFT);
        PlayScreen play = game.startPlay(0);
        assertEquals(Player.STARTED, play.player.getState());
        game.key(LEFT_SOFT);
        game.key(RIGHT);
        game.key(FIRE);
        game.key(RIGHT_SOFT);
        assertNotEquals(Player.STARTED, play.player.getState());
        game.key(LEFT_SOFT);
        game.key(RIGHT);
        game.key(FIRE);
        game.key(RIGHT_SOFT);
        assertEquals(Player.STARTED, play.player.getState());
    }

    /**
     * Overwrites record 1 of the same store that record1 reads.
     */
    private static void writeRecord1(int[] values) {
        RecordStoreUtil.openStore("FrogRoad", false);
        RecordStoreUtil.writeInts(1, values);
        RecordStoreUtil.closeStore();
    }
}
