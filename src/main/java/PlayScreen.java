/*
 * Runs one game of road crossing under GameCanvas, which calls updateScreen, paintScreen and
 * handleKey from its loop. state selects the phase: 0 is an intro that animates a loading picture
 * while the level is built over the first ticks, 1 is play, 2 is level cleared and 3 is game over.
 * During play a per-second clock counts down, twelve Car actors in six rows of two move, and
 * checkFrogHit judges the frog by its row. Filling the goal slots clears the level. From the
 * level-cleared screen a key starts the next level, or after the third level returns to the menu.
 * Saved progress in the canvas fields is applied once, at the end of the intro.
 */
import datay.DrawUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen extends Screen
{
  private GameCanvas canvas = null;
  private Image[] frogImages = null;
  private Image numberImage = null;
  private Image levelImage = null;
  /**
   * x centres of the three goal slots, 40 px apart; the middle one, 83, is also the frog's
   * starting target.
   */
  private final int[] slotXs =
  {
    43, 83, 123
  };
  /**
   * Each row holds an index into frogImages, source x, source y, width and height. drawSprites
   * treats a sixth entry as a rotation.
   */
  private short[][] spriteFrames =
  {
    {
      2, 0, 2, 176, 2
    },
    {
      2, 0, 0, 176, 1
    },
    {
      0, 0, 0, 16, 15
    },
    {
      1, 0, 65, 4, 11
    },
    {
      1, 5, 65, 5, 11
    },
    {
      1, 12, 65, 6, 11
    },
    {
      1, 19, 65, 5, 11
    },
    {
      1, 25, 65, 2, 11
    },
    {
      1, 28, 65, 6, 11
    },
    {
      1, 35, 65, 5, 11
    },
    {
      0, 0, 16, 20, 23
    }
  };
  /**
   * A single ten-frame intro animation. Frame 0 begins with part (0, 0, -1), which draws
   * spriteFrames[0] (a 176x2 strip of frogImages[2]) one pixel above the anchor.
   */
  private short[][][] animFrames =
  {
    {
      {
        0, 0, -1, 1, 0, -11, 2, 19, -19, 3, 32, -18, 4, 39, -18, 5, 48, -18, 6, 56, -18, 7, 63, -18, 8, 70, -18, 9, 78, -18
      },
      {
        0, 0, -1, 1, 0, -12, 10, 19, -25, 3, 32, -21, 4, 39, -19, 5, 48, -19, 6, 56, -19, 7, 63, -19, 8, 70, -19, 9, 78, -19
      },
      {
        0, 0, -1, 1, 0, -11, 3, 32, -19, 4, 39, -21, 5, 48, -19, 6, 56, -19, 7, 63, -19, 8, 70, -19, 9, 78, -19, 2,
        19, -19
      },
      {
        0, 0, -1, 1, 0, -12, 10, 19, -25, 3, 32, -19, 4, 39, -20, 5, 48, -22, 6, 56, -19, 7, 63, -19, 8, 70, -19, 9, 78, -19
      },
      {
        0, 0, -1, 1, 0, -11, 3, 32, -19, 4, 39, -19, 5, 48, -21, 6, 56, -23, 7, 63, -19, 8, 70, -19, 9, 78, -19, 2,
        19, -19
      },
      {
        0, 0, -1, 1, 0, -12, 10, 19, -25, 3, 32, -19, 4, 39, -19, 5, 48, -20, 6, 56, -21, 7, 63, -24, 8, 70, -19, 9, 78, -19
      },
      {
        0, 0, -1, 1, 0, -11, 3, 32, -19, 4, 39, -19, 5, 48, -19, 6, 56, -20, 7, 63, -22, 8, 70, -25, 9, 78, -19, 2,
        19, -19
      },
      {
        0, 0, -1, 1, 0, -12, 10, 19, -25, 3, 32, -19, 4, 39, -19, 5, 48, -19, 6, 56, -19, 7, 63, -20, 8, 70, -22, 9, 78, -26
      },
      {
        0, 0, -1, 1, 0, -11, 3, 32, -19, 4, 39, -19, 5, 48, -19, 6, 56, -19, 7, 63, -19, 8, 70, -20, 9, 78, -24, 2,
        19, -19
      },
      {
        0, 0, -1, 1, 0, -12, 10, 19, -25, 3, 32, -19, 4, 39, -19, 5, 48, -19, 6, 56, -19, 7, 63, -19, 8, 70, -19, 9, 78, -21
      }
    }
  };
  /**
   * Indexed by the digit 0 to 9, each row gives source x, source y, width and height in
   * numberImage.
   */
  private short[][] digitFrames =
  {
    {
      0, 0, 5, 11
    },
    {
      6, 0, 5, 11
    },
    {
      12, 0, 5, 11
    },
    {
      19, 0, 5, 11
    },
    {
      26, 0, 6, 11
    },
    {
      33, 0, 5, 11
    },
    {
      39, 0, 5, 11
    },
    {
      45, 0, 5, 11
    },
    {
      52, 0, 5, 11
    },
    {
      58, 0, 5, 11
    }
  };
  private byte state = 0;
  private int width = 0;
  private int height = 0;
  private int centerX = 0;
  private int centerY = 0;
  /**
   * Counts intro ticks: ticks 1 to 7 build the level, and tick 100 starts play, which is about two
   * seconds at 20 ms frames.
   */
  private int introTicks = 0;
  /**
   * Counts ticks the frog has spent on row 7. The slot is judged on the ninth tick, after eight
   * ticks of counting.
   */
  private int hopCooldown = 0;
  /**
   * Six rows of two actors; row r uses indices (r - 1) * 2 and (r - 1) * 2 + 1.
   */
  private int actorCount = 12;
  private Image background = null;
  /**
   * Flipped every 160 ms to choose between the two frog pictures drawn at the target slot.
   */
  private boolean mouthOpen = true;
  private int animIndex = 0;
  /**
   * These remainders carry leftover milliseconds between ticks, so time is not lost when a tick is
   * shorter than the step.
   */
  private long animRemainder = 0;
  private long toggleRemainder = 0;
  private long clockRemainder = 0;
  /**
   * x of the slot the frog must reach next; checkFrogHit and the level change code move it.
   */
  private int targetLane = slotXs[1];
  private int dragOffset = 0;
  private Car[] actors = null;

  public PlayScreen(GameCanvas gameCanvas)
  {
    super(gameCanvas);
    canvas = gameCanvas;
    width = canvas.getWidth();
    height = canvas.getHeight();
    centerX = canvas.getCenterX();
    centerY = canvas.getCenterY();
    // Index 0 is the frog sheet, 1 holds the intro digits and parts, and 2 holds the loading strip
    // used by spriteFrames rows 0 and 1.
    frogImages = new Image[3];
    frogImages[0] = DrawUtil.loadImage("/frog.png");
    frogImages[1] = DrawUtil.loadImage("/ziti176.png");
    frogImages[2] = DrawUtil.loadImage("/load.png");
    numberImage = DrawUtil.loadImage("/number.png");
    levelImage = DrawUtil.loadImage("/di.png");
    introTicks = 0;
    animIndex = 0;
    // active, level, frog, score and open() come from Screen. While active is set, play shows
    // drawMenu and keys go to handlePauseKey.
    active = false;
    level = 0;
    state = 0;
  }

  public final void paintScreen(Graphics g)
  {
    g.setFont(DrawUtil.font);
    switch (state)
    {
    case 0:
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      g.setColor(16777215);
      g.setFont(DrawUtil.font);
      // Draws intro frame animIndex, centred horizontally and 20 px above the bottom.
      drawSprites(g, 0, animIndex, canvas.getCenterX(), canvas.getHeight() - 20);
      break;
    case 1:
      // While active is set, only the background and the menu are drawn; actors and the status bar
      // are skipped.
      if (active)
      {
        g.drawImage(background, 0, 0, 0);
        drawMenu(g);
      }
      else
      {
        g.drawImage(background, 0, 0, 0);
        if (level == 0)
        {
          // Level one has a single slot in the middle. The srcX term is 0 here because level is 0.
          DrawUtil.drawImageAligned(g, width, height, levelImage, slotXs[1], 45, 28, 20, level * 28, 0, 1);
          if (filledSlots < 1)
          {
            // The two frog pictures are 16x15 from (0, 0) at y 45 and 20x23 from (0, 16) at y 41,
            // the same parts as spriteFrames rows 2 and 10.
            if (mouthOpen)
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[1], 45, 16, 15, 0, 0, 1);
            else
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[1], 41, 20, 23, 0, 16, 1);
          }
          else
            DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[1], 45, 16, 15, 0, 0, 1);
        }
        else
        {
          int i;
          if (level == 1)
          {
            // Level two shows only the outer slots; source x 0 and 28 take two different slot
            // pictures from levelImage.
            DrawUtil.drawImageAligned(g, width, height, levelImage, slotXs[0], 45, 28, 20, 0, 0, 1);
            DrawUtil.drawImageAligned(g, width, height, levelImage, slotXs[2], 45, 28, 20, 28, 0, 1);
            if (mouthOpen)
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], targetLane, 45, 16, 15, 0, 0, 1);
            else
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], targetLane, 41, 20, 23, 0, 16, 1);
            // The number of frogs already parked in slots follows filledSlots.
            if (filledSlots == 1)
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[0], 45, 16, 15, 0, 0, 1);
            else if (filledSlots == 2)
            {
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[0], 45, 16, 15, 0, 0, 1);
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[2], 45, 16, 15, 0, 0, 1);
            }
          }
          else if (level == 2)
          {
            // Level three shows all three slots with the same picture.
            for (i = 0; i < 3; i++)
              DrawUtil.drawImageAligned(g, width, height, levelImage, slotXs[i], 45, 28, 20, 0, 0, 1);
            if (mouthOpen)
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], targetLane, 45, 16, 15, 0, 0, 1);
            else
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], targetLane, 41, 20, 23, 0, 16, 1);
            if (filledSlots == 1)
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[0], 45, 16, 15, 0, 0, 1);
            else if (filledSlots == 2)
            {
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[0], 45, 16, 15, 0, 0, 1);
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[1], 45, 16, 15, 0, 0, 1);
            }
            else if (filledSlots == 3)
            {
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[0], 45, 16, 15, 0, 0, 1);
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[1], 45, 16, 15, 0, 0, 1);
              DrawUtil.drawImageAligned(g, width, height, frogImages[0], slotXs[2], 45, 16, 15, 0, 0, 1);
            }
          }
        }

        // status bar digits
        DrawUtil.drawImageAligned(g, width, height, numberImage, 67, 10, digitFrames[filledSlots][2], digitFrames[filledSlots][3], digitFrames[filledSlots][0], digitFrames[filledSlots][1], 1);
        // Lives are set to -1 when the clock runs out, so any value of 0 or below shows digit 0.
        // digitFrames covers only 0 to 9.
        int value = frog.getLives();
        if (value <= 0)
          DrawUtil.drawImageAligned(g, width, height, numberImage, 128, 25, digitFrames[0][2], digitFrames[0][3], digitFrames[0][0], digitFrames[0][1], 1);
        else
          DrawUtil.drawImageAligned(g, width, height, numberImage, 128, 25, digitFrames[value][2], digitFrames[value][3], digitFrames[value][0], digitFrames[value][1], 1);
        // Two digits for the clock: 99 gives 9 at x 88 and 9 at x 94. This holds only for values
        // from 0 to 99.
        DrawUtil.drawImageAligned(g, width, height, numberImage, 88, 25, digitFrames[timeLeft / 10][2], digitFrames[timeLeft / 10][3], digitFrames[timeLeft / 10][0], digitFrames[timeLeft / 10][1], 1);
        DrawUtil.drawImageAligned(g, width, height, numberImage, 94, 25, digitFrames[timeLeft % 10][2], digitFrames[timeLeft % 10][3], digitFrames[timeLeft % 10][0], digitFrames[timeLeft % 10][1], 1);
        // The level number shown is one more than level, giving 1 to 3.
        DrawUtil.drawImageAligned(g, width, height, numberImage, 169, 25, digitFrames[level + 1][2], digitFrames[level + 1][3], digitFrames[level + 1][0], digitFrames[level + 1][1], 1);
        // Three digits for score: 257 gives 257 / 100 = 2, then 57 / 10 = 5 and 57 % 10 = 7. The
        // bonus below is split the same way, so both cover 0 to 999.
        DrawUtil.drawImageAligned(g, width, height, numberImage, 37, 25, digitFrames[score / 100][2], digitFrames[score / 100][3], digitFrames[score / 100][0], digitFrames[score / 100][1], 1);
        int i = score % 100;
        DrawUtil.drawImageAligned(g, width, height, numberImage, 43, 25, digitFrames[i / 10][2], digitFrames[i / 10][3], digitFrames[i / 10][0], digitFrames[i / 10][1], 1);
        DrawUtil.drawImageAligned(g, width, height, numberImage, 49, 25, digitFrames[i % 10][2], digitFrames[i % 10][3], digitFrames[i % 10][0], digitFrames[i % 10][1], 1);
        DrawUtil.drawImageAligned(g, width, height, numberImage, 157, 10, digitFrames[canvas.bonus / 100][2], digitFrames[canvas.bonus / 100][3], digitFrames[canvas.bonus / 100][0], digitFrames[canvas.bonus / 100][1], 1);
        i = canvas.bonus % 100;
        DrawUtil.drawImageAligned(g, width, height, numberImage, 163, 10, digitFrames[i / 10][2], digitFrames[i / 10][3], digitFrames[i / 10][0], digitFrames[i / 10][1], 1);
        DrawUtil.drawImageAligned(g, width, height, numberImage, 169, 10, digitFrames[i % 10][2], digitFrames[i % 10][3], digitFrames[i % 10][0], digitFrames[i % 10][1], 1);

        // Actors 11 down to 8 (rows 6 and 5) are drawn before the frog so it appears over them;
        // actors 0 to 7 are drawn afterwards, over the frog.
        for (i = 0; i < 4; i++)
          actors[actorCount - i - 1].draw(g);

        frog.draw(g);

        for (i = 0; i < actorCount - 4; i++)
          actors[i].draw(g);
      }

      g.setColor(16777215);
      break;
    case 2:
      g.drawImage(background, 0, 0, 0);
      g.setColor(16777215);
      g.setFont(DrawUtil.font);
      g.drawString("Level Up", centerX, centerY - 10, Graphics.HCENTER | Graphics.TOP);
      // The score is drawn as text here, so it is not limited to three digits.
      g.drawString("Your Scores :" + score, centerX, centerY + 10, Graphics.HCENTER | Graphics.TOP);
      break;
    case 3:
      g.setColor(16777215);
      g.setFont(DrawUtil.font);
      g.drawString("Game Over", centerX, centerY - 10, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Your Scores :" + score, centerX, centerY + 10, Graphics.HCENTER | Graphics.TOP);
    }
  }

  public final void updateScreen(long t)
  {
    // States 2 and 3 do nothing on update; they only wait for a key in handleKey.
    switch (state)
    {
    case 0:
      updateIntro(t);
      break;
    case 1:
      if (!active)
      {
        // count the clock down once per elapsed second
        // With 20 ms ticks, remainders of 20, 40 and so on up to 980 accumulate. The 50th tick
        // yields one step and brings the remainder back to 0.
        long seconds = (t + clockRemainder) / 1000L;
        clockRemainder += t - seconds * 1000L;
        if (seconds > 0L)
        {
          // When the clock is already at 0 on a second step, the frog dies and lives go to -1,
          // which forces game over below.
          if (timeLeft > 0)
            timeLeft--;
          else
          {
            frog.die();
            frog.setLives(-1);
          }
        }

        // flip the frog animation every 160 ms
        long toggles = (t + toggleRemainder) / 160L;
        toggleRemainder += t - toggles * 160L;
        if (toggles > 0L)
        {
          mouthOpen = !mouthOpen;
        }

        // The frog and all actors move with the same delta, and collisions are checked on the new
        // positions only while the frog is alive.
        frog.update(t);

        for (int i = 0; i < actorCount; i++)
          actors[i].update(t);

        if (frog.isAlive())
          checkFrogHit();
      }

      // The early return skips the level-cleared checks, so running out of time always ends the
      // game.
      if (timeLeft <= 0)
      {
        score += timeLeft;
        state = 3;
        return;
      }
      else if (frog.getLives() < 0)
      {
        score += timeLeft;
        state = 3;
      }
      // A level is cleared by filling 1, 2 or 3 slots for levels 0, 1 and 2. The seconds left are
      // added to score, so 42 seconds left adds 42.
      if (level == 0)
      {
        if (filledSlots >= 1)
        {
          score += timeLeft;
          state = 2;
        }
      }
      else if (level == 1)
      {
        if (filledSlots > 1)
        {
          score += timeLeft;
          state = 2;
        }
      }
      else if (level == 2)
      {
        if (filledSlots > 2)
        {
          score += timeLeft;
          state = 2;
        }
      }
      break;
    }
  }

  /**
   * frog.getRow() is the frog's current row. Rows 1 to 5 kill on contact, row 6 must be ridden,
   * and row 7 holds the goal slots.
   */
  private void checkFrogHit()
  {
    int i = 0;
    // Rows 1 to 5 check the pair of actors for that row; for example, row 3 uses actors 4 and 5.
    if (frog.getRow() >= 1 && frog.getRow() <= 5)
    {
      int posX = frog.getPosX();
      // distance from an actor's centre at which the frog counts as touching it
      int reach = actors[(frog.getRow() - 1) * 2].getHalfWidth() + frog.getMoveStep() - 2;
      int firstX = actors[(frog.getRow() - 1) * 2].getX();
      int secondX = actors[(frog.getRow() - 1) * 2 + 1].getX();
      // The test is strict on both sides. With reach 22 and an actor at x 85, the frog dies only
      // for posX from 64 to 106.
      if (posX > firstX - reach && posX < firstX + reach || posX > secondX - reach && posX < secondX + reach)
        frog.die();
    }
    else if (frog.getRow() == 6)
    {
      int posX = frog.getPosX();
      int reach = actors[(frog.getRow() - 1) * 2].getHalfWidth() + frog.getMoveStep() - 2;
      int firstX = actors[(frog.getRow() - 1) * 2].getX();
      int secondX = actors[(frog.getRow() - 1) * 2 + 1].getX();
      // on this row the frog has to stand on one of the two actors
      if (posX > firstX - reach && posX < firstX + reach)
      {
        dragOffset = posX - firstX;
        frog.setPosX(firstX + dragOffset);
      }
      else if (posX > secondX - reach && posX < secondX + reach)
      {
        dragOffset = posX - firstX;
        frog.setPosX(firstX + dragOffset);
      }
      else
      {
        // On row 6 the frog drowns if it is outside the reach of both actors.
        frog.drown();
      }
    }
    else if (frog.getRow() == 7)
    {
      // On both outcomes hopCooldown is reset and frog.drown() is called; only a miss also takes a
      // life. With targetLane 83, an x of 73, 83 or 93 counts as a landing, and any other x is a
      // miss.
      if (hopCooldown < 8)
        hopCooldown++;
      else if (level == 0)
      {
        if (frog.getPosX() == targetLane || frog.getPosX() == targetLane - 10 || frog.getPosX() == targetLane + 10)
        {
          hopCooldown = 0;
          frog.drown();
          score += 10;
          filledSlots++;
        }
        else
        {
          hopCooldown = 0;
          frog.setLives(frog.getLives() - 1);
          frog.drown();
        }
      }
      else if (level == 1)
      {
        if (frog.getPosX() == targetLane || frog.getPosX() == targetLane - 10 || frog.getPosX() == targetLane + 10)
        {
          hopCooldown = 0;
          frog.drown();
          score += 10;
          filledSlots++;
          // Level two fills the left slot and then the right. Once filledSlots reaches 2,
          // updateScreen clears the level, so the target is not moved again.
          if (filledSlots < 2)
            targetLane = slotXs[2];
        }
        else
        {
          hopCooldown = 0;
          frog.setLives(frog.getLives() - 1);
          frog.drown();
        }
      }
      else if (level == 2)
        if (frog.getPosX() == targetLane || frog.getPosX() == targetLane - 10 || frog.getPosX() == targetLane + 10)
        {
          hopCooldown = 0;
          frog.drown();
          score += 10;
          filledSlots++;
          // Level three fills the slots from left to right; the third landing clears the level in
          // updateScreen.
          if (filledSlots == 1)
            targetLane = slotXs[1];
          else if (filledSlots == 2)
            targetLane = slotXs[2];
        }
        else
        {
          hopCooldown = 0;
          frog.setLives(frog.getLives() - 1);
          frog.drown();
        }
    }
  }

  private void updateIntro(long t)
  {
    // Uses the same remainder method as the clock, with 160 ms steps; animIndex runs from 0 to 9
    // and wraps to 0.
    long frames = (t + animRemainder) / 160L;
    animRemainder += t - frames * 160L;
    if (frames > 0L)
    {
      if (animIndex < animFrames[0].length - 1)
        animIndex++;
      else
        animIndex = 0;
    }

    // the level is built step by step over the first ticks of the intro
    introTicks++;
    // The first tick resets progress and loads the background. Each of the next five ticks adds
    // one row pair, and the pairs are placed from y 171 up to y 54.
    if (introTicks == 1)
    {
      level = 0;
      targetLane = slotXs[1];
      filledSlots = 0;
      timeLeft = 99;
      score = 0;
      background = DrawUtil.loadImage("/back/m0.png");
      actors = new Car[actorCount];
      // Both cars of a pair share y and the last argument, which runs 0 to 5, matching the (row -
      // 1) * 2 indexing in checkFrogHit.
      actors[0] = new Car(canvas, -14, 171, 2, (byte) 1, 0);
      actors[1] = new Car(canvas, canvas.getCenterX(), 171, 2, (byte) 1, 0);
    }
    else if (introTicks == 2)
    {
      actors[2] = new Car(canvas, canvas.getCenterX(), 149, 3, (byte) 0, 1);
      actors[3] = new Car(canvas, canvas.getWidth() + 14, 149, 3, (byte) 0, 1);
    }
    else if (introTicks == 3)
    {
      actors[4] = new Car(canvas, -28, 110, 5, (byte) 1, 2);
      actors[5] = new Car(canvas, canvas.getWidth(), 110, 5, (byte) 1, 2);
    }
    else if (introTicks == 4)
    {
      actors[6] = new Car(canvas, canvas.getCenterX(), 90, 4, (byte) 0, 3);
      actors[7] = new Car(canvas, canvas.getWidth() + 14, 90, 4, (byte) 0, 3);
    }
    else if (introTicks == 5)
    {
      actors[8] = new Car(canvas, -14, 72, 3, (byte) 1, 4);
      actors[9] = new Car(canvas, canvas.getCenterX(), 72, 3, (byte) 1, 4);
    }
    else if (introTicks == 6)
    {
      actors[10] = new Car(canvas, canvas.getCenterX(), 54, 5, (byte) 0, 5);
      actors[11] = new Car(canvas, canvas.getWidth() + 14, 54, 5, (byte) 0, 5);
    }
    else if (introTicks == 7)
    {
      createPlayer();
    }
    else if (introTicks >= 100)
    {
      // A fresh frog is created at x 93, within 10 px of the middle slot at 83. Resetting
      // introTicks to 0 lets a later intro start again at step 1.
      frog = new Frog(canvas, 93, 0);
      introTicks = 0;
      // The saved values are applied only once, because pendingLoad is cleared here. Worked
      // example: in level two, filledSlots 1 gives slotXs[2] = 123; in level three, filledSlots 2
      // gives slotXs[2]. Bonus is not copied; paintScreen reads canvas.bonus directly.
      if (canvas.pendingLoad)
      {
        frog.setLives(canvas.lives);
        timeLeft = canvas.timeLeft;
        canvas.pendingLoad = false;
        level = canvas.level;
        filledSlots = canvas.filledSlots;
        // aim at the next empty slot: level two fills left then right, level three left to right
        if (level == 1)
          targetLane = slotXs[filledSlots * 2];
        else if (level == 2)
          targetLane = slotXs[filledSlots];
      }

      if (DrawUtil.musicOn)
        startMusic();
      else
        stopMusic();
      state = 1;
    }
  }

  public final void handleKey(short keyCode)
  {
    // 52, 54, 50 and 56 are the keypad digits 4, 6, 2 and 8, paired with the resolved codes 3, 4,
    // 1 and 2. Side hops are refused on rows 6 and 7.
    switch (state)
    {
    case 1:
      if (active)
      {
        handlePauseKey(keyCode);
      }
      else if (keyCode == 3 || keyCode == 52)
      {
        if (frog != null && frog.getRow() != 6 && frog.getRow() != 7)
          frog.hopLeft();
      }
      else if (keyCode == 4 || keyCode == 54)
      {
        if (frog != null && frog.getRow() != 6 && frog.getRow() != 7)
          frog.hopRight();
      }
      else if (keyCode == 1 || keyCode == 50)
      {
        if (frog != null)
          frog.hopForward();
      }
      else if (keyCode == 2 || keyCode == 56)
      {
        if (frog != null)
          frog.hopBackward();
      }
      else if (keyCode == 6)
        open();
      break;
    case 2:
      // Keys 6, 5 and 53 (keypad 5) continue. After level 2, the third level, they return to the
      // menu instead.
      if (keyCode == 6 || keyCode == 5 || keyCode == 53)
      {
        if (level >= 2)
        {
          canvas.requestMenu();
        }
        else
        {
          // The next level keeps the score and the existing actors, resets the frog, slots,
          // cooldown and clock, and aims at the left slot first.
          level++;
          if (level == 1)
            targetLane = slotXs[0];
          else if (level == 2)
            targetLane = slotXs[0];

          frog = new Frog(canvas, 93, 0);

          filledSlots = 0;
          hopCooldown = 0;
          timeLeft = 99;
          if (DrawUtil.musicOn)
            startMusic();
          else
            stopMusic();
          state = 1;
        }
      }
      break;
    case 3:
      // On game over the same keys go to the menu; the canvas then drops this screen on its next
      // tick.
      if (keyCode == 6 || keyCode == 5 || keyCode == 53)
        canvas.requestMenu();
      break;
    }

  }

  // each animation frame lists triples of (sprite index, x offset, y offset)
  private void drawSprites(Graphics g, int index, int key, int cx, int cy)
  {
    // Every frame here has 30 entries, which gives 10 parts.
    int partCount = animFrames[index][key].length / 3;

    for (int i = 0; i < partCount; i++)
    {
      int base = i * 3;
      int px = cx + animFrames[index][key][base + 1];
      int py = cy + animFrames[index][key][base + 2];
      // spriteFrames is indexed by the part's sprite index. For example, part (3, 32, -18) draws
      // spriteFrames[3], a 4x11 area at (0, 65) of frogImages[1], at (cx + 32, cy - 18).
      short partWidth = spriteFrames[animFrames[index][key][base]][3];
      short partHeight = spriteFrames[animFrames[index][key][base]][4];
      short srcX = spriteFrames[animFrames[index][key][base]][1];
      short srcY = spriteFrames[animFrames[index][key][base]][2];
      // Only rows with a sixth entry go through drawImageRotated, which is passed that entry.
      if (spriteFrames[animFrames[index][key][base]].length > 5)
      {
        short frameRotation = spriteFrames[animFrames[index][key][base]][5];
        DrawUtil.drawImageRotated(g, canvas.getWidth(), canvas.getHeight(), frogImages[spriteFrames[animFrames[index][key][base]][0]], px, py, partWidth, partHeight, srcX, srcY, 1, frameRotation);
      }
      else
      {
        DrawUtil.drawImageAligned(g, canvas.getWidth(), canvas.getHeight(), frogImages[spriteFrames[animFrames[index][key][base]][0]], px, py, partWidth, partHeight, srcX, srcY, 1);
      }
    }
  }
}
