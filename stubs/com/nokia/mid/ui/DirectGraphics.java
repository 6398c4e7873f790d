// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: draws a whole
// image turned or mirrored through MIDP 2.0's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 1;
    public static final int FLIP_VERTICAL = 2;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * The rotations turn counter-clockwise: DrawUtil.drawImageRotated places the source region of a
     * ROTATE_90 image at (y, width - x - w), where the image's right edge has become its top.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case ROTATE_90: transform = Sprite.TRANS_ROT270; break;
            case ROTATE_180: transform = Sprite.TRANS_ROT180; break;
            case ROTATE_270: transform = Sprite.TRANS_ROT90; break;
            case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
            case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
            default: transform = Sprite.TRANS_NONE; break;
        }
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
