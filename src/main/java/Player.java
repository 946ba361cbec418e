/*
 * Drives the player character of a scrolling tile game: update advances one of six states each
 * tick, paint and paintHud draw the matching sprite frames, score, hearts and key count, and
 * loadAsset fetches the images one step per call. While walking, handleInput turns, moves or
 * attacks from GameCanvas.keyHeld, and movement mostly scrolls the Level in map rather than
 * changing pos, so pos stays a screen position. The fields state, tick and frame are shared by
 * update, handleInput and paint, and each state gives tick and frame its own meaning. map must be
 * set and the assets loaded before update or paint run.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player {
    /**
     * These are the values update and paint switch on; IDLE has no update logic, and paint only
     * picks its drawing by tick.
     */
    final static int STATE_WALK = 0,
                     STATE_IDLE = 1,
                     STATE_PUSH = 2,
                     STATE_JUMP = 3,
                     STATE_DROP = 4,
                     STATE_DAMAGE = 9;
    
    /**
     * Directions also appear as raw numbers 0 to 3: the switches in update use 0..3 directly, and
     * direction indexes the rows of runFrames and attackFrames and the blocks of three in offsets
     * and swordOffsets.
     */
    public static int DIR_DOWN = 0,
                      DIR_UP = 1,
                      DIR_LEFT = 2,
                      DIR_RIGHT = 3,
                      DIR_NONE = 4;
    
    //Game screen
    public GameCanvas screen;
    /**
     * Sheets drawn by tile index with drawTile; their tile sizes are set in loadAsset.
     */
    public TileSheet runSprite,
                  attackSprite,
                  pushSprite,
                  jumpSprite,
                  damageSprite,
                  dropSprite,
                  swordSprite;
    public Image cheerImage;
    public Image keyImage;
    /**
     * Digit sheets for the HUD score, the key count beside the player and the score popup.
     */
    public TileSheet scoreDigits, keyDigits, bonusDigits;
    /**
     * Drawing position, used as the top-left corner by the TOP | LEFT image draws; hit-box, sword
     * and key offsets are added to it.
     */
    public int[] pos;
    /**
     * Last spot where all four hit-box corners had flag 0; handleInput stores it through
     * map.toWorld and the DROP state restores it through map.toScreen.
     */
    public int[] lastPos;
    public Image gemmImage = null;
    //heart sprite
    public TileSheet heartSprite;
    /**
     * frame is the animation index and tick a per-state counter; lives counts half hearts, so 6
     * fills the three HUD hearts.
     */
    public int frame,
              direction,
              tick,
              state,
              lives,
              score;
    //collision box
    public int[] hitBox;
    
    /**
     * Element 0 holds the points last added and element 1 the number of paintHud calls the popup
     * stays visible.
     */
    public int[] scorePopup = new int[2];
    
    /**
     * Each row lists the walk cycle for one direction.
     */
    public final byte[][] runFrames;
    /**
     * paint reads these rows with pushSprite: the row is the direction and the entry is frame / 2,
     * so frame 0..11 maps to entries 0..5 and each tile stays for two frames.
     */
    public final byte[][] attackFrames;
    /**
     * Attack points handed to crumbleTiles.
     */
    public final byte[][] offsets;
    public final byte[][] swordOffsets;
    
    /**
     * attacking stays true for the three swing frames.
     */
    public boolean moving, attacking;
    /**
     * Pixels scrolled per walking step.
     */
    public int speed;
    public Level map;
    
    public int spriteWidth,
               spriteHeight;
    
    {
        // Entries 0, 1, 0, 2 step through three tiles per direction, so the runSprite tile is
        // direction*3 + 0..2; for example, right (3) uses 9, 10, 9, 11.
        runFrames = new byte[4][];
        runFrames[0] = new byte[] {0, 1, 0, 2};
        runFrames[1] = new byte[] {3, 4, 3, 5};
        runFrames[2] = new byte[] {6, 7, 6, 8};
        runFrames[3] = new byte[] {9, 10, 9, 11};
    }
    {
        attackFrames = new byte[4][];
        attackFrames[0] = new byte[] {1, 0, 1, 3, 2, 3};
        attackFrames[1] = new byte[] {5, 4, 5, 7, 6, 7};
        attackFrames[2] = new byte[] {9, 8, 9, 11, 10, 11};
        attackFrames[3] = new byte[] {13, 12, 13, 15, 14, 15};
    }
    {
        // Twelve pairs in blocks of three per direction, indexed direction*3 + frame with frame
        // 0..2 during an attack; for example, left (2) on swing frame 1 uses entry 7, {-4, 15}.
        offsets = new byte[][] {{4, 21},
                                    {14, 22},
                                    {17, 20},
                                    {6, 4},
                                    {2, 3},
                                    {-6, 5},
                                    {-6, 8},
                                    {-4, 15},
                                    {-4, 19},
                                    {16, 9},
                                    {15, 14},
                                    {15, 20},
                               };
    } 
    {
        // Indexed the same way as offsets and added to pos to place the sword tile; for example,
        // up (1) on frame 0 uses entry 3, {9, -1}.
        swordOffsets = new byte[][]{
                                             {0, 22},
                                             {8, 22},
                                             {14, 20},
                                             {9, -1},
                                             {2, -1},
                                             {-11, -2},
                                             {-10, 1},
                                             {-7, 9},
                                             {-10, 19},
                                             {16, 4},
                                             {15, 8},
                                             {15, 20},
                                       };
    }
    
    /**
     * Leaves map and the assets unset; reset places the player, and loadAsset fills the images.
     */
    public Player(GameCanvas canv) {
        screen = canv;
        pos = new int[2];
        lastPos = new int[2];
        speed = 4;
        // hitBox is passed to every canMove call, and its four corners are added to pos when
        // sampling tile flags under the player.
        hitBox = new int[] {7, 17, 12, 22};
    }
    
    /**
     * Centres pos on the screen and copies it into lastPos, facing down with full lives.
     */
    public final void reset() {
        lives = 6;
        pos[0] = GameCanvas.screenWidth / 2;
        pos[1] = GameCanvas.screenHeight / 2;
        lastPos[0] = pos[0];
        lastPos[1] = pos[1];
        direction = DIR_DOWN;
    }
    
    /**
     * Loads one asset per call so that loading can be spread over frames, and returns the next
     * step. Steps 1..14 fall between loadResource at step 0 and releaseResources at step 15. Any
     * step above 15 does nothing and still returns step + 1. Step 12 also takes spriteWidth and
     * spriteHeight from the run sheet.
     */
    public final int loadAsset(int step) {
        switch(step) {
        case   0:    screen.loadResource("/play.bin");                 break;
        case   1:    gemmImage = screen.loadImage("gemm.png");        break;
        case   2:    heartSprite = screen.loadSprite("heart.png", 9, 9);
                                                                             break;
        case   3:    keyImage = screen.loadImage("key2.png");           break;
        case   4:    scoreDigits = screen.loadSprite("num1.png", 8, 11);
                                                                             break;
        case   5:    keyDigits = screen.loadSprite("num2.png", 8, 8);
                                                                             break;
        case   6:    bonusDigits = screen.loadSprite("num3.png", 8, 11);
                                                                             break;
        case   7:    attackSprite = screen.loadSprite("play_attack.png", 20, 25); 
                                                                             break;
        case   8:    damageSprite = screen.loadSprite("play_damage.png", 20, 25);
                                                                             break;
        case   9:    dropSprite = screen.loadSprite("play_drop.png", 22, 21);
                                                                             break;
        case  10:    jumpSprite = screen.loadSprite("play_jump.png", 20, 20);
                                                                             break;
        case  11:    pushSprite = screen.loadSprite("play_push.png", 20, 25); 
                                                                             break;
        case  12:    runSprite = screen.loadSprite("play_run.png", 20, 25);  
                                                      spriteWidth = runSprite.width; 
                                                      spriteHeight = runSprite.height;            
                                                                             break;
        case  13:    swordSprite = screen.loadSprite("sword.png", 18, 18);                           
                                                                             break;
        case  14:    cheerImage = screen.loadImage("cheer.png");       break;
        case  15:    screen.releaseResources();                                  break;
        default:                                                               break;
        }
        return step + 1;
    }
    /**
     * Drops every image reference set by steps 1..14; paint and paintHud need them loaded again
     * before they draw.
     */
    public final void unloadAssets() {
        runSprite = null;
        attackSprite = null;
        pushSprite = null;
        jumpSprite= null;
        damageSprite = null;
        dropSprite = null;
        swordSprite = null;
        cheerImage = null;
        keyImage = null;
        scoreDigits = null;
        keyDigits = null;
        bonusDigits = null;
        heartSprite = null;
        gemmImage = null;
    }
    
    /**
     * Advances the player one game tick by state. Only WALK reads input. JUMP, DROP and DAMAGE
     * each run a fixed count of ticks and then return to WALK with tick reset.
     */
    public final void update() {
        switch(state) {
        case STATE_WALK:
                handleInput();
            // The swing frame 0..2 plus three times the direction picks one of the twelve offsets,
            // so crumbleTiles gets a different point on each swing frame.
            if(attacking) {
                switch(direction) {
                case 0: map.crumbleTiles(pos[0], pos[1], offsets[frame]);          break;
                case 1: map.crumbleTiles(pos[0], pos[1], offsets[frame + 3]);      break;
                case 2: map.crumbleTiles(pos[0], pos[1], offsets[frame + 6]);      break;
                case 3: map.crumbleTiles(pos[0], pos[1], offsets[frame + 9]);      break;
                              }
            }
            break;
            
        case STATE_IDLE:
            break;
            
        case STATE_PUSH:
            // Eight ticks of 2 pixels scroll the map 16 pixels in the facing direction, while
            // frame cycles 0..11 for the push animation.
            if(tick < 8) {
                ++tick;
                switch(direction) {
                case 0: map.scrollBy(0, +2);        break;
                case 1: map.scrollBy(0, -2);        break;
                case 2: map.scrollBy(-2, 0);        break;
                case 3: map.scrollBy(+2, 0);        break;
                                }
                                
                if(frame < 11) ++frame;
                else frame = 0;
            }
            break;
            
        case STATE_JUMP:
            // tick is raised after the switch below, so the values reaching it are 0..11.
            if(tick < 12) {
                
                // Down and up scroll 3, 3, 4, 4, 5, 5, 5, 5, 4, 4, 3, 3, which is 48 pixels in
                // all. Left and right scroll the same amounts sideways and also move pos up by 18
                // over ticks 0..5 and back down by 18 over ticks 6..11, so the sprite hops in an
                // arc and ends at its starting height.
                switch(direction) {
                case 0:
                    switch(tick) {
                    case  0 :  map.scrollBy( 0,  3);      break;
                    case  1 :  map.scrollBy( 0,  3);      break;
                    case  2 :  map.scrollBy( 0,  4);      break;
                    case  3 :  map.scrollBy( 0,  4);      break;
                    case  4 :  map.scrollBy( 0,  5);      break;
                    case  5 :  map.scrollBy( 0,  5);      break;
                    case  6 :  map.scrollBy( 0,  5);      break;
                    case  7 :  map.scrollBy( 0,  5);      break;
                    case  8 :  map.scrollBy( 0,  4);      break;
                    case  9 :  map.scrollBy( 0,  4);      break;
                    case  10 :  map.scrollBy( 0,  3);      break;
                    case  11 :  map.scrollBy( 0,  3);      break;
                              }
                    break;

                case 1:
                    switch(tick) {
                    case  0 :  map.scrollBy( 0, -3);      break;
                    case  1 :  map.scrollBy( 0, -3);      break;
                    case  2 :  map.scrollBy( 0, -4);      break;
                    case  3 :  map.scrollBy( 0, -4);      break;
                    case  4 :  map.scrollBy( 0, -5);      break;
                    case  5 :  map.scrollBy( 0, -5);      break;
                    case  6 :  map.scrollBy( 0, -5);      break;
                    case  7 :  map.scrollBy( 0, -5);      break;
                    case  8 :  map.scrollBy( 0, -4);      break;
                    case  9 :  map.scrollBy( 0, -4);      break;
                    case  10:  map.scrollBy( 0, -3);      break;
                    case  11:  map.scrollBy( 0, -3);      break;
                              }
                    break;

                case 2:
                    switch(tick) {
                    case  0 :  map.scrollBy(-3, 0);  pos[1] -= 4; break;
                    case  1 :  map.scrollBy(-3, 0);  pos[1] -= 4; break;
                    case  2 :  map.scrollBy(-4, 0);  pos[1] -= 3; break;
                    case  3 :  map.scrollBy(-4, 0);  pos[1] -= 3; break;
                    case  4 :  map.scrollBy(-5, 0);  pos[1] -= 2; break;
                    case  5 :  map.scrollBy(-5, 0);  pos[1] -= 2; break;
                    case  6 :  map.scrollBy(-5, 0);  pos[1] += 2; break;
                    case  7 :  map.scrollBy(-5, 0);  pos[1] += 2; break;
                    case  8 :  map.scrollBy(-4, 0);  pos[1] += 3; break;
                    case  9 :  map.scrollBy(-4, 0);  pos[1] += 3; break;
                    case  10:  map.scrollBy(-3, 0);  pos[1] += 4; break;
                    case  11:  map.scrollBy(-3, 0);  pos[1] += 4; break;
                              }
                    break;

                case 3:
                    switch(tick) {
                    case  0 :  map.scrollBy( 3, 0);  pos[1] -= 4; break;
                    case  1 :  map.scrollBy( 3, 0);  pos[1] -= 4; break;
                    case  2 :  map.scrollBy( 4, 0);  pos[1] -= 3; break;
                    case  3 :  map.scrollBy( 4, 0);  pos[1] -= 3; break;
                    case  4 :  map.scrollBy( 5, 0);  pos[1] -= 2; break;
                    case  5 :  map.scrollBy( 5, 0);  pos[1] -= 2; break;
                    case  6 :  map.scrollBy( 5, 0);  pos[1] += 2; break;
                    case  7 :  map.scrollBy( 5, 0);  pos[1] += 2; break;
                    case  8 :  map.scrollBy( 4, 0);  pos[1] += 3; break;
                    case  9 :  map.scrollBy( 4, 0);  pos[1] += 3; break;
                    case  10:  map.scrollBy( 3, 0);  pos[1] += 4; break;
                    case  11:  map.scrollBy( 3, 0);  pos[1] += 4; break;
                    }
                    break;
                              }
                ++tick;
            } else {
                // Tick 12 ends the jump and clears frame for the walk animation.
                state = STATE_WALK;
                tick = 0;
                frame = 0;
            }
            break;
            
        case STATE_DROP:
            // Ticks 0..5 also select the dropSprite tile in paint.
            if(tick < 5) ++tick;
            else {
                tick = 0;
                state = STATE_WALK;    
                // Falling costs a life, and the player reappears at the last spot recorded on
                // plain ground. lastPos is kept in map form and converted back here, and pos is
                // replaced by the array toScreen returns.
                lives--;
                pos = map.toScreen(lastPos);
            }
            break;
            
        case STATE_DAMAGE:
            // Up to four knockback ticks of 4 pixels each, so at most 16 pixels; a step is skipped
            // when canMove refuses the probed position.
            if(tick < 4) {
                ++tick;
                
                //knocked back opposite to the facing direction
                switch(direction) {
                case 0: if(map.canMove(DIR_UP, pos[0], pos[1] - 4, hitBox))
                                           map.scrollBy(0, -4);            
                                   break;
                case 1: if(map.canMove(DIR_DOWN, pos[0], pos[1] + 4, hitBox))
                                           map.scrollBy(0, +4);   
                                   break;
                case 2: if(map.canMove(DIR_RIGHT, pos[0] + 4, pos[1], hitBox))
                                           map.scrollBy(+4, 0);  
                                   break;
                case 3: if(map.canMove(DIR_LEFT, pos[0] - 4, pos[1], hitBox))
                                           map.scrollBy(-4, 0);  
                                   break;    
                                }
            } else {
                state = STATE_WALK;
                tick = 0;
                frame = 0;
            }
            break;
        }
    }
    
    /**
     * Reads GameCanvas.keyHeld once per tick while walking. The order matters: the attack frame
     * advances first, then at most one direction branch runs because key holds one value, then the
     * hit-box corners are tested for falls, moving platforms and safe ground, and only after that
     * can fire start a new attack.
     */
    private void handleInput() {        
        // An attack runs frames 0, 1 and 2, then clears attacking, which lets the direction keys
        // below act again.
        if(attacking) {
            if(frame < 2) ++frame;
            else {
                frame = 0;
                attacking = false;
            }
        }
        moving = false;
        
        int key;
        
        // With no key held, tick is cleared, which ends the blocked-push count and returns paint
        // to the run sprite.
        if((key = GameCanvas.keyHeld) == 0)
                                                tick = 0;
        int flag1,
            flag2,
            flag3,
            flag4;
        int obstacleType,
            step;
        
        //up
        if(key == GameCanvas.UP && attacking == false) {
            // The first press in a new direction only turns the player; movement starts on the
            // next tick if the key is still held.
            if(direction != DIR_UP) {
                    direction = DIR_UP;
                    frame = 0;
            } else {
                    // The probe is pos moved by speed. When it is blocked, tick counts consecutive
                    // blocked ticks, and on the third the jump starts if the tile 16 pixels above
                    // the point (pos[0]+10, pos[1]+20) has one particular id. The down, left and
                    // right branches do the same with their own probe direction and tile id.
                    if(map.canMove(DIR_UP, pos[0], pos[1] - speed, hitBox)) {
                            map.scrollBy(0, -speed);
                            moving = true;
                            tick = 0;
                    } else {
                            ++tick;
                            if(tick == 3 && map.getTile(pos[0] + 10, pos[1] + 20 - 16) == 0x36) {
                                    tick = 0;
                                    state = STATE_JUMP;
                            }
                    }
                    // Below five blocked ticks frame cycles 0..3 for runFrames. From five on it
                    // cycles 0..11, and paint switches to the push sprite, which reads frame / 2.
                    if(tick < 5) {
                            if(frame < 3) ++frame;
                            else frame = 0;
                    } else {
                            if(frame < 11) ++frame;
                            else frame = 0;
                    }
            }
        }
        //down
        if(key == GameCanvas.DOWN && attacking == false) {
            if(direction != DIR_DOWN) {
                    direction = DIR_DOWN;
                    frame = 0;
            } else {
                    if(map.canMove(DIR_DOWN, pos[0], pos[1] + speed, hitBox)) {
                            map.scrollBy(0, speed);
                            moving = true;
                            tick = 0;
                    } else {
                            ++tick;
                            if(tick == 3 && map.getTile(pos[0] + 10, pos[1] + 20 + 16) == 0x6) {
                                    tick = 0;
                                    state = STATE_JUMP;
                            }
                    }

                    if(tick < 5) {
                            if(frame < 3) ++frame;
                            else frame = 0;
                    } else {
                            if(frame < 11) ++frame;
                            else frame = 0;
                    }
            }
        }
        //left
        if(key == GameCanvas.LEFT && attacking == false) {
            if(direction != DIR_LEFT) {
                    direction = DIR_LEFT;
                    frame = 0;
            } else {
                    if(map.canMove(DIR_LEFT, pos[0] - speed, pos[1], hitBox)) {
                            map.scrollBy(-speed, 0);
                            moving = true;
                            tick = 0;
                    } else {
                            ++tick;
                            if(tick == 3 && map.getTile(pos[0] + 10 - 16, pos[1] + 20) == 0x20) {
                                    tick = 0;
                                    state = STATE_JUMP;
                            }
                    }

                    if(tick < 5) {
                            if(frame < 3) ++frame;
                            else frame = 0;
                    } else {
                            if(frame < 11) ++frame;
                            else frame = 0;
                    }
            }
        }
        //right
        if(key == GameCanvas.RIGHT && attacking == false) {
            if(direction != DIR_RIGHT) {
                    direction = DIR_RIGHT;
                    frame = 0;
            } else {                
                    if(map.canMove(DIR_RIGHT, pos[0] + speed, pos[1], hitBox)) {
                            map.scrollBy(speed, 0);
                            moving = true;
                            tick = 0;
                    } else {
                            ++tick;
                            if(tick == 3 && map.getTile(pos[0] + 10 + 16, pos[1] + 20) == 0x1C) {
                                    tick = 0;
                                    state = STATE_JUMP;
                            }
                    }

                    if(tick < 5) {
                            if(frame < 3) ++frame;
                            else frame = 0;
                    } else {
                            if(frame < 11) ++frame;
                            else frame = 0;
                    }
            }
        }
        moving = true;

        
        // Tile flags are sampled at the hit-box corners (7,17), (12,17), (7,22) and (12,22) from
        // pos.
        flag1 = map.getTileFlags(pos[0] + hitBox[0], pos[1] + hitBox[1]);
        flag2 = map.getTileFlags(pos[0] + hitBox[2], pos[1] + hitBox[1]);
        flag3 = map.getTileFlags(pos[0] + hitBox[0], pos[1] + hitBox[3]);
        flag4 = map.getTileFlags(pos[0] + hitBox[2], pos[1] + hitBox[3]);

        // When every corner reports -1, the player is over no floor tile. If hitObstacle also
        // returns -1 the player falls; otherwise the obstacle carries the player.
        if(flag1 == -1 && flag2 == -1 && flag3 == -1 && flag4 == -1) {
            obstacleType = map.hitObstacle(pos);
            if(obstacleType == -1) {
                state = STATE_DROP;
                tick = 0;
            } else {
                // The obstacle's phase divided by 8 picks the current entry of its move table; for
                // example, phase 19 gives entry 2. Codes 0..3 scroll 2 pixels down, up, left or
                // right, and any other code moves nothing.
                step = map.phases[obstacleType] / 8;
                switch(map.moveTable[obstacleType][step]) {
                case 0x0:map.scrollBy( 0,  2);  break;
                case 0x1:map.scrollBy( 0, -2);  break;
                case 0x2:map.scrollBy(-2,  0);  break;
                case 0x3:map.scrollBy( 2,  0);  break;
                                         }
            }
        }
        // The spot is remembered in map form, as the return point after a fall, only when all four
        // corners have flag 0.
        if(flag1 == 0x0 && flag2 == 0x0 && flag3 == 0x0 && flag4 == 0x0) {
            lastPos = map.toWorld(pos);
        }
        //fire
        if(key == GameCanvas.FIRE && attacking == false) {
            // A new attack starts only when none is running, and it restarts frame at 0 for the
            // three swing frames.
            attacking = true;
            frame = 0;
        }
        if(GameCanvas.keyAction == 1024) GameCanvas.pauseMenuOpen = true;
    }
    
    /**
     * Draws the player for the current state at pos, then the key icon and count above it.
     */
    public final void paint(Graphics grx) {        
        switch(state) {
        case STATE_WALK:
            // The attack tile is direction*3 + frame%3. Facing up, the sword is drawn first so
            // that the body is painted over it; in the other directions the sword is drawn on top.
            if(attacking) {
                if(direction == DIR_UP) {
                    swordSprite.drawTile(grx, direction * 3 + (frame % 3),
                                                    swordOffsets[direction * 3 + (frame % 3)][0] + pos[0],
                                                    swordOffsets[direction * 3 + (frame % 3)][1] + pos[1]);
                    attackSprite.drawTile(grx, direction * 3 + (frame % 3),
                                                    pos[0], pos[1]);
                } else {
                    attackSprite.drawTile(grx, direction * 3 + (frame % 3),
                                                    pos[0], pos[1]);
                    swordSprite.drawTile(grx, direction * 3 + (frame % 3),
                                                    swordOffsets[direction * 3 + (frame % 3)][0] + pos[0],
                                                    swordOffsets[direction * 3 + (frame % 3)][1] + pos[1]);
                }
            } else {
                // tick below 5 covers walking or a brief block. From 5 on, the blocked push pose
                // is shown, which matches the frame ranges that handleInput uses.
                if(tick < 5) {
                    runSprite.drawTile(grx, runFrames[direction][frame % 4], pos[0], pos[1]);
                }else {
                    pushSprite.drawTile(grx, attackFrames[direction][frame / 2], pos[0], pos[1]);
                }
            }
            break;
        case STATE_IDLE:
            // tick 0 shows the first run tile and tick 1 the cheer image; any other value draws
            // nothing.
            switch(tick) {
            case 0:runSprite.drawTile(grx, 0, pos[0], pos[1]);        break;
            case 1:grx.drawImage(cheerImage, pos[0], pos[1], Graphics.TOP | Graphics.LEFT);  break;
            }
            break;
        case STATE_PUSH:
            pushSprite.drawTile(grx, attackFrames[direction][frame / 2], pos[0], pos[1]);
            break;
        case STATE_JUMP:
            // There are six jump tiles per direction; tick 0..11 wraps with % 6, so each tile
            // shows twice.
            jumpSprite.drawTile(grx, direction * 6 + tick % 6, pos[0], pos[1]);
            break;
        case STATE_DROP:
            dropSprite.drawTile(grx, tick, pos[0], pos[1]);        
            break;
        case STATE_DAMAGE:
            //blink between the damage frame and the standing frame
            if(tick % 2 == 0) {
                damageSprite.drawTile(grx, direction, pos[0], pos[1]);
            } else {
                // Tile direction*3 is the first tile of that direction's run cycle.
                runSprite.drawTile(grx, direction * 3, pos[0], pos[1]);
            }
            break;
        }
        // keyDigits frame is keyCount - 1, so one key shows frame 0.
        if(keyCount > 0) {
            grx.drawImage(keyImage, pos[0], pos[1] - 10, Graphics.TOP | Graphics.LEFT);  
            keyDigits.drawTile(grx, keyCount - 1, pos[0] + 12, pos[1] - 10);  
        }
    }
    /**
     * Draws the HUD at fixed screen coordinates: the gem icon with a three-digit score, the bonus
     * popup while its countdown lasts, and three heart slots.
     */
    public final void paintHud(Graphics grx) {
        grx.drawImage(gemmImage, 87, 113, Graphics.TOP | Graphics.LEFT);  
        // Only the last three digits show: a score of 1257 draws 2, 5, 7, and a score of 7 draws
        // 0, 0, 7.
        scoreDigits.drawTile(grx, (score / 100) % 10, 100, 113);  
        scoreDigits.drawTile(grx, (score / 10) % 10, 109, 113);  
        scoreDigits.drawTile(grx, score % 10, 118, 113);  
        
        if(scorePopup[1] > 0) {
            // Tile 10 of the bonus sheet comes before the last two digits of the points, so 125
            // shows as 25. Each call counts element 1 down, so the 10 set by addScore lasts ten
            // frames.
            bonusDigits.drawTile(grx, 10, 100, 95);      
            bonusDigits.drawTile(grx, (scorePopup[0] / 10) % 10, 109, 95);  
            bonusDigits.drawTile(grx, scorePopup[0] % 10, 118, 95);  
            scorePopup[1]--;
        }
        
        int i;
        
        //full hearts, then a half heart for an odd count, then empty hearts
        if(lives % 2 == 0) {
            for(i = 0; i < lives / 2; ++i) {
                heartSprite.drawTile(grx, 0, 5 + i * 8, 5);
            }
            for(; i < 3; ++i) {
                heartSprite.drawTile(grx, 1, 5 + i * 8, 5);
            }
        } else {
            for(i = 0; i < lives / 2; ++i) {
                heartSprite.drawTile(grx, 0, 5 + i * 8, 5);
            }    
            
            heartSprite.drawTile(grx, 2, 5 + i * 8, 5);
            i++;
            
            for(; i < 3; ++i) {
                heartSprite.drawTile(grx, 1, 5 + i * 8, 5);
            }
        }
    }
    
    /**
     * Adds to the score and replaces the popup array, so the new points show for 10 HUD frames in
     * place of any earlier popup.
     */
    public final void addScore(int points) {
        score += points;
        scorePopup = new int[] {points, 10};
    }
    /**
     * Number of keys held; paint shows the key icon and count only when it is positive.
     */
    public int keyCount;
    /**
     * Does nothing at zero lives. Otherwise it takes one half heart and restarts the damage state
     * from tick 0, even if a damage state is already running.
     */
    public final void hurt() {
        if(lives == 0) return;
        lives--;
        state = STATE_DAMAGE;
        tick = 0;
    }
}
