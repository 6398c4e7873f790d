/*
 * Holds state shared by game screens: the frog, time left, score, filled slots, level, and a pause
 * menu with a MIDI player for "/music.mid". open stops the music and copies the global
 * DrawUtil.musicOn flag into a local musicOn. handlePauseKey moves through three items, and
 * toggling music changes only the local copy. close writes that copy back and starts or stops the
 * music. The Main Menu item saves progress to record 1 of the "FrogRoad" store and asks the game
 * for its menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import datay.DrawUtil;
import datay.RecordStoreUtil;

/**
 * Screen.
 *
 */
public class Screen implements PlayerListener {
    /**
     * True while the pause menu is open. playerUpdate leaves the player alone while it is set.
     */
    public boolean active = false;
    private GameCanvas game = null;
    private Image frameImage = null;

    protected Frog frog = null;
    protected int timeLeft = 0;
    protected int score = 0;
    protected int filledSlots = 0;

    public Player player = null;
    /**
     * Index of the highlighted menu item, kept in 0..2 by wrapping.
     */
    protected int selected = 0;
    /**
     * Only mode 0 is handled by drawMenu and handlePauseKey.
     */
    protected byte mode = 0;    
    /**
     * Shown for item 1 when musicOn is true, so that item shows the current setting: "Music On" or
     * "Music Off".
     */
    protected String musicLabel = "Music On";
    protected String[] menuItems = { "Continue", "Music Off", "Main Menu"};
    protected int level = 0;
    protected boolean musicOn = false;
       
    /**
     * Constructor.
     * @param game reference to game canvas
     */
    public Screen(GameCanvas game) {
        frameImage = DrawUtil.loadImage("/frame.png");
        
        this.game = game;
    }
    
    /**
     * Any exception is swallowed, so player may stay null. stopMusic and startMusic check for
     * that.
     */
    public final void createPlayer() {
        try {
            player = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
            player.addPlayerListener(this);
            player.realize();
            player.prefetch(); //pripravis
        } catch(Exception ex) {
            
        }        
    }
    
    protected final void stopMusic() {
        if (player != null) {
            try {
                player.stop();
            } catch(Exception ex) {
                
            }          
        }        
    }    
    
    protected final void startMusic() {
        if (player != null) {
            try {
                player.start();
            } catch(Exception ex) {
                
            }        
        }        
    }
    
    /**
     * Called for each player event. When the menu is closed it starts or stops the player to match
     * the global flag.
     */
    public final void playerUpdate(Player player, String str, Object obj) {        
        // while the menu is open the music state is left untouched
        if (!active) {
            if (DrawUtil.musicOn) {
                try {
                    player.start();
                } catch(Exception ex) {

                }
            } else {
                try {
                    player.stop();
                } catch(Exception ex) {

                }        
            }
        }
    }
        
    /**
     * Draws the frame image just above the canvas centre and the label of the selected item over
     * it.
     */
    protected final void drawMenu(Graphics g) {
        switch(mode) {
            case 0:
                g.setColor(0xFFFFFF);
                g.drawImage(frameImage, game.getCenterX(), game.getCenterY() - 15,
                    Graphics.HCENTER | Graphics.TOP);    
                
            if (selected != 1) {
                g.drawString(menuItems[selected], game.getCenterX(), game.getCenterY() - 7,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                if (musicOn) {
                    g.drawString(musicLabel, game.getCenterX(), game.getCenterY() - 7,
                        Graphics.HCENTER | Graphics.TOP);                    
                } else {
                    g.drawString(menuItems[selected], game.getCenterX(), game.getCenterY() - 7,
                        Graphics.HCENTER | Graphics.TOP);                    
                }

            }             
                
            break;
        }
    }
    
    /**
     * Button codes are game-defined: 7 closes the menu, 5 and 6 activate the selected item, and 3
     * and 4 move the selection.
     */
    protected final void handlePauseKey(short button) {
        // 7 closes the menu, 5 and 6 select, 3 and 4 move the selection
        switch(mode) {
            case 0:
                if (button == 7) {
                    close();
                    return;
                }
                
                if (button == 6 || button == 5) {
                        if (selected == 0) {
                            close();
                            return;
                        } else if (selected == 1) {     
                            
                                // Only the local flag changes. The music reacts when close copies
                                // it to DrawUtil.musicOn.
                                musicOn = !musicOn;
                     
                            return;
                        } else if (selected == 2) {                                 
                                // The game fields are updated first, then saved in the order
                                // lives, time left, 0, level, filled slots.
                                game.lives = frog.getLives();
                                game.timeLeft = timeLeft;
                                game.level = level;
                                game.filledSlots = filledSlots;

                                int[] idata = { game.lives,
                                        game.timeLeft,
                                        0,
                                        game.level,
                                        game.filledSlots };
                                RecordStoreUtil.openStore("FrogRoad", true);
                                RecordStoreUtil.writeInts(1, idata);
                                RecordStoreUtil.closeStore();

                                game.requestMenu();
                                return;
                        }                    
                } else if (button == 3) {
                    // Moving up from item 0 wraps to item 2, and moving down from 2 wraps to 0.
                    if (selected > 0) {
                                selected--;
                    } else {
                            selected = 2;
                    }
                } else if (button == 4) {
                            if (selected < 2) {
                                selected++;
                            } else {
                                selected = 0;
                            }                   
                }
        }        
    }
    
    protected final void open() {
        // The global setting is captured before the music is stopped, so close can restore it.
        musicOn = DrawUtil.musicOn;
        stopMusic();
        active = true;
        selected = 0;
        mode = 0;
    }    
    
    protected final void close() {
        DrawUtil.musicOn = musicOn;
        
        if (DrawUtil.musicOn) {
            startMusic();
        } else {
            stopMusic();
        }
        
        active = false;
    }    
    
}
