/*
 * Runs the game's single loop on its own thread. Each frame of about 40 ms it reads the key flags
 * held in the shared GameCanvas, advances whichever screen screenId selects (intro, menu, level
 * select, info pages, dialogue or play), and then repaints. While overlayMode is nonzero, the
 * screen handlers are skipped and updateFrame steps the overlay transition instead; at overlay
 * stage 2 it loads levels and switches to the screen named by subScreen. Key flags are cleared
 * once consumed, so each press acts on one frame. In play (screen 4) the action code drives speed,
 * heading, altitude and movement checked against walls, steers and fires the enemies, then tests
 * the win and failure rules that lead to dialogue screens 71 to 73.
 */
package AT3D;

import java.util.Random;

/**
 * The constructor prepares a level before the thread starts, and run() has no exit condition of
 * its own.
 */
public class GameThread extends Thread {

    GameCanvas game;  // pointer to main canvas
    /**
     * Used only when the exit menu entry (subScreen 555) reaches overlay stage 2, after maxLevel
     * has been saved.
     */
    AT3D_2 midlet;        // the MIDlet, for quitting

    /**
     * Shared by the camera-shake roll and by the enemies' steering jitter and timer rolls in
     * run().
     */
    Random random;    // random generator
    /**
     * step, nx, ny and distance are scratch values. Map coordinates are long world units.
     */
    int step = 1;

    /**
     * Index into messages of the dialogue line on show; setMessages resets it to 0 and dialogue
     * phase 2 advances it.
     */
    int textIndex = 0;
    /**
     * The script the dialogue screens read; phases 1 and 2 index it, so a dialogue screen needs
     * setMessages to have run first.
     */
    String[] messages;


    // constructor
    public GameThread(GameCanvas game, AT3D_2 midlet) {
        this.game = game;
        this.midlet = midlet;
        random = new Random();

        // maxLevel is loaded first because the setLevel call below is given maxLevel + 1.
        this.game.loadMaxLevel();
        this.game.loadLevel();                    // set up level
        this.game.setLevel(this.game.maxLevel+1);
        // World size is the cell count times 160000 units per cell, so a map 20 cells wide is
        // 3200000 units; the orbit camera circles half of each size.
        game.mapWidth = game.mapCells.length * 160000;
        game.mapHeight = game.mapCells[0].length * 160000;
    }


    // sleep thread (delay in milliseconds)
    protected void delay(long delay) {
        // Any exception from sleep, an interrupt included, is swallowed, so a delay can end early
        // and the frame carries on.
        try {
            Thread.sleep(delay);
        } catch (Exception e) {
        }
    }


    /**
     * Switching script sets phase 1, so a dialogue screen starts by raising its box, and textIndex
     * 0 starts at the first line. The old array is released and gc requested before the new one is
     * stored.
     */
    void setMessages(String[] script) {
        game.phase = 1;
        textIndex = 0;
        messages = null;
        System.gc();
        messages = script;
    }
    
    /**
     * Only even level indexes 0 to 10 have an opening script. For any other index nothing changes,
     * and messages, phase and textIndex keep their previous values.
     */
    void selectMessages() {
         if (game.levelIndex == 0) setMessages(DialogueScript.missionBriefing);
           else if (game.levelIndex == 2) setMessages(DialogueScript.pursuitOrder);
             else if (game.levelIndex == 4) setMessages(DialogueScript.crossBorderBriefing);
               else if (game.levelIndex == 6) setMessages(DialogueScript.hiddenBaseBriefing);
                 else if (game.levelIndex == 8) setMessages(DialogueScript.reinforcementsAlert);
                 else if (game.levelIndex == 10) setMessages(DialogueScript.nuclearCountdown);
    }
    
    
    // text length without a leading two-character '#' marker
    int visibleLength(String s) {
        // Counts the characters the typing effect shows: a '#' as the second character marks a
        // two-character prefix that is not counted. The string needs at least two characters,
        // since charAt(1) is read whatever the length.
        int l = s.length();
        if (s.charAt(1) == '#')
            l = l - 2;
        return l;
    }
    
    
    // rotate the camera around the map centre and render
    void drawScene() {
    		game.orbitAngle++;
        // orbitAngle grows by one per call. For example, orbitAngle 100 gives -10 % 360 = -10,
        // which is normalised to 350.
        game.tableAngle = (-game.orbitAngle + 90) % 360;
        if (game.tableAngle < 0) game.tableAngle += 360;
        // All three lists get the same orbit point, with orbitAngle as the view heading and 0 for
        // the last two arguments. The offset is the map size times the table value over 20000, so
        // a table value of 10000 puts the camera on the map's edge.
        game.sprites.update(game.mapWidth/2 + game.mapWidth*CosTable.values[game.tableAngle]/20000,
        				    game.mapHeight/2 + game.mapHeight * SinTable.values[game.tableAngle]/20000,
        				    game.orbitAngle, 0, 0);
        game.terrainObjects.update(game.mapWidth/2 + game.mapWidth*CosTable.values[game.tableAngle]/20000,
        				   	game.mapHeight/2 + game.mapHeight * SinTable.values[game.tableAngle]/20000,
        				   	game.orbitAngle, 0, 0);
        game.effects.update(game.mapWidth/2 + game.mapWidth*CosTable.values[game.tableAngle]/20000,
        				    game.mapHeight/2 + game.mapHeight * SinTable.values[game.tableAngle]/20000,
        				    game.orbitAngle, 0, 0);
        
        game.render();
    }


    /**
     * Returns the table angle from the source to the target, in 0..359. The slope is turned into a
     * first-quadrant angle through TanTable, then moved into the right quadrant from the signs of
     * dx and dy.
     */
    int computeAngle(long sx, long sy, long tx, long ty) {
    	  // Starts at 90, so a vertical line (dx of 0) or a ratio beyond every table entry counts
    	  // as 90 degrees.
    	  int angle = 90;
    	  long ratio = 0;
    	  int i;
    	  
    	  if (tx - sx != 0) {
    	  	  // The slope is scaled by 10000 in integer arithmetic and made positive; the quadrant
    	  	  // is restored below from the signs.
    	  	  ratio = ((ty-sy)*10000L) / (tx-sx);
    	  	  ratio = Math.abs(ratio);
    	  	  // Linear search: angle becomes the first index whose entry exceeds the ratio. This
    	  	  // gives the nearest angle only while TanTable rises with its index.
    	  	  for (i = 0; i < TanTable.values.length; i++) {
    	  	  	 if (ratio < TanTable.values[i]) {
    	  	  	 	angle = i;
    	  	  	 	break;
    	  	  	 }
    	  	  }
    	  	}
  	  	else
  	  		angle = 90;
    	  // For example, a target straight above (same x, larger y) keeps 90 and the first case
    	  // gives 180. Straight below gives 270 - 90 + 180 = 360, which the modulo turns into 0.
    	  // Equal points also give 180.
    	  if ((tx <= sx) && (ty >=sy))
    	     angle = 90 + angle;
    	   else if ((tx <= sx) && (ty <= sy))
    	     angle = 270 - angle + 180;
    	   else if ((tx >= sx) && (ty <= sy))
    	     angle = 270 + angle;
    	   else
    	     angle = 90 - angle + 180;
    	  // Any sum of 360 or more folds back into range; for example 450 - 10 = 440 becomes 80.
    	  angle = angle % 360;
    	  if (angle < 0) angle += 360;
    	  return angle;
    }


