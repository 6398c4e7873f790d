/*
 * Runs the title menu: an intro animation, a six-item animated menu, and music, key-help and about
 * screens drawn over a shared backdrop image. The field screen selects what paint draws and which
 * keys handleKey accepts. update advances frame on a fixed timer and moves from the intro to the
 * menu once the intro's last frame is reached. Animated screens go through drawLayer, which reads
 * sprite placements from animations and source rectangles from spriteInfo. Leaving any secondary
 * screen with key 7 resets state and replays the intro.
 */
import datay.DrawUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	
	/**
     * The game canvas.
     * Used for draw.
     */
	private GameCanvas canvas = null;
	/**
	 * Indexed by the first column of spriteInfo, in the order the constructor loads them: 0 frog,
	 * 1 ziti176, 2 176208.
	 */
	private Image[] sprites = null;
	/**
	 * Backdrop drawn at the top-left for screens 2, 3 and 4.
	 */
	private Image helpImage = null;
	private Image menuArrow = null;
	
	/**
     * Indicates whether the intro animation is still pending.
     * It is set again whenever the menu returns to the intro screen.
     */
    private boolean introPending = true;		// if intro pending
	
	/**
     * The different screen to draw.
     */
    private byte screen = 0;
    
    // menu
    /**
     * Indicate the menu item selected.
     */
    /*
     * 0 - new game
     * 1 - continue
     * 2 - music
     * 3 - help
     * 4 - about
     * 5 - quit
     */
    private int selectedItem = 0;
    
    /**
     * Used to manage the frame (images) for drawing.
     */
    private int frame = 0;

    
    /**
     * The instructions of key to control the game. This is show in help menu item.
     */
    private String[] keyHelpLines =
        {
            "up/2 key-jump up",
            "down/8 key-jump down",
            "left/4 key-jump left",
            "right/6 key-jump right",
        };
    
    /**
     * The about text.
     */
    private int aboutScroll = 0;				// the current roll line index of about string
    /**
     * Shown five lines at a time starting at aboutScroll; handleKey keeps aboutScroll between 0
     * and length minus 5, which is 18 for these 23 lines.
     */
    private String[] aboutText =
        {
            "Acmeplay is a profe",
            "ssional company which",
            "deals in mobile games",
            "and other mobile prod",
            "ucts,you can find the",
            "best andcheapestgames",
            "here which can make",
            "your game experience",
            "much more wonderful,",
            "each game is selected",
            "carefully by our prof",
            "essional staffs in",
            "order to make you",
            "satisfied.If you have",
            "anyquestions or sugge-",
            "stions, please login ",
            "our website www.",
            "acmeplay.example to",
            "find the answers or",
            "emailus at support@a",
            "cmeplay.example, wewill",
            "be always there sand",
            " waiting for you!",
        };
    private String[] contactLines =
        {
            "Published by Bluefern",
            "Email:",
            "contact@bluefern.example",
            "QQ:123456789",
        };
	
    /**
     * The leftover milliseconds carried over between updates.
     * See also the frameDuration.
     */
    private long elapsedRemainder = 0;

    /**
     * The milliseconds each animation frame lasts.
     */
    private long frameDuration = 160;    
    
    /**
     * Each row is {image index into sprites, source x, source y, width, height}; for example, row
     * 1 takes a 128x2 strip from sprites[1] at (0, 60).
     */
    private final int[][] spriteInfo =
        {
	        { 2, 0, 0, 176, 208 },  // 0
	        { 1, 0, 60, 128, 2 },   // 1
	        { 0, 0, 16, 20, 23 },   // 2
	        
	        { 1, 0, 0, 54, 19 },   // 3
	        { 0, 0, 0, 16, 15 },   // 4
	        { 1, 0, 40, 122, 18 },   // 5
	        { 1, 56, 21, 72, 18 },   // 6
	        { 1, 90, 0, 38, 19 },   // 7
	        { 1, 0, 20, 57, 18 },   // 8
	        { 1, 55, 0, 35, 19 },   // 9
        };
    
    /**
     * Indexed [layer][animation][frame]; each frame is a flat list of {spriteInfo row, x offset, y
     * offset} triples relative to the canvas center. Animation 0 is the eleven-frame intro, and
     * animations 1 to 6 belong to menu items 0 to 5.
     */
    private final int[][][][] animations =
        {
	    	  {
		          {
		        		  { 0, 0, 0, 1, 1, -99 },					// frog show up
		        		  { 0, 0, 0, 1, 1, -79 },
		        		  { 0, 0, 0, 1, 1, -61 },
		        		  { 0, 0, 0, 1, 1, -41 },
		        		  { 0, 0, 0, 1, 1, -1 },
		        		  { 0, 0, 0, 1, 1, -3 },
		        		  { 0, 0, 0, 1, 1, -1 },
		        		  { 0, 0, 0, 1, 1, -3 },					// frog show: 8
		        		  { 0, 0, 0, 1, 1, -1 },					
		        		  { 0, 0, 0, 1, 1, -3, 2, 44, -17, 3, 1, -14 },				// frog jump begin
		        		  { 0, 0, 0, 1, 1, -2, 4, 44, -12, 3, 1, -13 },				
	       	  },
		          {
		        		  { 0, 0, 0, 1, 1, -1 },
		        		  { 0, 0, 0, 1, 1, -3, 2, 44, -17, 3, 1, -14 },
		        		  { 0, 0, 0, 1, 1, -2, 4, 44, -12, 3, 1, -13 },
	       	  },
		          {
		        		  { 0, 0, 0, 1, 1, 17, },			// show play
		        		  { 0, 0, 0, 1, 1, 15, 2, 73, 2, 5, 1, 5, },
		        		  { 0, 0, 0, 1, 1, 17, 4, 73, 8, 5, 1, 7, },
	       	  },
		          {
		        		  { 0, 0, 0, 1, 1, 35, },			// show help
		        		  { 0, 0, 0, 1, 1, 33, 2, 51, 20, 6, 1, 23, },
		        		  { 0, 0, 0, 1, 1, 35, 4, 51, 25, 6, 1, 25, },
	       	  },
		          {
		        		  { 0, 0, 0, 1, 1, 54, },			// show help key
		        		  { 0, 0, 0, 2, 39, 38, 7, 1, 41, 1, 1, 52, },
		        		  { 0, 0, 0, 4, 40, 43, 1, 1, 54, 7, 1, 43, },
	       	  },
		          {
		        		  { 0, 0, 0, 1, 1, 72, },			// show about
		        		  { 0, 0, 0, 2, 45, 56, 8, 0, 60, 1, 1, 70, },
		        		  { 0, 0, 0, 4, 45, 62, 8, 0, 62, 1, 1, 72, },
	       	  },
		          {
		        		  { 0, 0, 0, 1, 1, 90, },			// show quit
		        		  { 0, 0, 0, 2, 44, 74, 9, 0, 77, 1, 1, 88, },
		        		  { 0, 0, 0, 4, 45, 80, 9, 0, 79, 1, 1, 90, },
	       	  },
       },
        };

	public MenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
		

		this.sprites = new Image[3];
		
        try
        {		
		    // All loads share one try, so an exception from any createImage skips the remaining
		    // loads and leaves those fields null; menuArrow goes through DrawUtil.loadImage, which
		    // returns null on failure by itself.
		    this.helpImage = Image.createImage("/help.png");
		    
		    this.sprites[0] = Image.createImage("/frog.png");
		    
		    this.sprites[1] = Image.createImage("/ziti176.png");
		    
		    this.sprites[2] = Image.createImage("/176208.png");
		    
		    this.menuArrow = DrawUtil.loadImage("/menuarrow.png");
        }
        catch (Exception e) { }
		
		// Screen 0 at frame 0 starts the intro from its first frame.
		this.frame = 0;
		this.screen = 0;			// the intro screen
		this.introPending = true;         // the intro animation is pending
	}
	
	/**
	 * Screens 0 and 1 clear to black and draw layer 0 centered on the canvas; screens 2 to 4 draw
	 * helpImage and then white text in DrawUtil.font.
	 */
	public final void paint(Graphics g) {
		if (screen == 0) {
			g.setColor(0x000000);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			
			drawLayer(g, 0, 0, frame, canvas.getCenterX(), canvas.getCenterY());
		} else if (screen == 1) {
			g.setColor(0x000000);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			
			// Adding 1 skips animation 0, the intro, so menu item 0 uses animation 1.
			drawLayer(g, 0, selectedItem + 1, frame, canvas.getCenterX(), canvas.getCenterY());
			
		} else if (screen == 2) {
			g.drawImage(helpImage, 0, 0, 0);
			
			g.setFont(DrawUtil.font);
			g.setColor(0xffffff);
			if (DrawUtil.musicOn) {
				// The label is anchored by its top edge, 7 pixels above the canvas center.
				g.drawString("Music On", canvas.getCenterX(), canvas.getCenterY() - 7, Graphics.HCENTER | Graphics.TOP);
			} else
				g.drawString("Music Off", canvas.getCenterX(), canvas.getCenterY() - 7, Graphics.HCENTER | Graphics.TOP);
		} else if (screen == 3) {
			g.drawImage(helpImage, 0, 0, 0);
			
			g.setFont(DrawUtil.font);
			g.setColor(0xffffff);
			for (int i = 0; i < keyHelpLines.length; ++i)
                g.drawString(keyHelpLines[i], canvas.getCenterX(), 30 + i * 18, Graphics.HCENTER | Graphics.TOP);
		} else if (screen == 4) { // about
			g.drawImage(helpImage, 0, 0, 0);
			
			g.setFont(DrawUtil.font);
			g.setColor(0xffffff);
			
			for (int i = 0; i < contactLines.length; ++i)
				g.drawString(contactLines[i], canvas.getCenterX(), 10 + i * 18, Graphics.HCENTER | Graphics.TOP);
			
			// Draws exactly five about lines from aboutScroll; the cap in handleKey keeps i +
			// aboutScroll inside aboutText.
			for (int i = 0; i < 5; ++i)
				g.drawString(aboutText[i + aboutScroll], canvas.getCenterX(), 90 + i * 17, Graphics.HCENTER | Graphics.TOP);
				
			// Two 9x5 slices of menuArrow, taken from source rows 0 and 5, centered 12 and 6
			// pixels above the bottom edge.
			DrawUtil.drawImageAligned(g, canvas.getWidth(), canvas.getHeight(), menuArrow, canvas.getCenterX(), canvas.getHeight() - 12, 9, 5, 0, 0, 1);
			DrawUtil.drawImageAligned(g, canvas.getWidth(), canvas.getHeight(), menuArrow, canvas.getCenterX(), canvas.getHeight() - 6, 9, 5, 0, 5, 1);
		}
	}
	
	public final void update(long diffInMills) {
		// Example: with a remainder of 100 and diff of 100, step = 200 / 160 = 1 and the remainder
		// becomes 100 + 100 - 160 = 40.
		long step = (diffInMills + elapsedRemainder) / frameDuration;		// calculate the steps to increase
        elapsedRemainder += diffInMills - step * frameDuration;			// persist the remainder

        // check if it is possible to increase the frame
        if (step > 0)
        {
            // Even when step is above 1, frame moves by only one; the time for the extra steps is
            // already subtracted from the remainder, so those steps are dropped.
            if (screen == 0){
            	// animations[0][0] has 11 frames, so the intro shows frames 0 to 10 before
            	// switching to the menu.
            	if (frame < animations[0][0].length - 1) {
            		frame++;
            	} else {
            		screen = 1;
    				// The new frame must be valid for the menu animation chosen by selectedItem;
    				// those have 3 frames, so both 1 and 0 are in range.
    				if (introPending) {
    					frame = 1;
    					introPending = true;
    				} else{
    					frame = 0;
    				}
            	}
            } else if (screen == 1) {
            	// Loops the selected item's animation, giving 0, 1, 2, 0 for the three-frame
            	// entries.
            	if (frame < animations[0][selectedItem + 1].length - 1) {
            		frame++;
            	} else
            		frame = 0;
            	
            }
        }
	}
	
	/**
	 * Expects codes as returned by DrawUtil.normalizeKey: 1 up, 2 down, 5 fire, 6 left soft key, 7
	 * right soft key, and digit characters such as 50, 53 and 56 for 2, 5 and 8.
	 */
	public final void handleKey(short key) {
        // main menu
        if (screen == 1) {
            if (key == 1)
            {
            	// Selection wraps: up from item 0 goes to 5, and down from 5 goes to 0.
            	if (selectedItem > 0)
            		selectedItem--;
            	else
            		selectedItem = 5;
        		// Restarting at frame 0 keeps the index inside the newly selected animation, whose
        		// length may differ.
        		this.frame = 0;
            }
            else if (key == 2)
            {
            	if (selectedItem < 5)
            		selectedItem++;
            	else
            		selectedItem = 0;
        		this.frame = 0;
            }
            else if (key == 6 || key == 5)
            {
            	// Items 2 to 4 only switch screen; items 0 and 1 hand off to the canvas, item 1
            	// first setting canvas.pendingLoad; item 5 calls canvas.stopRunning.
            	if (selectedItem == 5) {
            		canvas.stopRunning();
            	} else if (selectedItem == 4) {
            		this.screen = 4;
            	} else if (selectedItem == 3) {
            		this.screen = 3;
            	} else if (selectedItem == 2) {
            		this.screen = 2;
            	} else if (selectedItem == 1) {
            		canvas.pendingLoad = true;
            		canvas.showBlankScreen();
            	} else if (selectedItem == 0) {
            		canvas.showBlankScreen();
            	}
            }
        } else if (screen == 2) {
            // The right soft key replays the intro from frame 0 with item 0 selected.
            if (key == 7) {
        		this.frame = 0;
        		this.introPending = true;
        		this.selectedItem = 0;
        		this.screen = 0;
            } else if (key == 6 || key == 5 || key == 53) {
            	// Fire, the left soft key or digit 5 toggle the shared DrawUtil.musicOn flag,
            	// which paint reads to choose the label.
            	DrawUtil.musicOn = !DrawUtil.musicOn;
            }
        } else if (screen == 3) {
            if (key == 7) {
        		this.frame = 0;
        		this.introPending = true;
        		this.selectedItem = 0;
        		this.screen = 0;
            }
        } else if (screen == 4) {
            if (key == 7) {
            	// aboutScroll is reset only here, so the about text starts from its top on the
            	// next visit.
            	aboutScroll = 0;
        		this.frame = 0;
        		this.introPending = true;
        		this.selectedItem = 0;
        		this.screen = 0;
            } else if (key == 2 || key == 56) {
            	// Down or digit 8 scrolls forward; the cap keeps the five drawn lines inside
            	// aboutText.
            	if (aboutScroll < aboutText.length - 5)
            		aboutScroll++;
            } else if (key == 1 || key == 50) {
            	if (aboutScroll > 0)
            		aboutScroll--;
            }
        }
	}
	
	/**
	 * The frame parameter, not the field, picks the frame, and every sprite is drawn
	 * center-anchored (type 1).
	 */
	private void drawLayer(Graphics g, int layerIndex, int animationIndex, int frame, int x, int y) {
        int count;
        int sprite;

        // Integer division, so a trailing partial triple is ignored.
        count = animations[layerIndex][animationIndex][frame].length / 3;		// get the count of sprite show

        for (int i = 0; i < count; ++i)
        {
            sprite = i * 3;
            // Example: the triple {1, 1, -99} with a center of (88, 104) draws the 128x2 strip of
            // row 1 centered at (89, 5).
            int drawX = x + animations[layerIndex][animationIndex][frame][sprite + 1];
            int drawY = y + animations[layerIndex][animationIndex][frame][sprite + 2];
            int w = spriteInfo[animations[layerIndex][animationIndex][frame][sprite]][3];
            int h = spriteInfo[animations[layerIndex][animationIndex][frame][sprite]][4];
            int x1 = spriteInfo[animations[layerIndex][animationIndex][frame][sprite]][1];
            int y1 = spriteInfo[animations[layerIndex][animationIndex][frame][sprite]][2];
            // A spriteInfo row longer than five entries passes its sixth entry to drawImageRotated
            // as the rotate mode; five-entry rows use drawImageAligned.
            if (spriteInfo[animations[layerIndex][animationIndex][frame][sprite]].length > 5) {//has rotate
            	int rotate = spriteInfo[animations[layerIndex][animationIndex][frame][sprite]][5];
            	DrawUtil.drawImageRotated(g, canvas.getWidth(), canvas.getHeight(), sprites[spriteInfo[animations[layerIndex][animationIndex][frame][sprite]][0]], drawX, drawY, w, h, x1, y1, 1, rotate);
            } else 
            	DrawUtil.drawImageAligned(g, canvas.getWidth(), canvas.getHeight(), sprites[spriteInfo[animations[layerIndex][animationIndex][frame][sprite]][0]], drawX, drawY, w, h, x1, y1, 1);
        }
    }
}
