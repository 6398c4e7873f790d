/*
 * Models the player's frog as a small state machine that is stepped in fixed ticks. A hop method
 * only starts a hop from idle. update then shows the jump pose for one tick and on the next tick
 * applies the row or column change and returns to idle. die and drown enter a death state. After
 * more than 10 ticks the frog respawns at row 0, x 93 and loses a life, and it stays dead once
 * lives drop below zero. draw picks a frame from SPRITE, and drawSprite maps each piece of that
 * frame to a rectangle of frog.png listed in SPRITE_IMAGE.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import datay.DrawUtil;

/**
 * Frog controlled by the player.
 *
 */
public final class Frog {
    /** Reference to game. */
    private GameCanvas game = null;
    
    /**
     * Horizontal centre of the sprite, since drawing uses HCENTER. With hops of 10 from 93,
     * setPosX keeps it within 13..163.
     */
    private int x = 0;
    /**
     * Top of the sprite, always taken from yList[row] by the constructor, update and respawn.
     */
    private int y = 0;
    /** Row. */
    protected int row = 0;
    /** Frames. */
    private Image[] frames = null;
    /**
     * These are the y positions of the rows: row 0 is the bottom row at 199 and row 7 the
     * top row at 40. The row must stay within 0..7.
     */
    private int[] yList = {
        199, 178, 155, 125, 98, 77, 59, 40
    };
    /**
     * Starts at 4 in the constructor and is decremented on each respawn after a death.
     */
    private int lives = 0;
    /**
     * Counts ticks spent in a death state and is reset when a death starts or ends.
     */
    private int duration = 0;

    /**
     * Holds one of the STATE_ constants, which also index the rows of SPRITE.
     */
    public byte state = STATE_IDLE;

    /**
     * Idle frame index into SPRITE[STATE_IDLE]. Each hop sets it to that direction's frame, so the
     * idle frog keeps facing the way it last hopped.
     */
    private int actionFrame = 0;
    /**
     * Step within a hop, always 0 or 1. It is also the frame drawn for a hop state.
     */
    private int actionFrameLength = 0;

    private long elapsed = 0L;
    /**
     * Length of one update tick, in the same time units that update receives.
     */
    private long turnTime = 100L;

    /**
     * Indexed by [state][frame]. Each frame is a flat list of {SPRITE_IMAGE index, dx, dy}
     * triples, so drawSprite counts pieces as length / 3. Hop frame 0 is the matching idle pose
     * and frame 1 is the jump pose. For example, jump-up frame 1 draws entry 4 eleven pixels
     * higher. draw indexes only rows 0 to 5.
     */
    private short[][][] SPRITE = {
            { {0,0,0}, {1,0,0}, {2,0,0}, {3,0,0}}, //0-idle

            {{0,0,0}, {4,0,-11}}, //1-jump up
            {{1,0,0}, {5,0,+10}}, //2-jump down
            {{2,0,0}, {6,-4,-4}}, //3-jump left
            {{3,0,0}, {7,+4,-4}}, //4-jump right

            {{8,0,0}}, //5-die

    };

        private final static int STATE_IDLE = 0;
        private final static int STATE_JUMP_UP = 1;
        private final static int STATE_JUMP_DOWN = 2;
        private final static int STATE_JUMP_LEFT = 3;
        private final static int STATE_JUMP_RIGHT = 4;
        private final static int STATE_DIE_NORMAL = 5;
        private final static int STATE_DIE_DROWN = 6;

        /**
         * Each row gives a rectangle in frames[image index]. An optional sixth value is passed as
         * the transform to DrawUtil.drawImageRotated.
         */
        private short[][] SPRITE_IMAGE = {
            // image index, u, v, width, height[, transform]
            {0, 17,  0, 18, 15},
            {0,  0,  0, 16, 15},
            {0, 36,  0, 18, 17, 4},
            {0, 36,  0, 18, 17},
            {0, 21, 16, 14, 21},
            {0, 21, 16, 14, 21, 5},
            {0, 36, 18, 22, 20, 4},
            {0, 36, 18, 22, 20},
            {0, 58,  0, 17, 20},
    };
    
