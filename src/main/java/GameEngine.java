import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers, oscillators, lookup tables, random numbers and the image and data loader. All
 * members are static except the loader: the one instance built by GameState is the Runnable of the
 * loading thread that startLoading starts.
 */
public final class GameEngine implements Runnable {
    private static GameState canvas;
    /**
     * Set by the loading thread once its work is done; finishLoading clears it and enters
     * nextState.
     */
    static boolean loadReady;
    /**
     * True once every load step has run; drawLoading then shows the whole bar.
     */
    static boolean loadFinished;
    static int nextState;
    private static int loadingTotal;
    /**
     * Work items of one field load; run spreads them over the loadingTotal bar steps.
     */
    private static final int LOAD_ITEMS = 14;
    /**
     * Per-level spawn point {x, height, z}, indexed by the door target (Door.init). A null row
     * leaves the players where initScene put them.
     */
    static int[][] spawnPoints;
    /**
     * Row 10: the height offsets a landed drop bobs through, one per tick; they sum to 0.
     */
    static int[][] offsetTables;
    /**
     * Direction table in 40 steps of 9 degrees: round(64 * cos(i * 9)). x uses t[a] >> 6 and
     * y uses t[(a + 10) % 40] >> 6, which is -sin, so y grows downwards.
     */
    static int[] angleTable = {64, 63, 61, 57, 52, 45, 38, 29, 20, 10, 0, -10, -20, -29, -38, -45, -52, -57,
            -61, -63, -64, -63, -61, -57, -52, -45, -38, -29, -20, -10, 0, 10, 20, 29, 38, 45, 52, 57, 61, 63};
    /**
     * Quarter wave in 3-degree steps, 640 * cos and 640 * sin of 0..90 degrees. Actor folds the
     * other quadrants onto it; (t << 3) >> 9 gives at most 10 pixels a tick.
     */
    static int[] cosTable = {640, 639, 636, 632, 626, 618, 609, 597, 585, 570, 554, 537, 518, 497, 476, 453, 428,
            403, 376, 349, 320, 291, 260, 229, 198, 166, 133, 100, 67, 33, 0};
    static int[] sinTable = {0, 33, 67, 100, 133, 166, 198, 229, 260, 291, 320, 349, 376, 403, 428, 453, 476, 497,
            518, 537, 554, 570, 585, 597, 609, 618, 626, 632, 636, 639, 640};
    /**
     * Alpha of the black field fade-in; initScene sets 255 and drawScreenEffect lowers it to 0.
     */
    static int fadeLevel;
    private static Random random = new Random();
    // Oscillator counters by id (bounce, getSpeed, animFrame), and UI animation frames by anim.
    private static int[] ticks = new int[16];
    private static int[] cursorFrames = new int[8];
    // ARGB buffer of createShade, and the black buffer of the fade.
    private static Image shade;
    private static int[] fade;

    GameEngine(GameState c) {
        canvas = c;
    }

