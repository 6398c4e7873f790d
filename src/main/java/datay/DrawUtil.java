package datay;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing and key helpers. Every draw clips to one source region and then restores a
 * full-screen clip.
 */
public final class DrawUtil {
	
	public static boolean musicOn = false;
    
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	static{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }
	
	/** Load a <B>Image<B/> from the resource specified; returns null if it can't be loaded. */
	public static final Image loadImage(String name) {
		Image image = null; 
		try {
			image = Image.createImage(name);
		} catch (Exception e) { }
		return image;
	}

	/** Draw an <B>Image<B/>.
	 * @param g 			The Graphics on which this <B>Image<B/> will be drawn.
	 * @param width			The screen width.
	 * @param height		The screen height.
	 * @param image			The <B>Image<B/> to draw.
	 * @param dx 			The x coordinate relative to the Graphics destination (see type)
	 * @param dy 			The y coordinate relative to the Graphics destination (see type)
	 * @param dw 			The width of the Image to draw
	 * @param dh 			The height of the Image to draw
	 * @param dx1 			The x (top-left) coordinate relative to the Image source
	 * @param dy1 			The y (top-left) coordinate relative to the Image source
	 * @param type 			The anchor type. (0 - top-left corner, 1 - the center)
	 */
	public static final void drawImageAligned(Graphics g, int width, int height, Image image, int dx, int dy, int dw, int dh, int dx1, int dy1, int type) {
		if (type == 0) {
			// The clip window shows only the dw by dh region. Shifting the image back by the
			// source origin lines that region up with the window.
			g.setClip(dx, dy, dw, dh);
			g.drawImage(image, dx - dx1, dy - dy1, Graphics.TOP | Graphics.LEFT);
		} else if (type == 1) {
			// Type 1 centres the region; dx 88 and dw 54 give drawX 61.
			int drawX = dx - (dw >> 1);
			int drawY = dy - (dh >> 1);
			g.setClip(drawX, drawY, dw, dh);
			g.drawImage(image, drawX - dx1, drawY - dy1,
					Graphics.TOP | Graphics.LEFT);
		} else {
			// Unknown types draw nothing but still reach the clip reset.
			System.out.println("No this type.");
		}
		// Restore the full screen so later drawing isn't cut to this region.
		g.setClip(0, 0, width, height);
	}
	