    // service game loop
    public void run() {
        int i;
        int sdir;
        // The Manhattan distance |dx| + |dy| from an enemy to the player, cast to int. It is
        // compared with 1600000 and 3200000, which are 10 and 20 cells of 160000 units.
        int distance;
        long nx,ny;
        
        // Each pass is one frame; quitting happens through midlet.quit() in updateFrame.
        while(true) {
            if (game.paused) {
                // Waits a frame per check, so the keys set by the event thread are seen.
                delay(40);
                // Only the right soft key or back ends the pause. Resuming also drops every
                // held-movement flag, so a key held when the pause began does not keep the craft
                // moving.
                if ((game.softKeyRight==1) || (game.backPressed==1)) {
                game.softKeyRight = 0;
                game.backPressed = 0;
                game.downHeld = 0;
                game.fireHeld = 0;
                game.leftHeld = 0;
                game.rightHeld = 0;
                game.upHeld = 0;
                  game.clearKeys();
                  game.paused = false;
                  } else {
                    // Any other press made during the pause is consumed and has no effect once
                    // play resumes.
                    game.backPressed = 0;
                     game.clearKeys();
                  }
            } else {
            // animFrame wraps to 0 after 9999999, so the modulo tests on it (every 20th frame for
            // shake, every 50th for enemy fire) never meet int overflow.
            game.animFrame++;  
            if (game.animFrame > 9999999)
                game.animFrame=0;

            // maintain animation frame rate for in-game         
            delay(40);              
            
            // An overlay transition takes over the frame: no screen handler below runs until
            // updateFrame has counted overlayMode down to 0. The menu redraw and the repaint at
            // the end of the pass still run.
            if (game.overlayMode != 0) {
                updateFrame();
            } else {


            // move banner offset in on the menu, out elsewhere
			if ((game.screenId != -1) && (game.screenId != 0) && (game.screenId != 1))
			{
				// The banner moves 4 units a frame, toward 46 on the menu (screen 3) and toward 0
				// on other screens, and is pinned at the limit the frame after it passes. Screens
				// -1, 0 and 1 leave it where it is.
				if (game.screenId == 3)	{
                    if (game.bannerOffset < 46)
                        game.bannerOffset += 4;
                    else
                        game.bannerOffset = 46;
                }
				else
				{
                    if (game.bannerOffset > 0) 
                        game.bannerOffset -= 4;
                     else
                        game.bannerOffset = 0;
				}
			}


			// Each intro frame costs 40 ms plus 50 ms, so the 21 frames before introFrame passes
			// 20 take about 1.9 s. The title screen uses the same count.
			if (game.screenId == -1) // introduction animation
			{
                delay(50);
				game.introFrame++;
				if (game.introFrame > 20)
				{
					game.screenId = 0;
					game.introFrame = 0;
				}
			}

			else if (game.screenId == 0) // title animation
			{
                delay(50);
				game.introFrame++;
				if (game.introFrame > 20)
				{
					game.screenId = 1;
					game.introFrame = 0;
				}
			}

			else if (game.screenId == 1)
			{
                // This blocks the loop, repainting every 100 ms. introFrame was reset to 0 by the
                // title, so it passes 12 on the 13th pass; that pass loads the saved progress,
                // starts at level 1 and opens the overlay.
                for (;;) {
                delay(100);
                game.introFrame++;
				if (game.introFrame > 12)
				{
				  // screenId stays 1, so overlay stage 3 uses its longer 10-frame limit on this
				  // startup path.
				  game.screenId = 1;
				  game.clearKeys();
    		  game.loadMaxLevel();
    		  game.loadLevel();                // set up level
    		  game.setLevel(1);
    		  game.mapWidth = game.mapCells.length * 160000;
    		  game.mapHeight = game.mapCells[0].length * 160000;
    		  // At overlay stage 2, subScreen 300 waits for any key and then becomes the current
    		  // screen. Stage 1 turns 300 into 303, which opens the menu after 13 frames.
    		  game.subScreen = 300;
    	    game.overlayMode = 3;
    	    game.clearKeys();
				  break;
				}
                game.repaint();
              }
			}


            else if (game.screenId == 701)    // intro page skip
            {
                // subScreen 111 makes updateFrame load level index 0 and its briefing at overlay
                // stage 2.
                if (game.anyKey == 1) {
                  game.subScreen = 111;  // select level
                  game.overlayMode = 3;
                }
            }

            else if (game.screenId == 4) // Main Game	
            {
                  // flashTimer must be back at 0 before a win is accepted (see the winFlag test
                  // after rendering).
                  if (game.flashTimer > 0)
                    game.flashTimer--;
    
                  // The *2 applies after the %, so this is true whenever the remainder is zero,
                  // about once in (9-altitude) checks, tested every 20th frame. altitudeSteps is
                  // kept in 0..32 below, so altitude stays 0..8 and the divisor is at least 1.
                  if ((game.animFrame%20 == 0) && (Math.abs(random.nextInt()) % (9-game.altitude)*2 == 0)) {
                      game.shakeTimer = 4;
                  }

                  // update fields
                  game.fuel = game.maxFuel - game.elapsedSeconds;   // fuel burn based on total elapsed time
                  // currentTime and startTime both hold System.currentTimeMillis values. startTime
                  // is reset whenever play begins from dialogue screen 71 or an overlay ends on
                  // screen 4.
                  game.currentTime = System.currentTimeMillis();   // milliseconds
                  // The reload count advances here, before this frame's action is read. A launch
                  // this frame sets it to 1, and it climbs from the next frame on.
                  if (game.reloadFrame > 0) {
                    game.reloadFrame++;
                    if (game.reloadFrame > 15)
                      game.reloadFrame = 0;
                  } 
    
                  if (game.currentTime - game.startTime > 3000) {
                  }
    
                  if (game.boundaryTimer > 0)
                    game.boundaryTimer--;
    
                  // These are per-frame defaults. action holds this frame's code: 1 up, 2 down,
                  // 3 left, 4 right, 5 fire, 6 key 1, 7 key 3, 8 #, 9 *, 10 key 0. winFlag and
                  // enemiesCleared start as 1 and are cleared by any sprite that blocks finishing.
                  game.action = 0;
                  // gameOverTimer is nonzero only in a frame where action 6 sets it to 2.
                  game.gameOverTimer = 0;
                  game.winFlag = 1;
                  game.enemiesCleared = 1;
                  
                  // get corresponding key state / action
                  if (game.playing == 1) {
                      // With a fresh press, the first matching key wins in the order left, right,
                      // up, down, #, *, 1, 3, fire, so one action runs per frame; clearKeys then
                      // consumes the press.
                      if (game.anyKey==1) {
                      	if ((game.leftKey==1) || (game.leftHeld==1)) 
                            game.action = 3;
                    	else if ((game.rightKey==1) || (game.rightHeld==1)) 
                            game.action = 4;
                    	else if ((game.upKey==1) || (game.upHeld==1)) // Up
                            game.action = 1;
                    	else if ((game.downKey==1) || (game.downHeld==1)) 
                            game.action = 2;
                        else if ((game.keyHash==1) || (game.keyHashHeld==1))
                             game.action = 8;
                        else if ((game.keyStar==1) || (game.keyStarHeld==1))
                             game.action = 9;
                        else if ((game.key1==1) || (game.key1Held==1))
                            game.action = 6;
                        else if ((game.key3==1) || (game.key3Held==1))
                            game.action = 7;
                        else if ((game.fireKey==1) || (game.fireHeld==1))
                             game.action = 5;
                        else if ((game.softKeyLeft==1) && 
                                   (game.phase==0)) {
                              // The left soft key opens the menu only when no dialogue is running
                              // (phase 0). At overlay stage 2, subScreen 303 becomes the screen
                              // that leads to the menu.
                              game.subScreen = 303;   // menu screen
                              game.overlayMode = 3;
                        } else {
                          if ((game.key0==1)) {
                            // Key 0 acts only when no missile is in flight (missileStage 0), so it
                            // can repeat at most once every 6 frames.
                            if (game.missileStage == 0) {
                              game.action = 10;
                            }
                            game.key0Held = 1;
                          }
                        }
                        game.clearKeys();
                      } else {
                       // Without a fresh press, held flags repeat an action every frame. This
                       // chain tests fire before # and *, unlike the press chain above.
                       if (game.leftHeld == 1)             // LEFT
                              game.action = 3;
                       else if (game.rightHeld == 1)       // Right
                              game.action = 4;
                       else if (game.upHeld == 1)        // Up
                              game.action = 1;
                       else if (game.downHeld == 1)        // Down
                              game.action = 2;
                       else if (game.key1Held == 1)
                              game.action = 6;
                       else if (game.key3Held == 1)
                              game.action = 7;   
                       else if (game.fireHeld == 1)
                              game.action = 5;
                       else if (game.keyHash == 1)
                              game.action = 8;
                       else if (game.keyStar == 1)
                              game.action = 9;
                      }
                  }


                  // Both run on every frame of screen 4, after the action is chosen and before
                  // movement, including frames where playing is 0.
                  game.updateWeapons();
                  game.updateTimers();
    
                  // The turn goes into a copy and is stored only after the move, so this frame's
                  // movement still uses the old heading and the tableAngle computed from it.
                  int newHeading = game.heading;
                  // The table index is 90 - heading, kept in 0..359. For example, heading 100
                  // gives 350.
                  game.tableAngle = (-game.heading + 90) % 360;
                  if (game.tableAngle < 0) game.tableAngle += 360;
    
                  game.firing = 0;
                  game.shotCounter = 0;
                  int oldAltitude = game.altitude;
                  if (game.action == 1)  {   // Up
                    game.speed++;
                    // Pressing up while reversing jumps straight to 0 and releases a held down
                    // key; for example -3 becomes -2 and then 0.
                    if (game.speed < 0) {
                      game.speed = 0;
                      game.downHeld = 0;
                    }
                  } else if (game.action == 2) { // Down
                    game.speed--;
                    // Braking from forward speed stops at exactly 0 and releases the held down
                    // flag, so going into reverse needs another down press.
                    if (game.speed == 0) {
                      game.downHeld = 0;
                    }
                  } else if (game.action == 3) { // Left
                      // The turn rate grows with speed: speed 8 gives 3 + 8/3 = 5 degrees a frame,
                      // speed 0 gives 3, and speed -4 gives 3 + (-1) = 2.
                      newHeading += 3 + game.speed/3;
                  } else if (game.action == 4) { // Right
                      newHeading -= 3 + game.speed/3;
                  } else if (game.action == 5) {
                    game.firing = 1;
                  } else if (game.action == 10) {
                      // With no missiles left, key 0 does nothing and missileStage stays 0.
                      if (game.missiles > 0) { 
                          game.missiles--;
                      	  game.missileStage = 1;
                      	  // This starts the reload counter, which then runs to 16 and resets to 0.
                      	  game.reloadFrame++;
                      	  game.backPressed = 0;
                      } 
					    } else if (game.action == 6) {
                  game.gameOverTimer = 2;
                } else if (game.action == 9) {
                  game.altitudeSteps--;
                  if (game.altitudeSteps < 0)
                    game.altitudeSteps = 0;
                  // Levels 6 and 7 pin altitudeSteps, and so altitude, to 0.
                  if (game.levelIndex == 6 || game.levelIndex == 7)
                    game.altitudeSteps = 0;
                } else if (game.action == 8) {
                  game.altitudeSteps++;
                  if (game.altitudeSteps > 32)
                    game.altitudeSteps = 32;
                  if (game.levelIndex == 6 || game.levelIndex == 7)
                    game.altitudeSteps = 0;
                }
                // Altitude is a bucket of 4 steps, e.g. altitudeSteps 13 gives 3. Feedback fires
                // only when the bucket changes.
                game.altitude = game.altitudeSteps/4;

                if (oldAltitude != game.altitude)
                  // Give user feedback on altitude change
                  game.recoilTimer = 6;

                // Speed is kept between 4 back and 8 forward.
                if (game.speed > 8)
                      game.speed = 8;
                else if (game.speed < -4)
                      game.speed = -4;
    
                // Calculate new position
                if (game.speed >=0) {
                  // speed is the forward step along the heading. Keys 1 and 3 (actions 6
                  // and 7) add a sideways step of 2 along the perpendicular (-sin, cos) or (sin,
                  // -cos).
                  nx = game.playerX - game.speed * CosTable.values[game.tableAngle];
                  ny = game.playerY - game.speed * SinTable.values[game.tableAngle];
                  if (game.action == 6) {
                    nx = nx - (2 * SinTable.values[game.tableAngle]);
                    ny = ny + 2 * CosTable.values[game.tableAngle];
                  }
                  if (game.action == 7) {
                    nx = nx + (2 * SinTable.values[game.tableAngle]);
                    ny = ny - 2 * CosTable.values[game.tableAngle];
                  }
                } else {
                     // Reverse uses a fixed step of 2 table units back along the heading for any
                     // speed from -1 to -4, and the sideways keys are ignored. Since 4 times a
                     // table value is even, halving it loses nothing.
                     nx = game.playerX + 4*CosTable.values[game.tableAngle]/2;
                     ny = game.playerY + 4*SinTable.values[game.tableAngle]/2;
                }
      
                // The craft is tested as a 3 by 3 grid of points 80000 apart, half a cell, around
                // the new spot. Any blocked point keeps the old position and sets speed to 0, so
                // the player must accelerate again after touching a wall.
                if (!game.isFree(nx,ny,-1,1))
                      game.speed = 0;
                else if (!game.isFree(nx-80000,ny-80000,-1,1))
                      game.speed = 0;
                else if (!game.isFree(nx-80000,ny+80000,-1,1))
                      game.speed = 0;
                else if (!game.isFree(nx+80000,ny-80000,-1,1))
                      game.speed = 0;
                else if (!game.isFree(nx+80000,ny+80000,-1,1))
                      game.speed = 0;
                else if (!game.isFree(nx,ny-80000,-1,1)) // top center
                      game.speed = 0;
                else if (!game.isFree(nx-80000,ny,-1,1)) // middle
                      game.speed = 0;
                else if (!game.isFree(nx+80000,ny,-1,1)) // middle
                      game.speed = 0;
                else if (!game.isFree(nx,ny+80000,-1,1)) // bottom
                      game.speed = 0;
                else {
                  game.playerX = nx;              // save updated position
                  game.playerY = ny;
                } 

                // Fire starts the cannon cycle of stages 1 to 7. Past 7 it loops back to 1 while
                // fire is still held, or stops at 0; a single tap gives 1..7 and then 0, eight
                // frames in all.
                if ((game.firing == 1) || (game.cannonStage > 0)) {
                        game.cannonStage++;
                        if (game.cannonStage > 7) {
                          if (game.firing == 1) {
                            game.cannonStage = 1;
                          } else {
                            game.cannonStage = 0;   // off
                          }
                        }
                      }
  
                      // A missile lasts 5 frames after firing.
                      if (game.missileStage > 0) { // missile was fired
                        game.missileStage++;  // advance time slice
                        if (game.missileStage > 5) {
                          game.missileStage = 0;
                        }
                      } 
                    
          
                      // apply turn
                      if (game.action == 3 ) // Left
                        game.heading = newHeading;
                    else if (game.action == 4) // Right	
                        game.heading = newHeading;
                                            
                    // update effects
                    
                    for (i = 0; i < game.effects.count; i++)
                    {
                      // Type 99 is the shot that enemies spawn below. It travels 14 table units a
                      // frame along its own angle, and its first blocked step sets its type to 0,
                      // which ends its handling here.
                      if (game.effects.particles[i].type == 99) {
                      	  nx = game.effects.particles[i].worldX - 14 * CosTable.values[game.effects.particles[i].angle];    
                          ny = game.effects.particles[i].worldY - 14 * SinTable.values[game.effects.particles[i].angle];
                          if (game.isFree(nx,ny, game.effects.particles[i].timer)) {
                            game.effects.particles[i].worldX = nx;
                            game.effects.particles[i].worldY = ny;
                          } else
                            game.effects.particles[i].type = 0; // hit a wall, remove the effect
                        }
                    }
    
                    // update sprites                    
                    for (i = 0; i < game.sprites.count; i++)
                    {
                      // Any live 101 or 102 keeps enemiesCleared at 0, so the all-enemies-cleared
                      // path cannot run.
                      if (game.sprites.particles[i].type == 102 || game.sprites.particles[i].type == 101)
                        game.enemiesCleared = 0;    // don't check normal finish if still an active enemy
                      
                      // Sprites are handled by type. Enemy types 101 and 102 only start acting
                      // once more than 2 elapsed seconds have passed.
                      if (game.sprites.particles[i].type == 100)
                      {
                        // A type 100 sprite blocks the win until past 300 elapsed seconds, so
                        // that 300 fuel running out reaches the fuel failure below first.
                        if(game.elapsedSeconds <= 300)
                          game.winFlag = 0;
                      }
                      
                      else if ((game.sprites.particles[i].type == 101) && (game.elapsedSeconds > 2))
                      {
                         // distance from player
						  distance = (int) (Math.abs(game.sprites.particles[i].worldX - game.playerX) + Math.abs(game.sprites.particles[i].worldY - game.playerY));
                              // simple steering behavior
                              sdir = (-game.sprites.particles[i].angle + 90 + random.nextInt()%3) % 360;
                              // sdir turns the enemy's angle into a table index the same way
                              // heading is turned (90 - angle), plus a jitter of -2..2 from
                              // nextInt()%3, since nextInt can be negative. For example, angle 30
                              // with jitter -1 gives 59.
                              if (sdir < 0) sdir += 360; 
      						 // A timer at or below 0 is the aiming state: the enemy faces the
      						 // player each frame and fires only when animFrame + i is a multiple
      						 // of 50, which spreads different enemies' shots over different
      						 // frames.
      						 if (game.sprites.particles[i].timer <= 0) // turn towards the player and fire
    						 {    						     
    						     game.sprites.particles[i].angle = computeAngle(game.sprites.particles[i].worldX,game.sprites.particles[i].worldY,
                                                            				game.playerX,game.playerY);
    						     if (((game.animFrame+i)%50==0) && (distance < 1600000))
    						     {
                                // The shot starts 10 table units along sdir from the enemy, scaled
                                // down by 10000 before it is passed to spawn with type 99 and
                                // angle sdir.
                                game.effects.spawn((int) ((game.sprites.particles[i].worldX - (10)*CosTable.values[sdir])/10000),
                                						(int) ((game.sprites.particles[i].worldY - (10)*SinTable.values[sdir])/10000),
                                						99, sdir, 1);
                                		  // After a shot the timer is about 20 to 29 frames,
                                		  // during which the enemy moves instead of aiming.
                                		  game.sprites.particles[i].timer = Math.abs(random.nextInt()) % 10 + 20;
    						     }
    						     // player far away, pick a random heading
								 if (distance >= 3200000)
								 {
								     // Beyond 20 cells the enemy stops aiming and wanders, taking
								     // a random angle and a timer of about 5 to 9 frames.
								     game.sprites.particles[i].angle = Math.abs(random.nextInt()) % 360;
								     game.sprites.particles[i].timer = Math.abs(random.nextInt()) % 5 + 5;
								 }
      						 } 
    						 else // move to attack range
    						 {
                                // Between 10 and 20 cells the enemy steps 3 table units along
                                // sdir. A blocked step turns it 10 degrees instead, so over
                                // several frames it works its way around obstacles.
                                if ((distance > 1600000) && (distance < 3200000)) {
                                  nx = game.sprites.particles[i].worldX - 3 * CosTable.values[sdir];
                                  ny = game.sprites.particles[i].worldY - 3 * SinTable.values[sdir];
                                  if (game.isFree(nx,ny,i,0)) {
                                    game.sprites.particles[i].worldX = nx;
                                    game.sprites.particles[i].worldY = ny;
                                  } else
                                    game.sprites.particles[i].angle += 10;
                                } else if (distance < 1600000) { //is close enough, now stop and fire
    							 	// Inside 10 cells the timer is zeroed, and the decrement below
    							 	// makes it -1, so the enemy aims on the next frame.
    							 	game.sprites.particles[i].timer = 0;
                                } else if ((distance >= 1600000) && (game.sprites.particles[i].timer > 0)) {
    							   	  nx = game.sprites.particles[i].worldX - 3 * CosTable.values[sdir];
                                      ny = game.sprites.particles[i].worldY - 3 * SinTable.values[sdir];
                                      if (game.isFree(nx,ny,i,0)) {
                                        game.sprites.particles[i].worldX = nx;
                                        game.sprites.particles[i].worldY = ny;
                                      } else
    							   	     game.sprites.particles[i].angle += 10;   
                                }
							  // The timer drops only in the moving state, so a type 101 enemy goes
							  // back to aiming when it runs out.
							  game.sprites.particles[i].timer--;
							 }
					  } 
					
					  else if ((game.sprites.particles[i].type == 102) && (game.elapsedSeconds > 2))
					  {
                          // distance from player
                              distance = (int) (Math.abs(game.sprites.particles[i].worldX - game.playerX) + Math.abs(game.sprites.particles[i].worldY - game.playerY));
                              // simple steering behavior
                              sdir = (-game.sprites.particles[i].angle + 90 + random.nextInt()%3) % 360;
                              if (sdir < 0) sdir += 360;
                              // Type 102 never moves. It only aims and fires, and its firing range
                              // is 20 cells against type 101's 10.
                              if (game.sprites.particles[i].timer <= 0)
                                 {
                                 game.sprites.particles[i].angle = computeAngle(game.sprites.particles[i].worldX,game.sprites.particles[i].worldY,
                                                                game.playerX,game.playerY);
    							   if (((game.animFrame+i)%50==0) && (distance < 3200000)) {
                                  game.effects.spawn((int) ((game.sprites.particles[i].worldX - (10)*CosTable.values[sdir])/10000),
                                						(int) ((game.sprites.particles[i].worldY - (10)*SinTable.values[sdir])/10000),
                                						99, sdir, 1);
                                  game.sprites.particles[i].timer = Math.abs(random.nextInt()) % 10 + 20;
    							   }  
    						   }                        
                              else {
                                // Within 10 cells the wait is cut short, so it aims again on the
                                // next frame.
                                if (distance < 1600000)
                                  game.sprites.particles[i].timer = 0;                                  
                              }
                              
                              // Unlike type 101, the timer also drops while aiming, so it goes
                              // further below 0 between shots.
                              game.sprites.particles[i].timer--;
                     }
    
                     else if(game.sprites.particles[i].type == 49 || game.sprites.particles[i].type == 79)
    					  {
                          // These types block both finish paths while they exist. Their timer
                          // climbs 2 a frame, so 15 frames take it from 0 to 30, after which
                          // tick() runs each frame.
                          game.winFlag = 0;
    					  game.enemiesCleared = 0;
                          if (game.sprites.particles[i].timer < 30)
                            game.sprites.particles[i].timer += 2;
                          else
                            game.sprites.particles[i].tick();
    					  }
                    }
                    // The player view passes heading and the altitude bucket, where the orbit
                    // views pass orbitAngle and altitude 0.
                    game.sprites.update(game.playerX, game.playerY, game.heading, 0,game.altitude);		
                    game.effects.update(game.playerX, game.playerY, game.heading, 0, game.altitude);
                        game.terrainObjects.update(game.playerX, game.playerY, game.heading, 0, game.altitude);
                  
                    game.render();                          // create new scene
                
                  // Win path: winFlag is still 1 when no type 100 sprite within its first 300
                  // seconds and no type 49 or 79 sprite remains. The intermission opens with
                  // resume turned off.
                  if (game.winFlag == 1 && game.flashTimer == 0) {
                	    game.subScreen = 6;   // level done intermission
                    game.overlayMode = 3;
                    game.winFlag = 0;
                    game.canResume = 0;
                  } else {
                    // Clear path: no type 101, 102, 49 or 79 sprite remains.
                    if (game.enemiesCleared == 1) {
                      // After an even level other than 10, the game moves straight to the summary
                      // (7), or to the final screen (8) once levelIndex reaches finalLevel.
                      if (game.levelIndex%2 == 0 && game.levelIndex != 10) {
                      	if (game.levelIndex >= game.finalLevel) {
                              game.subScreen = 8;
							  game.canResume = 0;
                      	} else {
                      		  game.subScreen = 7;
                      	}
						if (game.levelIndex%2 == 1 || game.levelIndex == 10)	            
							game.finishLevel(game.levelIndex/2);
                        else                             
							game.firstPartTimes[game.levelIndex/2] = game.elapsedSeconds;//record the first part's time                    
                       game.overlayMode = 3;                       
                      } else {
                        // Odd levels and level 10 get a cleared script, which screen 72 plays;
                        // when it ends, phase 3 routes to the summary the same way as the
                        // even-level branch above.
                        if (game.levelIndex == 1) {
                        	setMessages(DialogueScript.campDestroyed);
                        } else if (game.levelIndex == 3) {
                        	setMessages(DialogueScript.pursuitComplete);
                        } else if (game.levelIndex == 5) {
                        	setMessages(DialogueScript.trainingBaseCleared);
                        } else if (game.levelIndex == 7) {
                			setMessages(DialogueScript.hiddenBaseCleared);
                        } else if (game.levelIndex == 9) {
	                        setMessages(DialogueScript.nuclearThreat);
                        } else if (game.levelIndex == 10) {
	                        setMessages(DialogueScript.ending);
							// Level 10 records its result here, before its closing script plays.
							game.finishLevel(game.levelIndex / 2);
                        }
                        game.screenId = 72;   // display finish message
                      } 
                  	  game.enemiesCleared = 0;   	         
                  } else {
                      // Failure checks run only in a frame with no win and no clear. More than one
                      // can match, and a later setMessages replaces the earlier script.
                      if((game.levelIndex == 8 || game.levelIndex == 9) && game.ammo == 0 && game.missiles == 0) {
                      	setMessages(DialogueScript.outOfAmmo);
    					// setMessages has already set phase 1, so screen 73 starts by raising the
    					// dialogue box.
    					game.screenId = 73;   // display failure message
						game.playing = 0;
                      } 
                      // Testing playing > 0 keeps this check from running once another failure has
                      // already stopped play.
                      if((game.levelIndex == 10 || game.levelIndex == 11) && game.playing > 0) {
                        if(game.elapsedSeconds > 45) {  // abort if past time and level not done
                          setMessages(DialogueScript.nuclearDetonation);
                          game.screenId = 73;   // display failure message
						  game.playing = 0;
                        }
                      }
                      if(game.levelIndex == 4 || game.levelIndex == 5) {
                      	// Levels 4 and 5 fail as soon as fuel drops below 150; other levels fail
                      	// at 0.
                      	if(game.fuel < 150) {
                          setMessages(DialogueScript.outOfFuel);
                          game.screenId = 73;   // display failure message
						  game.playing = 0;
                        }
                      } else
                        if(game.fuel <= 0) {
                          setMessages(DialogueScript.outOfFuel);
                          game.screenId = 73;   // display ran out of fuel failure message
						  game.playing = 0;
                      }
                  }
                }
            }  else if ((game.screenId==5) || (game.screenId==9)) {
            	// informational display

                  drawScene();

                  if (game.anyKey==1) {

                    // The right soft key goes to screen 303, which opens the menu after 13 frames.
                    if (game.softKeyRight == 1) {
                              game.screenId = 303;
                    } else {
                    // Any key other than the right soft key finishes the typing before scrolling.
                    game.drawBox(9,7,110,105);
                    }

                    if (game.upKey == 1 ||
                            game.upHeld == 1) {   // Up
                      game.moveUp() ;
                    }
                    // With a fresh press, up and down are tested separately, so both can scroll in
                    // the same frame.
                    if (game.downKey  == 1 || game.downHeld == 1) {   // Down
                      game.moveDown();
                    }
                      
                  } else {
                    // continuous move
                    if (game.upKey == 1 || game.upHeld == 1) {   // Up
                      game.moveUp() ;
                    } else if (game.downKey == 1 || game.downHeld == 1) {   // Down
                      game.moveDown();
                    }
                  }
                  game.clearKeys();

            }  else if ((game.screenId == 6) || (game.screenId == 8)) {
                  game.clearKeys();
                  // Blocks the loop for up to 20 × 100 ms, about 2 s, waiting for a key, then
                  // opens the menu overlay either way.
                  for (i = 0; i < 20; i++) {
                      delay(100);
                      if (game.anyKey == 1)
                        break;
                  }
                  game.subScreen = 3;   // to menu screen
                  game.overlayMode = 3;
                  game.clearKeys();
                  
            }  
            
            else if (game.screenId == 7) { // mission summary
                   // selectMessages reads levelIndex before the increment below; for example, from
                   // index 2 it picks pursuitOrder, then index 3 is loaded.
                   if (game.anyKey == 1) {
                    game.subScreen = 71;
                    game.overlayMode = 3;
                    selectMessages();
                    game.clearKeys();
                    game.levelIndex++;
                    game.loadLevel();                // set up level
					game.clearText();
                    
                    game.setLevel(game.levelIndex+1);
                    // maxLevel only grows, and is saved each time a new highest index is reached.
                    if (game.levelIndex > game.maxLevel) {
                      game.maxLevel = game.levelIndex;
                      game.updateMaxLevel();
                    }
                    game.clearKeys();
                   }
            
            }  else if (game.screenId == 71 || game.screenId == 72 || game.screenId == 73) { // dialogue screens
                
                // Phase 0 is idle: a key starts play on screen 4.
                if (game.phase == 0) {
                    if(game.anyKey == 1)
                        game.screenId = 4;
                    game.clearKeys();
                } else if (game.phase == 1) { // Rise State
                    // The box rises 8 a frame while above 100; from 128 it reaches 96 in 4 frames,
                    // and the next frame shows the first line and enters phase 2.
                    if (game.dialogY > 100) {
                    game.dialogY -= 8;
                    if (game.dialogY <= 90)
    					game.dialogY = 90;  // force into place
                    } else {
                    game.clearText();
                    game.showText(messages[textIndex]);
                    System.gc();
                    game.phase = 2;
                    }
                    game.clearKeys();
                } else if (game.phase == 2) {  // Waiting Keypress state
                         // A confirm key moves to the next line once typing has reached the line's
                         // visible length, or completes a line still being typed past its first
                         // character. After the last line, phase 3 begins.
                         if ((game.softKeyLeft == 1) || (game.fireKey ==1) || (game.fireKeyAlt == 1) ||
    							(game.softKeyRight == 1)) {
    						if (game.charIndex >= visibleLength(messages[textIndex])) {
    							if (textIndex < messages.length-1) {
    								textIndex++;
    								game.clearText();
    								game.showText(messages[textIndex]);
                                    System.gc();
    						    } else {
                                    game.phase = 3;
                                }
    						} else if (game.charIndex > 1) {
    							game.drawBox(28,98,96,30);  //finish the typed line
    						}
    						game.clearKeys();
    					} else if ((game.downKey == 1) || (game.downHeld == 1)) {
                            // Each scroll key clears its own press flag, so a held flag keeps
                            // scrolling frame after frame.
                            game.downKey = 0;
    						game.moveDown() ;
                        } else if ((game.upKey == 1) || (game.upHeld == 1)) {
                            game.upKey = 0;
    						game.moveUp();
                        }
                }
                else if (game.phase == 3) { // Finish state
                
                    // The box drops 10 a frame until 128; from 96 that is 106, 116, 126 and 128.
                    // The next frame clears the text, and the screen that ran the dialogue decides
                    // what follows.
                    if (game.dialogY < 128) {
                        game.dialogY += 10;
                        if (game.dialogY >= 128)
                            game.dialogY = 128;  // force off screen
                    } else { 
                        game.phase = 0;
                        for(i=0; i < game.lines.length; i++)
                         game.lines[i] = "";
                         game.text = "";
                        System.gc();
                        // screen transition
                        if(game.screenId == 71) {
						   // Screen 71 is the briefing: kill counts and the last-state fields are
						   // zeroed, and play starts with a new startTime.
						   game.turretKills = 0;
						   game.tankKills = 0;
                           game.lastX = 0;
                           game.lastY = 0;
                           game.lastSpeed = 0;
                           game.lastLevel = 0;
                            game.screenId = 4;  // play game
                            game.startTime = System.currentTimeMillis();
                            game.clearKeys();
                        }
                        else if(game.screenId == 72) {
                      	    // Screen 72 follows a cleared script and routes to summary 7, or to
                      	    // final screen 8 once levelIndex reaches finalLevel.
                      	    if (game.levelIndex >= game.finalLevel) {
                                game.subScreen = 8;
							    game.canResume = 0;                          
                      	    } else {
                      		  game.subScreen = 7;  // next mission notice screen               		  
                      	    }                                               
                            if (game.levelIndex%2 == 1)
							  game.finishLevel(game.levelIndex/2);
                            else                             
							  game.firstPartTimes[game.levelIndex/2] = game.elapsedSeconds;//record the first part's time                    
                            game.overlayMode = 3;                       
                            game.enemiesCleared = 0;   	         
						} else if (game.screenId == 73) {
							// On level 10, screen 73 leads into the finale. Play resumes with each
							// type 100 sprite turned into type 79, which keeps both finish paths
							// closed while it remains, plus a 50-frame shake and flash.
							if (game.levelIndex == 10) {  // finish game
								game.screenId = 4;
                                game.winFlag = 1;
								game.timeOffset = 0;
                                for (int n = 0; n < game.sprites.count; n++) {
                                	if (game.sprites.particles[n].type == 100) {
                                        game.sprites.particles[n].type = 79;
										game.shakeTimer = 50;
										game.flashTimer = 50;
										game.playing = 0;//stop turrets					
									}
								}
							} else {
                                  // Failing on any other level goes to the intermission and then
                                  // the menu, with resume turned off.
                                  game.subScreen = 6;   // level done intermission
                                  game.overlayMode = 3;
                                  game.winFlag = 0;
                                  game.canResume = 0;
							}
						}	                        
                        
                    }
        
                    game.clearKeys();
                  
                    }
                    
            }  else if (game.screenId == 10) { // level selection
                  drawScene();
                  if (game.softKeyRight == 1) {
                      game.screenId = 303;
                      game.clearKeys();
                  } else if ((game.fireKeyAlt == 1) || (game.softKeyLeft == 1)) {
                      // Only options up to maxLevel can start. The index is rounded down to even,
                      // for example 5 gives 4, so play starts at a level's first part.
                      if (game.selectedOption <= game.maxLevel) {
                          game.levelIndex = game.selectedOption / 2 * 2;
                          game.subScreen = 112;
                          game.overlayMode = 3;
                      }
                      game.clearKeys();
                  } else if (game.upKey == 1) {
                      // Rows are 4 options apart and move only within 0..finalLevel.
                      if (game.selectedOption - 4 >= 0)
                          game.selectedOption -= 4;
                      game.clearKeys();
                  } else if (game.downKey == 1) {
                      if (game.selectedOption + 4 <= game.finalLevel)
                          game.selectedOption += 4;
                      game.clearKeys();
                  } else if (game.leftKey == 1) {
                      game.selectedOption -= 2;
                      // Left and right step 2 and clamp to 0 or finalLevel near either end. For
                      // example, 3 gives 1 and then 0.
                      if (game.selectedOption - 2 < 0)
                          game.selectedOption = 0;
                      game.clearKeys();
                  } else if (game.rightKey == 1) {
                      game.selectedOption += 2;
                      // For example, 8 becomes 10, and with a finalLevel below 12 it is then
                      // clamped to finalLevel.
                      if (game.selectedOption + 2 > game.finalLevel)
                          game.selectedOption = game.finalLevel;
                      game.clearKeys();
                  }
            }  else if (game.screenId == 15) {
                  drawScene();
                  if (game.softKeyRight == 1) {
                      game.screenId = 303;
                      game.clearKeys();
                  }
            }
			
			else if (game.screenId==301) {

				 // Screens 301 to 304 count screenStep as fixed-length transitions; 301 also needs
				 // a key once more than 10 frames have passed.
				 game.screenStep++;
                 if ((game.anyKey==1)&&(game.screenStep>10)) {
                    game.screenId = 302;
                    game.screenStep = 0;
                 } 
            }
			
			else if (game.screenId==302) {
				 game.screenStep++;
				 if(game.screenStep>10){
                    game.screenId = 303;
                    game.screenStep = 0;
                 }	
            }
			
			else if (game.screenId==303) {
					game.screenStep++;
				    // After 13 frames the menu takes over, and keys pressed during the transition
				    // are dropped.
				    if(game.screenStep>12){
                    game.screenId = 3;
                    game.screenStep = 0;
                    game.clearKeys();
                    }
						
            }
			
			else if (game.screenId==304) { // transition to the selected screen
					game.screenStep++;
					if(game.screenStep>12){
            		// After 13 frames, 111 (new game) and 4 (resume) start an overlay; any other
            		// subScreen becomes the current screen at once.
            		if(game.subScreen == 111){
            			game.overlayMode = 3;
            		} else if(game.subScreen == 4){
            			game.overlayMode = 3;
            		} else {
            			game.screenId = game.subScreen;
                    	game.screenStep = 0;
            		}
                    }
				
            }

			// main menu selection processing
			
			else if (game.screenId==3) { // menu selection screen
                
                // Six entries, 0..5, wrap at both ends. moveDir records the direction of the
                // move.
                if ((game.upKey==1 ) || (game.leftKey == 1)) {
                    game.highlightIndex--;
				    game.moveDir = 1;
				    if (game.highlightIndex < 0)
				        game.highlightIndex = 5;
				    game.clearKeys();
                } else if ((game.downKey==1) || (game.rightKey == 1)) {
                    game.highlightIndex++;
				    game.moveDir = -1;
				    if (game.highlightIndex > 5)
				        game.highlightIndex = 0;
   			        game.clearKeys();
                } else if ((game.fireKeyAlt == 1) || (game.softKeyLeft == 1)) {
				    // 5 quits through subScreen 555 and 0 starts a new game with the long pause. 1
				    // and 4 open level select and screen 15 with the cursor on the current level,
				    // and 2 and 3 load the info and help texts before screens 5 and 9.
				    if (game.highlightIndex == 5) {  // exit
						game.subScreen = 555;
						game.overlayMode = 3;						
				    } else if (game.highlightIndex == 0) {
					    game.subScreen = 111;
				        // longPause 1 asks the overlay for its long pause.
				        game.longPause = 1;
						game.screenId = 304;
                    } else if (game.highlightIndex == 2) {
                      game.subScreen = 5;
				      game.screenId = 304;
                      game.clearText();
                      game.showText(game.infoText);
                    } else if (game.highlightIndex == 1) {
                      game.selectedOption = game.levelIndex;
                      game.subScreen = 10;   // to level select
				      game.screenId = 304;
                    } else if (game.highlightIndex == 4) {
                    	game.selectedOption = game.levelIndex;
					    game.subScreen = 15;
				        game.screenId = 304;
                    } else if (game.highlightIndex == 3) {
                      game.subScreen = 9;
				      game.screenId = 304;
                      game.clearText();
                      game.showText(game.helpText);
				    }
                    game.screenStep = 0;
   			        game.clearKeys();
                } else if ((game.softKeyRight == 1) && (game.canResume == 1)) { // back to the game
                    game.subScreen = 4;
                    game.screenId = 304;
                    game.clearKeys();
                }
                                
			}
	
            } // overlayMode == 0

            // Menu and transition screens redraw the orbiting map behind them every frame, even
            // while an overlay is active, and each redraw advances orbitAngle.
            if ((game.screenId == 3) || (game.screenId == 300) ||
                 (game.screenId == 301) || (game.screenId == 302) || (game.screenId == 303) || (game.screenId == 304)) {
            // menu screen rendering
            	drawScene();
            }
            
            game.repaint();
            // serviceRepaints waits for the queued paint to finish, so each frame is drawn before
            // the next delay.
            game.serviceRepaints();
        
          } // else (non-paused)
        
        } // while loop
    
    }


