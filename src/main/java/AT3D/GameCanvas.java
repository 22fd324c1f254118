/*
 * Runs a fixed-size game on a full-screen canvas: splash and title animations, menus, text pages,
 * level select, best-time records and a first-person 3D helicopter view. keyPressed and
 * keyReleased only set int flags: one-shot flags such as upKey and held flags such as upHeld. The
 * step logic reads those flags, and clearKeys resets the one-shot ones. setLevel reads a .map
 * resource into mapCells and seeds three particle layers. After each layer update, render rebuilds
 * the mapTargets occupancy grid and a depth-sorted list of DrawItem entries that paint walks.
 * paint picks what to draw from screenId, overlayMode and phase, and it also advances some state
 * itself: lock-on countdowns, cannon hits, missile hits, ammo and the scrolling warning. Best
 * times and the furthest level reached are saved in two RecordStores.
 */
package AT3D;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main canvas for every screen: splash, menus, text pages, level select, records and the 3D game
 * view. The 176x208 screen shows a 128x128 play area translated to (24, 40), so most drawing clips
 * to (-24, 0, 176, 128), the full width of that band.
 */
class GameCanvas extends FullCanvas {
    /**
     * Top edge of the dialog box that drawPanelBox draws during phases 1 to 3 of screens 71, 72
     * and 73.
     */
    int dialogY = 128;
    int dialogHeight = 88;
    int dialogProgress = 0;
    int scrollable = 0;
    int dirtyFlag = 0;
    int scrollFlag = 0;
    int smokeCount = 0;
    int clipX = 0;
    int clipY = 0;
    int clipWidth = 0;
    int clipHeight = 0;
    int manualScroll = 0;
    int pendingRedraw = 0;
    int altitude = 0;
    int altitudeSteps = 0;
    /**
     * One byte per 16 px map cell, indexed [x][y]. setLevel reads codes 1 (tree), 2 and 3 (enemy
     * sprites of type 101 and 102) and 4 (player start), and isFree treats any value above 0 as
     * solid.
     */
    byte[][] mapCells;
    /**
     * Same shape as mapCells and rebuilt on every render: the sprite index of an enemy in that
     * cell, -1 for the player's cell, and 0 otherwise.
     */
    short[][] mapTargets;
    int heading = 0;
    int tableAngle = 0;
    int action = 0;
    int gameOverTimer = 0;
    int speed = 1;
    int turretKills = 0;
    int tankKills = 0;
    int lastX = 0;
    int lastY = 0;
    int lastSpeed = 0;
    int lastLevel = 0;
    ParticleSystem sprites;
    ParticleSystem effects;
    ParticleSystem terrainObjects;
    /**
     * 60 slots, exactly the capacity of sprites (30) plus terrainObjects (30), the two layers
     * buildDrawList copies from. The effects layer is drawn straight from its particles and needs
     * no slot.
     */
    DrawItem[] drawItems = new DrawItem[60];
    int visibleCount = 0;
    /**
     * Values added through addTimer. Each one lives for about 20 frames, counted in the matching
     * timerFrames slot.
     */
    int[] timers;
    int[] timerFrames;
    int boundaryTimer = 0;
    int progress = 0;
    /**
     * Player position in world units: map pixels times 10000, so the 16 px cell x of (560000,
     * 960000) is 3 and its cell y is 6.
     */
    long playerX;
    long playerY;
    /**
     * Map size in world units. setLevel computes it and loadLevel sets it back to 0.
     */
    long mapWidth;
    long mapHeight;
    boolean paused;
    int orbitAngle;
    /**
     * 1 while the player is alive. missesPlayer sets it to 0 when health runs out, and drawGame
     * and drawHud then switch to the explosion and freeze the clock.
     */
    int playing;
    int health;
    int hitPlayer;
    int scoreBonus;
    int sessionKills;
    int resetTimer;
    int winFlag;
    int enemiesCleared;
    int levelIndex;
    int selectedOption;
    int finalLevel;
    int maxLevel;
    String helpText;
    String infoText;
    String levelNames[];
    Random random;
    /**
     * Chooses what paint draws. -1, 0 and 1 are full-screen splash screens without the play-area
     * fill, 300 to 304 and 3 are title and menu animations, 4 and 71 to 73 use the game view, and
     * 701 is the map overview.
     */
    int screenId;
    int subScreen;
    int overlayMode;
    int overlayFrame;
    int highlightIndex;
    int canResume;
    int animFrame;
    /**
     * One-shot press flags like this one stay at 1 until clearKeys. The matching *Held flags drop
     * back to 0 in keyReleased.
     */
    int upKey;
    int downKey;
    int rightKey;
    int leftKey;
    int rightHeld;
    int leftHeld;
    int upHeld;
    int downHeld;
    int fireKey;
    int softKeyLeft;
    int softKeyRight;
    int backPressed;
    int anyKey;
    int keyStar;
    int keyStarHeld;
    int fireHeld;
    int fireKeyAlt;
    int key1;
    int key1Held;
    int key3;
    int key3Held;
    int key7;
    int key7Held;
    int key0;
    int key0Held;
    int keyHash;
    int keyHashHeld;
    int key9;
    int key9Held;
    Font defaultFont;
    Image companyLogo;
    Image flashImage;
    Image publisherLogo;
    Image monternetLogo;
    Image mboxLogo;
    Image gameLogo;
    Image numberFont;
    Image spareImage;
    Image cangImage;
    Image letterboxImage;
    Image pauseImage;
    Image backButton;
    Image okButton;
    Image backgroundImage;
    Image extraImage;
    Image spareImageB;
    Image liconImage;
    Image biao1Image;
    Image bulletImage;
    Image fontImage;
    Image font2Image;
    Image font0Image;
    Image font3Image;
    Image font4Image;
    Image headImage;
    Image biao2Image;
    Image treeImages[];
    Image trefImages[];
    Image tankImages[];
    Image paoImages[];
    Image qiangImages[];
    Image daodanImages[];
    /**
     * Screen x of the missile sprite. It starts at the centre column 64, drawMissile steers it
     * toward the locked target, and paint puts it back to 64 after each missile hit.
     */
    int missileX;
    /**
     * Set by paint to altitude*(altitude+1)/2 and used by drawTree and drawSprite to shrink
     * objects as the helicopter climbs.
     */
    int altitudeShrink;
    /**
     * Tree size for objects at or below screen y 118, computed by paint from altitudeShrink.
     * nearSpriteSize does the same for enemy sprites.
     */
    int nearTreeSize;
    int nearSpriteSize;
    int introFrame;
    int bannerOffset;
    Display display;
    int frameCounter;
    long startTime;
    long currentTime;
    int timeOffset;
    int longPause;
    int stepSize;
    /**
     * drawHud shows fuel / 20 on a 16-row bar, so the 300 that loadLevel gives fills it to row 15
     * and 150 reaches row 7.
     */
    int fuel;
    int maxFuel;
    /**
     * Rounds left for the cannon. paint takes one per burst when cannonStage is 1, and
     * drawThreeDigits shows only the last three digits, so 99999 reads as 999.
     */
    int ammo;
    int elapsedSeconds;
    String[] mainMenuItems;
    int screenStep;
    int attackState;
    /**
     * Missile count shown in the HUD. When it is 0 it blinks, drawn on odd animFrame values only.
     */
    int missiles;
    int speaker;
    int phase;
    /**
     * Cannon burst step. paint draws stages 1 to 6 with drawQiang, spends ammo at stage 1 and
     * checks for a hit at stage 6. 0 means idle.
     */
    int firing;
    int cannonStage;
    int shotCounter;
    /**
     * Missile flight step. paint draws stages 1 to 3 and resolves the hit on the locked target at
     * stage 5.
     */
    int missileStage;
    int reloadFrame;
    /**
     * Direction of the last menu move, which paint on screen 3 lets run down to 0 over two frames.
     */
    int moveDir;
    /**
     * Best total time in seconds for each of the six stages. Each stage covers two level indexes
     * (levelIndex / 2), and 0 means no time stored.
     */
    int levelTimes[];
    /**
     * Seconds spent in the first part of each stage, added to the second part's time by
     * finishLevel.
     */
    int firstPartTimes[];
    /**
     * Wrapped lines of the text being shown. Both text routines append to lines[lineCount] and
     * don't check it against the 100 entries.
     */
    String lines[];
    String text;
    /**
     * Vertical offset of the text in pixels, 0 or negative. Auto-scroll moves it in steps of 3,
     * and moveUp and moveDown keep it on multiples of 15, the line height.
     */
    int scrollOffset;
    /**
     * Index of the next character of text to lay out. Once it reaches text.length() the text is
     * fully typed.
     */
    int charIndex;
    int lineCount;

    /**
     * Sets the starting values, builds the particle layers and draw list, loads the images and
     * reads the stored best times.
     */
    public GameCanvas(Display d) {
        dialogY = 128;
        frameCounter = 0;
        startTime = 0L;
        currentTime = 0L;
        timeOffset = 0;
        longPause = 0;
        stepSize = 2;
        fuel = 0;
        maxFuel = 0;
        // 0x1869f is 99999, a placeholder ammo count until loadLevel sets the real one.
        ammo = 0x1869f;
        elapsedSeconds = 0;
        mainMenuItems = (new String[] {
            "\u5F00\u59CB\u6E38\u620F", "\u6E38\u620F\u5E2E\u52A9", "\u5173\u5361\u9009\u62E9", "\u97F3\u91CF\u8C03\u8282", "\u5BFB\u5B9D\u884C\u52A8", "\u9000\u51FA\u6E38\u620F"
        });
        screenStep = 0;
        attackState = 0;
        missiles = 0;
        speaker = 0;
        phase = 0;
        firing = 0;
        cannonStage = 0;
        shotCounter = 0;
        missileStage = 0;
        reloadFrame = 0;
        moveDir = 0;
        levelTimes = new int[6];
        firstPartTimes = new int[6];
        lines = new String[100];
        text = "";
        scrollOffset = 0;
        charIndex = 0;
        lineCount = 0;
        missileX = 64;
        altitudeShrink = 0;
        nearTreeSize = 0;
        nearSpriteSize = 0;
        introFrame = 0;
        bannerOffset = 0;
        // Placeholder position and map size until setLevel loads a map.
        playerX = 150L;
        playerY = 150L;
        mapWidth = 150L;
        mapHeight = 150L;
        paused = false;
        orbitAngle = 0;
        playing = 1;
        health = 0;
        hitPlayer = 0;
        scoreBonus = 0;
        sessionKills = 0;
        resetTimer = 0;
        winFlag = 0;
        enemiesCleared = 0;
        levelIndex = 0;
        selectedOption = 0;
        finalLevel = 10;
        maxLevel = 0;
        // Lines that start with "^" and a digit, such as "^1", are drawn by drawTextBox as a HUD
        // icon followed by the rest of the line.
        helpText = "    \u672c\u6545\u4e8b\u7eaf\u5c5e\u865a\u6784\uff0c\u7531\u300a3D\u673a\u7532\u7279\u52e4\u300b\u4e0e\u300a3D\u7279\u79cd\u7cbe\u82f1\u300b\u4e24\u4e2a\u72ec\u7acb\u6e38\u620f\u76f8\u8f85\u76f8\u6210\u3002\n    \u4e8c\u96f6\u96f6\u4e94\u5e74\uff0c\u4e2d\u4e9a\u67d0\u5730\u7684\u6b63\u5348\uff0c\u9ec4\u6c99\u6f2b\u5929\u3002\u6b66\u88c5\u76f4\u5347\u98de\u673a\u96f7\u4e00\u822c\u8f70\u9e23\u7740\uff0c\u53cd\u5766\u514b\u5bfc\u5f39\u62d6\u7740\u79c0\u4e3d\u7684\u5c3e\u70df\u6251\u5411\u56db\u5904\u9003\u7a9c\u7684\u5766\u514b\u2026\u2026\u8fd9\u4e0d\u662f\u6f14\u4e60\uff01\u6050\u6016\u6d3b\u52a8\u65e5\u76ca\u7316\u7357\uff0c\u6211\u4eec\u7684\u53cd\u6050\u7279\u52e4\u961f\u5458\uff0c\u5c31\u662f\u6700\u4ee4\u6076\u5f92\u80c6\u5bd2\u7684\u94c1\u80c6\u6740\u661f\uff01\n\n\u64cd\u4f5c\u6307\u5357:\n\u4e0a\u5347\uff1a#\n\u4e0b\u964d\uff1a*\n\u52a0\u901f\uff1a2\u6216\u524d\n\u51cf\u901f\uff1a8\u6216\u540e\n\u5de6\u8f6c\uff1a4\u6216\u5de6\n\u53f3\u8f6c\uff1a6\u6216\u53f3\n\u5de6\u79fb\uff1a1\n\u53f3\u79fb\uff1a3\n\u673a\u70ae\u653b\u51fb\uff1a5\n\u5bfc\u5f39\u653b\u51fb\uff1a0\n\n\u6e38\u620f\u56fe\u793a:\n^1 \u6cb9\u91cf\n^2 \u9ad8\u5ea6\n^3 \u88c5\u7532\n^4 \u65f6\u95f4\n^5 \u5bfc\u5f39\u6570\n\n\u670d\u52a1\u7535\u8bdd\uff1a\n0000-0000000 \n000000000000\n\u670d\u52a1\u90ae\u7bb1\uff1a\nservice@mobilegames.example\n\n";
        infoText = "\u6beb\u4e0d\u8fdf\u7591\uff0c\u52a0\u5165\u201c\u70ed\u529b\u90e8\u843d\u201d\uff0c\u5373\u523b\u83b7\u8d60\u65b0\u70ed\u529b\u6700\u706b\u6e38\u620f\uff01\u6bcf\u6708\u9001\u51fa\u4e00\u90e8\u6e38\u620f\u624b\u673a\uff0c\u66f4\u53ef\u80fd\u5168\u5e74\u73a9\u514d\u8d39\u6e38\u620f\u54e6\uff01\u8be6\u89c1\uff1a\n\u624b\u673a\u7f51\u5740\uff1a\nplay.mobilegames.example\n\u4e92\u8054\u7f51\u7ad9\uff1a\nplay.mobilegames.example\n\n\u6700\u52b2\u7cbe\u54c1\u63a8\u4ecb\n*\u738b\u724c\u5c0f\u5175\u7cfb\u5217*\uff1a\n\u6b63\u4e49\u4e4b\u77db\n3D\u5766\u514b\u5927\u6218\n3D\u673a\u7532\u7279\u52e4\n3D\u7279\u79cd\u7cbe\u82f1\n\u706b\u661f\u4efb\u52a1\n\u654c\u540e\u6b66\u5de5\u961f\n\u738b\u724c\u5c0f\u5175\n*\u574f\u4f01\u9e45\u7cfb\u5217*\uff1a\n3D\u5149\u5b50\u96a7\u9053\n\u6cf0\u5766\u5c3c\u514b\n\u6781\u5730\u8fd0\u52a8\u5bb6\n\u592a\u7a7a\u9a87\u5ba2\n\u70bc\u72f1\u9b54\u9f99\n\u51b0\u5c9b\u60ca\u9b42\n\u574f\u4f01\u9e45\n\u574f\u4f01\u9e45II\n*\u897f\u6e38\u4e09\u90e8\u66f2*\uff1a\n\u609f\u7a7a\u4f20\n*\u53cc\u4eba\u5bf9\u6218*\uff1a\n\u695a\u6c49\u4e89\u9738\n*\u5341\u4e09\u59e8\u63a2\u6848\u7cfb\u5217*\uff1a\n\u5b64\u5c9b\u8ff7\u6848\n*\u89d2\u8272\u626e\u6f14*\uff1a\n\u9b54\u9f99\u4f20\u5947\n*\u6076\u641e\u6e38\u620f*\uff1a\n\u9b54\u5154\u4e4b\u6708\n*\u76ca\u667a\u6e38\u620f*\uff1a\n\u5343\u91cc\u8d70\u5355\u9a91\n\n\u5c3d\u5728\u68a6\u7f51\u767e\u5b9d\u7bb1\uff1a\nWap\u5730\u5740\uff1a\nmbox.monternet.com\nWeb\u5730\u5740\uff1a\nwww.monternet.com\n\n*\u656c\u8bf7\u671f\u5f85*\uff1a\n\u6c34\u6d52\u6218\u7eaa\n\u4e03\u5f69\u7011\u4f20\u8bf4\n\u6d77\u6d0b\u4e4b\u5149\n\u53a6\u95e8\u9ebb\u5c06\n\u9b54\u9b3c\u6559\u5b98\n\u4fcf\u98df\u795e\n731\u9ed1\u96fe\n\u5bc6\u5ba4\u9003\u8131\n\u7edd\u5730\u6c42\u751f";
        // Six stage names, indexed by levelIndex / 2 on the level intro card, on level select and
        // on the records screen.
        levelNames = (new String[] {
            "\u4f0a\u7281\u70fd\u70df", "\u897f\u7586\u536b\u58eb", "\u4e4c\u5b5c\u522b\u514b", "\u5c71\u5730\u4e4b\u9e70", "\u4e2d\u4e9a\u5929\u7a7a", "\u5386\u53f2\u6d2a\u6d41"
        });
        // The canvas starts on the first splash screen, which paint draws from introFrame.
        screenId = -1;
        subScreen = 0;
        overlayMode = 0;
        overlayFrame = 0;
        highlightIndex = 0;
        canResume = 0;
        animFrame = 0;
        upKey = 0;
        downKey = 0;
        rightKey = 0;
        leftKey = 0;
        upHeld = 0;
        downHeld = 0;
        fireKey = 0;
        softKeyLeft = 0;
        softKeyRight = 0;
        backPressed = 0;
        anyKey = 0;
        keyStar = 0;
        keyStarHeld = 0;
        fireHeld = 0;
        fireKeyAlt = 0;
        key1 = 0;
        key1Held = 0;
        key3 = 0;
        key3Held = 0;
        key7 = 0;
        key7Held = 0;
        key0 = 0;
        key0Held = 0;
        keyHash = 0;
        keyHashHeld = 0;
        key9 = 0;
        key9Held = 0;
        // Text wrapping, centring and the 15 px line spacing all measure with this font.
        defaultFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        display = d;
        random = new Random();
        // Capacities: 30 sprites (player and enemies), 50 effects and 30 terrain objects. The
        // first and last match the 60 drawItems slots.
        sprites = new ParticleSystem(30);
        effects = new ParticleSystem(50);
        terrainObjects = new ParticleSystem(30);
        // The DrawItem objects are made once and refilled by buildDrawList, so building the list
        // allocates nothing per frame.
        for(int i = 0; i < 60; i++)
            drawItems[i] = new DrawItem();

        timers = new int[100];
        timerFrames = new int[100];
        for(int k = 0; k < 6; k++)
            firstPartTimes[k] = 0;

        for(int j = 0; j < 6; j++)
            levelTimes[j] = 0;

        // The splash images are loaded in order inside one try, so a failure in any createImage
        // also skips the rest, loadImages included. The catch only prints, and the fields stay
        // null.
        try {
            companyLogo = Image.createImage("/company_logo.png");
            publisherLogo = Image.createImage("/simlife.png");
            flashImage = Image.createImage("/flash.png");
            monternetLogo = Image.createImage("/monternet_logo.png");
            mboxLogo = Image.createImage("/mbox_logo.png");
            letterboxImage = Image.createImage("/waikuang.png");
            loadImages();
        }
        catch(Exception ex) {
            System.out.println(ex.toString());
        }
        // Runs even if image loading failed. It reads the six best times, creating zero records on
        // first run.
        loadLevelTimes();
    }

