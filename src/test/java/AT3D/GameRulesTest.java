/*
 * Unit checks of single game rules, each run against a GameCanvas built fresh before every test,
 * so no game thread moves its fields. Play.start first launches the MIDlet once, which gives the
 * Display the canvas needs and the running GameThread whose computeAngle the angle test borrows.
 * The tests feed inputs straight into ParticleSystem, the canvas's level, record, text and
 * collision methods, and the trig tables, then compare the stored fields with worked values.
 */
package AT3D;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the jobs rest on, each checked on a canvas of its own that no game thread drives.
 */
public class GameRulesTest {
    GameCanvas canvas;

    @Before
    public void newCanvas() throws Exception {
        Play.start();
        canvas = new GameCanvas(Display.getDisplay(Play.midlet));
    }

    @Test
    public void computeAngleHeadsAtTheTargetInEveryQuadrant() throws Exception {
        int[][] targets = {{10, 10}, {-10, 10}, {-10, -10}, {10, -10}, {10, 0}, {0, 10}, {-10, 0}, {0, -10}};
        for(int[] t : targets) {
            // Targets cover the four diagonals and the four axes, scaled to world units (10000 per
            // map pixel).
            int heading = Play.thread.computeAngle(0, 0, t[0] * 10000L, t[1] * 10000L);
            // The same normalised table index that ParticleSystem.update derives from a heading.
            int p = ((90 - heading) % 360 + 360) % 360;
            // the step the thread takes for that heading, against the way to the target
            double dot = (-CosTable.values[p] * t[0] - SinTable.values[p] * t[1]) / (10000.0 * Math.hypot(t[0], t[1]));
            // A dot product above 0.99 means the forward step lies within about 8 degrees of the
            // target's direction.
            assertTrue("heading " + heading + " for " + t[0] + "," + t[1], dot > 0.99);
        }
        // A target on the camera itself still gets a definite heading, 180.
        assertEquals(180, Play.thread.computeAngle(5, 5, 5, 5));
    }

    @Test
    public void projectionPlacesLeftRightNearFarAndBehind() {
        ParticleSystem layer = new ParticleSystem(10);
        layer.add(1000, 900, 1);   // ahead
        layer.add(990, 900, 1);    // ahead, on key 1's side
        layer.add(1010, 900, 1);   // ahead, on key 3's side
        layer.add(1000, 950, 1);   // near
        layer.add(1000, 200, 1);   // far
        layer.add(1000, 1100, 1);  // behind
        // The camera sits at map pixel (1000, 1000) with heading 0, so the table index is 90,
        // where cos is 0 and sin is 10000, and ahead is simply the object's distance towards
        // smaller y.
        layer.update(10000000L, 10000000L, 0, 0, 0);
        Particle[] p = layer.particles;
        // Worked case: the object is 100 pixels ahead, so ahead is 1000000 and left is 0, giving x
        // 64 and y 46 + 40960000 / 1000000 = 86.
        assertEquals(64, p[0].screenX);
        // 10 pixels to the side gives left ±100000, so x is 64 ∓ 6, that is 58 or 70.
        assertTrue(p[1].screenX < 64 && p[2].screenX > 64);
        assertTrue(p[3].screenY > p[0].screenY && p[0].screenY > p[4].screenY);
        // 700 pixels ahead gives ahead 8000000 and y 46 + 5 = 51.
        assertTrue(p[4].screenY >= 46 && p[4].screenY < 56);
        // The object behind is placed at (-1000, -1000), so any spot well outside the 128x128 view
        // passes.
        assertTrue(p[5].screenY < -65 || p[5].screenY > 198 || p[5].screenX < -90 || p[5].screenX > 250);
        layer.update(10000000L, 10000000L, 0, 0, 2);
        // At altitude 2 the far object gives 36 + 61440000 / 8000000 = 43, still within 10 pixels
        // under the lowered horizon.
        assertTrue(p[4].screenY >= 36 && p[4].screenY < 46);
        // turning left (a larger heading) swings what was ahead to the right
        layer.update(10000000L, 10000000L, 30, 0, 0);
        // Heading 30 uses index 60; the object ahead gets left -500000 and ahead 866000, so x is
        // 64 + 36 = 100.
        assertTrue(p[0].screenX > 64);
    }

    @Test
    public void anEnemyAheadPassesTheCannonBandAtEveryAltitude() {
        ParticleSystem layer = new ParticleSystem(1);
        layer.add(1000, 1000, 101);
        for(int altitude = 0; altitude <= 4; altitude++) {
            boolean hit = false;
            for(int distance = 300; distance > 10; distance--) {
                // Straight ahead, y is 46 - 5a + (4096 + 1024a) / distance; at altitude 0 a
                // distance of 80 gives 97, at altitude 4 a distance of 115 gives 26 + 71 = 97.
                layer.update(1000 * 10000L, (1000 + distance) * 10000L, 0, 0, altitude);
                Particle p = layer.particles[0];
                hit |= p.screenY > 94 && p.screenY < 100 && p.screenX > 62 && p.screenX < 72;
            }
            assertTrue("altitude " + altitude, hit);
        }
    }

    @Test
    public void spawnReusesRemovedSlotsAndStopsAtCapacity() {
        ParticleSystem layer = new ParticleSystem(2);
        layer.spawn(1, 1, 99, 0, 1);
        layer.spawn(2, 2, 99, 0, 1);
        // The third spawn finds no removed slot and the array full, so nothing is added.
        layer.spawn(3, 3, 99, 0, 1);
        assertEquals(2, layer.count);
        assertEquals(20000L, layer.particles[1].worldX);
        layer.particles[0].type = 0;
        // The removed slot 0 is taken again without raising count.
        layer.spawn(4, 4, 99, 45, 1);
        assertEquals(2, layer.count);
        assertEquals(40000L, layer.particles[0].worldX);
        assertEquals(45, layer.particles[0].angle);
    }