    /**
     * Constructor.
     * @param game reference to game
     * @param x position on X-axis
     * @param row row from which the frog starts
     */
    public Frog(GameCanvas game, int x, int row) {
        this.game = game;
        this.x = x;
        this.row = row;
        // row must be 0..7 here, otherwise the yList lookup throws.
        y = yList[this.row];
        this.lives = 4;
        actionFrame = 0;
        // Only one image is loaded, so every SPRITE_IMAGE entry must use image index 0.
        frames = new Image[1];
        frames[0] = DrawUtil.loadImage("/frog.png");
    }

    /**
     * Calling this while already dying restarts the 10-tick death countdown.
     */
    public final void die() {
        actionFrameLength = 0;
        duration = 0;
        state = STATE_DIE_NORMAL;
    }
    
    public final void drown() {
        actionFrameLength = 0;
        duration = 0;
        state = STATE_DIE_DROWN;
    }    
    
    public final void setLives(int lives) {
        this.lives = lives;
    }
    
    public final int getLives() {
        return lives;
    }    
    
    /**
     * Get horizontal hop distance.
     * @return horizontal hop distance
     */
    public final int getMoveStep() {
        return 10;
    }
    
    public final int getRow() {
        return row;
    }
    
    public final int getPosX() {
        return x;
    }
    
    /**
     * Out-of-range positions are pushed back by one hop rather than clamped to a fixed edge.
     * Starting from 93, hopping left reaches 13, and one more hop gives 3, which becomes 13.
     * Hopping right reaches 163, and one more gives 173, which becomes 163.
     */
    public final void setPosX(int x) {
        this.x = x;
        
        if (this.x < 13) {
            this.x += 10;
        }   
        
        if (this.x > 163) {
            this.x -= 10;
        }          
    }
    
    public final void setPosY(int y) {
        this.y = y;
    }
    
    /**
     * Hop states draw actionFrameLength, so the first tick shows the idle pose and the next shows
     * the jump pose. A normal death draws its single frame. The drowned state matches no branch,
     * so nothing is drawn for it.
     */
    public final void draw(Graphics g) {
        
        if (state == STATE_IDLE) {
            drawSprite(g, state, actionFrame, x, y);  
        } else if (state == STATE_JUMP_UP) {
            drawSprite(g, state, actionFrameLength, x, y);            
        } else if (state == STATE_JUMP_DOWN) {
            drawSprite(g, state, actionFrameLength, x, y);            
        } else if (state == STATE_JUMP_LEFT) {
            drawSprite(g, state, actionFrameLength, x, y);            
        } else if (state == STATE_JUMP_RIGHT) {
            drawSprite(g, state, actionFrameLength, x, y);            
        } else if (state == STATE_DIE_NORMAL) {
            drawSprite(g, state, 0, x, y);
        }
    }   
   
    public final boolean isAlive() {
        if (state == STATE_DIE_NORMAL || state == STATE_DIE_DROWN) {
            return false;
        }
        
        return true;      
    }
    
    /**
     * Hop left.
     */
    public final void hopLeft() {
        // Input is ignored unless idle, so key presses during a hop or death are dropped.
        if (state == STATE_IDLE) {
            actionFrame = 2;
            actionFrameLength = 0;
            state = STATE_JUMP_LEFT;
        }   
    }
    
    /**
     * Hop right.
     */
    public final void hopRight() {
        if (state == STATE_IDLE) {
            actionFrameLength = 0;
            actionFrame = 3;
            state = STATE_JUMP_RIGHT;
        }
    }
    
    /**
     * Hop forward.
     */
    public final void hopForward() {
        if (state == STATE_IDLE) {
            actionFrameLength = 0;
            actionFrame = 0;
            state = STATE_JUMP_UP;              
        }
    }
    
    /**
     * Hop backward.
     */
    public final void hopBackward() {
        if (state == STATE_IDLE) {
            actionFrameLength = 0;
            actionFrame = 1;
            state = STATE_JUMP_DOWN;              
        }     
    }
    