    /**
     * timers and timerFrames are parallel arrays of the same length, and a 0 in timers marks a
     * free slot.
     */
    void clearTimers() {
        for(int i = 0; i < timers.length; i++) {
            timers[i] = 0;
            timerFrames[i] = 0;
        }

    }

    /**
     * Uses the first free slot and resets its partner in timerFrames. With no free slot the value
     * is dropped, and a value of 0 would leave the slot looking free.
     */
    void addTimer(int value) {
        for(int j = 0; j < timers.length; j++)
            if(timers[j] == 0) {
                timers[j] = value;
                timerFrames[j] = 0;
                break;
            }

    }

    /**
     * Counts the frames of each entry in timerFrames and frees the entry after 20 frames.
     */
    void updateTimers() {
        // The pre-increment counts this call, so a value added with timerFrames 0 reaches 21 on
        // its 21st update and is freed then. Slots holding 0 are never counted.
        for(int i = 0; i < timers.length; i++)
            if(timers[i] != 0 && ++timerFrames[i] > 20) {
                timers[i] = 0;
                timerFrames[i] = 0;
            }

    }

    /**
     * With the ammo spent the cannon can't fire: a press of 5 is dropped and a running burst
     * stops, so paint never takes ammo below 0.
     */
    void updateWeapons() {
        // Checked with ammo at or below 0 because paint takes one round at the start of each burst
        // without a floor.
        if(ammo <= 0) {
            ammo = 0;
            cannonStage = 0;
            if(action == 5)
                action = 0;
        }
    }

    void moveUp() {
        // Manual scrolling only works after the text is fully typed and only if it overflowed.
        // manualScroll = 1 also stops drawTextBox's snap-to-line scrolling.
        if(charIndex >= text.length() && scrollable == 1) {
            manualScroll = 1;
            if(scrollOffset < 0) scrollOffset += 15;
            else {
                scrollOffset = 0;
            }
            // Integer division truncates toward zero, so an offset left between lines by the 3 px
            // auto-scroll lands on a line. Example: -36 + 15 = -21, then -21 / 15 * 15 = -15.
            scrollOffset = (scrollOffset / 15) * 15;
        }
    }

    void moveDown() {
        if(charIndex >= text.length() && scrollable == 1) {
            manualScroll = 1;
            // The lower bound is where the last line's bottom meets the box bottom. For clipHeight
            // 105 and lineCount 9 it is 105 - 150 = -45. From -30 the offset steps to -45. From
            // -40 it is set to -45.
            if(scrollOffset + 15 * (lineCount + 1) > clipHeight) scrollOffset -= 15;
            else {
                scrollOffset = clipHeight - 15 * (lineCount + 1);
            }
            // Same rounding as moveUp, so the bound itself must be a multiple of 15 to stay exact.
            scrollOffset = (scrollOffset / 15) * 15;
        }
    }

    /**
     * Resets every line to "" so the text routines can append to them. Run it before the first
     * showText/drawTextBox, and between texts, or old lines stay visible.
     */
    void clearText() {
        for(int i = 0; i < lines.length; i++)
            lines[i] = "";

        // Asks the VM to reclaim the discarded strings before new text is laid out.
        System.gc();
    }

    public void showNotify() {
    }

    /**
     * Called when the canvas is hidden. backPressed and the one-shot keys are cleared so a key
     * down at that moment doesn't act on return. The held flags such as upHeld stay as they were.
     */
    public void hideNotify() {
        backPressed = 0;
        clearKeys();
        // paint draws the pause image over everything while this is set.
        paused = true;
    }

    // A leading "<digit>#" selects the speaker portrait for the dialog text
    public void showText(String s) {
        // The string needs at least two characters or charAt(1) throws. The digit is converted
        // with '0' = 48, so "1#..." sets speaker 1.
        if(s.charAt(1) == '#') {
            // The two-character prefix is dropped from the text shown.
            text = s.substring(2);
            speaker = s.charAt(0) - 48;
        } else {
            text = s;
        }
        // Restarts typing from the first character with no scroll. The lines array keeps whatever
        // it held.
        scrollOffset = 0;
        manualScroll = 0;
        charIndex = lineCount = 0;
        scrollable = 0;
        System.gc();
    }

    // Draws the wrapped lines and types one more character of the text per call
    void drawTextBox(Graphics g, int x, int y, int w, int h) {
        // The clip is 10 px wider than w. Lines only wrap once they pass w - 10 px, so a line can
        // run past w - 10 by one glyph, and the "_" cursor follows after it.
        g.setClip(x, y, w + 10, h);
        g.setColor(0xffffff);
        String line = "";
        int lineX = 0;
        for(int j = 0; j < lineCount + 1; j++) {
            line = lines[j];
            lineX = x;
            if(j * 15 + scrollOffset <= -10 || j * 15 + scrollOffset >= h)
                continue;
            // A "^n" line draws one 9x9 icon cell. Icons 1 to 3 are successive cells of liconImage
            // shifted by 9 px, and 4 and 5 are parts of cangImage at -44 and -77. The text after
            // the two-character prefix then starts 15 px further right.
            if(lines[j].length() > 0 && lines[j].charAt(0) == '^' && lines[j].length() > 1) {
                int icon = lines[j].charAt(1) - 48;
                g.setClip(x, y + j * 15 + scrollOffset, 9, 9);
                if(icon == 1)
                    g.drawImage(liconImage, x, y + j * 15 + scrollOffset, Graphics.TOP | Graphics.LEFT);
                if(icon == 2)
                    g.drawImage(liconImage, x - 9, y + j * 15 + scrollOffset, Graphics.TOP | Graphics.LEFT);
                if(icon == 3)
                    g.drawImage(liconImage, x - 18, y + j * 15 + scrollOffset, Graphics.TOP | Graphics.LEFT);
                if(icon == 4)
                    g.drawImage(cangImage, x - 44, (y + j * 15 + scrollOffset) - 2, Graphics.TOP | Graphics.LEFT);
                if(icon == 5)
                    g.drawImage(cangImage, x - 77, (y + j * 15 + scrollOffset) - 2, Graphics.TOP | Graphics.LEFT);
                // Only the drawn string drops the prefix. lines[j] keeps it, so the cursor below
                // is placed by the full line's width.
                line = lines[j].substring(2);
                lineX = x + 15;
            }
            // Restores the text clip after the 9x9 icon clip.
            g.setClip(lineX, y, w + 10, h);
            g.drawString(line, lineX, y + j * 15 + scrollOffset, Graphics.TOP | Graphics.LEFT);
            // The cursor blinks: it shows on even animFrame values, after the line being typed.
            if(animFrame % 2 == 0 && j == lineCount)
                g.drawString("_", x + 2 + defaultFont.stringWidth(lines[j]), y + j * 15 + scrollOffset, Graphics.TOP | Graphics.LEFT);
        }

        // One character of text is laid out per call, so typing speed follows the paint rate.
        if(charIndex < text.length()) {
            // A newline moves on to the next line and is not stored.
            if(text.charAt(charIndex) == '\n') {
                lineCount++;
            } else {
                lines[lineCount] += text.charAt(charIndex);
                // The character that made the line wider than w - 10 stays on it, and the next
                // goes to a new line. With w 110 the break comes once the line passes 100 px.
                if(defaultFont.stringWidth(lines[lineCount]) > w - 10) {
                    lineCount++;
                    // If a newline follows such a break it is skipped, so a wrapped line ending
                    // just before a newline doesn't leave an empty line.
                    if(charIndex + 1 < text.length() && text.charAt(charIndex + 1) == '\n')
                        charIndex++;
                }
            }
            // The geometry stored below lets moveDown clamp without being passed the box size.
            charIndex++;
            // Once the text is taller than the box it scrolls up 3 px per frame. scrollable = 1
            // allows the manual moveUp/moveDown from then on.
            if(15 * (lineCount + 1) + scrollOffset > h) {
                scrollOffset -= 3;
                scrollable = 1;
            }
            // The box geometry is kept so moveDown can clamp against clipHeight.
            clipX = x;
            clipY = y;
            clipWidth = w;
            clipHeight = h;
        } else
        if(scrollOffset % 15 != 0 && manualScroll == 0) {
            // After typing ends, auto-scroll keeps going in 3 px steps until the offset is a
            // multiple of 15 or the text fits. From -21 that is -24, -27, -30. A manual scroll
            // turns this off.
            if(15 * (lineCount + 1) + scrollOffset > h) {
                scrollOffset -= 3;
                scrollable = 1;
            }
            clipX = x;
            clipY = y;
            clipWidth = w;
            clipHeight = h;
        }
    }

    /**
     * Same wrapping rules as drawTextBox, but it lays out the whole remaining text at once. It
     * doesn't scroll, it only marks overflow through scrollable. The same preconditions on
     * lines apply.
     */
    void drawBox(int x, int y, int w, int h) {
        // Same layout steps as drawTextBox, run for every remaining character in one call.
        // scrollOffset is not changed.
        for(; charIndex < text.length(); charIndex++) {
            if(text.charAt(charIndex) == '\n') {
                lineCount++;
            } else {
                lines[lineCount] += text.charAt(charIndex);
                if(defaultFont.stringWidth(lines[lineCount]) > w - 10) {
                    lineCount++;
                    if(charIndex + 1 < text.length() && text.charAt(charIndex + 1) == '\n')
                        charIndex++;
                }
            }
            if(15 * (lineCount + 1) + scrollOffset > h)
                scrollable = 1;
            clipX = x;
            clipY = y;
            clipWidth = w;
            clipHeight = h;
        }

    }

    /**
     * Array sizes match the resources loaded: 6 tree, 3 tref, 4 tank, 4 pao, 6 qiang and 4 daodan
     * images. drawTree, drawSprite, drawQiang and drawMissile index these frames directly.
     */
    void loadImages() {
        System.gc();
        // gc runs before allocating so the images have as much heap as possible.
        treeImages = new Image[6];
        trefImages = new Image[3];
        tankImages = new Image[4];
        paoImages = new Image[4];
        qiangImages = new Image[6];
        daodanImages = new Image[4];
        try {
            cangImage = Image.createImage("/cang.png");
            numberFont = Image.createImage("/number.png");
            gameLogo = Image.createImage("/logo.png");
            backButton = Image.createImage("/back.png");
            okButton = Image.createImage("/ok.png");
            pauseImage = Image.createImage("/pause.png");
            backgroundImage = Image.createImage("/background.png");
            fontImage = Image.createImage("/font.png");
            font0Image = Image.createImage("/font0.png");
            font2Image = Image.createImage("/font2.png");
            font3Image = Image.createImage("/font3.png");
            font4Image = Image.createImage("/font4.png");
            headImage = Image.createImage("/head.png");
            biao2Image = Image.createImage("/biao2.png");
            bulletImage = Image.createImage("/bul.png");
            biao1Image = Image.createImage("/biao1.png");
            liconImage = Image.createImage("/licon.png");
            // All images share one try, so one missing file leaves every later image null.
            for(int i = 0; i < paoImages.length; i++)
                paoImages[i] = Image.createImage("/pao/pao" + (i + 1) + ".png");

            for(int j = 0; j < treeImages.length; j++)
                treeImages[j] = Image.createImage("/tree/tree" + (j + 1) + ".png");

            for(int k = 0; k < trefImages.length; k++)
                trefImages[k] = Image.createImage("/tref/tref" + (k + 1) + ".png");

            for(int l = 0; l < tankImages.length; l++)
                tankImages[l] = Image.createImage("/tank/tank" + (l + 1) + ".png");

            for(int n = 0; n < qiangImages.length; n++)
                qiangImages[n] = Image.createImage("/qiang/qiang" + (n + 1) + ".png");

            for(int m = 0; m < daodanImages.length; m++)
                daodanImages[m] = Image.createImage("/daodan/daodan" + (m + 1) + ".png");

        }
        catch(Exception e) {
            System.out.println(e.toString());
        }
    }