    /**
     * Called once per frame from run() while overlayMode is nonzero. Stage 3 counts frames, stage
     * 2 does the loading or waiting and the screen switch, and stage 1 counts again before the
     * overlay ends at 0.
     */
    public void updateFrame() { 
        if (game.paused) {
                if ((game.softKeyRight==1) || (game.backPressed==1)) {
                  game.softKeyRight = 0;
                  game.backPressed = 0;
                  game.clearKeys();
                  game.paused = false;
                  } else {
                     game.clearKeys();
                  }
            return;
        }

        // overlay screen repaint
        
        if (game.overlayMode==3) {
                        
                   game.overlayFrame++;
                     // Stage 3 lasts 6 frames, or 10 while screenId is 1, and resets progress for
                     // the animation in stage 2.
                     int limit = 5;
                     if(game.screenId == 1) {limit = 9;}
                  if (game.overlayFrame > limit) {
                                game.overlayFrame = 0;
                    game.overlayMode--;
                    game.progress = 0;
                  }
                        
        } else if (game.overlayMode==2) { // overlay screen fixed duration transitions               
              
			  // Stage 2 work depends on subScreen; a blocking wait or a 12-step animation follows,
			  // then the switch further down.
			  if (game.subScreen == 555) {
				game.updateMaxLevel();    
				midlet.quit();
			  } else if(game.subScreen == 4) {
                  // Resuming (4) renders the player view at altitude 0 before play returns to
                  // screen 4.
                  game.sprites.update(game.playerX, game.playerY, game.heading, 0,0);
                  game.effects.update(game.playerX, game.playerY, game.heading, 0, 0);
                  game.terrainObjects.update(game.playerX, game.playerY, game.heading, 0,0);
                  game.render();
			  } else if(game.subScreen == 3) { // exit to menu screen
                  // Leaving to the menu (3) renders the orbit view without advancing orbitAngle,
                  // unlike drawScene.
                  game.tableAngle = (-game.orbitAngle + 90) % 360;
        		  if (game.tableAngle < 0) game.tableAngle += 360;
                  game.sprites.update(game.mapWidth/2 + game.mapWidth*CosTable.values[game.tableAngle]/20000,
        				   		game.mapHeight/2 + game.mapHeight * SinTable.values[game.tableAngle]/20000,
        				   		game.orbitAngle, 0, 0);
                  game.effects.update(game.mapWidth/2 + game.mapWidth*CosTable.values[game.tableAngle]/20000,
        				    	    game.mapHeight/2 + game.mapHeight * SinTable.values[game.tableAngle]/20000,
        				   		    game.orbitAngle, 0, 0);
      			  game.terrainObjects.update(game.mapWidth/2 + game.mapWidth*CosTable.values[game.tableAngle]/20000,
        				   		game.mapHeight/2 + game.mapHeight * SinTable.values[game.tableAngle]/20000,
        				   		game.orbitAngle, 0, 0);
      			  
                  game.render();
			  } 
            
            else if (game.subScreen == 111) { // initialize first level
    		  // Both level starts set subScreen to 71 first, so the switch below makes the
    		  // briefing dialogue the current screen.
    		  game.subScreen = 71;
    		  game.levelIndex = 0;
    		  game.loadLevel();                // set up level
			  game.clearText();
			  selectMessages();
    		  game.setLevel(game.levelIndex+1);
              game.canResume = 1;
			} else if(game.subScreen == 112) {// initialize selected level
    		      game.subScreen = 71;
    		      game.loadLevel();                // set up level
			      game.clearText();
			      selectMessages();
    		      game.setLevel(game.levelIndex+1);
                  game.canResume = 1;
			} 
                        
			// Screens 300, 6, 7 and 8 block this thread until any key is pressed, with no timeout.
			if(game.subScreen == 300) {               
                do{
                    delay(100);
                    if (game.anyKey==1) {
                        break;
                    }
                }while(true);
			} else if(game.subScreen == 6) {             
                do{
                    delay(100);              
                    if (game.anyKey==1) {
                        break;
                    }
                }while(true);
			} else if(game.subScreen == 7) {               
                do{
                    delay(100);
                    if (game.anyKey==1) {
                        break;
                    }
                }while(true);     			
			} else if(game.subScreen == 8) { // finished game     			
                do{
                    delay(100);              
                    if (game.anyKey==1) {
                        break;
                    }
                }while(true);
			} else if ((game.screenId == 1) || (game.screenId == 300)) { //Intro Sequence
				    
            } else {
                            // Twelve repaint steps of 20 ms each, with 1 s pauses while longPause
                            // is 1.
                            for (int i=0; i < 12; i++) {
                                // progress runs 1 to 12 for the overlay drawing. longPause is
                                // cleared at step 3, so only that step waits 1 s, for about 11 ×
                                // 20 + 1000 = 1220 ms in all.
                                game.progress++;
                                // longer pause on two frames when requested
                                if ((game.longPause == 1) && ((i == 2) || (i == 6)))
                                {
                                    delay(1000);
                                    game.longPause = 0;
                                } else
                                {
                                    delay(20);
                                }
                                game.repaint();

                            }
			}
            
            // transitions
            
            game.clearKeys();
        
            // 6 and 8 return to the menu through another stage 2 pass with subScreen 3:
            // overlayMode is not lowered, so the next frame renders the orbit view and then
            // switches to screen 3.
            if (game.subScreen == 6) { // success
              game.subScreen = 3;
            }  else if (game.subScreen == 8) { //finished game     
              game.subScreen = 3;
            } else if (game.subScreen == 7) { // level info screen
				// 7 loads the next level and repeats stage 2 with subScreen 71, which then shows
				// the briefing; here selectMessages reads the incremented index.
				game.subScreen = 71;
				game.levelIndex++;
				game.loadLevel();                // set up level
				game.clearText();
				selectMessages();
				game.setLevel(game.levelIndex+1);
				if (game.levelIndex > game.maxLevel) {
				  game.maxLevel = game.levelIndex;
				  game.updateMaxLevel();
				}
				game.clearKeys();
            } else {
           	// Any other subScreen becomes the current screen, and stage 1 begins.
           	game.screenId = game.subScreen;
           	game.subScreen = 0;
           	game.overlayMode--;
           	game.overlayFrame = 0;
			}
			if (game.screenId == 4) {
			   // On entering play, timeOffset takes the current elapsed count and startTime
			   // restarts.
			   game.timeOffset = game.elapsedSeconds;
			   game.startTime = System.currentTimeMillis();
		    }
            
        } else if (game.overlayMode==1) {
        game.overlayFrame++;
                  if (game.overlayFrame > 5) {
                                game.overlayFrame = 0;
                    game.overlayMode--;
                  }
            
            // Screen 300 is only a waypoint: stage 1 sends it on to 303.
            if (game.screenId == 300) {
            	game.screenId = 303;
            }
            
        }                
        
         // Keys pressed during any overlay stage are dropped, so no press carries into the next
         // screen.
         game.clearKeys();
        
    }


} // class
