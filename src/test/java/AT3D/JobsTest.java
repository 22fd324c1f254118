/*
 * End-to-end tests that play the game through one MIDlet, started once by Play and shared by every
 * test, while its game thread keeps running between them. NAME_ASCENDING makes the j-numbers the
 * run order, so j13, which ends the MIDlet, comes last. Each test first calls menu() or fly() to
 * reach a known screen, sets canvas fields directly to stage a situation, and then sends keys and
 * polls with until(), since screens change on the game thread. Screen ids, sub-screens and key
 * codes are compared as the game uses them: 3 the menu, 4 the flight, 71 to 73 the dialogue
 * scenes.
 */
package AT3D;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static AT3D.Play.*;
import static org.junit.Assert.*;

/**
 * One test for each job of the game, played through the MIDlet. The exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    @Test
    public void j01StartShowsIntroTitleAndOrbitingMenu() throws Exception {
        start();
        // The screens seen from launch begin -1, 0, 1 and the title's key wait (1000), and end
        // with 303 before the menu, 3.
        assertEquals(Arrays.asList(-1, 0, 1, 1000), intro.subList(0, 4));
        assertEquals(Arrays.asList(303, 3), intro.subList(intro.size() - 2, intro.size()));
        menu();
        int angle = game.orbitAngle;
        int x = game.terrainObjects.particles[0].screenX;
        int y = game.terrainObjects.particles[0].screenY;
        Thread.sleep(500);
        // On the menu the orbit angle keeps growing, and the first terrain object's projection
        // changes with it.
        assertTrue(game.orbitAngle > angle);
        assertTrue(x != game.terrainObjects.particles[0].screenX || y != game.terrainObjects.particles[0].screenY);
    }

    @Test
    public void j02MenuWrapsAndOpens() throws Exception {
        menu();
        game.highlightIndex = 0;
        // There are six entries, 0..5: -1, KEY_NUM4 and KEY_NUM2 step back, while -2, KEY_NUM6 and
        // -4 step forward, both wrapping around.
        press(-1);
        assertEquals(5, game.highlightIndex);
        press(-2);
        assertEquals(0, game.highlightIndex);
        press(Canvas.KEY_NUM4);
        assertEquals(5, game.highlightIndex);
        press(Canvas.KEY_NUM6);
        press(-4);
        assertEquals(1, game.highlightIndex);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM2);
        press(-3);
        assertEquals(4, game.highlightIndex);
        // Entry 4 opens the records page, screen 15, as j11 also shows.
        press(Canvas.KEY_NUM5);
        until("the records page", 3000, () -> game.screenId == 15);
    }

    @Test
    public void j03NewGameBriefsLevelOne() throws Exception {
        menu();
        // a saved game and the last flight's values
        game.maxLevel = 4;
        game.levelIndex = 4;
        game.fuel = 12;
        game.ammo = 3;
        game.startTime = 0;
        game.highlightIndex = 0;
        // Entry 0 with the left soft key starts a new game from level index 0.
        press(-6);
        until("the briefing", 8000, () -> game.screenId == 71 && game.phase == 2);
        assertEquals(0, game.levelIndex);
        assertEquals(300, game.fuel);
        assertEquals(200, game.ammo);
        assertEquals(3, game.missiles);
        assertEquals(10, game.health);
        assertSame(DialogueScript.missionBriefing, thread.messages);
        // Each script line keeps two leading characters out of the shown text, and a separate
        // speaker index is set for the shown line.
        assertEquals(DialogueScript.missionBriefing[0].substring(2), game.text);
        assertEquals(1, game.speaker);
        // Advances only once a line has finished typing, so exactly two lines are skipped.
        until("the third line", 5000, () -> {
            if(thread.textIndex < 2 && game.charIndex >= game.text.length())
                press(-6);
            return thread.textIndex == 2;
        });
        until("typing", 2000, () -> game.charIndex > 1);
        // A press while a line is still typing completes it instead of advancing.
        press(-6);
        assertEquals(2, thread.textIndex);
        assertEquals(game.text.length(), game.charIndex);
        press(-6);
        assertEquals(3, thread.textIndex);
        assertEquals(DialogueScript.missionBriefing[3].substring(2), game.text);
        assertEquals(0, game.speaker);
        talk();
        until("the flight", 2000, () -> game.screenId == 4);
        Thread.sleep(300);
        // The clock starts with the flight, and fuel is 300 minus the elapsed seconds.
        assertTrue(game.elapsedSeconds <= 1);
        assertEquals(300 - game.elapsedSeconds, game.fuel);
    }

    @Test
    public void j04FlyMovesTurnsStrafesClimbsAndStopsAtTheEdge() throws Exception {
        fly(0);
        game.heading = 0;
        long x = game.playerX;
        long y = game.playerY;
        hold(Canvas.KEY_NUM2, 300);
        assertTrue(game.speed > 0);
        // At heading 0 forward flight lowers y and leaves x alone, matching the -(cos 90, sin 90)
        // step in ParticleSystem.update.
        until("forward flight", 2000, () -> game.playerY < y);
        assertEquals(x, game.playerX);
        hold(Canvas.KEY_NUM8, 1500);
        assertEquals(0, game.speed);
        long ahead = game.playerY;
        // KEY_NUM1 strafes towards smaller x without changing y.
        hold(Canvas.KEY_NUM1, 300);
        assertTrue(game.playerX < x);
        assertEquals(ahead, game.playerY);
        // a tank ahead moves across the view as the helicopter turns, and down it as it climbs
        Particle tank = game.sprites.particles[sprite(101)];
        tank.worldX = game.playerX;
        // 1000000 units ahead, that is 100 map pixels, where the projection puts the tank at x 64.
        tank.worldY = game.playerY - 1000000;
        Thread.sleep(100);
        int tankX = tank.screenX;
        int tankY = tank.screenY;
        // KEY_NUM4 raises the heading, which swings a target ahead to the right.
        hold(Canvas.KEY_NUM4, 300);
        assertTrue(game.heading > 0);
        assertTrue(tank.screenX > tankX);
        int heading = game.heading;
        hold(Canvas.KEY_NUM6, 300);
        assertTrue(game.heading < heading);
        game.heading = 0;
        for(int i = 0; i < 4; i++)
            press(Canvas.KEY_POUND);
        // Four KEY_POUND presses from the ground give altitude 1; at 1000000 units ahead, y moves
        // by -5 + 10240000 / 1000000 = +5.
        assertEquals(1, game.altitude);
        assertTrue(tank.screenY > tankY);
        press(Canvas.KEY_STAR);
        assertEquals(0, game.altitude);
        assertEquals(game.maxFuel - game.elapsedSeconds, game.fuel);
        // towards the map's left edge
        game.playerX = 100000;
        game.heading = 90;
        // Heading 90 uses index 0, so forward flight lowers x towards the left edge.
        game.keyPressed(Canvas.KEY_NUM2);
        until("the boundary warning", 3000, () -> game.boundaryTimer > 0);
        game.keyReleased(Canvas.KEY_NUM2);
        Thread.sleep(200);
        assertEquals(0, game.speed);
        // The edge stops the helicopter with speed 0 before it passes one cell beyond the map.
        assertTrue(game.playerX > -160000);
        // levels 7 and 8 keep the helicopter at treetop height
        fly(6);
        // Level index 6 is level 7, where the climb keys leave altitudeSteps at 0.
        for(int i = 0; i < 4; i++)
            press(Canvas.KEY_POUND);
        assertEquals(0, game.altitudeSteps);
    }

    @Test
    public void j05FightCannonMissileEnemyFireAndDeath() throws Exception {
        fly(0);
        game.speed = 0;
        game.heading = 0;
        // a tank five cells straight ahead sits in the crosshair
        int tank = sprite(101);
        Particle t = game.sprites.particles[tank];
        t.worldX = game.playerX;
        // 800000 units, five cells, ahead: y is 46 + 40960000 / 800000 = 97 and x is 64, inside
        // the band GameRulesTest checks.
        t.worldY = game.playerY - 800000;
        until("the cannon's kill", 3000, () -> {
            press(Canvas.KEY_NUM5);
            // Type 49 marks a destroyed object; Particle.tick then removes it after its explosion.
            return t.type == 49;
        });
        assertEquals(1, game.tankKills);
        assertTrue(game.ammo < 200);
        until("the explosion's end", 5000, () -> t.type == 0);
        // a turret ahead and to the left comes into view; the brackets close on a target, and a
        // missile destroys it
        Particle turret = game.sprites.particles[sprite(102)];
        turret.worldX = game.playerX - 300000;
        // dx -300000 and ahead 1400000 give left 300000, so x is 64 - 13 = 51 and y is 46 + 29 =
        // 75.
        turret.worldY = game.playerY - 1400000;
        // A lockCountdown of 1 on the target is the state in which the missile is fired.
        until("the lock", 3000, () -> game.targetIndex != -1 && game.sprites.particles[game.targetIndex].lockCountdown == 1);
        Particle target = game.sprites.particles[game.targetIndex];
        press(Canvas.KEY_NUM0);
        until("the missile's kill", 2000, () -> target.type == 49);
        // One missile spent; the turret is the second kill.
        assertEquals(2, game.missiles);
        assertEquals(2, game.tankKills + game.turretKills);
        // a tank eight cells away turns to the helicopter, then fires shots that hit
        Particle near = game.sprites.particles[sprite(101)];
        near.worldX = game.playerX + 160000;
        near.worldY = game.playerY - 1120000;
        // Starts the tank facing away from the helicopter, so it first has to turn to computeAngle
        // from itself to the player.
        near.angle = thread.computeAngle(game.playerX, game.playerY, near.worldX, near.worldY);
        until("the tank's turn", 3000, () -> near.angle == thread.computeAngle(near.worldX, near.worldY, game.playerX, game.playerY));
        until("a hit", 15000, () -> game.health < 10);
        // A hit shows as a shake, a flash or lost armour; one of the three is enough.
        assertTrue(game.shakeTimer > 0 || game.flashTimer > 0 || game.health < 9);
        game.health = 1;
        // With one point of armour left the next hit ends play and leaves a type 79 wreck.
        until("the helicopter's explosion", 15000, () -> game.playing == 0);
        assertEquals(79, game.sprites.particles[sprite(79)].type);
        // Sub-screen 6 is the stats panel after a failure, 7 after a cleared level, 8 the final
        // screen.
        until("the stats panel", 10000, () -> game.overlayMode == 2 && game.subScreen == 6);
        press(Canvas.KEY_STAR);
        until("the menu", 5000, () -> game.screenId == 3 && game.overlayMode == 0);
    }

    @Test
    public void j06ClearingLevelsSavesProgressAndBestTime() throws Exception {
        fly(0);
        game.maxLevel = 0;
        // Moving startTime back adds 20 seconds to the flight clock.
        game.startTime -= 20000;
        Thread.sleep(200);
        clearEnemies();
        until("the stats panel", 5000, () -> game.overlayMode == 2 && game.subScreen == 7);
        // Clearing the first part of level 1 keeps its seconds in firstPartTimes[0].
        assertTrue(game.firstPartTimes[0] >= 20);
        press(Canvas.KEY_STAR);
        until("level 2", 5000, () -> game.screenId == 71 && game.levelIndex == 1 && game.overlayMode == 0);
        assertTrue(game.maxLevel >= 1);
        press(Canvas.KEY_STAR);
        until("the flight", 2000, () -> game.screenId == 4);
        // The second part adds 30 more seconds.
        game.startTime -= 30000;
        Thread.sleep(200);
        clearEnemies();
        until("the debrief", 5000, () -> game.screenId == 72 && game.phase == 2);
        assertSame(DialogueScript.campDestroyed, thread.messages);
        talk();
        until("the stats panel", 5000, () -> game.overlayMode == 2 && game.subScreen == 7);
        int best = game.levelTimes[0];
        // The stored best is the first part's 20 plus the second part's time, so at least 50.
        assertTrue(best >= 50);
        press(Canvas.KEY_STAR);
        until("the next briefing", 5000, () -> game.screenId == 71 && game.phase == 2);
        assertEquals(2, game.levelIndex);
        assertSame(DialogueScript.pursuitOrder, thread.messages);
        // a restart reads both back
        GameCanvas restarted = new GameCanvas(Display.getDisplay(midlet));
        restarted.loadMaxLevel();
        assertEquals(best, restarted.levelTimes[0]);
        assertTrue(restarted.maxLevel >= 2);
    }

    @Test
    public void j07FuelRunningOutFailsTheMission() throws Exception {
        // levels 5 and 6 fail at half fuel
        fly(4);
        // 151 seconds is past half of the 300 fuel.
        game.startTime -= 151000;
        until("the failure dialogue", 5000, () -> game.screenId == 73 && game.phase == 2);
        assertSame(DialogueScript.outOfFuel, thread.messages);
        talk();
        until("the stats panel", 5000, () -> game.overlayMode == 2 && game.subScreen == 6);
        press(Canvas.KEY_STAR);
        until("the menu", 5000, () -> game.screenId == 3 && game.overlayMode == 0);
    }

    @Test
    public void j07bOtherFailures() throws Exception {
        // 300 fuel runs out at 300 seconds
        fly(0);
        // 300.1 seconds uses up all 300 fuel.
        game.startTime = System.currentTimeMillis() - 300100;
        until("the fuel failure", 3000, () -> game.screenId == 73);
        assertSame(DialogueScript.outOfFuel, thread.messages);
        // levels 9 and 10: the cannon stops at zero ammo, and with no missile the mission fails
        fly(8);
        game.missiles = 0;
        game.ammo = 2;
        // Each fire press spends ammo until it reaches 0; with no missiles left the mission then
        // fails.
        until("the ammo failure", 5000, () -> {
            press(Canvas.KEY_NUM5);
            return game.screenId == 73;
        });
        assertEquals(0, game.ammo);
        assertSame(DialogueScript.outOfAmmo, thread.messages);
        // level 11's countdown ends in the detonation finale, then the stats panel
        fly(10);
        // 46 seconds runs out level 11's countdown.
        game.startTime -= 46000;
        until("the detonation dialogue", 3000, () -> game.screenId == 73 && game.phase == 2);
        assertSame(DialogueScript.nuclearDetonation, thread.messages);
        talk();
        until("the finale", 3000, () -> game.screenId == 4 && game.flashTimer > 0);
        // The finale flashes with play already stopped, before the stats panel.
        assertEquals(0, game.playing);
        until("the stats panel", 10000, () -> game.overlayMode == 2 && game.subScreen == 6);
    }

    @Test
    public void j08ClearingLevelElevenEndsTheCampaign() throws Exception {
        fly(10);
        clearEnemies();
        until("the ending dialogue", 5000, () -> game.screenId == 72 && game.phase == 2);
        // Clearing level index 10 plays the ending script instead of a debrief.
        assertSame(DialogueScript.ending, thread.messages);
        talk();
        until("the final screen", 5000, () -> game.overlayMode == 2 && game.subScreen == 8);
        press(Canvas.KEY_STAR);
        until("the menu", 5000, () -> game.screenId == 3 && game.overlayMode == 0);
    }

    @Test
    public void j09LevelSelectOpensOnlyReachedStages() throws Exception {
        menu();
        // Only stages up to maxLevel 3 are reached.
        game.maxLevel = 3;
        game.levelIndex = 0;
        game.highlightIndex = 1;
        press(-6);
        until("level select", 3000, () -> game.screenId == 10);
        press(-7);
        until("the menu", 3000, () -> game.screenId == 3 && game.overlayMode == 0);
        press(-6);
        until("level select", 3000, () -> game.screenId == 10);
        press(-4);
        press(-2);
        assertEquals(6, game.selectedOption);
        press(-6);
        // Option 6 is past the reached stages, so selecting it leaves level select open.
        Thread.sleep(300);
        assertEquals(10, game.screenId);
        assertEquals(0, game.overlayMode);
        // One step back selects a reached stage, whose briefing then starts at level index 2.
        press(-1);
        press(-6);
        until("stage 2's briefing", 5000, () -> game.screenId == 71 && game.phase == 2);
        assertEquals(2, game.levelIndex);
        assertSame(DialogueScript.pursuitOrder, thread.messages);
    }

    @Test
    public void j10InfoAndHelpPagesTypeAndScroll() throws Exception {
        menu();
        game.highlightIndex = 2;
        press(-6);
        until("the info page", 3000, () -> game.screenId == 5);
        assertEquals(game.infoText, game.text);
        // The first -2 finishes typing the page; only the second scrolls it.
        press(-2);
        assertEquals(game.text.length(), game.charIndex);
        press(-2);
        assertTrue(game.scrollOffset < 0);
        press(-1);
        // Scrolling up stops at offset 0.
        press(-1);
        assertEquals(0, game.scrollOffset);
        press(-7);
        until("the menu", 3000, () -> game.screenId == 3 && game.overlayMode == 0);
        game.highlightIndex = 3;
        press(-6);
        until("the help page", 3000, () -> game.screenId == 9);
        assertEquals(game.helpText, game.text);
        press(Canvas.KEY_STAR);
        boolean icons = false;
        for(int i = 0; i <= game.lineCount; i++)
            icons |= game.lines[i].startsWith("^1");
        assertTrue(icons);
    }

    @Test
    public void j11RecordsShowAndGoBack() throws Exception {
        menu();
        game.highlightIndex = 4;
        press(-6);
        until("the records page", 3000, () -> game.screenId == 15);
        press(-7);
        until("the menu", 3000, () -> game.screenId == 3 && game.overlayMode == 0);
    }

    @Test
    public void j12InGameMenuResumesAndPauseWaits() throws Exception {
        fly(0);
        Thread.sleep(2200);
        press(-6);
        until("the in-game menu", 3000, () -> game.screenId == 3 && game.overlayMode == 0);
        int clock = game.elapsedSeconds;
        // The clock counts flight time, so after 2.2 seconds it reads at least 2.
        assertTrue(clock >= 2);
        Thread.sleep(1500);
        press(-7);
        until("the flight", 3000, () -> game.screenId == 4 && game.overlayMode == 0);
        Thread.sleep(200);
        // The 1.5 seconds spent in the in-game menu are not counted.
        assertTrue(game.elapsedSeconds >= clock && game.elapsedSeconds <= clock + 1);
        assertEquals(300 - game.elapsedSeconds, game.fuel);
        // hideNotify pauses the game, so the animation frame stops advancing until -7 is pressed.
        game.hideNotify();
        int frame = game.animFrame;
        Thread.sleep(300);
        assertEquals(frame, game.animFrame);
        press(-7);
        Thread.sleep(200);
        assertFalse(game.paused);
        assertTrue(game.animFrame > frame);
    }

    @Test
    public void j13ExitSavesProgressAndEndsTheMidlet() throws Exception {
        menu();
        game.maxLevel = 5;
        game.highlightIndex = 5;
        // Entry 5 exits, saving maxLevel before the MIDlet is destroyed.
        press(-6);
        until("the MIDlet's end", 5000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        game.maxLevel = 0;
        // Reading the store back on the same canvas restores the saved 5.
        game.loadMaxLevel();
        assertEquals(5, game.maxLevel);
    }
}