    // Map cells are 16 px wide; world coordinates are scaled by 10000
    void setLevel(int level) {
        // The three layers are emptied and the old map arrays dropped before gc, so their memory
        // can be reclaimed before the new map is read.
        sprites.clear();
        effects.clear();
        terrainObjects.clear();
        mapCells = null;
        mapTargets = null;
        System.gc();
        // Of the 8-byte header only bytes 0 and 1 are used, as the width and height in cells. The
        // other six are read and ignored.
        byte header[] = new byte[8];

        // The map resource is named after the level number, such as "/3.map" for level 3.
        InputStream in = getClass().getResourceAsStream("/" + level + ".map");
        try {
            in.read(header);
            // mapTargets gets the same shape so the two grids can share cell indexes.
            mapCells = new byte[header[0]][header[1]];
            mapTargets = new short[header[0]][header[1]];
            // Each read fills one x column of header[1] bytes, so the file stores the grid column
            // by column.
            for(int l = 0; l < mapCells.length; l++)
                in.read(mapCells[l]);
            in.close();

        }
        catch(Exception exception) {
            System.out.println(exception.toString());
        }
        // Cell codes become objects at the cell centre, in map pixels: a cell (3, 5) gives (56,
        // 88). The player's world position is kept ×10000, with y at the cell's lower edge, so (3,
        // 5) puts the player at (560000, 960000).
        for(int j = 0; j < mapCells.length; j++)
        {
            for(int k = 0; k < mapCells[0].length; k++)
                if(mapCells[j][k] == 1) {
                    // Type 1 is drawn by drawTree.
                    terrainObjects.add(j * 16 + 8, k * 16 + 8, 1);
                } else
                if(mapCells[j][k] == 4) {
                    // Type 100 marks the player. render keeps this sprite at the player's
                    // position.
                    sprites.add(j * 16 + 8, k * 16 + 8, 100);
                    playerX = (j * 16 + 8) * 10000;
                    playerY = (k * 16 + 16) * 10000;
                } else
                if(mapCells[j][k] == 2) {
                    // Types 101 and 102 are the two enemy kinds, drawn with tankImages and
                    // paoImages and counted in tankKills and turretKills.
                    sprites.add(j * 16 + 8, k * 16 + 8, 101);
                } else
                if(mapCells[j][k] == 3)
                    sprites.add(j * 16 + 8, k * 16 + 8, 102);
        }

        // The layers are updated with the new pose before buildDrawList reads their screen
        // positions, so the first paint after loading has objects to draw.
        System.gc();
        sprites.update(playerX, playerY, heading, 0, altitude);
        effects.update(playerX, playerY, heading, 0, altitude);
        terrainObjects.update(playerX, playerY, heading, 0, altitude);
        buildDrawList();
        // 0x27100 is 160000, one 16 px cell times the 10000 world scale. A 40-cell map is
        // 6,400,000 units wide. loadLevel sets these to 0, so a loadLevel after setLevel leaves
        // them at zero.
        mapWidth = mapCells.length * 0x27100;
        mapHeight = mapCells[0].length * 0x27100;
    }

    /**
     * Runs after every update of the three layers. The helicopter's sprite is put at the player's
     * position first, so that buildMapTargets marks the player's cell for enemy shots.
     */
    void render() {
        // The player sprite is moved every frame, and the enemy cells are marked again from the
        // current positions.
        for(int i = 0; i < sprites.count; i++)
            if(sprites.particles[i].type == 100) {
                sprites.particles[i].worldX = playerX;
                sprites.particles[i].worldY = playerY;
            }

        // The grid is cleared first, since buildMapTargets only writes occupied cells and would
        // leave old entries behind.
        clearMapTargets();
        buildMapTargets();
        buildDrawList();
    }

    // Collects the on-screen objects and sorts them by screen Y for drawing
    public void buildDrawList() {
        // visibleCount is refilled from 0 each call.
        visibleCount = 0;
        // The visibility window runs from -90 to 250 in x and -65 to 198 in y, wider than the
        // 128x128 play area, so large images that are partly on screen are still listed. Terrain
        // is copied first, then sprites, each from the last index down.
        for(int i = terrainObjects.count - 1; i >= 0; i--)
            if(terrainObjects.particles[i].screenY > -65 && terrainObjects.particles[i].screenY < 198 && terrainObjects.particles[i].screenX > -90 && terrainObjects.particles[i].screenX < 250) {
                drawItems[visibleCount].type = terrainObjects.particles[i].type;
                drawItems[visibleCount].x = terrainObjects.particles[i].screenX;
                drawItems[visibleCount].y = terrainObjects.particles[i].screenY;
                drawItems[visibleCount].pulseSize = terrainObjects.particles[i].pulseSize;
                visibleCount++;
            }

        for(int j = sprites.count - 1; j >= 0; j--)
            if(sprites.particles[j].screenY > -65 && sprites.particles[j].screenY < 198 && sprites.particles[j].screenX > -90 && sprites.particles[j].screenX < 250) {
                drawItems[visibleCount].type = sprites.particles[j].type;
                drawItems[visibleCount].x = sprites.particles[j].screenX;
                drawItems[visibleCount].y = sprites.particles[j].screenY;
                drawItems[visibleCount].pulseSize = sprites.particles[j].pulseSize;
                visibleCount++;
            }

        // Bubble sort by screen y, ascending, so objects nearer the horizon are drawn first and
        // nearer ones paint over them. Each field is swapped because the DrawItem objects stay in
        // place. The strict > keeps equal-y items in list order.
        int swap = 0;
        // Each pass pushes the largest remaining y to position last, so the inner loop ends one
        // item sooner every time.
        for(int last = visibleCount - 1; last > 0; last--) {
            for(int n = 0; n < last; n++)
                if(drawItems[n].y > drawItems[n + 1].y) {
                    swap = drawItems[n].type;
                    drawItems[n].type = drawItems[n + 1].type;
                    drawItems[n + 1].type = swap;
                    swap = drawItems[n].pulseSize;
                    drawItems[n].pulseSize = drawItems[n + 1].pulseSize;
                    drawItems[n + 1].pulseSize = swap;
                    swap = drawItems[n].x;
                    drawItems[n].x = drawItems[n + 1].x;
                    drawItems[n + 1].x = swap;
                    swap = drawItems[n].y;
                    drawItems[n].y = drawItems[n + 1].y;
                    drawItems[n + 1].y = swap;
                }

        }

    }

    /**
     * Resets every cell to 0, so it needs mapTargets from a loaded map.
     */
    void clearMapTargets() {
        for(int i = 0; i < mapTargets.length; i++)
            for(int j = 0; j < mapTargets[0].length; j++)
                mapTargets[i][j] = 0;

    }

    /**
     * Marks each cell that holds a sprite inside the map. Sprites outside the grid and those of
     * type 49 or 79 are left out.
     */
    void buildMapTargets() {
        int cellX = 0;
        int cellY = 0;
        for(int k = 0; k < sprites.count; k++) {
            // World units divide by 160000 (16 px × 10000) to give cells. The long is cast to int
            // first, then divided, truncating toward zero.
            cellX = (int)sprites.particles[k].worldX / 160000;
            cellY = (int)sprites.particles[k].worldY / 160000;
            if(cellX >= 0 && cellX < mapTargets.length && cellY >= 0 && cellY < mapTargets[0].length) {
                // If two sprites share a cell, the one with the higher index wins.
                if(sprites.particles[k].type > 100)
                    mapTargets[cellX][cellY] = (short)k;
                else
                if(sprites.particles[k].type == 100)
                    mapTargets[cellX][cellY] = -1;
            }
        }

    }

    /**
     * A stored time of 0 means the stage has no time yet. The lowest positive time is kept.
     * The time of the stage's first part is added first and cleared only when a new best is
     * saved.
     */
    void finishLevel(int level) {
        // Example: 95 s in this part plus 80 s saved from the first part gives 175, which replaces
        // a stored 200 or an empty 0.
        int time = elapsedSeconds + firstPartTimes[level];
        // A total of 0 is never saved, so a stage with no recorded time keeps its 0.
        if(time > 0 && (levelTimes[level] > time || levelTimes[level] == 0)) {
            levelTimes[level] = time;
            saveLevelTimes();
            firstPartTimes[level] = 0;
        }
    }

    void loadLevel() {
        // firstPartTimes is wiped at the start of every even levelIndex above 1 (2, 4, ...).
        if(levelIndex > 1 && levelIndex % 2 == 0) {
            for(int i = 0; i < 6; i++)
                firstPartTimes[i] = 0;

        }
        // Resets the per-level counters, flags and clock for the level in levelIndex. It doesn't
        // load the map, which is setLevel's job.
        frameCounter = 0;
        timeOffset = 0;
        boundaryTimer = 0;
        action = 0;
        // Keys pressed on the previous screen are dropped so they don't act in the new level.
        clearKeys();
        clearTimers();
        winFlag = 0;
        enemiesCleared = 0;
        heading = 0;
        speed = 1;
        mapWidth = 0L;
        mapHeight = 0L;
        orbitAngle = 0;
        hitPlayer = 0;
        scoreBonus = 0;
        sessionKills = 0;
        resetTimer = 0;
        orbitAngle = 0;
        // drawHud measures elapsedSeconds from this moment.
        startTime = System.currentTimeMillis();
        currentTime = startTime;
        playing = 1;
        // Loadout by level: 300 fuel, 10 health and 200 ammo for all listed levels. Level 10 gets
        // 5 missiles, levels 6 and 7 get 0, levels 8 and 9 get 1 with 50 ammo and 150 fuel.
        // Level 3 and indexes above 11 keep the values from before.
        if(levelIndex ==  0|| levelIndex==  1 || levelIndex == 2 || levelIndex == 4 || levelIndex == 5 || levelIndex == 6 || levelIndex == 7 || levelIndex == 8 || levelIndex == 9 || levelIndex == 10 || levelIndex == 11) {
            // Defaults for the listed levels, changed below for 10, 6 to 7 and 8 to 9.
            missiles = 3;
            if(levelIndex == 10)
                missiles = 5;
            fuel = 300;
            maxFuel = 300;
            health = 10;
            ammo = 200;
        }
        if(levelIndex == 6 || levelIndex == 7)
            missiles = 0;
        if(levelIndex == 8 || levelIndex == 9) {
            missiles = 1;
            ammo = 50;
            fuel = 150;
            maxFuel = 150;
        }
        // Weapon, lock and timer state from the last level is cleared. targetIndex goes back to -1
        // because the sprite indexes are rebuilt by setLevel.
        moveDir = 0;
        elapsedSeconds = 0;
        shakeTimer = 0;
        recoilTimer = 0;
        flashTimer = 0;
        // No sprite is locked at the start.
        targetIndex = -1;
        altitude = 0;
        altitudeSteps = 0;
        cannonStage = 0;
        firing = 0;
        missileStage = 0;
        shotCounter = 0;
    }

    void onShow() {
    }

    void onHide() {
    }

    String getRank() {
        // Each stored stage time adds 600 minus its seconds, so faster times score higher and six
        // stages can give up to 3600. Example: times 100 and 150 with four empty stages give 500 +
        // 450 = 950, which lands in the band above 800.
        int score = 0;
        String s = "";
        for(int j = 0; j < 6; j++)
            if(levelTimes[j] > 0)
                score += 600 - levelTimes[j];

        // Nine rank strings in falling order of score. Scores of 400 or less, the empty case
        // included, get the last one.
        if(score > 3000) s = "\u5927\u6821";
        else
        if(score > 2800) s = "\u4E0A\u6821";
        else
        if(score > 2400) s = "\u4E2D\u6821";
        else
        if(score > 2000) s = "\u5C11\u6821";
        else
        if(score > 1600) s = "\u4E0A\u5C09";
        else
        if(score > 1200) s = "\u4E2D\u5C09";
        else
        if(score > 800) s = "\u5C11\u5C09";
        else
        if(score > 400) s = "\u519B\u58EB\u957F";
        else
            s = "\u519B\u58EB";
        return s;
    }

