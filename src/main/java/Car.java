/*
 * Models one car that moves across the screen, drawn from the image "/car/<type>.png". update
 * turns elapsed time into whole ticks of turnTime and moves the car moveStep pixels per tick.
 * Direction 0 moves it left and direction 1 moves it right. setX wraps the car to the other side
 * once it has fully left the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import datay.DrawUtil;

/**
 * Car.
 *
 */
public final class Car {
    private GameCanvas game = null;
    private int x = 0;
    private int y = 0;
    private int moveStep = 0;
    private byte direction = 0;
    private int type = 0;
    private Image image = null;
    private long elapsed = 0L;
    private long turnTime = 80L;

    /**
     * Constructor.
     * @param game reference to game canvas
     */
    public Car(GameCanvas game, int x, int y, int moveStep, byte direction,
               int type) {
        this.game = game;
        this.x = x;
        this.y = y;
        this.moveStep = moveStep;
        this.direction = direction;
        this.type = type;
        image = DrawUtil.loadImage("/car/" + type + ".png");
    }

    public final int getX() {
        return x;
    }

    /**
     * Half the image width, used as the off-screen margin for wrapping. Type 2 is wider (28), the
     * other known types are 14, and an unknown type gives 0.
     */
    public final int getHalfWidth() {
        switch (type) {
        case 0:
        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
            return 14;
        case 2:
            return 28;
        default:
            break;
        }
        return 0;
    }

    public final void setX(int x) {
        this.x = x;
        // With screen width W and half width 14, x = -15 jumps to W, and x = W + 15 jumps to -14.
        if (this.x < -getHalfWidth()) {
            this.x = game.getWidth();
        }
        if (this.x > game.getWidth() + getHalfWidth()) {
            this.x = -getHalfWidth();
        }
    }

    public final void draw(Graphics g) {
            g.drawImage(image, this.x, this.y, Graphics.HCENTER | 
                        Graphics.TOP);
    }

    public final void update(long t) {
        // The remainder carries over between calls. With turnTime 80, elapsed 30 and t 100, frames
        // is 130 / 80 = 1 and elapsed becomes 30 + 100 - 80 = 50.
        long frames = (t + elapsed) / turnTime;
        elapsed += (t - frames * turnTime);
        if (frames > 0) {
            if (direction == 0) {
                setX(getX() - (int)(moveStep * frames));
            } else {
                if (direction == 1) {
                    setX(getX() + (int)(moveStep * frames));
                }
            }
        }
    }
}