	/** Draw an <B>Image<B/>.
	 * @param g 			The Graphics on which this <B>Image<B/> will be drawn.
	 * @param width			The screen width.
	 * @param height		The screen height.
	 * @param image			The <B>Image<B/> to draw.
	 * @param dx 			The x coordinate relative to the Graphics destination (see type)
	 * @param dy 			The y coordinate relative to the Graphics destination (see type)
	 * @param dw 			The width of the Image to draw
	 * @param dh 			The height of the Image to draw
	 * @param dx1 			The x (top-left) coordinate relative to the Image source
	 * @param dy1 			The y (top-left) coordinate relative to the Image source
	 * @param type 			The anchor type. (0 - top-left corner, 1 - the center)
	 * @param rotate 		0 - normal; 1 - rotate 90; 2 - rotate 180; 3 - rotate 270; 4 - horizontal flip; 5 - vertical flip; 
	 */
	public static final void drawImageRotated(Graphics g, int width, int height, Image image, int dx, int dy, int dw, int dh, int dx1, int dy1, int type, int rotate) {
		// Rotations 1 and 3 swap the clip to dh by dw because the turned region is as wide as it
		// was tall. Where the transform mirrors an axis, the offset uses the region's margin on
		// the far side of the source (image size minus origin minus size). Width 128, dx1 0 and dw
		// 54 give 74. Rotate values outside 0..5 draw nothing.
		if (type == 0) {
			if (rotate == 0) {
				int drawX = dx;
				int drawY = dy;
				g.setClip(drawX, drawY, dw, dh);
				g.drawImage(image, drawX - dx1, drawY - dy1, Graphics.TOP | Graphics.LEFT);
			} else if (rotate == 1) {// rotate 90;
				DirectGraphics directgraphics = DirectUtils
						.getDirectGraphics(g);
				int drawX = dx;
				int drawY = dy;
				g.setClip(drawX, drawY, dh, dw);
				directgraphics.drawImage(image, drawX - dy1, drawY - (image.getWidth() - dx1 - dw),
						Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_90);
			} else if (rotate == 2) { // rotate 180;
				DirectGraphics directgraphics = DirectUtils
						.getDirectGraphics(g);
				int drawX = dx;
				int drawY = dy;
				g.setClip(drawX, drawY, dw, dh);
				directgraphics.drawImage(image, drawX - (image.getWidth() - dx1 - dw), drawY
						- (image.getHeight() - dy1 - dh), Graphics.TOP | Graphics.LEFT,
						DirectGraphics.ROTATE_180);
			} else if (rotate == 3) { // rotate 270;
				DirectGraphics directgraphics = DirectUtils
						.getDirectGraphics(g);
				int drawX = dx;
				int drawY = dy;
				g.setClip(drawX, drawY, dh, dw);
				directgraphics.drawImage(image, drawX - (image.getHeight() - dy1 - dh), drawY - dx1,
						Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
			} else if (rotate == 4) { // horizontal flip;
				DirectGraphics directgraphics = DirectUtils
						.getDirectGraphics(g);
				int drawX = dx;
				int drawY = dy;
				g.setClip(drawX, drawY, dw, dh);
				directgraphics.drawImage(image, drawX - (image.getWidth() - dx1 - dw), drawY - dy1,
						Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

			} else if (rotate == 5) { // vertical flip;
				DirectGraphics directgraphics = DirectUtils
						.getDirectGraphics(g);
				int drawX = dx;
				int drawY = dy;
				g.setClip(drawX, drawY, dw, dh);
				directgraphics.drawImage(image, drawX - dx1, drawY - (image.getHeight() - dy1 - dh),
						Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
			}
		} else if (type == 1) {
			if (rotate == 0) {
				int drawX = dx - (dw >> 1);
				int drawY = dy - (dh >> 1);
				g.setClip(drawX, drawY, dw, dh);
				g.drawImage(image, drawX - dx1, drawY - dy1, Graphics.TOP | Graphics.LEFT);
			} else if (rotate == 1) {// rotate 90;
				DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
				// In centre mode rotations 1 and 3 also centre by the swapped sizes: half of dh
				// for x and half of dw for y.
				int drawX = dx - (dh >> 1);
				int drawY = dy - (dw >> 1);
				g.setClip(drawX, drawY, dh, dw);
				directgraphics.drawImage(image, drawX - dy1, drawY - (image.getWidth() - dx1 - dw),
						Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_90);
			} else if (rotate == 2) { // rotate 180;
				DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
				int drawX = dx - (dw >> 1);
				int drawY = dy - (dh >> 1);
				g.setClip(drawX, drawY, dw, dh);
				directgraphics.drawImage(image, drawX - (image.getWidth() - dx1 - dw), drawY
						- (image.getHeight() - dy1 - dh), Graphics.TOP | Graphics.LEFT,
						DirectGraphics.ROTATE_180);
			} else if (rotate == 3) { // rotate 270;
				DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
				int drawX = dx - (dh >> 1);
				int drawY = dy - (dw >> 1);
				g.setClip(drawX, drawY, dh, dw);
				directgraphics.drawImage(image, drawX - (image.getHeight() - dy1 - dh), drawY - dx1,
						Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
			} else if (rotate == 4) { // horizontal flip;
				DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
				int drawX = dx - (dw >> 1);
				int drawY = dy - (dh >> 1);
				g.setClip(drawX, drawY, dw, dh);
				directgraphics.drawImage(image, drawX - (image.getWidth() - dx1 - dw), drawY - dy1,
						Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			} else if (rotate == 5) { // vertical flip;
				DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
				int drawX = dx - (dw >> 1);
				int drawY = dy - (dh >> 1);
				g.setClip(drawX, drawY, dw, dh);
				directgraphics.drawImage(image, drawX - dx1, drawY - (image.getHeight() - dy1 - dh),
						Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
			}
		} else {
			System.out.println("No this type.");
		}
		g.setClip(0, 0, width, height);
	}
	
	/**
     * Resolves a raw key code to the game's key code.
     */
    public static final short resolveKey(short key)
    {
        // Delegates unchanged to normalizeKey.
        return normalizeKey(key);
    }
    
    public static final short normalizeKey(short key) {
		short ckey;
		// Digit codes 48 to 57 pass through. Negative soft key, fire and arrow codes become 7, 6,
		// 5, 4, 3, 2 and 1, and positive 1 to 4 already match.
		switch (key) {
			case 49:
				ckey = 49;// num1
				break;
			case 50:
				ckey = 50;// num2
				break;
			case 51:
				ckey = 51;// num3
				break;
			case 52:
				ckey = 52;// num4
				break;
			case 53:
				ckey = 53;// num5
				break;
			case 54:
				ckey = 54;// num6
				break;
			case 55:
				ckey = 55;// num7
				break;
			case 56:
				ckey = 56;// num8
				break;
			case 57:
				ckey = 57;// num9
				break;
			case 48:
				ckey = 48;// num0
				break;
			case -7:
				ckey = 7;// right soft key
				break;
			case -6:
				ckey = 6;// left soft key
				break;
			case -5:
				ckey = 5;// fire
				break;
			case -4:
			case 4:
				ckey = 4;// right
				break;
			case -3:
			case 3:
				ckey = 3;// left
				break;
			case -2:
			case 2:
				ckey = 2;// down
				break;
			case -1:
			case 1:
				ckey = 1;// up
				break;
			default:
				// Any other code becomes its absolute value, so a raw 5 to 7 matches fire and the
				// soft keys, and -50 reads as num2. Short.MIN_VALUE stays negative because 32768
				// wraps back when cast to short.
				ckey = (short) Math.abs(key);
			break;
		}
		return ckey;
	}
}