    /**
     * Update.
     * @param t time step
     */
    public final void update(long t) {
        // Ticks accumulate like Car.update: with turnTime 100, elapsed 0 and t 250, frames is 2
        // and elapsed becomes 50. Only one state step runs per call no matter how many ticks
        // passed.
        long frames = (t + elapsed) / turnTime;
        elapsed += (t - frames * turnTime);
        if (frames > 0) {  
            if (state == STATE_IDLE) {
                
            } else if (state == STATE_JUMP_UP) {
                // The first tick only switches to the jump pose. The second commits the move, so a
                // hop takes two ticks.
                if (actionFrameLength < 1) {
                    actionFrameLength++;
                } else {
                    // The row is clamped to 0..7, so a hop past the top or bottom row only
                    // replays the animation.
                    if (row < 7) {
                        row++;
                    }                 
                    // y follows the new row, so the pixel position and yList stay in step.
                    setPosY(yList[row]);
                    actionFrameLength = 0;
                    state = STATE_IDLE;                   
                }
            } else if (state == STATE_JUMP_DOWN) {
                if (actionFrameLength < 1) {
                    actionFrameLength++;
                } else {
                    if (row > 0) {
                        row--;
                    }
                    
                    setPosY(yList[row]);
                    actionFrameLength = 0;
                    state = STATE_IDLE; 
                }                  
            } else if (state == STATE_JUMP_LEFT) {
                if (actionFrameLength < 1) {
                    actionFrameLength++;
                } else {
                    // setPosX applies the 13..163 correction after the step.
                    setPosX(getPosX() - getMoveStep());
                    actionFrameLength = 0;
                    state = STATE_IDLE;                  
                }
            } else if (state == STATE_JUMP_RIGHT) {
                if (actionFrameLength < 1) {
                    actionFrameLength++;
                } else {
                    setPosX(getPosX() + getMoveStep());
                    actionFrameLength = 0;
                    state = STATE_IDLE;                   
                }                   
            } else if (state == STATE_DIE_NORMAL || state == STATE_DIE_DROWN) {
                // The death lasts until duration exceeds 10, which is 11 ticks.
                duration++;
                if (duration > 10) {
                    actionFrameLength = 0;
                    duration = 0;
                    row = 0;
                    setPosY(yList[row]);                   
                    setPosX(93);
                    actionFrame = 0;                   
                    lives = lives - 1;
                    
                    // Once lives reach -1 the state stays dead, so isAlive keeps returning false.
                    if (lives >= 0) {
                        state = STATE_IDLE;
                    }                    
                }                 
            }            
        }       
    }               
    
    /**
     * Draws every piece of the given frame. Each piece is offset from (x, y) and cut from frog.png
     * by its SPRITE_IMAGE rectangle. An entry with a transform goes through drawImageRotated, the
     * others through drawImageAligned, and both are given the canvas size and an HCENTER anchor.
     */
    private void drawSprite(Graphics g, int state, int frame, int x, int y) {
        int numPieces = SPRITE[state][frame].length / 3;

        for (int i = 0; i < numPieces; i++) {
            int index = i * 3;

            int vertexX = x + SPRITE[state][frame][index + 1];
            int vertexY = y + SPRITE[state][frame][index + 2];

            short w = SPRITE_IMAGE[SPRITE[state][frame][index]][3];
            short h = SPRITE_IMAGE[SPRITE[state][frame][index]][4];
            short u = SPRITE_IMAGE[SPRITE[state][frame][index]][1];
            short v = SPRITE_IMAGE[SPRITE[state][frame][index]][2];
            int transform = Sprite.TRANS_NONE;

            if (SPRITE_IMAGE[SPRITE[state][frame][index]].length > 5) {
                 transform = SPRITE_IMAGE[SPRITE[state][frame][index]][5];
                 DrawUtil.drawImageRotated(g, game.getWidth(), game.getHeight(),
                                           frames[SPRITE_IMAGE[SPRITE[state][frame][index]][0]],
                                           vertexX, vertexY, w, h, u, v,
                                           Graphics.HCENTER, transform);
            } else {
                 DrawUtil.drawImageAligned(g, game.getWidth(), game.getHeight(),
                                           frames[SPRITE_IMAGE[SPRITE[state][frame][index]][0]],
                                           vertexX, vertexY, w, h, u, v,
                                           Graphics.HCENTER);
            }
        }
    } 
}