    static void resetClip(Graphics g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * The whole canvas, which may be taller than the 320-pixel layout.
     */
    static void fullClip(Graphics g) {
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    static int widthOf(Image img) {
        return img.getWidth();
    }

    static int heightOf(Image img) {
        return img.getHeight();
    }

    static int textWidth(String s) {
        return GameState.font.stringWidth(s);
    }

    /**
     * s in color over a 1-pixel outline in outline (0 is black).
     */
    static void drawText(String s, int x, int y, int color, int outline, int anchor, Graphics g) {
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Wraps s to width pixels (at any character, as the texts have no spaces, and at '\n') and
     * draws the lines from y down in the current colour.
     */
    static void drawTextBlock(Graphics g, String s, int width, int x, int y, int anchor) {
        int start = 0;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == '\n' || i > start && GameState.font.substringWidth(s, start, i + 1 - start) > width) {
                g.drawString(s.substring(start, i), x, y, anchor);
                y += GameState.font.getHeight();
                start = c == '\n' ? i + 1 : i;
            }
        }
        g.drawString(s.substring(start), x, y, anchor);
    }

    /**
     * Draws the source rectangle (sx, sy, w, h) with its top-left at (x, y); flag 1 mirrors it.
     * The whole image is drawn inside a clip of that rectangle, so a rectangle that passes the
     * image edge draws only what exists. The caller's clip is kept.
     */
    static void drawImageRegion(Graphics g, int sx, int sy, int w, int h, int x, int y, int flag, Image img) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        if (flag == 1) {
            // Source column sx + j lands at x + w - 1 - j.
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x + w - img.getWidth() + sx, y - sy, 20);
        } else {
            g.drawImage(img, x - sx, y - sy, 20);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Cell frame of a strip of fw x fh cells, read left to right, then top to bottom. A width of
     * 0 (an empty bar) draws nothing.
     */
    static void drawImageFrame(Graphics g, int x, int y, int fw, int fh, int frame, Image img) {
        if (fw <= 0) {
            return;
        }
        int cols = Math.max(1, img.getWidth() / fw);
        drawImageRegion(g, frame % cols * fw, frame / cols * fh, fw, fh, x, y, 0, img);
    }

    /**
     * r = {x, y, w, h}; t 0..3 is the Sprite transform NONE, MIRROR_ROT180, MIRROR, ROT180.
     */
    static void drawPart(Graphics g, short[] r, int x, int y, byte t, Image img) {
        g.drawRegion(img, r[0], r[1], r[2], r[3], t, x, y, 20);
    }

    /**
     * As drawPart, mirrored once more: t ^ 2 adds or removes the MIRROR.
     */
    static void drawRegionMirrored(Graphics g, short[] r, int x, int y, byte t, Image img) {
        g.drawRegion(img, r[0], r[1], r[2], r[3], t ^ 2, x, y, 20);
    }

    /**
     * value in decimal from a strip of ten dw x dh digits. mode is an anchor: HCENTER (1)
     * centres the number on x, RIGHT (8) ends it at x, otherwise x is its left edge; y is the top.
     */
    static void drawDigits(Graphics g, Image digits, int x, int y, int dw, int dh, int value, int mode) {
        String s = String.valueOf(value);
        if ((mode & 1) != 0) {
            x -= s.length() * dw / 2;
        } else if ((mode & 8) != 0) {
            x -= s.length() * dw;
        }
        drawDigits(g, s, dw, dh, x, y, digits);
    }

    static void drawDigits(Graphics g, String s, int dw, int dh, int x, int y, Image digits) {
        for (int i = 0; i < s.length(); ++i) {
            drawImageFrame(g, x + i * dw, y, dw, dh, s.charAt(i) - '0', digits);
        }
    }

    /**
     * A filled triangle with its tip at (x, y), 6 pixels deep and 12 wide; dir 0 up, 1 down,
     * 2 left, 3 right.
     */
    static void drawArrow(Graphics g, int x, int y, int dir, int rgb) {
        g.setColor(rgb);
        int d = dir == 0 || dir == 2 ? 6 : -6;
        if (dir < 2) {
            g.fillTriangle(x, y, x - 6, y + d, x + 6, y + d);
        } else {
            g.fillTriangle(x, y, x + d, y - 6, x + d, y + 6);
        }
    }

    /**
     * Decoration over an already drawn screen; there is none, and the caller's colour is kept.
     */
    static void drawBackdrop(Graphics g) {
    }

    /**
     * Title-screen effect after the carousel; nothing is drawn.
     */
    static void drawPrompt(Graphics g, boolean flag, int n) {
    }

    /**
     * Field effects drawn after the objects; nothing is drawn.
     */
    static void drawParticles(Graphics g, boolean flag, int n) {
    }

    static void drawOverlay(Graphics g) {
    }

    /**
     * Builds the translucent w x h image that drawBar and drawPanelBackground blend in. It is an
     * image rather than a pixel array, since the emulator's drawRGB copies pixels without blending.
     */
    static void createShade(int w, int h, int argb) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = argb;
        }
        shade = Image.createRGBImage(pixels, w, h, true);
    }

    static void drawBar(Graphics g, int w, int h, int x, int y) {
        g.drawRegion(shade, 0, 0, Math.min(w, shade.getWidth()), Math.min(h, shade.getHeight()), 0, x, y, 20);
    }

    /**
     * The game over page: the shade over black, so that repainting it every frame does not wash
     * the page out to the shade's colour (the retry page's white text would vanish on white).
     */
    static void drawPanelBackground(Graphics g, int w, int h, int x, int y) {
        g.setColor(0);
        g.fillRect(x, y, w, h);
        drawBar(g, w, h, x, y);
    }

    /**
     * Field fade-in: black at alpha fadeLevel over w x h, 32 lighter each frame until 0.
     */
    static void drawScreenEffect(Graphics g, int w, int h, int x, int y) {
        if (fadeLevel <= 0) {
            return;
        }
        if (fade == null || fade.length < w * h) {
            fade = new int[w * h];
        }
        for (int i = 0; i < w * h; ++i) {
            fade[i] = fadeLevel << 24;
        }
        g.drawImage(Image.createRGBImage(fade, w, h, true), x, y, 20);
        fadeLevel -= 32;
    }

    /**
     * Advances UI animation anim one frame (anim and action are always equal).
     */
    static void advanceCursor(int anim, int action) {
        ++cursorFrames[anim];
    }

    /**
     * Current frame of UI animation anim: 2 is the skill cursor, a frame pulsing around the
     * 32-pixel cell at (x, y); the others (soft-key marks, combo bubble, title sparkles) are a
     * twinkling cross centred on (x, y). The caller's colour is kept.
     */
    static void drawCursor(Graphics g, int x, int y, int anim, int action) {
        int color = g.getColor();
        int p = cursorFrames[anim] >> 1 & 3;
        if (anim == 2) {
            g.setColor(16776960);
            g.drawRect(x - p, y - p, 32 + 2 * p, 32 + 2 * p);
        } else {
            g.setColor(16777215);
            g.drawLine(x - p - 1, y, x + p + 1, y);
            g.drawLine(x, y - p - 1, x, y + p + 1);
        }
        g.setColor(color);
    }

    /**
     * Oscillator id: 0 for n calls, then 1 for n calls (bob, blink, arrow frame).
     */
    static int bounce(int id, int n) {
        return ticks[id]++ / n & 1;
    }

    /**
     * Frame of SlotMachine's strips: 0..5, one step every n + 1 calls of id. The 5-frame strip
     * shows nothing on frame 5.
     */
    static int animFrame(int id, int n) {
        return ticks[id]++ / (n + 1) % 6;
    }

    /**
     * +1 for n calls, then -1 for n calls, so a walker bobs without drifting.
     */
    static int getSpeed(int id, int n) {
        return (ticks[id]++ / n & 1) == 0 ? 1 : -1;
    }

    /**
     * Direction 0..39 of (dx, dy), y down: the angleTable step whose vector (t[i],
     * t[(i + 10) % 40]) lies closest to it. (0, 0) gives 0.
     */
    static int angleIndex(int dx, int dy) {
        int best = 0;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < 40; ++i) {
            int dot = dx * angleTable[i] + dy * angleTable[(i + 10) % 40];
            if (dot > max) {
                max = dot;
                best = i;
            }
        }
        return best;
    }

    /**
     * 0 to n - 1.
     */
    static int randomInt(int n) {
        return (random.nextInt() >>> 1) % n;
    }

    /**
     * 0 to max, inclusive.
     */
    static int nextRandom(int max) {
        return randomInt(max + 1);
    }

    /**
     * 0 to max; one time in four it repeats prev, so a slot reel often matches the one before.
     */
    static int randomNear(int prev, int max) {
        return randomInt(4) == 0 ? prev : randomInt(max + 1);
    }

    /**
     * There are no sound-effect players (GameData holds only the three music tracks).
     */
    static void playSound(int id, boolean loop) {
    }

    /**
     * Loads state's data on a new thread; GameState shows the loading screen (mainState 7) until
     * the thread sets loadReady.
     */
    void startLoading(int state) {
        nextState = state;
        loadFinished = false;
        GameScreen.loadProgress = 0;
        new Thread(this).start();
    }

    /**
     * Number of steps of the loading bar (GameScreen.loadingItems.length).
     */
    static void setLoadingTotal(int n) {
        loadingTotal = n;
    }

    /**
     * Runs the LOAD_ITEMS work items, moving GameScreen.loadProgress over its 14 bar steps as
     * they finish. A failed item is printed and the rest still run. Only state 4 (the field)
     * loads anything.
     */
    public void run() {
        // setLoadingTotal runs just after startLoading; before the first call it is still 0.
        int total = loadingTotal > 0 ? loadingTotal : LOAD_ITEMS;
        int item = 0;
        for (int step = 1; step <= total; ++step) {
            for (; item < step * LOAD_ITEMS / total; ++item) {
                try {
                    if (nextState == 4) {
                        loadItem(item);
                    }
                } catch (Exception e) {
                    System.out.println("load item " + item + " ex " + e);
                }
            }
            GameScreen.loadProgress = (byte) (step * 14 / total);
        }
        loadFinished = true;
        loadReady = true;
    }

    /**
     * One work item of the field load for GameState.mapId: the data files, the map, the
     * pictures, then the scene objects.
     */
    private static void loadItem(int item) throws IOException {
        switch (item) {
        case 0:
            GameData.loadCoreData();
            break;
        case 1:
            GameData.loadEnemySkip(GameState.mapId);
            break;
        case 2:
            GameData.loadNpcData();
            break;
        case 3:
            GameData.loadDemoData();
            break;
        case 4:
            GameData.loadTrapData();
            break;
        case 5:
            GameData.loadGoodsData();
            break;
        case 6:
            GameData.loadEffectData();
            break;
        case 7:
            GameData.loadBulletData();
            break;
        case 8:
            SceneMap.loadScene(GameState.mapId);
            break;
        case 9:
            hudImages(true);
            break;
        case 10:
            spriteImages(true);
            break;
        case 11:
            pageImages(true);
            break;
        case 12:
            System.gc();
            break;
        default:
            GameState.initScene();
            break;
        }
    }

    /**
     * Field HUD, banners, dialog portraits and map labels.
     */
    private static void hudImages(boolean load) {
        fill(GameState.uiImages, "/res/hud/", 0, 8, load);
        fill(GameState.uiImages, "/res/hud/", 10, 10, load);
        fill(GameState.uiImages, "/res/hud/", 18, 25, load);
        fill(GameState.stageImages, "/res/stage/", 25, 28, load);
        fill(GameState.skillImages, "/res/skill/", 0, 0, load);
        fill(GameState.skillImages, "/res/skill/", 4, 6, load);
        fill(GameState.dialogImages, "/res/dialog/", 0, 3, load);
        GameState.bannerImage = load ? loadImage("/res/dialog/banner.png") : null;
        GameScreen.markerImage = load ? loadImage("/res/task/marker.png") : null;
    }

    /**
     * Pictures of the field's sprites. Those that the loaded frame tables name are loaded (the
     * first short of each 4-short frame entry is a picture id); the rest are fixed.
     */
    private static void spriteImages(boolean load) {
        if (load) {
            loadUsed(GameState.effectImages, Actor.frameSetB, "/res/bullet/B");
            loadUsed(GameState.enemyImages, Enemy.animFramesB, "/res/trap/");
            loadUsed(GameState.particleImages, GameData.effectLayers, "/res/effects/");
            loadUsed(GameState.sceneImages, ActorWalker.idleFrames, "/res/npc/");
            loadUsed(FighterActor.images, GameData.actorPoses, "/res/actor/A");
        } else {
            fill(GameState.effectImages, "", 0, GameState.effectImages.length - 1, false);
            fill(GameState.enemyImages, "", 0, GameState.enemyImages.length - 1, false);
            fill(GameState.particleImages, "", 0, GameState.particleImages.length - 1, false);
            fill(GameState.sceneImages, "", 0, GameState.sceneImages.length - 1, false);
            fill(FighterActor.images, "", 0, FighterActor.images.length - 1, false);
        }
        // The walker icon always reads sceneImages[8] (StaticObject.drawIcon).
        fill(GameState.sceneImages, "/res/npc/", 8, 8, load);
        fill(GameState.spriteSheets, "/res/goods/", 0, 3, load);
        fill(GameState.spriteSheets, "/res/goods/", 6, 6, load);
        fill(GameState.frameImages, "/res/icon/", 7, 7, load);
        fill(GameState.doorImage, "/res/door/", 0, 0, load);
    }

    /**
     * Pause, task and shop pages opened from the field.
     */
    private static void pageImages(boolean load) {
        fill(GameScreen.iconImages, "/res/pause/", 0, 8, load);
        fill(GameScreen.iconImages, "/res/pause/", 10, 31, load);
        fill(GameScreen.taskImages, "/res/task/", 0, 8, load);
        fill(GameScreen.uiImages, "/res/menu/", 1, 2, load);
        fill(GameState.shopImages, "/res/shop/", 0, 3, load);
        // The equipment page draws the tier digits of the result page's strip.
        GameScreen.hudImages[6] = load ? loadImage("/res/result/6.png") : null;
        GameScreen.backgroundImage = load ? loadImage("/res/menu/box.png") : null;
    }

    private static void fill(Image[] images, String dir, int from, int to, boolean load) {
        for (int i = from; i <= to; ++i) {
            images[i] = load ? loadImage(dir + i + ".png") : null;
        }
    }

    private static void loadUsed(Image[] images, short[][][] frames, String dir) {
        if (frames == null) {
            return;
        }
        for (int s = 0; s < frames.length; ++s) {
            for (int f = 0; f < frames[s].length; ++f) {
                for (int k = 0; k < frames[s][f].length; k += 4) {
                    int id = Math.abs(frames[s][f][k]);
                    if (id < images.length && images[id] == null) {
                        images[id] = loadImage(dir + id + ".png");
                    }
                }
            }
        }
    }

    /**
     * Loads (true) or frees (false) a front-end group: 0 logo, 1 splash and roll, 3 main menu,
     * 7 loading screen. Freeing group 1 keeps logoImages[3], which menu screen 3 still draws;
     * freeing group 7 keeps GameScreen.uiImages[1], which the field's pages draw.
     */
    static void loadGroup(int group, boolean load) {
        switch (group) {
        case 0:
            fill(GameScreen.logoImages, "/res/logo/", 0, 1, load);
            GameScreen.rollImages[3] = load ? loadImage("/res/logo/r3.png") : null;
            // Only the height is read (the cheat-code bar); it is kept for the whole run.
            if (GameState.headerImage == null) {
                GameState.headerImage = loadImage("/res/menu/header.png");
            }
            break;
        case 1:
            if (load) {
                fill(GameScreen.logoImages, "/res/logo/", 2, 3, true);
            } else {
                fill(GameScreen.logoImages, "", 0, 2, false);
            }
            fill(GameScreen.rollImages, "/res/logo/r", 0, 7, load);
            break;
        case 3:
            fill(GameScreen.uiImages, "/res/menu/", 0, 3, load);
            GameScreen.uiImages[5] = load ? loadImage("/res/menu/5.png") : null;
            break;
        case 7:
            fill(GameScreen.loadingImages, "/res/loading/", 0, 3, load);
            if (load) {
                GameScreen.uiImages[1] = loadImage("/res/menu/1.png");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Loads (true) or frees (false) a field sub-screen's pictures: 1 world map, 3 story page
     * (drawn without pictures), 4 game over, 9 slot machine, 11 result page.
     */
    static void loadUiGroup(int id, boolean load) {
        switch (id) {
        case 1:
            fill(GameScreen.mapImages, "/res/worldmap/", 0, 4, load);
            break;
        case 4:
            fill(GameScreen.buttonImages, "/res/gameover/", 0, 1, load);
            // The game-over banner is the field's; it stays loaded.
            if (load && GameState.bannerImage == null) {
                GameState.bannerImage = loadImage("/res/dialog/banner.png");
            }
            break;
        case 9:
            fill(SlotMachine.sheets, "/res/slot/", 0, 6, load);
            break;
        case 11:
            // hudImages[6], the digits, is the field's (pageImages), which the equipment page reads.
            fill(GameScreen.hudImages, "/res/result/", 0, 5, load);
            fill(GameScreen.hudImages, "/res/result/", 7, 11, load);
            // The field is drawn once into this image, which the result page shows greyed.
            GameScreen.fieldSnapshot = load ? Image.createImage(240, 320) : null;
            GameScreen.cachedGraphics = load ? GameScreen.fieldSnapshot.getGraphics() : null;
            break;
        default:
            break;
        }
    }

    /**
     * Frees every sub-screen picture of loadUiGroup, on the return to the field.
     */
    static void freeMenuImages() {
        loadUiGroup(1, false);
        loadUiGroup(4, false);
        loadUiGroup(9, false);
        loadUiGroup(11, false);
    }

    /**
     * Frees everything loaded for the menu and the field before a new load. The logo pictures
     * are freed by drawRollLogo itself, and logoImages[3] and headerImage are kept.
     */
    static void clearImages() {
        loadGroup(3, false);
        loadGroup(7, false);
        hudImages(false);
        spriteImages(false);
        pageImages(false);
        freeMenuImages();
        System.gc();
    }

    /**
     * Image.createImage(path), or null when the file can't be read.
     */
    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("loadImage " + path + " " + e);
            return null;
        }
    }

    /**
     * First step of loadCoreData: the spawn points and the drop bob.
     */
    static void initData() {
        // [0] none: each map keeps its own start (initScene); [1] the left end of a field map,
        // [2] the city square (map 0 keeps the heroine at depth 544), [3] the right end of a
        // 960-pixel field map.
        spawnPoints = new int[][]{null, {40, 0, 209}, {120, 0, 544}, {900, 0, 209}};
        offsetTables = new int[11][];
        offsetTables[10] = new int[]{0, -1, -1, -1, 0, 1, 1, 1};
    }
}