    // Returns false when the cell holds the player; the player may take damage then
    boolean missesPlayer(int cellX, int cellY, int damage) {
        // The test needs the cell in range, the player's marker -1 in it and a positive damage.
        // Any other cell returns true without touching health.
        if(cellX >= 0 && cellX < mapTargets.length && cellY >= 0 && cellY < mapTargets[0].length &&
            mapTargets[cellX][cellY] == -1 && damage > 0) {
            // Damage lands with about 1 chance in altitude + 2: 1 in 2 at altitude 0, 1 in 5
            // at altitude 3.
            if(Math.abs(random.nextInt()) % (altitude + 2) < 1) {
                // health can go below 0 here. The check below only compares it with 0.
                health -= damage;
                shakeTimer = 8;
                // A flash already running is not restarted. A new one gets a flashOffset from 32
                // to 95.
                if(flashTimer == 0) {
                    flashTimer = 4;
                    flashOffset = Math.abs(random.nextInt()) % 64 + 32;
                }
            }
            // Checked on every test of the player's cell, even when no damage landed this time.
            if(health <= 0) {
                for(int l = 0; l < sprites.count; l++)
                    if(sprites.particles[l].type == 100) {
                        // Type 79 no longer matches 100, so render stops moving this sprite and
                        // buildMapTargets stops marking the player's cell.
                        sprites.particles[l].type = 79;
                        shakeTimer = 50;
                        flashTimer = 50;
                        playing = 0;
                    }

            }
            // false means the player's cell was found, whether or not damage landed.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Tests a world point and its neighbours for the player. The returned false can mean the
     * player was found or the cell is solid. It also returns false outside the margin, and true
     * otherwise.
     */
    boolean isFree(long worldX, long worldY, int damage) {
        // Truncation toward zero maps points up to one cell left of or above the map edge into
        // cell 0. Example: worldX -100000 gives cell 0.
        int cellX = (int)worldX / 160000;
        int cellY = (int)worldY / 160000;
        // missesPlayer handles out-of-range neighbours on its own, so only the centre cell has to
        // be inside the map here.
        if(cellX >= 0 && cellX < mapTargets.length && cellY >= 0 && cellY < mapTargets[0].length) {
            // The cell, its four side neighbours and the two diagonals (-1, -1) and (+1, +1) are
            // checked. The first hit returns, so damage is rolled at most once per call.
            if(!missesPlayer(cellX, cellY, damage)) return false;
            if(!missesPlayer(cellX + 1, cellY, damage)) return false;
            if(!missesPlayer(cellX, cellY + 1, damage)) return false;
            if(!missesPlayer(cellX - 1, cellY, damage)) return false;
            if(!missesPlayer(cellX, cellY - 1, damage)) return false;
            if(!missesPlayer(cellX - 1, cellY - 1, damage)) return false;
            if(!missesPlayer(cellX + 1, cellY + 1, damage)) return false;
            // With no player nearby, a solid map cell still blocks.
            if(mapCells[cellX][cellY] > 0) return false;
        } else
        if(cellX < -5 || cellX > mapTargets.length + 5 || cellY < -5 || cellY > mapTargets[0].length + 5)
            return false;
        // Outside the map a margin of five cells counts as free. With a 40-cell map, cell 45 is
        // free and 46 is not.
        return true;
    }

    /**
     * Movement test for sprite index self. Leaving the map always fails, and in mode 1 it also
     * starts boundaryTimer, which makes paint flash the border message.
     */
    boolean isFree(long worldX, long worldY, int self, int mode) {
        // Same cell math as the damage variant: world units / 160000.
        int cellX = (int)worldX / 160000;
        int cellY = (int)worldY / 160000;
        if(cellX < 0 || cellX > mapTargets.length - 1 || cellY < 0 || cellY > mapTargets[0].length - 1) {
            if(mode == 1)
                boundaryTimer = 10;
            return false;
        }
        // A sprite's own cell never blocks it.
        if(mapTargets[cellX][cellY] == self)
            return true;
        // In mode 0 another enemy's cell blocks. The player's marker -1 is not above 0, so it
        // never blocks here.
        if(mapTargets[cellX][cellY] > 0 && mode == 0) {
            return false;
        }
        // Mode 0 is also blocked by solid map cells. Any other mode passes whatever mapCells and
        // mapTargets hold.
        return mapCells[cellX][cellY] <= 0 || mode != 0;
    }

    void drawTree(Graphics g, int x, int y) {
        int size = 0;
        int trunkIndex = 0;
        // 118 is the reference line. Above it, size goes from 0 (far) to 6 (near) by distance. A
        // larger altitudeShrink lowers each threshold, so the same distance gives a smaller size.
        if(y < 118) {
            // Example at altitude 0: a tree 30 px above y 118 isn't past 35 but is past 20, so it
            // gets size 3.
            int distance = Math.abs(118 - y);
            if(distance > 90 - altitudeShrink * 2) size = 0;
            else
            if(distance > 55 - altitudeShrink * 2) size = 1;
            else
            if(distance > 35 - altitudeShrink * 2) size = 2;
            else
            if(distance > 20 - altitudeShrink * 2) size = 3;
            else
            if(distance > 10 - altitudeShrink * 2) size = 4;
            else
            if(distance > 5 - altitudeShrink * 2) size = 5;
            else
                size = 6;
        } else {
            // At or below 118 every tree uses the size paint derived from altitude.
            size = nearTreeSize;
        }
        // treeIndex is one less than size, so size 0 gives -1: a tree that far away is drawn as a
        // single dot below.
        int treeIndex = size - 1;
        // Trunk frame by crown size: treeIndex 1 uses tref frame 0, 2 and 3 use frame 1, 4 and 5
        // use frame 2. treeIndex 0 has no trunk.
        if(treeIndex > 3) trunkIndex = 2;
        else
        if(treeIndex > 1) trunkIndex = 1;
        else
        if(treeIndex == 1) trunkIndex = 0;
        else
            trunkIndex = -1;
        // Every tree stays inside the play-area band.
        g.setClip(-24, 0, 176, 128);
        if(treeIndex > -1) {
            if(trunkIndex > -1) {
                int extra = 0;
                // Both images hang from the point (x, y) by their bottom centre. The trunk is
                // drawn first and y moves up by its height so the crown sits on it.
                int trunkX = x - trefImages[trunkIndex].getWidth() / 2;
                y -= trefImages[trunkIndex].getHeight();
                g.drawImage(trefImages[trunkIndex], trunkX, y, Graphics.TOP | Graphics.LEFT);
                // The two largest trees get a taller trunk: 5 to 3 px for index 5 and 4 to 2 px
                // for index 4 as altitude goes from 0 to 2. Above 2 there is none.
                if(trunkIndex == 2) {
                    if(treeIndex == 5) {
                        if(altitude == 0) extra = 5;
                        if(altitude == 1) extra = 4;
                        if(altitude == 2) extra = 3;
                    }
                    if(treeIndex == 4) {
                        if(altitude == 0) extra = 4;
                        if(altitude == 1) extra = 3;
                        if(altitude == 2) extra = 2;
                    }
                }
                if(extra > 0) {
                    // A plain 5 px strip fills the extra trunk height above the trunk image, and y
                    // moves up again for the crown.
                    g.setColor(12995344);
                    g.fillRect(trunkX + 4, y - extra, 5, extra);
                    y -= extra;
                }
            }
            // The crown is centred on x, with its bottom on the adjusted y.
            int treeX = x - treeImages[treeIndex].getWidth() / 2;
            int treeY = y - treeImages[treeIndex].getHeight();
            g.drawImage(treeImages[treeIndex], treeX, treeY, Graphics.TOP | Graphics.LEFT);
        } else {
            // drawRect with width and height 1 covers a 2x2 pixel block, the far-distance marker.
            g.setColor(9331230);
            g.drawRect(x, y, 1, 1);
        }
    }

    /**
     * Precondition: cannonStage 1 to 6, giving image 5 down to 0. Stage 0 would index past the
     * six images. The two sprites mirror each other around x 64.
     */
    void drawQiang(Graphics g) {
        int x = 0;
        int y = 0;
        // Each stage moves the barrel sprite from (42, 115) toward (61, 103) while the frame steps
        // down from 5 to 0. The right copy is at 128 - x, so stage 3 draws at 49 and 79.
        if(cannonStage == 1) {
            x = 42;
            y = 115;
        } else
        if(cannonStage == 2) {
            x = 42;
            y = 115;
        } else
        if(cannonStage == 3) {
            x = 49;
            y = 109;
        } else
        if(cannonStage == 4) {
            x = 54;
            y = 105;
        } else
        if(cannonStage == 5) {
            x = 57;
            y = 103;
        } else
        if(cannonStage == 6) {
            x = 61;
            y = 103;
        }
        // Stage 1 uses frame 5 and stage 6 uses frame 0.
        int frame = 6 - cannonStage;
        int leftX = x - qiangImages[frame].getWidth() / 2;
        int leftY = y - qiangImages[frame].getHeight();
        g.drawImage(qiangImages[frame], leftX, leftY, Graphics.TOP | Graphics.LEFT);
        // Both copies are centred horizontally on their x and share the same bottom y.
        int rightX = 128 - x - qiangImages[frame].getWidth() / 2;
        int rightY = y - qiangImages[frame].getHeight();
        g.drawImage(qiangImages[frame], rightX, rightY, Graphics.TOP | Graphics.LEFT);
    }

    void drawMissile(Graphics g) {
        int targetY = 0;
        // While the target is locked, missileX moves toward its screen x by 5 px per frame without
        // passing it. From 64 toward 72 it goes 69, then 72. Without a lock targetY stays 0, so
        // the clamp below does nothing.
        if(targetIndex != -1 && sprites.particles[targetIndex].lockCountdown > 0) {
            targetY = sprites.particles[targetIndex].screenY;
            if(sprites.particles[targetIndex].screenX > missileX) {
                missileX += 5;
                if(missileX >= sprites.particles[targetIndex].screenX)
                    missileX = sprites.particles[targetIndex].screenX;
            } else
            if(sprites.particles[targetIndex].screenX < missileX) {
                missileX -= 5;
                if(missileX <= sprites.particles[targetIndex].screenX)
                    missileX = sprites.particles[targetIndex].screenX;
            }
        }
        // Y is fixed per missileStage. The check below keeps the missile from being drawn above the
        // target's screen Y. Other missileStage values keep the last Y.
        if(missileStage == 1) missileY = 122; else
        if(missileStage == 2) missileY = 109; else
        if(missileStage == 3) missileY = 105; else
        if(missileStage == 4) missileY = 99; else
        if(missileStage == 5) missileY = 95;
        if(missileY < targetY) missileY = targetY;
        // missileStage 1 to 3, the only ones paint passes here, use frames 3 to 1. The clamp covers
        // modes 4 and up.
        int frame = 4 - missileStage;
        if(frame < 0) frame = 0;
        // The missile frame hangs from (missileX, missileY) by its bottom centre.
        int x = missileX - daodanImages[frame].getWidth() / 2;
        int y = missileY - daodanImages[frame].getHeight();
        g.drawImage(daodanImages[frame], x, y, Graphics.TOP | Graphics.LEFT);
    }

    void drawLockOn(Graphics g, int x, int y, int stage) {
        g.setClip(-24, 0, 176, 128);
        // stage is the target's lockCountdown. Values 5 to 2 draw corner brackets that shrink from
        // half size 50 to 15, value 1 draws the locked marker, and the starting values 9 to 6 draw
        // nothing.
        g.setColor(0xff0000);
        if(stage == 5) drawLockRect(g, x, y, 50, 15); else
        if(stage == 4) drawLockRect(g, x, y, 35, 10); else
        if(stage == 3) drawLockRect(g, x, y, 22, 7); else
        if(stage == 2) drawLockRect(g, x, y, 15, 4); else
        if(stage == 1) {
            // biao2Image holds two 21 px cells, and the shown one alternates each frame.
            g.setClip(x, y, 21, 21);
            g.drawImage(biao2Image, x - (animFrame % 2) * 21, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draws only the four corners of a square of half size k
    void drawLockRect(Graphics g, int x, int y, int k, int corner) {
        // The full square is drawn four times, each clipped to a 2*corner square around one of its
        // corners, so only the corner stubs show. With k 50 and corner 15, a 100 px square shows
        // 15 px of each side at each corner.
        g.setColor(81161);
        // The clip is left on the last corner, so callers must set their own clip before drawing
        // again.
        g.setClip((x - k) - corner, (y - k) - corner, corner * 2, corner * 2);
        g.drawRect(x - k, y - k, k * 2, k * 2);
        g.setClip((x - k) - corner, (y + k) - corner, corner * 2, corner * 2);
        g.drawRect(x - k, y - k, k * 2, k * 2);
        g.setClip((x + k) - corner, (y - k) - corner, corner * 2, corner * 2);
        g.drawRect(x - k, y - k, k * 2, k * 2);
        g.setClip((x + k) - corner, (y + k) - corner, corner * 2, corner * 2);
        g.drawRect(x - k, y - k, k * 2, k * 2);
    }

    void drawSprite(Graphics g, Image images[], int x, int y, int extraX, int extraY, int itemIndex) {
        // Same distance banding as drawTree, but the thresholds shrink by altitudeShrink itself
        // rather than twice it, and there are five steps instead of seven.
        g.setClip(-24, 0, 176, 128);
        int size;
        if(y < 118) {
            int distance = Math.abs(118 - y);
            // Example at altitude 0: 15 px above y 118 is past 12 but not past 19, so size 2 and
            // frame 1.
            if(distance > 42 - altitudeShrink) size = -1;
            else
            if(distance > 27 - altitudeShrink) size = 0;
            else
            if(distance > 19 - altitudeShrink) size = 1;
            else
            if(distance > 12 - altitudeShrink) size = 2;
            else
            if(distance > 6 - altitudeShrink) size = 3;
            else
                size = 4;
        } else {
            // nearSpriteSize is 4 up to altitude 3, so frame 3, the largest image, is used for
            // sprites at the bottom of the view.
            size = nearSpriteSize;
        }
        // Frame -2 (size -1, farthest) draws nothing, frame -1 draws a 2x2 dot, and frames 0 to 3
        // draw an image centred on (x, y). Trees hang from their base instead.
        int frame = size - 1;
        if(frame >= -2)
            if(frame > -1) {
                int drawX = x - images[frame].getWidth() / 2;
                int drawY = y - images[frame].getHeight() / 2;
                g.drawImage(images[frame], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(6975082);
                g.drawRect(x, y, 1, 1);
            }
    }

    void drawDot(Graphics g, int x, int y) {
        // Grows by 10 px per 32 px below y 86: 10 px at y 118, and 1 px at or above 86.
        int size = 10 * (y - 86) / 32;
        if(size <= 0) size = 1;
        g.setClip(-24, 0, 176, 128);
        // Alternates between colour 255 and white each frame.
        if(animFrame % 2 == 0)
            g.setColor(255);
        else
            g.setColor(0xffffff);
        g.fillArc(x - size / 2, y - size / 2, size, size, 0, 360);
    }

    /**
     * Menu backdrop: the same sky, ground and scrolling strip as drawGame, but with a fixed
     * horizon at 46, no effects layer and only trees and enemy sprites.
     */
    void drawBackground(Graphics g) {
        g.setClip(-24, 0, 176, 128);
        // Ground fill across the whole band first, then the sky over the top 46 px.
        g.setColor(15041024);
        g.fillRect(-24, 0, 176, 128);
        g.setColor(2203391);
        g.fillRect(-24, 0, 176, 46);
        // Eight 30 px tiles starting at -54 and shifted by heading % 30, so the strip covers -54
        // to 186 and wraps every 30 units of heading. A negative heading moves the start to as far
        // as -83, still past 152.
        for(int k = 0; k < 8; k++)
            g.drawImage(backgroundImage, k * 30 - 30 - 24 + heading % 30, 46, Graphics.TOP | Graphics.LEFT);

        // The list is sorted by y, so the first item at or below 198 means all the rest are too,
        // and drawing stops at it.
        for(int l = 0; l < visibleCount; l++)
            if(drawItems[l].y > -65 && drawItems[l].y < 198) {
                // Items outside the x window are skipped but the loop goes on, since x is not
                // sorted.
                if(drawItems[l].x > -90 && drawItems[l].x < 250) {
                    if(drawItems[l].type == 1)
                        drawTree(g, drawItems[l].x, drawItems[l].y);
                    else
                    if(drawItems[l].type == 101)
                        drawSprite(g, tankImages, drawItems[l].x, drawItems[l].y, 0, 0, l);
                    else
                    if(drawItems[l].type == 102)
                        drawSprite(g, paoImages, drawItems[l].x, drawItems[l].y, 0, 0, l);
                }
            } else
            if(drawItems[l].y > 128)
                return;

    }

    void drawPulse(Graphics g, int x, int y, int k, int mode) {
        // For k 3 at y 118 this gives 4*3*22/22 = 12, minus 10 per altitude step, and never less
        // than 1.
        int size = (4 * k * (y - 96)) / 22 - altitude * 10;
        // Pulses too small or too high on screen are still drawn, at 1 px.
        if(size <= 0)
            size = 1;
        g.setClip(-24, 0, 176, 128);
        if(animFrame % 2 == 0)
            g.setColor(16247042);
        else
            g.setColor(0xffffff);
        g.fillArc(x - size / 2, y - size / 2, size, size, 0, 360);
    }

    void drawFlashDot(Graphics g, int x, int y, int k) {
        // Four pixels per step of k: k 10 is a 40 px disc, and k 0 or below a 1 px one.
        int size = 4 * k;
        if(size <= 0)
            size = 1;
        g.setClip(-24, 0, 176, 128);
        if(animFrame % 2 == 0)
            g.setColor(170231);
        else
            g.setColor(0xffffff);
        g.fillArc(x - size / 2, y - size / 2, size, size, 0, 360);
    }

    /**
     * Draws one frame of the game world: sky and ground with the horizon raised by altitude, the
     * depth-sorted draw list, then the hit flash or death explosion, and last the effects layer.
     */
    void drawGame(Graphics g) {
        g.setClip(-24, 0, 176, 128);
        g.setColor(15041024);
        g.fillRect(-24, 0, 176, 128);
        g.setColor(2203391);
        // The horizon sits 5 px higher per altitude step.
        g.fillRect(-24, 0, 176, 46 - altitude * 5);
        // The strip follows the horizon, so at altitude 2 it sits at y 36.
        for(int k = 0; k < 8; k++)
            g.drawImage(backgroundImage, k * 30 - 30 - 24 + heading % 30, 46 - altitude * 5, Graphics.TOP | Graphics.LEFT);

        // Items are drawn in sorted order. Type 49, a destroyed enemy, is drawn as a growing pulse
        // of its pulseSize, and any other type is skipped.
        for(int l = 0; l < visibleCount; l++)
            if(drawItems[l].type == 1)
                drawTree(g, drawItems[l].x, drawItems[l].y);
            else
            if(drawItems[l].type == 101)
                drawSprite(g, tankImages, drawItems[l].x, drawItems[l].y, 0, 0, l);
            else
            if(drawItems[l].type == 102)
                drawSprite(g, paoImages, drawItems[l].x, drawItems[l].y, 0, 0, l);
            else
            if(drawItems[l].type == 49)
                drawPulse(g, drawItems[l].x, drawItems[l].y, drawItems[l].pulseSize, 1);

        // While the player is alive, a flash fills the whole play area in alternating colours for
        // each frame flashTimer is above 0.
        if(flashTimer > 0)
            if(playing > 0) {
                if(animFrame % 2 == 0)
                    g.setColor(170231);
                else
                    g.setColor(0xffffff);
                g.fillRect(-24, 0, 176, 128);
            } else {
                // explosion sequence after the player has been destroyed
                int step = 40 - flashTimer;
                if(step < 10)
                    drawFlashDot(g, 32, 128, step + 10);
                if(step > 4 && step < 14)
                    drawFlashDot(g, 80, 148, step + 11);
                if(step > 8 && step < 18)
                    drawFlashDot(g, 0, 40, step + 7);
                if(step > 10 && step < 20)
                    drawFlashDot(g, 128, 69, step + 7);
                if(step > 11 && step < 21)
                    drawFlashDot(g, -20, 40, step - 1);
                if(step > 16 && step < 26)
                    drawFlashDot(g, 148, 69, step - 1);
                if(step > 20 && step < 30)
                    drawFlashDot(g, 70, 0, step - 10);
                if(step > 15 && step < 25)
                    drawFlashDot(g, 44, 128, step - 5);
                if(step > 25 && step < 35)
                    drawFlashDot(g, 70, 148, step - 10);
                if(step > 13 && step < 23)
                    drawFlashDot(g, 128, 69, step + 2);
                if(step > 19 && step < 29)
                    drawFlashDot(g, -20, 40, step - 9);
                if(step > 22 && step < 32)
                    drawFlashDot(g, 148, 69, step - 5);
                if(step > 24 && step < 34)
                    drawFlashDot(g, 70, 0, step - 10);
                if(step > 21)
                    drawFlashDot(g, 64, 168, step * 2);
            }
        // Effect particles of type 99 are drawn over the scene, within the same window as the draw
        // list, only while the player is alive.
        if(playing > 0) {
            for(int n = 0; n < effects.count; n++)
                if(effects.particles[n].type == 99 && effects.particles[n].screenY > -65 && effects.particles[n].screenY < 198 && effects.particles[n].screenX > -90 && effects.particles[n].screenX < 250)
                    drawDot(g, effects.particles[n].screenX, effects.particles[n].screenY);

        }
    }

    /**
     * Draws the cockpit frame and HUD. The whole set moves by one small offset per frame to shake
     * or recoil, and the HUD also updates the level clock.
     */
    void drawHud(Graphics g) {
        g.setClip(-24, 0, 176, 128);
        int dx = 0;
        int dy = 0;
        // A four-frame jitter of up to 1 px on each axis while shakeTimer runs, counted down once
        // per paint.
        if(shakeTimer > 0) {
            if(animFrame % 4 == 0) {
                dx = -1;
                dy = -1;
            }
            if(animFrame % 4 == 1) {
                dx = 1;
                dy = 1;
            }
            if(animFrame % 4 == 2) {
                dx = -1;
                dy = 0;
            }
            if(animFrame % 4 == 3) {
                dx = 1;
                dy = 0;
            }
            shakeTimer--;
        }
        // Recoil runs after the shake and replaces its offset with a three-frame vertical bob, so
        // recoil wins when both run.
        if(recoilTimer > 0) {
            if(animFrame % 3 == 0) {
                dx = 0;
                dy = 1;
            }
            if(animFrame % 3 == 1) {
                dx = 0;
                dy = 0;
            }
            if(animFrame % 3 == 2) {
                dx = 0;
                dy = -1;
            }
            recoilTimer--;
        }
        // Two frame struts run from the upper corners of the band down toward the HUD, mirrored
        // left and right.
        drawMotionLine(g, -24 + dx, 78 + dy - 40, 21 + (dx - 24), (162 + dy) - 40);
        drawMotionLine(g, 152 + dx, 78 + dy - 40, 106 + dx + 24, (162 + dy) - 40);
        g.drawImage(cangImage, 13 + dx - 22, 119 + dy - 1, Graphics.TOP | Graphics.LEFT);
        // The centre gauge is hidden once the player is destroyed.
        if(playing > 0)
            g.drawImage(biao1Image, 57 + dx, 90 + dy, Graphics.TOP | Graphics.LEFT);
        // Read on every HUD paint, even while the clock is frozen.
        currentTime = System.currentTimeMillis();
        // The clock freezes once the enemies are cleared, after a win or after death. timeOffset
        // carries extra seconds. Example: 125000 ms since startTime gives 125 s, shown as 02:05.
        if(enemiesCleared == 0 && winFlag == 0 && playing > 0)
            elapsedSeconds = (int)((currentTime - startTime) / 1000L) + timeOffset;
        // The intro card of screen 71 shows 00:00 with no shake.
        if(screenId == 71)
            drawTime(g, 0, 47, 121);
        else
            drawTime(g, elapsedSeconds, 47 + dx, 121 + dy);
        // missiles is shown as two digits. When it is 0 it blinks, shown on odd frames only.
        if(missiles != 0 || animFrame % 2 != 0)
            drawTwoDigits(g, missiles, 81 + dx, 121 + dy);
        // Three 9x9 cells of liconImage, the same icons the help text shows for "^1" to "^3",
        // picked by offsets 0, -9 and -18.
        g.setClip(-23 + dx, 119 + dy, 9, 9);
        g.drawImage(liconImage, -23 + dx, 119 + dy, Graphics.TOP | Graphics.LEFT);
        g.setClip(142 + dx, 119 + dy, 9, 9);
        g.drawImage(liconImage, 142 + dx - 9, 119 + dy, Graphics.TOP | Graphics.LEFT);
        g.setClip(-23 + dx, 2 + dy, 9, 9);
        g.drawImage(liconImage, -41 + dx, 2 + dy, Graphics.TOP | Graphics.LEFT);
        // Fuel shows at 1/20 scale, so 300 is the full row 15.
        drawFuelBar(g, fuel / 20, 2 + dx - 24, 86 + dy - 4 - 9);
        // The gauge runs 0 to 15, so each altitude step moves the marker two ticks, and altitude 8
        // and above pins it at the top.
        drawTickGauge(g, altitude * 2, 123 + dx - 4 + 24, 86 + dy - 4 - 9);
        // Ten cells, one per point of health.
        drawHealthBars(g, health, 10 + dx - 24, 2 + dy);
        // ammo is shown as three digits: 200 reads "200", and larger counts show their last three
        // digits.
        drawThreeDigits(g, ammo, 114 + dx + 24, 0 + dy);
    }

    public void drawMenuItem(Graphics g, int item, int x, int y) {
        g.setClip(-24, 0, 176, 128);
        // bulletImage holds two 17 px rows: row 0 for the highlighted item and row 1 for the rest.
        int frameY = 17;
        if(highlightIndex == item)
            frameY = 0;
        // The 62x17 clip shows one row of the button image.
        g.setClip(x, y, 62, 17);
        g.drawImage(bulletImage, x, y - frameY, Graphics.TOP | Graphics.LEFT);
        // The label is cell item of fontImage, a column of 11 px rows.
        g.setClip(x + 24, y + 3, 23, 11);
        g.drawImage(fontImage, x + 24, (y + 3) - item * 11, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws seconds as mm:ss from numberFont. 125 gives minutes 2 and seconds 5, drawn "02:05".
     * Minutes past 99 show only their last two digits.
     */
    public void drawTime(Graphics g, int seconds, int x, int y) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        drawTwoDigits(g, minutes, x, y);
        // The separator is the 5 px cell at 55 px in numberFont, drawn in the 2 px gap after the
        // minutes.
        g.setClip(x + 8, y, 5, 7);
        g.drawImage(numberFont, x - 55 + 8, y, Graphics.TOP | Graphics.LEFT);
        drawTwoDigits(g, rest, x + 10, y);
    }

    public void drawTwoDigits(Graphics g, int value, int x, int y) {
        // Glyphs are 5 px cells of numberFont in digit order, so digit n is shown by moving the
        // image n*5 px left under a 5 px clip. The second digit is 4 px to the right.
        int tens = (value / 10) % 10;
        int ones = value % 10;
        g.setClip(x, y, 5, 8);
        g.drawImage(numberFont, x - tens * 5, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + 4, y, 5, 8);
        g.drawImage(numberFont, x - ones * 5 + 4, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same glyph method as drawTwoDigits for three digits 4 px apart. 99999 gives digits 9, 9, 9.
     */
    public void drawThreeDigits(Graphics g, int value, int x, int y) {
        int hundreds = (value / 100) % 10;
        int tens = (value / 10) % 10;
        int ones = value % 10;
        g.setClip(x, y, 5, 8);
        g.drawImage(numberFont, x - hundreds * 5, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + 4, y, 5, 8);
        g.drawImage(numberFont, x - tens * 5 + 4, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + 8, y, 5, 8);
        g.drawImage(numberFont, x - ones * 5 + 8, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws rows 0 to level of a 16-row bar, row 15 at the top, 2 px apart. Even level 0 shows its
     * bottom row.
     */
    void drawFuelBar(Graphics g, int level, int x, int y) {
        if(level > 15) level = 15; else
        if(level < 0) level = 0;
        g.setClip(-24, 0, 128, 128);
        for(int k = 15; k >= 0; k--)
        {
            // Rows above 10 are green, 6 to 10 orange, and the rest red.
            if(k <= level) {
                if(k > 10)
                    g.setColor(65280);
                else if(k > 5)
                    g.setColor(16755299);
                else
                    g.setColor(0xff0000);
                // Width is max(k - 6, 2) + 2: 4 px up to row 8, then widening to 11 px at row 15,
                // so the bar tapers toward the bottom.
                int j = k - 6;
                if(j < 3) j = 2;
                g.fillRect(x, y + (15 - k) * 2 + 1 + 12, 4 + j - 2, 1);
            }
        }

    }

    /**
     * Draws all 16 ticks and brackets the one at level. The HUD passes altitude * 2.
     */
    void drawTickGauge(Graphics g, int level, int x, int y) {
        if(level > 15) level = 15; else
        if(level < 0) level = 0;
        g.setClip(-24, 0, 176, 128);
        for(int k = 15; k >= 0; k--)
        {
            if(k > 10)
                g.setColor(65280);
            else if(k > 5)
                g.setColor(16755299);
            else
                g.setColor(0xff0000);
            int j = 5;
            g.fillRect(x, y + (15 - k) * 2 + 1 + 12, j, 1);
            // The current tick gets a black bar with 5 px posts on each side. Altitude 3 puts it
            // on tick 6, 18 px below the top tick.
            if(k == level) {
                g.setColor(0);
                g.fillRect(x - 2, y + (15 - k) * 2 + 1 + 12, 4 + j, 1);
                g.fillRect(x - 3, (y + (15 - k) * 2 + 1 + 12) - 2, 1, 5);
                g.fillRect((x - 3 + j) + 4, (y + (15 - k) * 2 + 1 + 12) - 2, 1, 5);
            }
        }

    }

    void drawHealthBars(Graphics g, int value, int x, int y) {
        g.setClip(-24, 0, 176, 128);
        // Cells are 3 px apart and 4 px wide, so neighbours share their black edge. Cells 1 to 5
        // are taller by 5 down to 1 px.
        for(int k = 1; k < 11; k++) {
            int j = 0;
            if(k < 6) j = 6 - k;
            if(k <= value) {
                g.setColor(0);
                g.fillRect(x + (k - 1) * 3, y, 4, 4 + j);
                // Every lit cell takes its colour from the total: above 7 green, 5 to 7 orange, 4
                // or less red.
                if(value > 7) {
                    g.setColor(65280);
                } else if(value > 4)
                    g.setColor(16756767);
                else
                    g.setColor(0xff0000);
                g.fillRect(x + (k - 1) * 3 + 1, y + 1, 2, 4 + j - 2);
            }
        }

    }

    /**
     * Draws one stroke 3 px wide, coloured in the middle with a black line on each side.
     */
    void drawMotionLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.setClip(-24, 0, 176, 128);
        g.setColor(10148675);
        g.drawLine(x1, y1, x2, y2);
        g.setColor(0);
        g.drawLine(x1 - 1, y1, x2 - 1, y2);
        g.drawLine(x1 + 1, y1, x2 + 1, y2);
    }

    void drawBar(Graphics g, int x, int y, int count, int topColor, int bottomColor) {
        g.setClip(-24, 0, 176, 128);
        g.setColor(0);
        g.fillRect(x, y, 41, 5);
        // Segments sit 4 px apart in a 41 px frame, so 10 segments fill it exactly (the last ends
        // at 40).
        for(int n = 0; n < count; n++) {
            g.setColor(topColor);
            g.fillRect(x + 1 + 4 * n, y + 1, 3, 1);
            g.setColor(bottomColor);
            g.fillRect(x + 1 + 4 * n, y + 2, 3, 2);
        }

    }

    /**
     * Vertical form of drawBar with one colour. Ten 3 px squares fill the 41 px frame.
     */
    void drawVerticalBar(Graphics g, int x, int y, int count, int color) {
        g.setClip(-24, 0, 176, 128);
        g.setColor(0);
        g.fillRect(x, y, 5, 41);
        for(int n = 0; n < count; n++) {
            g.setColor(color);
            g.fillRect(x + 1, y + 1 + 4 * n, 3, 3);
        }

    }

    void drawProgressBar(Graphics g, int j) {
        g.setClip(-24, 0, 176, 128);
        int x = 17;
        int y = 77;
        // The bar has ten steps of 9 px over 90 px. j 4 fills 36 px and leaves 54 px in the darker
        // colour. j above 10 draws as 10.
        if(j > 10) j = 10;
        g.setColor(0);
        g.fillRect(x, y + 1, 1, 4);
        g.fillRect(x + 1, y, 1, 6);
        g.drawLine(x + 2, y, (x + 2) + 90, y);
        g.drawLine(x + 2, y + 6, (x + 2) + 90, y + 6);
        g.fillRect(x + 94, y + 1, 1, 4);
        g.fillRect(x + 93, y, 1, 6);
        g.setColor(10786959);
        g.fillRect(x + 1, y + 2, 1, 2);
        // The lit part grows from the left. The rest of the 90 px is filled in the second colour.
        g.fillRect(x + 2, y + 1, 9 * j, 4);
        g.setColor(4800829);
        g.fillRect(x + 93, y + 2, 1, 2);
        g.fillRect(x + 2 + 9 * j, y + 1, 90 - 9 * j, 4);
    }

    /**
     * Left-aligned number from 0 to 99 with 6 px between digits, so they don't overlap as they do
     * in drawTwoDigits.
     */
    void drawSmallNumber(Graphics g, int x, int y, int value) {
        if(value > 9) {
            g.setClip(x, y, 5, 8);
            g.drawImage(numberFont, x - (value / 10) * 5, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(x + 6, y, 5, 8);
            g.drawImage(numberFont, (x + 6) - (value % 10) * 5, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(x, y, 5, 8);
            g.drawImage(numberFont, x - value * 5, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws up to three digits centred on x: one digit starts at x - 3, two at x - 6 and three at
     * x - 9, for a total width of 5, 11 or 17 px.
     */
    void drawNumber(Graphics g, int x, int y, int value) {
        if(value > 99) {
            g.setClip(x - 9, y, 5, 8);
            g.drawImage(numberFont, (x - 9) - (value / 100) * 5, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(x - 9 + 6, y, 5, 8);
            g.drawImage(numberFont, (x - 9 + 6) - (value / 10 % 10) * 5, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(x - 9 + 12, y, 5, 8);
            g.drawImage(numberFont, (x - 9 + 12) - (value % 10) * 5, y, Graphics.TOP | Graphics.LEFT);
        } else if(value > 9) {
            g.setClip(x - 6, y, 5, 8);
            g.drawImage(numberFont, (x - 6) - (value / 10) * 5, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(x - 6 + 6, y, 5, 8);
            g.drawImage(numberFont, (x - 6 + 6) - (value % 10) * 5, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(x - 3, y, 5, 8);
            g.drawImage(numberFont, (x - 3) - value * 5, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the 176x101 overlay panel at y i, with notched bottom corners and a 48x15 button frame
     * near its bottom.
     */
    void drawPanel(Graphics g, int i) {
        g.setClip(-24, 0, 176, 128);
        g.setColor(5526612);
        g.fillRect(-24, i, 176, 101);
        g.setColor(0);
        g.drawRect(-24, i, 176, 101);
        g.setColor(4539717);
        g.fillRect(-23, i + 1, 174, 99);
        g.setColor(0);
        g.fillRect(-24, i + 99, 1, 1);
        g.fillRect(-23, i + 99, 1, 1);
        g.fillRect(-23, i + 100, 1, 1);
        g.fillRect(151, i + 99, 1, 1);
        g.fillRect(150, i + 99, 1, 1);
        g.fillRect(150, i + 100, 1, 1);
        // Button frame. Its label is chosen below by subScreen and screenId.
        g.fillRect(40, i + 92, 48, 15);
        g.fillRect(39, i + 93, 1, 13);
        g.fillRect(88, i + 93, 1, 13);
        g.setColor(0xffffff);
        g.fillRect(41, i + 94, 1, 1);
        g.fillRect(41, i + 104, 1, 1);
        g.fillRect(86, i + 94, 1, 1);
        g.fillRect(86, i + 104, 1, 1);
        // subScreen 6 and 7 show the two rows of font4Image and 8 shows font0Image, with kill
        // stats once the panel has settled (overlayMode 2). The title screens show the logo, and
        // any other subScreen except 555 gets font3Image.
        if(subScreen == 6) {
            if(overlayMode == 2)
                drawStats(g);
            g.setClip(56, i + 94, 23, 11);
            g.drawImage(font4Image, 56, (i + 94) - 11, Graphics.TOP | Graphics.LEFT);
        } else
        if(subScreen == 7) {
            if(overlayMode == 2)
                drawStats(g);
            g.setClip(56, i + 94, 23, 11);
            g.drawImage(font4Image, 56, i + 94, Graphics.TOP | Graphics.LEFT);
        } else
        if(subScreen == 8) {
            if(overlayMode == 2)
                drawStats(g);
            g.setClip(56, i + 94, 23, 11);
            g.drawImage(font0Image, 56, i + 94, Graphics.TOP | Graphics.LEFT);
        } else
        if(screenId == 1 || screenId == 300) {
            // Title screens 1 and 300 put the game logo in the panel.
            g.drawImage(gameLogo, 16, i + 15, Graphics.TOP | Graphics.LEFT);
            g.drawImage(font2Image, 56, i + 94, Graphics.TOP | Graphics.LEFT);
        } else
        if(subScreen != 555)
            g.drawImage(font3Image, 51, i + 94, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Dark 28 px strip drawn with the panel, at the y drawOverlay passes.
     */
    void drawPanelTop(Graphics g, int i) {
        g.setClip(-24, 0, 176, 128);
        g.setColor(1710618);
        g.fillRect(-24, i, 176, 28);
        g.setColor(4539717);
        g.drawRect(-23, i + 1, 174, 26);
        g.setColor(0);
        g.fillRect(-24, i + 1, 1, 1);
        g.fillRect(-23, i, 1, 1);
        g.fillRect(-23, i + 1, 1, 1);
        g.fillRect(151, i - 1, 1, 1);
        g.fillRect(150, i + 99, 1, 1);
        g.fillRect(150, i + 100, 1, 1);
    }

    /**
     * Black 38 px box behind the in-game dialog, placed at dialogY.
     */
    void drawPanelBox(Graphics g, int i) {
        g.setClip(-24, 0, 176, 128);
        g.setColor(0);
        g.fillRect(-24, i, 176, 38);
        g.setColor(4539717);
        g.drawRect(-23, i + 1, 173, 35);
        g.setColor(0);
        g.fillRect(-24, i + 1, 1, 1);
        g.fillRect(-23, i, 1, 1);
        g.fillRect(-23, i + 1, 1, 1);
        g.fillRect(151, i - 1, 1, 1);
        g.fillRect(150, i + 99, 1, 1);
        g.fillRect(150, i + 100, 1, 1);
    }

    public void drawOverlay(Graphics g) {
        g.setClip(-24, 0, 176, 128);
        // overlayMode 3 slides the panel in, 2 holds it, and 1 slides it out, all driven by
        // overlayFrame.
        if(overlayMode == 3) {
            // The strip rises 14 px per frame and stops at 100, and the panel drops 20 px per
            // frame. Frame 2 gives a strip at 100 and a panel at -60, and frame 5 puts the panel
            // at 0.
            int topY = 128 - overlayFrame * 14;
            int panelY = 1 + overlayFrame * 20 - 101;
            if(overlayFrame <= 5) {
                if(topY <= 100) topY = 100;
            } else {
                // Frames 6 to 10 nudge both parts 1 or 2 px, a small bounce before settling at 100
                // and 0.
                if(overlayFrame == 6) { topY = 98; panelY = -2; }
                if(overlayFrame == 7) { topY = 100; panelY = 0; }
                if(overlayFrame == 8) { topY = 99; panelY = -1; }
                if(overlayFrame == 9) { topY = 100; panelY = 0; }
                if(overlayFrame == 10) { topY = 99; panelY = -1; }
            }
            drawPanelTop(g, topY);
            drawPanel(g, panelY);
        } else
        if(overlayMode == 2) {
            // Settled layout. The progress bar is left off on the title and stats panels.
            drawPanelTop(g, 100);
            drawPanel(g, 0);
            g.setClip(-24, 0, 176, 128);
            g.setColor(13534515);
            g.drawRect(-24, 100, 1, 1);
            g.drawRect(151, 100, 1, 1);
            if(screenId != 1 && screenId != 300 && subScreen != 6 && subScreen != 7 && subScreen != 8)
                drawProgressBar(g, progress);
        } else
        if(overlayMode == 1) {
            // Reverse of the slide-in: frame 2 puts the strip at 128 and the panel at -40.
            drawPanelTop(g, 100 + overlayFrame * 14);
            drawPanel(g, -overlayFrame * 20);
        }
    }

    /**
     * Advances lock-on for the enemies and keeps targetIndex on one locked sprite. It changes
     * sprite state during paint, so it runs once per frame only in play phase 0 while the player
     * is alive.
     */
    public void updateTargets(Graphics g) {
        for(int i = 0; i < sprites.count; i++) {
            // Above altitude 4 nothing can be locked.
            if(altitude > 4)
                sprites.particles[i].lockCountdown = 0;
            else
            if(sprites.particles[i].type == 101 || sprites.particles[i].type == 102) {
                // An enemy entering the lock window (y 50 to 110, x -14 to 142) starts a countdown
                // at 9 if none is running.
                if(sprites.particles[i].screenY > 50 && sprites.particles[i].screenY < 110 && sprites.particles[i].screenX > -14 && sprites.particles[i].screenX < 142) {
                    // A running countdown is not restarted while the enemy stays in the window.
                    if(sprites.particles[i].lockCountdown == 0)
                        sprites.particles[i].lockCountdown = 9;
                } else
                if(sprites.particles[i].lockCountdown == 1 && (sprites.particles[i].screenY < 50 || sprites.particles[i].screenY > 130 || sprites.particles[i].screenX < -14 || sprites.particles[i].screenX > 142))
                    sprites.particles[i].lockCountdown = 0;
            } else {
                sprites.particles[i].lockCountdown = 0;
            }
            // Only the current target counts down, one per frame, and stops at 1 (locked). Others
            // keep their value.
            if(sprites.particles[i].lockCountdown > 0 && targetIndex == i) {
                drawLockOn(g, sprites.particles[i].screenX - 10, sprites.particles[i].screenY - 10, sprites.particles[i].lockCountdown);
                // A locked target keeps 1 until it leaves the wider band (y below 50 or above
                // 130).
                if(sprites.particles[i].lockCountdown > 1)
                    sprites.particles[i].lockCountdown--;
            }
        }

        // The target is dropped once its lock is cleared, by leaving the band or by climbing above
        // altitude 4.
        if(targetIndex != -1 && sprites.particles[targetIndex].lockCountdown == 0)
            targetIndex = -1;
        // A new target is the first sprite with a lock. On frames where animFrame % 4 is 0 each
        // later one replaces it, so the last one wins. With sprites 2 and 5 locking, frame 8 picks
        // 5 and frame 9 picks 2.
        if(targetIndex == -1) {
            for(int j = 0; j < sprites.count; j++)
                if(sprites.particles[j].lockCountdown > 0)
                    if(targetIndex == -1)
                        targetIndex = j;
                    else
                    if(animFrame % 4 == 0)
                        targetIndex = j;

        }
    }

    /**
     * Draws the whole screen each frame. It clears to white, moves the origin to the play area,
     * sets the size tables, draws the current screen, then the overlay, the letterbox bars and the
     * pause screen.
     */
    protected void paint(Graphics g) {
        // The full 176x208 display is cleared first, before any translation.
        g.setClip(0, 0, 176, 208);
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        // The 128x128 play area starts at (24, 40). The translation is skipped only on splash
        // screen 1 without an overlay, which draws in display coordinates.
        if(screenId != 1 || overlayMode > 0) g.translate(24, 40);
        g.setFont(defaultFont);
        // Every screen but the three splash screens starts from the ground colour over the play
        // band.
        if(screenId != 1 && screenId != 0 && screenId != -1 || overlayMode > 0) {
            g.setClip(-24, 0, 176, 128);
            g.setColor(15041024);
            g.fillRect(-24, 0, 176, 128);
        }
        // altitudeShrink is the triangular number of altitude: 0, 1, 3, 6, 10, 15 for altitude 0
        // to 5. The two sizes below use it for objects at or below y 118. For altitude 3
        // (altitudeShrink 6), nearTreeSize is 5 and nearSpriteSize is 4. For altitude 4
        // (altitudeShrink 10), they are 4 and 3.
        altitudeShrink = altitude * (altitude + 1) / 2;
        // Example: at altitude 2 (altitudeShrink 3) every test fails, so near trees are size 6,
        // the largest, and near sprites size 4.
        nearTreeSize = 0;
        if(35 - altitudeShrink <= 0) nearTreeSize = 0; else
        if(27 - altitudeShrink <= 0) nearTreeSize = 1; else
        if(20 - altitudeShrink <= 0) nearTreeSize = 2; else
        if(14 - altitudeShrink <= 0) nearTreeSize = 3; else
        if(9 - altitudeShrink <= 0) nearTreeSize = 4; else
        if(5 - altitudeShrink <= 0) nearTreeSize = 5; else
            nearTreeSize = 6;
        // The sprite thresholds are lower than the tree ones, so sprites shrink to a dot at
        // altitudeShrink 25 while trees shrink earlier, at 35.
        if(25 - altitudeShrink <= 0) nearSpriteSize = 0; else
        if(20 - altitudeShrink <= 0) nearSpriteSize = 1; else
        if(15 - altitudeShrink <= 0) nearSpriteSize = 2; else
        if(10 - altitudeShrink <= 0) nearSpriteSize = 3; else
            nearSpriteSize = 4;
        // First splash: a strip of the logo widens 10 px per introFrame, and the top 55 px appear
        // once introFrame passes 10.
        if(screenId == -1) {
            g.setClip(-24, 0, 176, 208);
            g.setColor(0xffffff);
            g.fillRect(-24, 0, 176, 208);
            // This clip covers the top 55 px of the logo area.
            g.setClip(0, (128 - monternetLogo.getHeight()) / 2, 128, 55);
            if(introFrame > 10)
                g.drawImage(monternetLogo, (128 - monternetLogo.getWidth()) / 2, (128 - monternetLogo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            // Clip for the part below the top 55 px, widening with introFrame.
            g.setClip((128 - monternetLogo.getWidth()) / 2, (128 - monternetLogo.getHeight()) / 2 + 55, introFrame * 10, 40);
            g.drawImage(monternetLogo, (128 - monternetLogo.getWidth()) / 2, (128 - monternetLogo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        // Second splash: one centred logo on white.
        if(screenId == 0) {
            g.setClip(-24, 0, 176, 208);
            g.setColor(0xffffff);
            g.fillRect(-24, 0, 176, 208);
            g.drawImage(mboxLogo, (128 - mboxLogo.getWidth()) / 2, (128 - mboxLogo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        } else
        if(screenId == 1) {
            // With an overlay the canvas was translated by (24, 40), so these shifts move drawing
            // back to display coordinates.
            int shiftX = 0;
            int shiftY = 0;
            if(overlayMode > 0) {
                shiftX = 24;
                shiftY = 40;
            }
            g.setClip(0 - shiftX, 0, 176, 208);
            g.setColor(14474460);
            g.fillRect(0 - shiftX, 0, 176, 208);
            g.setColor(0);
            g.drawRect(0 - shiftX, 0, 176, 208);
            g.drawImage(publisherLogo, (176 - publisherLogo.getWidth()) / 2 - shiftX, 190 - shiftY, Graphics.TOP | Graphics.LEFT);
            // The company logo slides down 14 px per frame from introFrame 0 (y -22) to 5 (y 48),
            // then settles at 45 from frame 6, a small bounce.
            int logoY = 31 + 3;
            int offset = 14;
            if(introFrame < 6) logoY = (31 + 3) - (4 - introFrame) * 14; else
                logoY = 31 + offset;
            g.drawImage(companyLogo, (176 - companyLogo.getWidth()) / 2 - shiftX, logoY - shiftY, Graphics.TOP | Graphics.LEFT);
            // The flash sprite sits 54 px into the logo. Frames 6 to 11 step through cells of
            // flashImage, 8 px wide and 9 px tall.
            int flashX = (176 - companyLogo.getWidth()) / 2 + 54 - shiftX;
            int flashY = 34 + offset - shiftY;
            if(introFrame == 6) {
                g.setClip(flashX, flashY, 8, 9);
                g.drawImage(flashImage, flashX, flashY, Graphics.TOP | Graphics.LEFT);
            } else
            if(introFrame == 7) {
                g.setClip(flashX, flashY, 8, 9);
                g.drawImage(flashImage, flashX - 8, flashY, Graphics.TOP | Graphics.LEFT);
            } else
            if(introFrame == 8) {
                g.setClip(flashX, flashY, 8, 9);
                g.drawImage(flashImage, flashX, flashY - 9, Graphics.TOP | Graphics.LEFT);
            } else
            if(introFrame == 9) {
                g.setClip(flashX, flashY - 1, 8, 11);
                g.drawImage(flashImage, flashX, (flashY - 1) - 18, Graphics.TOP | Graphics.LEFT);
            } else
            if(introFrame == 10) {
                g.setClip(flashX, flashY, 8, 9);
                g.drawImage(flashImage, flashX - 8, flashY - 9, Graphics.TOP | Graphics.LEFT);
            } else
            if(introFrame == 11) {
                g.setClip(flashX, flashY, 8, 9);
                g.drawImage(flashImage, flashX - 8, flashY - 18, Graphics.TOP | Graphics.LEFT);
            } else
            if(introFrame > 11) {
                g.setClip(flashX - shiftX, flashY - shiftY, 8, 9);
                g.drawImage(flashImage, (flashX - 8) - shiftX, (flashY - 9) - 18 - shiftY, Graphics.TOP | Graphics.LEFT);
            }
        } else
        if(screenId == 300) {
            // Empty backdrop.
            drawBackground(g);
        } else
        if(screenId == 301) {
            // Title: the logo slides in from x 138 to 18 by 40 px per step (steps 0 to 3). From
            // step 6 it bobs 0, 1, 2, 1 px in an 8-step cycle: step 13 is cycle 5, so it sits 2 px
            // up at y 36.
            drawBackground(g);
            int logoY = 38;
            int logoX = 18;
            // From step 4 on the logo stays at x 18.
            if(screenStep < 4) logoX = 138 - screenStep * 40;
            if(screenStep > 5) {
                int cycle = screenStep % 8;
                int bounceStep = cycle / 2;
                int bounce = 0;
                if(bounceStep == 1) bounce = 1; else
                if(bounceStep == 2) bounce = 2; else
                if(bounceStep == 3) bounce = 1;
                logoY = 38 - bounce;
            }
            g.drawImage(gameLogo, logoX, logoY, Graphics.TOP | Graphics.LEFT);
            // The prompt blinks on odd steps once the logo has settled.
            if(screenStep > 5 && screenStep % 2 == 1) {
                g.setColor(0xffffff);
                g.drawString("\u6309\u4EFB\u610F\u952E...", 64 - defaultFont.stringWidth("\u6309\u4EFB\u610F\u952E...") / 2, 90, Graphics.TOP | Graphics.LEFT);
            }
        } else
        if(screenId == 302) {
            // The logo slides off to the left, 40 px per step, and is gone from step 4.
            drawBackground(g);
            if(screenStep < 4) {
                int logoY = 38;
                int logoX = 18 - screenStep * 40;
                g.drawImage(gameLogo, logoX, logoY, Graphics.TOP | Graphics.LEFT);
            }
        } else
        if(screenId == 303) {
            // The menu slides in as a cascade: item n appears at x 99 on step n, moves to 66 on
            // the next step and then stays at 33. Items not reached yet aren't drawn.
            drawBackground(g);
            for(int item = 1; item < 7; item++)
            {
                int itemY = 10 + (item - 1) * 18;
                // screenStep below the item's number means it isn't shown yet.
                if(screenStep >= item)
                    if(screenStep == item)
                        drawMenuItem(g, item - 1, 99, itemY);
                    else
                    if(screenStep == item + 1)
                        drawMenuItem(g, item - 1, 66, itemY);
                    else
                        drawMenuItem(g, item - 1, 33, itemY);
            }

        } else
        if(screenId == 304) {
            // The menu slides out: items move to 0 and then -33 on the steps after their number,
            // then vanish, while the rest wait at 33.
            drawBackground(g);
            for(int item = 1; item < 7; item++)
            {
                int itemY = 10 + (item - 1) * 18;
                if(screenStep < item)
                    drawMenuItem(g, item - 1, 33, itemY);
                else
                if(screenStep == item)
                    drawMenuItem(g, item - 1, 0, itemY);
                else
                if(screenStep == item + 1)
                    drawMenuItem(g, item - 1, -33, itemY);
            }

        } else
        if(screenId == 3) {
            // Static main menu. drawMenuItem highlights highlightIndex.
            drawBackground(g);
            // A non-zero moveDir lasts two paints, going ±1, ±2, 0.
            if(moveDir > 0) {
                if(moveDir == 1) {
                    moveDir++;
                } else
                {
                    moveDir = 0;
                }
            }
            if(moveDir < 0) {
                if(moveDir == -1) {
                    moveDir--;
                } else
                {
                    moveDir = 0;
                }
            }
            // All six items sit at x 33, 18 px apart from y 10.
            for(int item = 1; item < 7; item++)
                drawMenuItem(g, item - 1, 33, 10 + (item - 1) * 18);

        } else
        if(screenId == 701) {
            // Map overview at 3 px per cell. It needs a loaded mapCells.
            g.setClip(-24, 0, 176, 128);
            g.setColor(15041024);
            g.fillRect(-24, 0, 176, 128);
            // Trees are drawn as small tree images with a trunk, offset to sit on their 3 px cell.
            for(int cellX = 0; cellX < mapCells.length; cellX++)
                for(int cellY = 0; cellY < mapCells[0].length; cellY++) {
                    if(mapCells[cellX][cellY] == 1) {
                        int treeX = 8 + cellX * 3 - 4;
                        int treeY = (8 + cellY * 3 - 5 - 3);
                        g.drawImage(treeImages[1], treeX, treeY, Graphics.TOP | Graphics.LEFT);
                        g.setColor(12995344);
                        g.fillRect(treeX + 1, treeY + 7, 3, 3);
                        g.drawImage(trefImages[0], treeX + 1, treeY + 7 + 3, Graphics.TOP | Graphics.LEFT);
                    }
                    // The player's start cell blinks as a red circle on odd frames.
                    if(mapCells[cellX][cellY] == 4 && animFrame % 2 == 1) {
                        int markX = 8 + cellX * 3;
                        int markY = 8 + cellY * 3;
                        g.setColor(16711680);
                        g.drawArc(markX - 3, markY - 3, 6, 6, 0, 360);
                    }
                }

        } else
        if(screenId != 4 && screenId != 71 && screenId != 72 && screenId != 73) {
            // Text, stats, level-select and records screens. The game screens 4 and 71 to 73 take
            // the else branch below.
            if(screenId == 5) {
                drawBackground(g);
                // Help and info pages type their text into a 110x105 box.
                drawTextBox(g, 9, 7, 110, 105);
                g.setClip(-24, 0, 176, 128);
                g.drawImage(backButton, 122, 113, Graphics.TOP | Graphics.LEFT);
            } else
            if(screenId == 6) {
                // Stats screens 6 to 8 draw straight on the ground fill, and 8 adds a centred
                // title.
                drawStats(g);
            } else
            if(screenId == 7) {
                drawStats(g);
            } else
            if(screenId == 8) {
                g.setClip(-24, 0, 176, 128);
                g.setColor(0);
                g.drawString("\u901a\u5173", 64 - defaultFont.stringWidth("\u901a\u5173") / 2, 4, Graphics.TOP | Graphics.LEFT);
                drawStats(g);
            } else
            if(screenId == 9) {
                drawBackground(g);
                drawTextBox(g, 9, 7, 110, 105);
                g.setClip(-24, 0, 176, 128);
                g.drawImage(backButton, 122, 113, Graphics.TOP | Graphics.LEFT);
            } else
            if(screenId == 10) {
                // level selection: locked levels are greyed out
                drawBackground(g);
                g.setClip(-24, 0, 176, 128);
                // Every cell is as wide as a four-character name plus 4 px, so all highlights
                // match.
                int itemWidth = defaultFont.stringWidth("1.\u4e00\u4e8c\u4e09\u56db") + 4;
                for(int n = 0; n < 6; n++) {
                    if(n == selectedOption / 2 && animFrame % 2 == 0) {
                        g.setClip(-24, 0, 176, 128);
                        // A stage n is locked when its first level n*2 is past maxLevel. With
                        // maxLevel 5, stages 0 to 2 are open and 3 to 5 are locked.
                        if(n * 2 > maxLevel)
                            g.setColor(8947591);
                        else
                            g.setColor(0xffffff);
                        g.fillRect((64 - itemWidth) / 2 + n % 2 * 64, 30 + n / 2 * 25, itemWidth, 15);
                    }
                    g.setColor(0xffffff);
                    // Locked names are drawn grey.
                    if(n * 2 > maxLevel)
                        g.setColor(13157058);
                    g.drawString("" + (n + 1) + "." + levelNames[n], (64 - itemWidth) / 2 + n % 2 * 64 + 2, 30 + n / 2 * 25 + 1, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(-24, 0, 176, 128);
                // OK only shows when the selected level has been reached.
                if(selectedOption <= maxLevel)
                    g.drawImage(okButton, -21, 113, Graphics.TOP | Graphics.LEFT);
                g.drawImage(backButton, 122, 113, Graphics.TOP | Graphics.LEFT);
            } else
            if(screenId == 15) {
                // best times per stage and the resulting rank
                drawBackground(g);
                g.setClip(-24, 0, 176, 128);
                int nameWidth = defaultFont.stringWidth("\u4e00\u4e8c\u4e09\u56db") + 4;
                for(int n = 0; n < 6; n++) {
                    g.setColor(0xffffff);
                    g.drawString(levelNames[n], (64 - nameWidth) / 2 + 2, 10 + n * 17, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xff0000);
                    // Stages with no time (0) show 0 ' 0 " in white instead of red.
                    if(levelTimes[n] == 0)
                        g.setColor(0xffffff);
                    int minutes = levelTimes[n] / 60;
                    int seconds = levelTimes[n] % 60;
                    g.drawString("" + minutes + " ' " + seconds + " \"", (64 - nameWidth) / 2 + 2 + 64, 10 + n * 17, Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(65280);
                g.drawString("\u519b\u8854:", (64 - nameWidth) / 2 + 2, 112, Graphics.TOP | Graphics.LEFT);
                g.setColor(16776960);
                g.drawString(getRank(), (64 - nameWidth) / 2 + 2 + nameWidth, 112, Graphics.TOP | Graphics.LEFT);
                g.setClip(-24, 0, 176, 128);
                g.drawImage(backButton, 122, 113, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Game screens: the world, then weapon effects on screen 4, then the HUD, then any
            // intro card, dialog or warning on top.
            drawGame(g);
            g.setClip(-24, 0, 176, 128);
            if(screenId == 4) {
                // Lock-on runs only in phase 0 while alive.
                if(phase == 0 && playing > 0) {
                    updateTargets(g);
                }
                // One round per burst, taken on the frame the burst starts.
                if(cannonStage == 1) ammo--;
                // Stages 1 to 6 draw the barrels, and a stage of 7 or more draws nothing.
                if(cannonStage > 0) {
                    g.setClip(-24, 0, 176, 128);
                    if(cannonStage < 7)
                        drawQiang(g);
                    // At stage 6 the first enemy in the small crosshair box (x 62 to 72, y 94 to
                    // 100) may be hit. nextInt can be negative and so can its remainder, which
                    // passes the < 2 test: at altitude 0 every roll passes, and at altitude 3
                    // about 7 in 10 do.
                    if(cannonStage == 6) {
                        for(int n = 0; n < sprites.count; n++)
                            if(sprites.particles[n].screenY > 94 && sprites.particles[n].screenY < 100 && sprites.particles[n].screenX > 62 && sprites.particles[n].screenX < 72 && (sprites.particles[n].type == 101 || sprites.particles[n].type == 102) && random.nextInt() % (altitude + 2) < 2) {
                                // The kill counters follow the sprite type: 101 counts in
                                // tankKills and 102 in turretKills.
                                if(sprites.particles[n].type == 101) tankKills++;
                                if(sprites.particles[n].type == 102) turretKills++;
                                // A hit sprite becomes type 49, which drawGame draws as a pulse
                                // and buildMapTargets no longer marks. age and pulseSize restart
                                // from 1 and 0.
                                sprites.particles[n].type = 49;
                                sprites.particles[n].age = 1;
                                sprites.particles[n].pulseSize = 0;
                                // At most one sprite per burst is hit, because the loop stops at
                                // the first hit.
                                addTimer(1);
                                break;
                            }

                    }
                }
                // The missile is drawn during stages 1 to 3, nothing is drawn at stage 4, and the
                // hit comes at stage 5.
                if(missileStage > 0) {
                    g.setClip(-24, 0, 176, 128);
                    if(missileStage < 4)
                        drawMissile(g);
                    if(missileStage == 5) {
                        // The missile only hits if the target is still locked at stage 5. It
                        // doesn't check the missile's position.
                        if(targetIndex != -1 && sprites.particles[targetIndex].lockCountdown > 0) {
                            if(sprites.particles[targetIndex].type == 101) tankKills++;
                            if(sprites.particles[targetIndex].type == 102) turretKills++;
                            sprites.particles[targetIndex].type = 49;
                            sprites.particles[targetIndex].age = 1;
                            sprites.particles[targetIndex].pulseSize = 0;
                            addTimer(1);
                            targetIndex = -1;
                        }
                        // The next missile starts from the centre again, hit or not.
                        missileX = 64;
                    }
                }
            }
            // The HUD is drawn after the weapons so it stays on top.
            drawHud(g);
            // Level intro card: the level number is levelIndex + 1, and the stage name comes from
            // levelIndex / 2.
            if(screenId == 71) {
                g.setClip(-24, 0, 176, 128);
                g.setColor(0);
                g.drawString("\u7B2C " + (levelIndex + 1) + " \u5173", 64 - defaultFont.stringWidth("\u7B2C " + (levelIndex + 1) + " \u5173") / 2, 30, Graphics.TOP | Graphics.LEFT);
                String stageName = levelNames[levelIndex / 2];
                // Level 10 has no part suffix. Odd indexes get one suffix and even ones the other,
                // so levelIndex 3 shows level 4, stage 1, with the odd suffix.
                if(levelIndex != 10) if(levelIndex % 2 == 1) stageName += "(\u4E8C)"; else
                    stageName += "(\u4E00)";
                g.drawString(stageName, 64 - defaultFont.stringWidth(stageName) / 2, 50 + 0, Graphics.TOP | Graphics.LEFT);
                // The start prompt blinks on odd frames while the card is waiting in phase 0.
                if(phase == 0 && animFrame % 2 == 1) {
                    g.setColor(0xffffff);
                    g.drawString("\u6309\u4EFB\u610F\u952E\u5F00\u59CB\u6218\u6597...", 64 - defaultFont.stringWidth("\u6309\u4EFB\u610F\u952E\u5F00\u59CB\u6218\u6597...") / 2, 90, Graphics.TOP | Graphics.LEFT);
                }
                // Phases 1 to 3 show the dialog box, and phase 2 adds the speaker portrait and
                // typed text.
                if(phase == 1 || phase == 2 || phase == 3) {
                    drawPanelBox(g, dialogY);
                }
                if(phase == 2) {
                    g.setClip(-24, 0, 176, 128);
                    int portrait = 0;
                    // headImage holds 22 px portraits. Speaker 0 shows the second cell and any
                    // other value the first.
                    if(speaker == 0) portrait = 22;
                    g.setClip(3, 100, 22, 22);
                    g.drawImage(headImage, 3 - portrait, 100, Graphics.TOP | Graphics.LEFT);
                    drawTextBox(g, 28, 98, 96, 30);
                }
            }
            // Screens 72 and 73 show the same dialog as 71, without the intro card.
            if(screenId == 72 || screenId == 73) {
                g.setClip(-24, 0, 176, 128);
                if(phase == 1 || phase == 2 || phase == 3) {
                    drawPanelBox(g, dialogY);
                }
                if(phase == 2) {
                    g.setClip(-24, 0, 176, 128);
                    int portrait = 0;
                    if(speaker == 0) portrait = 22;
                    g.setClip(3, 100, 22, 22);
                    g.drawImage(headImage, 3 - portrait, 100, Graphics.TOP | Graphics.LEFT);
                    drawTextBox(g, 28, 98, 96, 30);
                }
            }
            // While boundaryTimer runs, the border message shows on three of every four frames.
            if(boundaryTimer > 0 && screenId == 4 && animFrame % 4 > 0) {
                g.setClip(-24, 0, 176, 128);
                g.setColor(0xffffff);
                g.drawString("\u6218\u573A\u8FB9\u754C\uFF01", 64 - defaultFont.stringWidth("\u5230\u8FBE\u8FB9\u754C\uFF01") / 2, 90, Graphics.TOP | Graphics.LEFT);
            }
            // Health below 3 replaces the time warning once 250 seconds have passed.
            String warning = "";
            if(elapsedSeconds > 250)
                warning = "\u5371\u9669\u8B66\u544A\uFF0C\u6CB9\u6599\u4E0D\u8DB3\uFF01\u8BF7\u5C3D\u5FEB\u7ED3\u675F\u6218\u6597\uFF01";
            if(health < 3)
                warning = "\u5371\u9669\u8B66\u544A\uFF0C\u53D7\u635F\u4E25\u91CD\uFF01\u8BF7\u5C3D\u5FEB\u7ED3\u675F\u6218\u6597\uFF01";
            // The warning only scrolls during live play on screen 4, and frameCounter only
            // advances while it shows.
            if(warning != "" && screenId == 4 && winFlag == 0 && playing > 0) {
                frameCounter++;
                // The text moves 13 px per frame from x 176 and repeats every 40 frames. Step 39
                // puts it at -331.
                int step = frameCounter % 40;
                g.setClip(0, 12, 128, 15);
                g.setColor(0xff0000);
                g.drawString(warning, 176 - step * 13, 11, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The overlay panel is drawn over every screen.
        if(overlayMode != 0) drawOverlay(g);
        // For translated screens the origin is moved back to (0, 0). Black bars then fill the 40
        // px above and below the play band, and letterboxImage slides in from both edges as
        // bannerOffset grows to 46.
        if(screenId != 1 && screenId != 0 && screenId != -1 || overlayMode > 0) {
            // Moving by minus the current translation sets the origin back to (0, 0).
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, 176, 208);
            g.setColor(0);
            g.fillRect(0, 0, 176, 40);
            g.fillRect(0, 168, 176, 40);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            // The top bar is shown only in the bannerOffset px at the top of the screen.
            g.setClip(0, 0 + (-46 + bannerOffset), 176, 46);
            g.drawImage(letterboxImage, 0, 0 + (-46 + bannerOffset), Graphics.TOP | Graphics.LEFT);
            // The bottom bar rises from below by the same bannerOffset.
            g.setClip(0, 168 + 43 - bannerOffset, 176, 43);
            g.drawImage(letterboxImage, 0, 168 + 43 - bannerOffset - 46, Graphics.TOP | Graphics.LEFT);
        }
        if(paused) {
            // Screens -1 and 0 still have the (24, 40) translation here, so their fill starts at
            // (-24, -40) to cover the whole display. By this point every other path has an origin
            // of (0, 0).
            if(screenId <= 0) {
                g.setClip(-24, 0 - 40, 176, 208);
                g.setColor(0);
                g.fillRect(-24, 0 - 40, 176, 208);
                g.setColor(0xffffff);
                g.drawImage(pauseImage, -9, 64 - 40, Graphics.TOP | Graphics.LEFT);
            } else {
                // Full-screen black with the pause image, in display coordinates.
                g.setClip(0, 0, 176, 208);
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                g.setColor(0xffffff);
                g.drawImage(pauseImage, 15, 64, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Four rows 15 px apart: the two kill counts, the level time and the rank. The rank comes from
     * the stored best times, not from this run.
     */
    void drawStats(Graphics g) {
        g.setColor(13468979);
        g.drawString("\u5766\u514B", 10, 0 + 22, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString("X", 80, 0 + 22, Graphics.TOP | Graphics.LEFT);
        g.setColor(13468979);
        g.drawString("" + tankKills, 100, 0 + 22, Graphics.TOP | Graphics.LEFT);
        g.setColor(13468979);
        g.drawString("\u70AE\u53F0", 10, 0 + 37, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString("X", 80, 0 + 37, Graphics.TOP | Graphics.LEFT);
        g.setColor(13468979);
        g.drawString("" + turretKills, 100, 0 + 37, Graphics.TOP | Graphics.LEFT);
        g.setColor(13468979);
        g.drawString("\u7528\u65F6", 10, 0 + 52, Graphics.TOP | Graphics.LEFT);
        g.setColor(13468979);
        // elapsedSeconds was frozen by drawHud when the level ended, so this is the level's final
        // time.
        int minutes = elapsedSeconds / 60;
        int seconds = elapsedSeconds % 60;
        g.drawString("" + minutes + "' " + seconds + "\"", 80, 0 + 52, Graphics.TOP | Graphics.LEFT);
        g.setColor(13468979);
        g.drawString("\u519B\u8854", 10, 0 + 67, Graphics.TOP | Graphics.LEFT);
        g.setColor(13468979);
        g.drawString(getRank(), 80, 0 + 67, Graphics.TOP | Graphics.LEFT);
    }

    protected void repaintScreen() {
        display.setCurrent(this);
        repaint();
    }

    /**
     * Keeps maxLevel in the first record of its store, adding the record on first use.
     */
    void updateMaxLevel() {
        try {
            RecordStore recordstore = RecordStore.openRecordStore("AT3DLevelPlayed", true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, true);
            recordenumeration.reset();
            byte data[] = new byte[1];
            // Stored as one byte, so only values up to 127 come back unchanged.
            data[0] = (byte)maxLevel;
            // The enumeration is only used to find the first record's id.
            if(recordenumeration.hasNextElement()) recordstore.setRecord(recordenumeration.nextRecordId(), data, 0, 1); else
                recordstore.addRecord(data, 0, 1);
            recordstore.closeRecordStore();
        }
        catch(Exception exception) {
            System.out.println("error in storing--" + exception.toString());
        }
        System.gc();
    }

    /**
     * Reads the furthest level reached back into maxLevel, and falls back to 0 if the store is
     * empty or can't be read.
     */
    void loadMaxLevel() {
        maxLevel = 0;
        try {
            RecordStore recordstore = RecordStore.openRecordStore("AT3DLevelPlayed", true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, true);
            recordenumeration.reset();
            // The first byte comes back signed, and the check below turns any negative value into
            // 0.
            if(recordenumeration.hasNextElement())
                maxLevel = recordstore.getRecord(recordenumeration.nextRecordId())[0];
            recordstore.closeRecordStore();
        }
        catch(Exception exception) {
            System.out.println("error in reading--" + exception.toString());
        }
        if(maxLevel < 0) maxLevel = 0;
        // Play continues from the furthest level reached.
        levelIndex = maxLevel;
        System.gc();
    }

    /**
     * Times start at 0, so if the store can't be read the stages just show no records.
     */
    void loadLevelTimes() {
        for(int i = 0; i < 6; i++)
            levelTimes[i] = 0;

        try {
            // Opening with true creates the store on first run. readRecord then adds the six zero
            // records.
            RecordStore recordstore = RecordStore.openRecordStore("AT3DLL33", true);
            // Record ids 1 to 6 hold the six stages. Math.abs keeps any negative value read from
            // being taken as a time.
            for(int j = 0; j < 6; j++)
                levelTimes[j] = Math.abs(readRecord(recordstore, j + 1));

            recordstore.closeRecordStore();
        }
        catch(Exception exception) {
            System.out.println("error in reading--" + exception.toString());
        }
        System.gc();
    }

    /**
     * All six times are written every time one of them changes.
     */
    void saveLevelTimes() {
        try {
            RecordStore recordstore = RecordStore.openRecordStore("AT3DLL33", true);
            for(int i = 0; i < 6; i++)
                writeRecord(recordstore, i + 1, levelTimes[i]);

            recordstore.closeRecordStore();
        }
        catch(Exception exception) {
            System.out.println("error in storing--" + exception.toString());
        }
        System.gc();
    }

    /**
     * Record ids are taken as 1 to count. The store is first padded with zero records until
     * recordId exists, and each time is kept whole in four bytes.
     */
    private void writeRecord(RecordStore recordstore, int recordId, int value)
        throws RecordStoreException {
        // Counting records and padding up to recordId assumes the ids are 1 to count with no gaps,
        // which holds only while records are never deleted.
        int count = recordstore.enumerateRecords(null, null, false).numRecords();
        for(int l = 0; l < recordId - count; l++)
            recordstore.addRecord(toBytes(0), 0, 4);

        // Overwrites the record in place with the four-byte big-endian value.
        recordstore.setRecord(recordId, toBytes(value), 0, 4);
    }

    /**
     * Reads a four-byte big-endian int, creating zero records up to recordId first, so reading
     * also writes on first run.
     */
    private int readRecord(RecordStore recordstore, int recordId)
        throws RecordStoreException {
        int count = recordstore.enumerateRecords(null, null, false).numRecords();
        for(int k = 0; k < recordId - count; k++)
            recordstore.addRecord(toBytes(0), 0, 4);

        byte data[] = recordstore.getRecord(recordId);
        // Only the first byte keeps its sign, so the bytes of any int round-trip through toBytes.
        // Example: 0, 0, 1, 44 gives 300.
        return data[0] << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
    }

    /**
     * Splits value into four bytes, most significant first: 300 becomes 0, 0, 1, 44.
     */
    private byte[] toBytes(int value) {
        byte data[] = new byte[4];
        data[0] = (byte)(value >> 24 & 0xff);
        data[1] = (byte)(value >> 16 & 0xff);
        data[2] = (byte)(value >> 8 & 0xff);
        data[3] = (byte)(value >> 0 & 0xff);
        return data;
    }

    public void keyPressed(int keyCode) {
        // Set for every key, soft keys included.
        anyKey = 1;
        // Soft keys are -6 (left) and -7 (right), and -5 is select, which counts as fire. Other
        // keys go through both switches: game actions, then raw codes for '#', '*' and 0 to 9, so
        // 2, 4, 5, 6 and 8 work where getGameAction doesn't map them.
        if(keyCode == -6) {
            softKeyLeft = 1;
        } else if(keyCode == -5) {
            fireKey = 1;
            fireHeld = 1;
        } else if(keyCode == -7) {
            softKeyRight = 1;
            backPressed = 1;
        } else {
            // getGameAction covers the arrow and select keys. The raw keyCode switch below then
            // runs too, so a key matching both sets the same flags twice with no other effect.
            switch(getGameAction(keyCode)) {
            case UP:
                upKey = 1;
                upHeld = 1;
                break;

            case LEFT:
                leftKey = 1;
                leftHeld = 1;
                break;

            case RIGHT:
                rightKey = 1;
                rightHeld = 1;
                break;

            case DOWN:
                downKey = 1;
                downHeld = 1;
                break;

            // Fire also sets fireKeyAlt, which stays 1 until key 5 is released.
            case FIRE:
                fireKey = 1;
                fireHeld = 1;
                fireKeyAlt = 1;
                break;

            default:
                break;
            }
            // Raw key codes: 2, 4, 6 and 8 share the direction flags, 5 acts as fire, and the
            // other digits, '*' and '#' have their own pairs.
            switch (keyCode) {
            case KEY_POUND:
                keyHash = 1;
                keyHashHeld = 1;
                break;
            case KEY_STAR:
                keyStar = 1;
                keyStarHeld = 1;
                break;
            case KEY_NUM0:
                key0 = 1;
                key0Held = 1;
                break;
            case KEY_NUM1:
                key1 = 1;
                key1Held = 1;
                break;
            // Key 2 shares the up flags, so holding 2 or the up arrow moves the same way.
            case KEY_NUM2:
                upKey = 1;
                upHeld = 1;
                break;
            case KEY_NUM4:
                leftKey = 1;
                leftHeld = 1;
                break;
            case KEY_NUM5:
                fireKey = 1;
                fireHeld = 1;
                fireKeyAlt = 1;
                break;
            case KEY_NUM6:
                rightKey = 1;
                rightHeld = 1;
                break;
            case KEY_NUM8:
                downKey = 1;
                downHeld = 1;
                break;
            case KEY_NUM3:
                key3 = 1;
                key3Held = 1;
                break;
            case KEY_NUM7:
                key7 = 1;
                key7Held = 1;
                break;
            case KEY_NUM9:
                key9 = 1;
                key9Held = 1;
                break;
            default:
                break;
            }
        }
    }

    public void keyReleased(int keyCode) {
        // Releasing the right soft key also sets backPressed, so one press-and-release sets it
        // twice.
        if(keyCode == -7) {
            backPressed = 1;
        } else {
            // Only held flags are cleared on release. One-shot flags stay set until clearKeys.
            switch(getGameAction(keyCode)) {
                case UP:
                    upHeld = 0;
                    break;

                case LEFT:
                    leftHeld = 0;
                    break;

                case RIGHT:
                    rightHeld = 0;
                    break;

                case DOWN:
                    downHeld = 0;
                    break;

                default:
                    break;
            }
            // Releasing a raw key clears the same held flag its press set.
            switch (keyCode) {
            case KEY_POUND:
                keyHashHeld = 0;
                break;
            case KEY_STAR:
                keyStarHeld = 0;
                break;
            case KEY_NUM0:
                key0Held = 0;
                break;
            case KEY_NUM1:
                key1Held = 0;
                break;
            case KEY_NUM2:
                upHeld = 0;
                break;
            case KEY_NUM3:
                key3Held = 0;
                break;
            case KEY_NUM4:
                leftHeld = 0;
                break;
            // Releasing key 5 clears fireKeyAlt only. fireHeld stays until clearKeys.
            case KEY_NUM5:
                fireKeyAlt = 0;
                break;
            case KEY_NUM6:
                rightHeld = 0;
                break;
            case KEY_NUM7:
                key7Held = 0;
                break;
            case KEY_NUM8:
                downHeld = 0;
                break;
            case KEY_NUM9:
                key9Held = 0;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Clears every one-shot flag and fireHeld. The other held flags stay, so a direction held
     * across a screen change keeps working, and backPressed is left alone.
     */
    public void clearKeys() {
        fireKey = 0;
        softKeyLeft = 0;
        softKeyRight = 0;
        anyKey = 0;
        upKey = 0;
        downKey = 0;
        rightKey = 0;
        leftKey = 0;
        fireHeld = 0;
        key1 = 0;
        key3 = 0;
        key7 = 0;
        key9 = 0;
        key0 = 0;
        keyHash = 0;
        keyStar = 0;
    }
    /**
     * Frames of HUD shake left, counted down by drawHud. missesPlayer sets 8 on damage and 50 on
     * death.
     */
    int shakeTimer = 0;
    /**
     * Frames of the vertical HUD bob, counted down by drawHud.
     */
    int recoilTimer = 0;
    /**
     * While above 0, drawGame flashes the play area, or runs the explosion after death.
     */
    int flashTimer = 0;
    /**
     * Set to 32 to 95 when a damage flash starts.
     */
    int flashOffset = 0;
    int blinkPhase = 0;
    /**
     * Index into sprites.particles of the locked sprite, or -1 for none.
     */
    int targetIndex = -1;
    /**
     * Last missile y from drawMissile. Stages outside 1 to 5 keep it.
     */
    int missileY = 0;
}
