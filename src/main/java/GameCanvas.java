/*
 * Runs the game on its own thread. It shows a splash, then loops about every 20 ms, ticking the
 * active screen, repainting and sleeping for the rest of the frame. screenState picks the screen:
 * 0 splash, 1 menu, 2 blank, 3 play and 4 menu requested; states 2 and 4 only last until the next
 * tick, which builds the target screen and drops the other. The public progress fields are loaded
 * from the "FrogRoad" record store during the splash and are read by PlayScreen. Keys are resolved
 * through DrawUtil and passed to the menu or play screen, and stopRunning ends the loop so the
 * midlet exits.
 */
import com.nokia.mid.ui.FullCanvas;

import datay.DrawUtil;
import datay.RecordStoreUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable
{
  private GameMidlet midlet = null;
  public int filledSlots = 0;
  public int bonus = 0;
  public boolean storeEmpty = false;
  public int level = 0;
  public int lives = 0;
  public int timeLeft = 0;
  public boolean pendingLoad = false;
  private boolean running = true;
  private int width = 176;
  private int height = 208;
  /**
   * Worked from the initial size at field setup: 176 >> 1 = 88 and 208 >> 1 = 104.
   */
  private int centerX = this.width >> 1;
  private int centerY = this.height >> 1;
  private byte screenState = 0;
  private Image logoImage = null;
  private MenuScreen menuScreen = null;
  private PlayScreen playScreen = null;
  private long lastTick = 0;

  public GameCanvas(GameMidlet midlet)
  {
    this.midlet = midlet;
    // The loop starts as soon as the canvas is built, so every field it uses must already be
    // assigned above this line.
    Thread thread = new Thread(this);
    thread.start();
  }

  /**
   * Sets a fixed 176x208 logical size, which the getters below return in place of the device size.
   */
  private void resetSize()
  {
    width = 176;
    height = 208;
    centerX = width >> 1;
    centerY = height >> 1;
  }

  public final void paint(Graphics g)
  {
    switch (screenState)
    {
    case 0:
      g.setColor(16777215);
      g.fillRect(0, 0, width, height);
      g.drawImage(logoImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
      break;
    case 1:
      menuScreen.paint(g);
      break;
    case 2:
      break;
    case 3:
      playScreen.paintScreen(g);
      break;
    }
  }

  private void tick()
  {
    // lastTick is set at the end of each tick, so delta covers the previous frame's paint and
    // sleep, normally about 20 ms.
    long delta = System.currentTimeMillis() - lastTick;
    switch (screenState)
    {
    case 1:
      menuScreen.update(delta);
      break;
    // Screen switches requested through showBlankScreen and requestMenu happen here, on the game
    // thread, never in the key callback.
    case 2:
      enterPlayScreen();
      break;
    case 3:
      playScreen.updateScreen(delta);
      break;
    case 4:
      enterMenuScreen();
      break;
    }

    lastTick = System.currentTimeMillis();
  }

  private void enterPlayScreen()
  {
    // The menu is released and collected before the play screen loads its images, which keeps only
    // one screen's images in memory. Because enterMenuScreen clears playScreen, coming back from
    // the menu always builds a fresh PlayScreen.
    menuScreen = null;
    System.gc();
    if (playScreen == null)
      playScreen = new PlayScreen(this);
    screenState = 3;
  }

  private void enterMenuScreen()
  {
    playScreen = null;
    System.gc();
    if (menuScreen == null)
      menuScreen = new MenuScreen(this);
    screenState = 1;
  }

  /**
   * Runs once on the game thread before the main loop. The save is read while the logo is up, and
   * the two-second wait starts only after that read.
   */
  private void showSplash()
  {
    running = true;
    resetSize();
    logoImage = DrawUtil.loadImage("/logo.png");
    screenState = 0;
    repaint(0, 0, width, height);
    syncSave();

    try
    {
      Thread.sleep(2000L);
    }
    catch (Exception ignored)
    {
    }

    menuScreen = new MenuScreen(this);
    logoImage = null;
    System.gc();
    screenState = 1;
  }

  // writes default values into an empty store, otherwise reads the saved ones
  private void syncSave()
  {
    // The store is opened separately for the empty check and for the write or read, and it is
    // closed after each one.
    RecordStoreUtil.openStore("FrogRoad", true);
    storeEmpty = RecordStoreUtil.isEmpty();
    RecordStoreUtil.closeStore();
    if (storeEmpty)
    {
      bonus = 0;
      lives = 4;
      timeLeft = 99;
      level = 0;
      filledSlots = 0;
      // Record 1 holds five ints in the order lives, timeLeft, bonus, level and filledSlots.
      // Reads must use the same order.
      int[] values = new int[5];
      values[0] = lives;
      values[1] = timeLeft;
      values[2] = bonus;
      values[3] = level;
      values[4] = filledSlots;
      RecordStoreUtil.openStore("FrogRoad", true);
      RecordStoreUtil.writeInts(1, values);
      RecordStoreUtil.closeStore();
    }
    else
    {
      RecordStoreUtil.openStore("FrogRoad", true);
      int[] values = new int[5];
      RecordStoreUtil.readInts(1, values);
      lives = values[0];
      timeLeft = values[1];
      bonus = values[2];
      level = values[3];
      filledSlots = values[4];
      RecordStoreUtil.closeStore();
    }
  }

  protected final void keyPressed(int keyCode)
  {
    // Keys arriving in states 0, 2 or 4 are dropped.
    short key = DrawUtil.resolveKey((short) keyCode);
    switch (screenState)
    {
    case 1:
      menuScreen.handleKey(key);
      break;
    case 3:
      playScreen.handleKey(key);
      break;
    }
  }

  public final void keyReleased(int keyCode)
  {
  }

  public final void hideNotify()
  {
  }

  public final int getWidth()
  {
    return width;
  }

  public final int getHeight()
  {
    return height;
  }

  public final int getCenterX()
  {
    return centerX;
  }

  public final int getCenterY()
  {
    return centerY;
  }

  public final void run()
  {
    showSplash();

    // Frame pacing: if tick and paint take 7 ms, the thread sleeps 13 ms; if they take 20 ms or
    // more, it does not sleep.
    while (running)
    {
      long frameEnd = System.currentTimeMillis() + 20L;
      tick();
      repaint(0, 0, width, height);
      // Waits until the paint has finished, so painting never overlaps the next tick's changes.
      serviceRepaints();
      long now = System.currentTimeMillis();
      if (now < frameEnd)
        try
        {
          Thread.sleep(frameEnd - now);
        }
        catch (Exception ignored)
        {
        }
    }

    midlet.exit();
  }

  public final void stopRunning()
  {
    running = false;
  }

  public final void showBlankScreen()
  {
    // State 2 paints nothing, and the next tick switches to the play screen.
    screenState = 2;
  }

  public final void requestMenu()
  {
    // The next tick drops the play screen and builds a new MenuScreen.
    screenState = 4;
  }
}