    @Test
    public void getRankFollowsTheBands() {
        // A new canvas returns the first rank string.
        assertEquals("\u519B\u58EB", canvas.getRank());
        for(int i = 0; i < 6; i++)
            canvas.levelTimes[i] = 100;
        // 3000 is not above 3000, so the second band
        assertEquals("\u4E0A\u6821", canvas.getRank());
        canvas.levelTimes[0] = 99;
        // One time lowered by a single second already moves the result to the next string.
        assertEquals("\u5927\u6821", canvas.getRank());
    }

    @Test
    public void finishLevelKeepsTheLowestTimeAndTheStoresKeepBoth() throws Exception {
        canvas.levelTimes[4] = 0;
        canvas.elapsedSeconds = 200;
        // levelTimes[4] is 0, and 200 replaces it, so 0 counts as no time yet.
        canvas.finishLevel(4);
        canvas.elapsedSeconds = 250;
        // 250 is above the stored 200, so the stored time stays.
        canvas.finishLevel(4);
        assertEquals(200, canvas.levelTimes[4]);
        canvas.firstPartTimes[4] = 40;
        canvas.elapsedSeconds = 150;
        // With a first part of 40 stored, 150 seconds finish at 190; the first part is consumed,
        // so it reads 0 afterwards.
        canvas.finishLevel(4);
        assertEquals(190, canvas.levelTimes[4]);
        assertEquals(0, canvas.firstPartTimes[4]);
        canvas.maxLevel = 7;
        canvas.updateMaxLevel();
        // A second canvas reading the record stores sees the saved maxLevel, with levelIndex set
        // to it as well, and the best time.
        GameCanvas restarted = new GameCanvas(Display.getDisplay(Play.midlet));
        restarted.loadMaxLevel();
        assertEquals(7, restarted.maxLevel);
        assertEquals(7, restarted.levelIndex);
        assertEquals(190, restarted.levelTimes[4]);
    }

    @Test
    public void scrollingWaitsForTheWholeTextAndClamps() {
        StringBuffer text = new StringBuffer();
        for(int i = 0; i < 20; i++)
            text.append("line\n");
        canvas.clearText();
        canvas.showText(text.toString());
        // Before drawBox has set a box, moveDown leaves the offset at 0.
        canvas.moveDown();
        assertEquals(0, canvas.scrollOffset);
        canvas.drawBox(9, 7, 110, 105);
        for(int i = 0; i < 30; i++)
            canvas.moveDown();
        // Moving down stops at the box height 105 minus the text height at 15 per line, cut to a
        // multiple of 15.
        assertEquals((105 - 15 * (canvas.lineCount + 1)) / 15 * 15, canvas.scrollOffset);
        for(int i = 0; i < 30; i++)
            canvas.moveUp();
        assertEquals(0, canvas.scrollOffset);
    }

    @Test
    public void everyLevelLoadsWithOneStartAndEnemies() {
        for(int level = 1; level <= 11; level++) {
            // Each of the 11 levels needs exactly one type 100 sprite and at least one type 101 or
            // 102.
            canvas.setLevel(level);
            int starts = 0;
            int enemies = 0;
            for(int i = 0; i < canvas.sprites.count; i++) {
                int type = canvas.sprites.particles[i].type;
                starts += type == 100 ? 1 : 0;
                enemies += type == 101 || type == 102 ? 1 : 0;
            }
            assertEquals("level " + level, 1, starts);
            assertTrue("level " + level, enemies > 0);
        }
    }

    @Test
    public void isFreeAtTheMapsEdgeTreesAndThePlayer() {
        canvas.setLevel(1);
        canvas.render();
        // A map cell spans 160000 world units, so this is the last unit inside the map.
        long last = canvas.mapCells.length * 160000L - 1;
        long y = 20 * 160000L;
        assertTrue(canvas.isFree(last, y, -1, 1));
        assertEquals(0, canvas.boundaryTimer);
        assertFalse(canvas.isFree(last + 1, y, -1, 1));
        // Leaving the map is refused and sets boundaryTimer to 10.
        assertEquals(10, canvas.boundaryTimer);
        assertFalse(canvas.isFree(-160001, y, -1, 1));
        // Scans for a cell of value 1; the last match in scan order is used.
        int treeX = 0;
        int treeY = 0;
        for(int i = 0; i < canvas.mapCells.length; i++)
            for(int j = 0; j < canvas.mapCells[0].length; j++)
                if(canvas.mapCells[i][j] == 1) {
                    treeX = i;
                    treeY = j;
                }
        long tx = treeX * 160000L + 80000;
        long ty = treeY * 160000L + 80000;
        // The same tree centre is blocked for one pair of trailing arguments and free for another.
        assertFalse(canvas.isFree(tx, ty, 3, 0));
        assertTrue(canvas.isFree(tx, ty, -1, 1));
        // shots stop at trees, fly on a little past the edge, and end further out
        assertFalse(canvas.isFree(tx, ty, 1));
        // Two cells past the edge a shot is still free; seven cells past it is not.
        assertTrue(canvas.isFree(last + 2 * 160000L, y, 1));
        assertFalse(canvas.isFree(last + 7 * 160000L, y, 1));
        // and always stop at the helicopter, taking armour on some hits
        canvas.health = 10;
        for(int i = 0; i < 20; i++)
            assertFalse(canvas.isFree(canvas.playerX + 100000, canvas.playerY, 1));
        assertTrue(canvas.health < 10);
    }
}
