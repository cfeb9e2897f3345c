/*
 * Draws and steps the front-end and in-game menu screens of a 240x320 MIDP game: the logo and
 * rolling-logo intro, the title carousel and its sub-pages, the loading bar, the world map, the
 * pause-menu tabs, the result pages, the task board and detail, and the shop. Two static page
 * selectors drive it. screenState, written by changeScene, picks what drawScene paints and what
 * updateScene reacts to. sceneId, written by setPauseState, picks the in-game page drawMainScreen
 * paints. The image arrays are static fields that this class reads, and that it nulls only at the
 * end of the intro. Most counters advance inside the draw methods, so each draw call is also one
 * animation step, and animation speed follows the draw rate.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps one GameState for screen size, title input and restart. Everything else it paints comes
 * from static tables here and in GameState, GameEngine, TaskManager, GameData and Door.
 */
public final class GameScreen
{
    /**
     * The GameState given to the constructor. It supplies getWidth and getHeight for centring,
     * handleInput for the title page and resetGame for the restart page.
     */
    private GameState canvas;
    /**
     * The current front-end page, handled as 0 to 9 by drawScene and updateScene. Only changeScene
     * writes it, and it does so after preparing any data that the page reads.
     */
    private static int screenState;
    /**
     * In-game menu page used by drawMainScreen; setPauseState sets it.
     */
    static int sceneId;
    /**
     * Index 0 and index 1 form the logo and splash pages, index 2 backs the rolling logo, and
     * index 3 backs the exit page (screenState 3). When the intro ends, drawRollLogo nulls every
     * entry except the last.
     */
    static Image[] logoImages = new Image[4];
    /**
     * Sprite sheets for the rolling logo. They are addressed by the image numbers in rollSprites
     * minus one. drawRollLogo skips a null sheet and nulls every entry when the roll ends;
     * drawLogoBackground also draws entry 3.
     */
    static Image[] rollImages = new Image[8];
    static Image[] uiImages = new Image[6];
    /**
     * Pause-menu art. Entry 18 is a strip of three soft-key frames side by side, and entry 11
     * holds ten skill icons stacked vertically. Entry 26 is a material sheet of 16-pixel cells,
     * five per row.
     */
    static Image[] iconImages = new Image[32];
    static Image backgroundImage = null;
    static Image[] loadingImages = new Image[4];
    static Image[] hudImages = new Image[12];
    static Image[] mapImages = new Image[5];
    /**
     * drawResultPage draws this image in grayscale, only on the first frame after introPhase has
     * been reset to 0.
     */
    static Image fieldSnapshot;
    static Image[] buttonImages = new Image[2];
    static Graphics cachedGraphics;
    static Image markerImage;
    static Image[] taskImages = new Image[9];
    /**
     * The settings cursor. handleMenuKeys steps it with both bounds set to 0, so the triangles on
     * page 4 and the cursor image offset of menuCursor * 68 on pause page 3 stay on the first row.
     */
    private int menuCursor = 0;
    /**
     * Either 0 or 1. It picks which of two settings strings page 4 shows. handleMenuKeys steps it
     * within 0..1, and handleSceneKeys forces it to 1 when music is declined.
     */
    private static int toggleState = 0;
    /**
     * Starts true. It is set to false whenever this class starts music and to true whenever this
     * class stops music or music is declined at startup.
     */
    boolean musicOff = true;
    /**
     * Both flags are set outside this class. Page 0 of drawScene consumes one by sliding the
     * carousel 20 pixels per frame, then clears it once a full 160-pixel slot has passed.
     */
    static boolean scrollLeftPending;
    static boolean scrollRightPending;
    /**
     * A frame counter shared by the title page and the help page. drawHelpText wraps it back to 0
     * once it reaches 6; the title page only increments it.
     */
    private static int blinkTimer;
    /**
     * The carousel slide in pixels. It runs toward -160 or +160 while a scroll flag is set and
     * returns to 0 when the slot change completes.
     */
    private int scrollOffset = 0;
    /**
     * The first help line drawn. updateScene keeps it between 0 and textLines.length -
     * visibleLineCount.
     */
    int listOffset = 0;
    /**
     * The number of help lines per page; both wrapping paths set it to 11.
     */
    static int visibleLineCount;
    /**
     * The help text wrapped to the screen width. It is null until changeScene(5) or
     * setPauseState(4) fills it, and drawHelpText reads it unguarded.
     */
    static String[] textLines = null;
    /**
     * Null until changeScene(6) points it at infoTexts; drawAboutText reads its length directly.
     */
    private static String[] infoLines = null;
    private String[] infoTexts = { "\u5185\u5bb9\u63d0\u4f9b\u5546\uff1a\u793a\u4f8b\u6e38\u620f", "\u5de5\u4f5c\u5ba4", "\u5ba2\u670d\u7535\u8bdd\uff1a01234567", "\u5ba2\u670d\u90ae\u7bb1\uff1a", "support@studio.example" };
    /**
     * A frame count shared by two intro paths. drawLogo increments it and updateLogo leaves the
     * logo once it passes 10. drawRollLogo also increments it, ends the roll after the sequence
     * length and resets it to 0.
     */
    private static int logoTimer = 0;
    private final byte[] rollSequence;
    private final short[][] rollSprites;
    private final short[][] rollPieces;
    /**
     * The position in rollSequence. It is incremented before use, so the first drawn frame uses
     * entry 1, and it wraps to 0 past the last entry.
     */
    private int rollIndex;
    /**
     * Tip strings. drawLoading draws entry 10 in its text block.
     */
    static String[] tipTexts = { "\u5b8c\u6210\u5404\u5546\u5e97NPC\u59d4\u6258\u7684\u4efb\u52a1,\u53ef\u4ee5\u5e2e\u52a9\u5546\u5e97\u5347\u7ea7", "\u4e3b\u89d2\u6012\u6c14\u6ee1\u7684\u65f6\u5019\u63099\u952e\u53ef\u4ee5\u91ca\u653e\u5927\u62db", "\u8981\u6ce8\u610f\u8eb2\u907f\u8fdc\u666f\u7684\u5927\u70ae\u653b\u51fb", "\u9ad8\u7b49\u7ea7\u6b66\u5668\u53ef\u4ee5\u4ee4\u654c\u4eba\u53d7\u5230\u7684\u4f24\u5bb3\u5927\u5e45\u589e\u52a0", "\u91cd\u590d\u5b8c\u6210\u5b8c\u6210\u67d0\u4e00\u4e2a\u4efb\u52a1,\u53ef\u4ee5\u5e2e\u52a9\u67d0\u4e2a\u5546\u5e97\u5feb\u901f\u5347\u7ea7", "\u4eba\u7269\u5347\u7ea7\u540e\u53ef\u83b7\u5f97\u6280\u80fd\u70b9,\u5230\u83dc\u5355\u4e2d\u7684\u6280\u80fd\u754c\u9762,\u5347\u7ea7\u76f8\u5e94\u7684\u6280\u80fd", "\u751f\u547d\u6240\u5269\u65e0\u51e0\u7684\u65f6\u5019,\u4f7f\u7528\u83dc\u5355\u4e2d\u7684\u201c\u8fd4\u56de\u4e3b\u57ce\u201d\u529f\u80fd", "\u9ad8\u7b49\u7ea7\u94e0\u7532\u53ef\u4ee5\u4ee4\u53d7\u5230\u7684\u4f24\u5bb3\u5927\u5e45\u964d\u4f4e", "2\u952e:\u5411\u4e0a\u79fb\u52a8,8\u952e\u5411\u4e0b\u79fb\u52a8,4\u952e\u5411\u5de6\u79fb\u52a8,6\u952e\u5411\u53f3\u79fb\u52a8,1 3\u952e\u8df3\u8dc3", "5\u952e\u666e\u901a\u653b\u51fb,\u7a7a\u4e2d\u63095\u952e\u8df3\u8dc3\u653b\u51fb,\u591a\u6b21\u63095\u952e\u8fde\u7eed\u653b\u51fb", "\u84dd\u6761\u95ea\u52a8\u65f6\u63099\u952e\u62160\u952e\u53d1\u52a8\u7edd\u62db" };
    /**
     * Completed load steps, from 0 to 14. drawLoading covers the (14 - loadProgress) steps not yet
     * done, 15 pixels each.
     */
    static byte loadProgress = 0;
    /**
     * One entry per load step; only the length is read, as the step count of the 14-step bar
     * drawLoading shows.
     */
    static final byte[] loadingItems = new byte[14];
    /**
     * Counts calls to tickAnimation. Every third call flips bobOffset.
     */
    private int animTick;
    /**
     * Alternates between 0 and 3. drawWorldMap adds it to the arrow and marker positions, so they
     * bob by 3 pixels.
     */
    private int bobOffset;
    /**
     * Counts drawWorldMap frames while GameState.worldMapLocked is set. The lock is cleared on the
     * eleventh frame and the counter returns to 0.
     */
    private byte flashTimer;
    /**
     * Source rectangles (x, y, width, height) in mapImages[4], one per pendingWorldNodes slot.
     * Slot 0 is drawn above the current node, slot 1 below it, slot 2 to its left and slot 3 to
     * its right.
     */
    private byte[][] cursorRegions;
    /**
     * Five tab titles drawn across the pause menu. On page 0, GameState.subState picks the
     * highlighted one.
     */
    private static String[] tabLabels;
    private static String[] statLabels;
    /**
     * An index into skillNames, skillLevels and skillUpgradeValues, and also the frame of the
     * skill icon strip. The skill grid holds five skills per row.
     */
    public static int selectedSkill;
    private static String[] skillLabels;
    /**
     * For each skill, the bonus at each level. A skill's entry in skillLevels indexes its row, so
     * a level must stay between 0 and 2.
     */
    public static final int[][] skillUpgradeValues;
    /**
     * The current level of each skill. It starts at 0 and is used as a column index into
     * skillUpgradeValues and as a frame of iconImages[12].
     */
    public static byte[] skillLevels;
    private static String[] skillNames;
    /**
     * The top-left of the lock icon drawn over each locked skill slot. Entries 2 to 9 hold
     * positions. Entries 0 and 1 are empty, because drawSkillPanel's loop stops at (skillRank + 1)
     * << 1, which is at least 2 while skillRank is 0 or more.
     */
    private int[][] menuPositions;
    /**
     * The item row, 0 to 8, in the equipment panel. It indexes the icon frames, the stat tables
     * and the recipe list.
     */
    public static int selectedItem;
    /**
     * Either 0 or 1. It selects the row of craftRecipes, the icon strips of the equipment list and
     * the x of the tab highlight (55 + shopTab * 75).
     */
    public static int shopTab;
    private static short[][][] craftRecipes;
    private static String[] menuItems;
    private String slogan;
    /**
     * Selects the drawResultPage panel. 1 and 2 draw a panel; other values draw only the header.
     */
    static byte subState;
    static boolean captureResult;
    /**
     * Is 0 on the first result frame, which draws the grayscale snapshot; drawResultPage then pins
     * it at 1.
     */
    static int introPhase;
    /**
     * Counts result-page frames. The continue prompt can appear once the count reaches 10, after
     * which it is held at 10 so it stops growing.
     */
    static int idleCounter;
    /**
     * The gold figure printed on result panel 1.
     */
    static int displayGold;
    /**
     * Highest task whose completion TaskManager has handled; -1 before the first.
     */
    static int highestTask = -1;
    /**
     * The base spacing unit, in pixels, for the task and shop layouts. Most positions there are
     * small multiples of it; for example 41 * marginY is 205 and 320 - 6 * marginY + 3 is 293.
     */
    private byte marginX;
    private byte marginY;
    /**
     * The number of rows per page in drawTaskList and drawShop. A page starts at index /
     * taskColumns * taskColumns.
     */
    private int taskColumns;
    /**
     * Lines produced by wrapText for the selected task's description and goal, rebuilt every
     * frame. drawShop reuses taskDescLines for the skill description.
     */
    private String[] taskDescLines;
    private String[] taskGoalLines;
    /**
     * The y of the first line in drawScrollingLines. It moves up 2 pixels per call and restarts
     * either through needsScrollInit or once the text has scrolled past its top.
     */
    private int scrollY;
    /**
     * Set outside this class when new scrolling text should start at the bottom of its box.
     * drawTaskDetail and drawShop clear it after placing scrollY.
     */
    static boolean needsScrollInit;
    /**
     * These shop fields are refilled from GameState.menuMode at the start of each drawShop call,
     * before the rows read them.
     */
    private int shopSelected;
    private int itemWidth;
    private int itemHeight;
    private int shopCount;
    private String[] shopNames;
    private String materialText;
    private int[] shopPrices;
    /**
     * The two colours drawThanks passes to drawText, plus its step counter; the counter starts at
     * -1.
     */
    private int fadeColor1;
    private int fadeColor2;
    private int fadeStep;

    static {
        final int[] reservedValues = { 145, 72, 172, 132, 133, 189, 37, 86, 59, 153, 40, 241, 109, 276, 185, 287, 89, 60 };
        final int[] reservedTable = new int[36];
        reservedTable[2] = 44;
        reservedTable[3] = 49;
        reservedTable[4] = 44;
        reservedTable[6] = 73;
        reservedTable[7] = 47;
        reservedTable[8] = 117;
        reservedTable[10] = 67;
        reservedTable[11] = 66;
        reservedTable[12] = 184;
        reservedTable[14] = 32;
        reservedTable[15] = 31;
        reservedTable[16] = 184;
        reservedTable[17] = 31;
        reservedTable[18] = 16;
        reservedTable[19] = 31;
        reservedTable[20] = 184;
        reservedTable[21] = 31;
        reservedTable[22] = 16;
        reservedTable[23] = 31;
        reservedTable[24] = 184;
        reservedTable[26] = 32;
        reservedTable[27] = 31;
        reservedTable[28] = 184;
        reservedTable[30] = 32;
        reservedTable[31] = 31;
        reservedTable[34] = 44;
        reservedTable[35] = 49;
        GameScreen.tabLabels = new String[] { "\u72b6\u6001", "\u6280\u80fd", "\u88c5\u5907", "\u4efb\u52a1", "\u7cfb\u7edf" };
        // Six labels, matching the six values drawStatusPanel builds for each row.
        GameScreen.statLabels = new String[] { "\u7b49\u7ea7 :", "\u7ecf\u9a8c :", "\u751f\u547d :", "\u6012\u6c14 :", "\u653b\u51fb :", "\u9632\u5fa1 :" };
        GameScreen.skillLabels = new String[] { "\u4f5c\u7528 :", "\u5347\u7ea7 :" };
        // skillLevels is sized from skillUpgradeValues in the same expression. It therefore has
        // one level per skill row, ten in all, and every level starts at 0.
        GameScreen.skillLevels = new byte[(skillUpgradeValues = new int[][] { { 10, 20, 30 }, { 10, 20, 30 }, { 1, 3, 5 }, { 10, 20, 30 }, { 10, 20, 30 }, { 1, 3, 5 }, { 10, 20, 30 }, { 3, 5, 8 }, { 3, 5, 8 }, { 3, 5, 8 } }).length];
        GameScreen.skillNames = new String[] { "\u51b7\u83c0\u8476\u751f\u547d\u4e0a\u9650", "\u51b7\u83c0\u8476\u6012\u6c14\u4e0a\u9650", "\u51b7\u83c0\u8476\u653b\u51fb", "\u82cf\u8c28\u751f\u547d\u4e0a\u9650", "\u51b7\u83c0\u8476\u9632\u5fa1", "\u82cf\u8c28\u653b\u51fb", "\u51b7\u83c0\u8476\u66b4\u51fb", "\u96f7\u8292\u51fb\u4f24\u5bb3\u63d0\u5347", "\u51e4\u821e\u4e5d\u5929\u4f24\u5bb3\u63d0\u5347", "\u711a\u5fc3\u65a9\u4f24\u5bb3\u63d0\u5347" };
        // Per shop tab and item: pairs of (material id, amount)
        GameScreen.craftRecipes = new short[][][] {
            { { 0, 2 }, { 0, 4 }, { 0, 5, 12, 3 }, { 14, 5, 2, 5 }, { 4, 5, 14, 8, 2, 8 }, { 6, 10, 16, 5 }, { 6, 15, 18, 5 }, { 8, 10, 19, 3 }, { 10, 10, 19, 1, 20, 2 } },
            { { 1, 2 }, { 1, 4 }, { 1, 5, 13, 3 }, { 15, 5, 3, 5 }, { 5, 5, 15, 8, 3, 8 }, { 7, 10, 17, 5 }, { 7, 15, 21, 5 }, { 9, 10, 22, 3 }, { 11, 10, 22, 1, 23, 2 } } };
        // Five pause-menu rows. drawMainMenu places them 30 pixels apart from y 100.
        GameScreen.menuItems = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u4f20\u9001\u4e3b\u57ce", "\u6e38\u620f\u8bbe\u7f6e", "\u5e2e\u52a9\u5185\u5bb9", "\u9000\u51fa\u6e38\u620f" };
        GameScreen.displayGold = 0;
        GameScreen.needsScrollInit = false;
    }

    /**
     * Fills the layout tables and starting values and keeps the GameState. scrollY starts at 320,
     * just below the screen. fadeStep starts at -1 so that drawThanks' first pre-increment lands
     * on step 0.
     */
    public GameScreen(GameState state) {
        // Frame-by-frame sprite index for the rolling logo animation
        rollSequence = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33 };
        // Groups of four: image index, piece index, x, y
        rollSprites = new short[][] { { 4, 4, 13, 80, 2, 2, 64, 89, 3, 3, 116, 88 }, { 4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91 }, { 4, 4, 13, 92, 2, 2, 64, 106, 3, 3, 116, 100 }, { 4, 4, 13, 94, 2, 2, 64, 108, 3, 3, 116, 102 }, { 4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300 }, { 8, 8, 62, 73 }, { 7, 7, 67, 70 }, { 1, 1, 62, 72 }, { 4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300 }, { 8, 8, 62, 73 }, { 7, 7, 67, 70, 8, 8, 114, 73 }, { 1, 1, 62, 72, 7, 7, 119, 70 }, { 8, 8, 10, 73, 1, 1, 114, 72 }, { 7, 7, 14, 70, 8, 8, 62, 73 }, { 1, 1, 10, 72, 7, 7, 67, 70, 8, 8, 114, 73 }, { 1, 1, 62, 72, 7, 7, 119, 70 }, { 8, 8, 10, 73, 1, 1, 114, 72 }, { 7, 7, 14, 70, 8, 8, 62, 73 }, { 1, 1, 10, 72, 4, 4, 66, 94, 8, 8, 114, 73 }, { 4, 4, 66, 92, 7, 7, 119, 70 }, { 8, 8, 10, 73, 4, 4, 66, 83, 1, 1, 114, 72 }, { 7, 7, 14, 70, 4, 4, 66, 79 }, { 1, 1, 10, 72, 4, 4, 66, 75, 8, 8, 114, 73 }, { 4, 4, 66, 76, 7, 7, 119, 70 }, { 6, 6, 12, 103, 4, 4, 66, 80, 1, 1, 114, 72 }, { 6, 6, 12, 101, 4, 4, 66, 80 }, { 6, 6, 12, 92, 4, 4, 66, 80, 8, 8, 114, 73 }, { 6, 6, 12, 88, 4, 4, 66, 80, 7, 7, 119, 70 }, { 6, 6, 12, 84, 4, 4, 66, 80, 1, 1, 114, 72 }, { 6, 6, 12, 83, 4, 4, 66, 80 }, { 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 102 }, { 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 100 }, { 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 91 }, { 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 88 } };
        // Source rectangles (x, y, width, height). A rollSprites piece number p selects entry |p|
        // - 1, so a negative number maps to the same piece as its positive.
        rollPieces = new short[][] { { 0, 0, 51, 60 }, { 0, 0, 49, 29 }, { 0, 0, 48, 29 }, { 0, 0, 48, 46 }, { 0, 0, 46, 46 }, { 0, 0, 47, 30 }, { 0, 0, 48, 72 }, { 0, 0, 51, 60 } };
        final String[] sceneNames = { "\u98d8\u6e3a\u57ce", "\u5e7b\u6708\u901a\u5eca", "\u5e7b\u6708\u5c9b", "\u4e91\u96fe\u8981\u585e", "\u5947\u98ce\u53e4\u57ce", "\u5730\u4e0b\u96a7\u9053", "\u660e\u6708\u5c71\u8109", "\u6bd2\u706b\u4e4b\u5de2", "\u8bad\u7ec3\u5173" };
        animTick = 0;
        bobOffset = 0;
        cursorRegions = new byte[][] { { 10, 0, 10, 10 }, { 30, 0, 10, 10 }, { 0, 0, 10, 10 }, { 20, 0, 10, 10 } };
        menuPositions = new int[][] { new int[0], new int[0], { 102, 130 }, { 143, 130 }, { 183, 130 }, { 23, 173 }, { 63, 173 }, { 103, 173 }, { 143, 173 }, { 183, 173 } };
        slogan = "\u968f\u65f6\u56de\u57ce\u63d0\u5347\u4f60\u7684\u6b66\u5668\u548c\u88c5\u5907";
        marginX = 5;
        marginY = 5;
        taskColumns = 5;
        scrollY = 320;
        fadeStep = -1;
        canvas = state;
    }
    
    /**
     * Paints the front-end page chosen by screenState. Pages 2, 4 and 5 share drawMenuBackground
     * and a bottom-right back label from getText(9), and pages 7 to 9 are plain confirmation
     * pages. Page 0 also moves the carousel, so its slide speed is tied to the draw rate.
     */
    public final void drawScene(final Graphics g) {
        switch (GameScreen.screenState) {
            case 0: {
                try {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(GameScreen.uiImages[0], this.canvas.getWidth() / 2, 0, 17);
                    GameEngine.resetClip(g);
                    g.drawImage(GameScreen.uiImages[3], 36, 160, 20);
                    GameEngine.advanceCursor(4, 4);
                    GameEngine.drawCursor(g, 224, 281, 4, 4);
                    GameEngine.drawCursor(g, 217, 28, 4, 4);
                    GameEngine.advanceCursor(5, 5);
                    GameEngine.drawCursor(g, 2, 282, 5, 5);
                    GameEngine.drawCursor(g, 20, 132, 5, 5);
                    g.setColor(13157223);
                    GameEngine.resetClip(g);
                    // The x where the centred title string starts. The two arrows are placed 12
                    // pixels outside its left and right edges.
                    final int i = (240 - GameState.font.stringWidth(GameData.stringTable[0][0])) / 2;
                    GameEngine.drawBar(g, 240, 22, 0, 295);
                    // Trace of a left scroll: the offset goes -20, -40 … -160. At -160 the
                    // remainder is 0, so the flag clears, the offset returns to 0 and
                    // pendingAction steps forward, wrapping from 6 to 0. One slot takes eight
                    // frames.
                    if (GameScreen.scrollLeftPending) {
                        this.scrollOffset -= 20;
                        if (this.scrollOffset % 160 == 0) {
                            GameScreen.scrollLeftPending = false;
                            this.scrollOffset = 0;
                            GameState.pendingAction = ((GameState.pendingAction != 6) ? (++GameState.pendingAction) : 0);
                        }
                    }
                    // The mirror of the left scroll: the offset climbs to 160 and pendingAction
                    // steps back, wrapping from 0 to 6.
                    if (GameScreen.scrollRightPending) {
                        this.scrollOffset += 20;
                        if (this.scrollOffset % 160 == 0) {
                            GameScreen.scrollRightPending = false;
                            this.scrollOffset = 0;
                            GameState.pendingAction = ((GameState.pendingAction != 0) ? (--GameState.pendingAction) : 6);
                        }
                    }
                    // Seven slots 160 pixels apart. Slot m shows frame (m + 5 + pendingAction) %
                    // 7, so slot 2 shows pendingAction at x 85, with the previous item on its left
                    // and the next on its right. With pendingAction 0, slots 0 to 6 show frames 5,
                    // 6, 0, 1, 2, 3 and 4.
                    for (int m = 0; m < 7; ++m) {
                        GameEngine.drawImageFrame(g, 84 + (m - 2) * 160 + this.scrollOffset + 1, 296, 73, 20, (m + 5 + GameState.pendingAction) % 7, GameScreen.uiImages[5]);
                    }
                    g.setColor(15725445);
                    // The current item is drawn a second time at the centre, so it lies on top of
                    // its neighbours.
                    GameEngine.drawImageFrame(g, 84 + this.scrollOffset + 1, 296, 73, 20, GameState.pendingAction, GameScreen.uiImages[5]);
                    g.setColor(15725445);
                    // The arrows are drawn only while no slide is in progress.
                    if (!GameScreen.scrollRightPending && !GameScreen.scrollLeftPending) {
                        GameEngine.drawArrow(g, i - 12, 304, 2, 16643894);
                        GameEngine.drawArrow(g, i + GameEngine.textWidth(GameData.stringTable[0][0]) + 12, 304, 3, 16643894);
                    }
                    ++GameScreen.blinkTimer;
                    GameEngine.drawPrompt(g, false, 25);
                }
                catch (Exception e) {
                    System.out.println("main =  " + e);
                }
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                drawMenuBackground(g);
                g.setColor(16777215);
                // Anchor 17 is HCENTER | TOP, which centres text at the given top y. Anchor 40 is
                // RIGHT | BOTTOM, which right-aligns text at a bottom y, as used for the back
                // label.
                g.drawString(getText(37), this.canvas.getWidth() / 2, 59, 17);
                g.drawString(getText(9), 226, 315, 40);
                break;
            }
            case 3: {
                g.drawImage(GameScreen.logoImages[3], 0, 0, 20);
                g.setColor(16777215);
                g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 57, 17);
                g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 77, 17);
                g.drawString("wap.portal.example", 120, 97, 17);
                g.drawString("\u786e\u5b9a", 10, 300, 20);
                // The right label's x is the screen width minus twice the width of one character,
                // minus 10.
                g.drawString("\u9000\u51fa", 240 - 2 * GameState.font.stringWidth("\u76d6") - 10, 300, 20);
                break;
            }
            case 4: {
                drawMenuBackground(g);
                g.setColor(16777215);
                g.drawString(getText(4), 120, 49, 17);
                g.drawString(getText(5), 120, 92, 17);
                // toggleState chooses between two strings on the same line; the triangles around
                // it appear only while menuCursor is 0.
                if (GameScreen.toggleState == 0) {
                    g.drawString(getText(6), 120, 122, 17);
                }
                else {
                    g.drawString(getText(7), 120, 122, 17);
                }
                if (this.menuCursor == 0) {
                    g.fillTriangle(87, 131, 93, 125, 93, 137);
                    g.fillTriangle(149, 131, 143, 125, 143, 137);
                }
                g.setColor(16777215);
                g.drawString(getText(9), 226, 315, 40);
                break;
            }
            case 5: {
                drawMenuBackground(g);
                this.drawHelpText(g);
                break;
            }
            case 6: {
                drawAboutText(g);
                break;
            }
            case 7: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                g.drawString("\u786e\u5b9a\u9000\u51fa\u6e38\u620f?", 120, 160, 17);
                g.drawString("\u9000\u51fa", 4, 316, 36);
                g.drawString("\u8fd4\u56de", 236, 316, 40);
                break;
            }
            case 8: {
                g.setColor(8776448);
                g.fillRect(0, 260, 240, 60);
                g.setColor(0);
                g.fillRect(8, 268, 224, 44);
                g.setColor(15067600);
                g.drawString("\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\u4f1a\u8986\u76d6\u8bb0\u5f55", 120, 292, 33);
                g.setColor(16777215);
                g.drawString("\u786e\u5b9a", 8, 312, 36);
                g.drawString("\u53d6\u6d88", 232, 312, 40);
                break;
            }
            case 9: {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                g.drawString("\u786e\u5b9a\u9000\u51fa", 120, 106, 17);
                g.drawString("\u662f", 10, 300, 20);
                g.drawString("\u5426", 240 - GameState.font.stringWidth("\u76d6") - 10, 300, 20);
                break;
            }
        }
    }
    
    /**
     * Handles input for the page drawScene paints. Most pages return to page 0 when
     * consumePressed(8192) reports that key. Pages 7 and 8 act on their first update without
     * waiting for a key.
     */
    public final void updateScene() {
        switch (GameScreen.screenState) {
            case 0: {
                this.canvas.handleInput();
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                if (GameState.consumePressed(8192)) {
                    this.changeScene(0);
                    break;
                }
                break;
            }
            case 3: {
                // platformRequest is asked to open the address. running is cleared only when the
                // request does not throw; otherwise the stack trace is printed and the page stays
                // until the other key clears running.
                if (GameState.consumePressed(4096)) {
                    try {
                        FightMIDlet.midlet.platformRequest("http://wap.portal.example/games");
                        GameState.running = false;
                    }
                    catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (GameState.consumePressed(8192)) {
                    GameState.running = false;
                    break;
                }
                break;
            }
            case 4: {
                this.handleMenuKeys(0);
                break;
            }
            case 5: {
                if (GameState.consumePressed(1)) {
                    // The upper bound is the last offset that still fills a page; for example, 20
                    // wrapped lines with 11 visible allow offsets 0 to 9. What happens at the
                    // bounds is decided inside GameState.stepIndex.
                    this.listOffset = GameState.stepIndex(this.listOffset, 0, GameScreen.textLines.length - GameScreen.visibleLineCount, 1);
                    break;
                }
                if (GameState.consumePressed(2)) {
                    this.listOffset = GameState.stepIndex(this.listOffset, 0, GameScreen.textLines.length - GameScreen.visibleLineCount, 2);
                    break;
                }
                if (GameState.consumePressed(8192)) {
                    this.changeScene(0);
                    break;
                }
                break;
            }
            case 6: {
                if (GameState.consumePressed(8192)) {
                    this.changeScene(0);
                    break;
                }
                break;
            }
            case 7: {
                // Quits on the first update after the page is shown.
                GameState.quitGame();
                break;
            }
            case 8: {
                // Restarts through GameState.resetGame on the first update.
                this.canvas.resetGame();
                break;
            }
            case 9: {
                if (GameState.consumePressed(4096)) {
                    // Music is stopped before leaving: track 0 for sceneType 3, track 1 for
                    // sceneType 4. musicOff follows the stop.
                    if (GameState.mainState == 3) {
                        if (GameData.musicPlaying[0]) {
                            this.musicOff = true;
                            GameData.stopMusic(0, true);
                        }
                    }
                    else if (GameState.mainState == 4 && GameData.musicPlaying[1]) {
                        this.musicOff = true;
                        GameData.stopMusic(1, true);
                    }
                    this.changeScene(3);
                }
                if (GameState.consumePressed(8192)) {
                    this.changeScene(0);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Prepares the data a page needs before switching to it. Page 5 rewraps the help text to 220
     * pixels with 11 lines per page, and page 6 points infoLines at infoTexts. Any other number
     * only sets screenState. The arrays are filled before screenState, which drawScene reads to
     * pick the page.
     */
    public final void changeScene(final int n) {
        switch (n) {
            case 5: {
                GameScreen.visibleLineCount = 11;
                GameScreen.textLines = wrapToWidth(GameData.stringTable[1][0], GameState.font, 220);
                break;
            }
            case 6: {
                GameScreen.infoLines = this.infoTexts;
                break;
            }
        }
        GameScreen.screenState = n;
    }
    
    /**
     * Follows the same pattern for sceneId: page 4 rewraps the help text into textLines, and every
     * value is then stored in sceneId.
     */
    static void setPauseState(final int n) {
        switch (n) {
            case 4: {
                GameScreen.visibleLineCount = 11;
                GameScreen.textLines = wrapToWidth(GameData.stringTable[1][0], GameState.font, 220);
                break;
            }
        }
        GameScreen.sceneId = n;
    }
    
    /**
     * Advances ImageUtils' wave effect once per call. Once logoTimer, which drawLogo increments,
     * exceeds 10, it moves to main state 1, which happens from the eleventh draw onward.
     */
    public static void updateLogo() {
        ImageUtils.generateWaves();
        if (GameScreen.logoTimer > 10) {
            GameState.changeMainState(1);
        }
    }
    
    /**
     * A draw that throws is printed and skipped, so the logo timer still counts it.
     */
    public final void drawLogo(final Graphics graphics) {
        try {
            ++GameScreen.logoTimer;
            drawLogoBackground(graphics);
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("drawLogo error =").append(exception).toString());
        }
    }
    
    /**
     * Fills the screen black, centres logoImages[0] at the top and places rollImages[3] 20 pixels
     * below it. drawSplash reuses this background.
     */
    private static void drawLogoBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(GameScreen.logoImages[0], 120, 0, 17);
        graphics.drawImage(GameScreen.rollImages[3], 120, GameScreen.logoImages[0].getHeight() + 20, 17);
    }
    
    /**
     * Plays the rolling logo, one frame per call, while logoTimer stays within rollSequence's last
     * index. On the call after that, it switches music, moves to main state 100, nulls the intro
     * images and resets logoTimer.
     */
    public final void drawRollLogo(Graphics graphics) {
        if (++GameScreen.logoTimer <= this.rollSequence.length - 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(GameScreen.logoImages[2], 120, 40, 17);
            try {
                ++this.rollIndex;
                if (this.rollIndex > this.rollSequence.length - 1) {
                    this.rollIndex = 0;
                }
                byte b;
                // A negative sequence entry draws only the background for that frame. The frame
                // still counts, because logoTimer was already incremented.
                if ((b = this.rollSequence[this.rollIndex]) < 0) {
                    return;
                }
                final short[] array = this.rollSprites[b];
                // Each group of four shorts is one sprite, and the loop runs length / 4 times; the
                // first rollSprites entry holds 12 shorts and so draws three sprites. Image and
                // piece numbers are one-based, hence the - 1 on each.
                for (int i = 0; i < array.length / 4; ++i) {
                    final short pieceId = array[(i << 2) + 1];
                    final short[] array2 = this.rollPieces[Math.abs(pieceId) - 1];
                    final short n = array[(i << 2) + 2];
                    final short n2 = array[(i << 2) + 3];
                    final int imageIndex = array[i << 2] - 1;
                    if (GameScreen.rollImages[imageIndex] != null) {
                        // Every sprite is shifted by a fixed (32, 39); a null sheet is skipped
                        // rather than drawn.
                        GameEngine.drawImageRegion(graphics, array2[0], array2[1], array2[2], array2[3], n + 32, n2 + 39, 0, GameScreen.rollImages[imageIndex]);
                    }
                }
            }
            catch (Exception ex) {
                System.out.println(new StringBuffer().append("drawRollLogo er: ").append(ex).toString());
            }
            return;
        }
        // The music switch happens once: musicEnabled is cleared after track 0 starts, so a later
        // pass through here does not restart it.
        if (GameData.musicEnabled) {
            GameData.stopGMusic();
            GameData.playMusic(0);
            GameData.musicEnabled = false;
        }
        GameState.changeMainState(100);
        // The loop stops one short of the end, keeping the last logo image that the exit page
        // (screenState 3) draws.
        for (int i = 0; i < GameScreen.logoImages.length - 1; ++i) {
            GameScreen.logoImages[i] = null;
        }
        for (int i = 0; i < GameScreen.rollImages.length; ++i) {
            GameScreen.rollImages[i] = null;
        }
        GameScreen.logoTimer = 0;
    }
    
    /**
     * 4096 turns music on and 8192 turns it off; both lead to state 13. musicOff is set to the
     * opposite of musicEnabled.
     */
    public final void handleSceneKeys() {
        if (GameState.consumePressed(4096)) {
            this.musicOff = false;
            GameData.musicEnabled = true;
            GameData.playGMusic();
            GameState.changeMainState(13);
            GameState.clearKeys();
            return;
        }
        if (GameState.consumePressed(8192)) {
            GameScreen.toggleState = 1;
            this.musicOff = true;
            GameData.musicEnabled = false;
            GameState.changeMainState(13);
            GameState.clearKeys();
        }
    }
    
    /**
     * The splash image sits on the bottom edge: its top is placed at 320 minus its height.
     */
    public final void drawSplash(Graphics graphics) {
        drawLogoBackground(graphics);
        graphics.drawImage(GameScreen.logoImages[1], 120, 320 - GameScreen.logoImages[1].getHeight(), 17);
    }
    
    /**
     * Draws uiImages[1] at the origin, then draws its 120x320 region again at x 120 through
     * GameEngine.drawImageRegion with transform 1. After a clip reset, the corner image is drawn 5
     * pixels inside the bottom-right corner.
     */
    private static void drawMenuBackground(Graphics graphics) {
        graphics.drawImage(GameScreen.uiImages[1], 0, 0, 20);
        GameEngine.drawImageRegion(graphics, 0, 0, 120, 320, 120, 0, 1, GameScreen.uiImages[1]);
        GameEngine.resetClip(graphics);
        graphics.drawImage(GameScreen.uiImages[2], 240 - GameScreen.uiImages[2].getWidth() - 5, 320 - GameScreen.uiImages[2].getHeight() - 5, 20);
    }
    
    /**
     * Handles input on the settings page. The back key returns to page 0 from main state 3, or
     * goes to pause page 8 from main state 4. Keys 4 and 8 act only on cursor row 0: they step
     * toggleState, then start or stop the track for the current main state (track 0 for state 3,
     * track 1 for state 4) unless it is already in that state.
     */
    public final void handleMenuKeys(int n) {
        if (GameState.consumePressed(8192)) {
            if (GameState.mainState == 3) {
                this.changeScene(0);
                return;
            }
            if (GameState.mainState == 4) {
                setPauseState(8);
                return;
            }
        }
        else {
            // Both bounds are 0, so the up and down keys leave the cursor on row 0.
            if (GameState.consumePressed(1)) {
                this.menuCursor = GameState.stepIndex(this.menuCursor, 0, 0, 1);
                return;
            }
            if (GameState.consumePressed(2)) {
                this.menuCursor = GameState.stepIndex(this.menuCursor, 0, 0, 2);
                return;
            }
            if (GameState.consumePressed(4)) {
                if (this.menuCursor == 0) {
                    GameScreen.toggleState = GameState.stepIndex(GameScreen.toggleState, 0, 1, 4);
                    if (GameState.mainState == 3) {
                        if (!GameData.musicPlaying[0]) {
                            this.musicOff = false;
                            GameData.playMusic(0);
                            return;
                        }
                    }
                    else if (GameState.mainState == 4 && !GameData.musicPlaying[1]) {
                        this.musicOff = false;
                        GameData.playMusic(1);
                    }
                    return;
                }
            }
            else if (GameState.consumePressed(8)) {
                if (this.menuCursor == 0) {
                    GameScreen.toggleState = GameState.stepIndex(GameScreen.toggleState, 0, 1, 8);
                    if (GameState.mainState == 3) {
                        if (GameData.musicPlaying[0]) {
                            this.musicOff = true;
                            GameData.stopMusic(0, true);
                            return;
                        }
                    }
                    else if (GameState.mainState == 4 && GameData.musicPlaying[1]) {
                        this.musicOff = true;
                        GameData.stopMusic(1, true);
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * Draws up to visibleLineCount lines starting at listOffset, 20 pixels apart from y 45. The
     * loop also stops at the end of textLines, so a short text leaves the lower rows empty.
     */
    private void drawHelpText(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawString(getText(10), 120, 20, 17);
        for (int i = 0; i < GameScreen.visibleLineCount && i + this.listOffset < GameScreen.textLines.length; ++i) {
            graphics.drawString(GameScreen.textLines[i + this.listOffset], 10, 45 + i * 20, 20);
        }
        graphics.drawString(getText(9), 226, 315, 40);
        // Here blinkTimer runs from 0 to 5: values 0, 1 and 2 show the arrows, and 3, 4 and 5 hide
        // them.
        if (GameScreen.blinkTimer >= 6) {
            GameScreen.blinkTimer = 0;
        }
        // Scroll arrows blink every three frames
        if (GameScreen.blinkTimer / 3 % 2 == 0) {
            if (this.listOffset > 0) {
                GameEngine.drawArrow(graphics, 120, 50, 0, 13943916);
            }
            // The down arrow is dropped only when listOffset equals the last offset exactly.
            if (this.listOffset != GameScreen.textLines.length - GameScreen.visibleLineCount) {
                GameEngine.drawArrow(graphics, 120, 297, 1, 13943916);
            }
        }
        ++GameScreen.blinkTimer;
    }
    
    /**
     * Draws one line per infoLines entry, 20 pixels apart from y 65, under a centred title. It
     * relies on changeScene(6) having set infoLines.
     */
    private static void drawAboutText(Graphics graphics) {
        drawMenuBackground(graphics);
        graphics.setColor(16777215);
        for (int i = 0; i < GameScreen.infoLines.length; ++i) {
            graphics.drawString(GameScreen.infoLines[i], 10, 65 + i * 20, 20);
        }
        graphics.drawString(getText(11), 120, 39, 17);
        graphics.drawString(getText(9), 226, 315, 40);
    }
    
    /**
     * Splits text into lines no wider than 220 pixels, breaking at a newline when the text before
     * it fits. Each line's search starts from the previous line's length (1 for the first), so
     * lines of similar length need few measurements. Trace: if 10 characters fit and 11 do not,
     * the first line grows from 1 to 10, and the next search starts at 10. An exception stops the
     * wrapping and returns the lines collected so far.
     */
    private static String[] wrapToWidth(final String text, final Font font, final int width) {
        final Vector vector = new Vector();
        String rest = text;
        int lastLength = 1;
        try {
            while (!rest.equals("")) {
                int end;
                // A newline is used only when it lies past index 0 and the text up to one
                // character before it is narrower than 220 pixels. Otherwise the line is wrapped
                // by width.
                if ((end = rest.indexOf("\n")) > 0 && font.stringWidth(rest.substring(0, end - 1)) >= 220) {
                    end = -1;
                }
                if (end == -1) {
                    // When the rest is shorter than the previous line length, the whole rest is
                    // taken as one line without measuring.
                    if (lastLength > rest.length()) {
                        end = rest.length();
                    }
                    else {
                        end = lastLength;
                        // The direction is chosen once, from the starting length: shrink if that
                        // length is already too wide, otherwise grow.
                        final int step = font.stringWidth(rest.substring(0, end)) > 220 ? -1 : 1;
                        if (end < rest.length()) {
                            // Grow or shrink the line until it is the widest that still fits
                            while ((font.stringWidth(rest.substring(0, end)) > 220 || font.stringWidth(rest.substring(0, end + 1)) <= 220) && (end += step) != rest.length()) {}
                        }
                    }
                }
                lastLength = end;
                vector.addElement(rest.substring(0, end));
                // A newline at index 0 leaves end at 0, so an empty line is added and the newline
                // is dropped just below.
                if (end == rest.length()) {
                    rest = "";
                    continue;
                }
                // The newline that ended a line is removed, so the next line does not begin with
                // it.
                if ((rest = rest.substring(end)).substring(0, 1).equals("\n")) {
                    rest = rest.substring(1);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        final String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }
    
    /**
     * Centres getText(35) on a black screen, using the canvas size.
     */
    public final void drawWaitScreen(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString(getText(35), this.canvas.getWidth() / 2, this.canvas.getHeight() / 2, 17);
    }
    
    /**
     * The loading page: a background whose right half is drawn through drawImageRegion, the tip in
     * tipTexts[10], header images, and a progress bar built from one image drawn plain on the left
     * and mirrored on the right.
     */
    public static void drawLoading(final Graphics graphics) {
        try {
            graphics.drawImage(GameScreen.uiImages[1], 0, 0, 20);
            GameEngine.drawImageRegion(graphics, 0, 0, 120, 320, 120, 0, 1, GameScreen.uiImages[1]);
            graphics.setColor(16776960);
            GameEngine.drawBackdrop(graphics);
            GameEngine.drawTextBlock(graphics, GameScreen.tipTexts[10], 192, 24, 224, 20);
            graphics.drawImage(GameScreen.loadingImages[0], 120, 16, 17);
            graphics.drawImage(GameScreen.loadingImages[3], 120, 64, 17);
            graphics.setColor(16777215);
            graphics.drawImage(GameScreen.loadingImages[2], -34, 223, 20);
            // In drawRegion, transform 2 is Sprite.TRANS_MIRROR. The right half is therefore the
            // left image flipped horizontally, with its left edge at x 120.
            graphics.drawRegion(GameScreen.loadingImages[2], 0, 0, GameScreen.loadingImages[2].getWidth(), GameScreen.loadingImages[2].getHeight(), 2, 120, 223, 20);
            GameEngine.resetClip(graphics);
            GameEngine.resetClip(graphics);
            graphics.drawImage(GameScreen.loadingImages[1], 120 - GameScreen.loadingImages[1].getWidth(), 290, 20);
            graphics.drawRegion(GameScreen.loadingImages[1], 0, 0, GameScreen.loadingImages[1].getWidth(), GameScreen.loadingImages[1].getHeight(), 2, 120, 290, 20);
            graphics.setColor(16777215);
            if (GameEngine.loadFinished) {
                return;
            }
            // Cover the part of the progress bar not yet loaded
            graphics.setColor(0);
            // Trace: the bar begins 6 pixels into its left half. With loadProgress 4, the black
            // cover starts 60 pixels further in and is 150 pixels wide, so four 15-pixel steps
            // stay visible; at 14 the cover's width is 0.
            graphics.fillRect(120 - GameScreen.loadingImages[1].getWidth() + 6 + GameScreen.loadProgress * 15, 293, (14 - GameScreen.loadProgress) * 15, 5);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawloadin error ").append(ex).toString());
        }
    }
    
    /**
     * Every front-end string comes from row 15 of GameData.stringTable.
     */
    private static String getText(final int n) {
        return GameData.stringTable[15][n];
    }
    
    /**
     * Calls 3, 6, 9 and so on flip bobOffset between 0 and 3, so each position holds for three
     * calls.
     */
    public final void tickAnimation() {
        ++this.animTick;
        if (this.animTick % 3 == 0) {
            this.bobOffset = ((this.bobOffset == 3) ? 0 : 3);
        }
    }
    
    /**
     * Draws the world map: markers on completed doors, arrows toward open neighbouring nodes, a
     * frame around the current node, a marker bobbing above the current task's door, and a centred
     * name label. It reads GameState.worldNode and pendingWorldNodes, and changes the node only in
     * the case mapped below.
     */
    public final void drawWorldMap(Graphics graphics) {
        if (GameState.worldMapLocked) {
            ++this.flashTimer;
            if (this.flashTimer > 10) {
                GameState.worldMapLocked = false;
                this.flashTimer = 0;
            }
        }
        StaticObject.clipToScreen(graphics);
        try {
            graphics.drawImage(GameScreen.mapImages[0], 0, 0, 20);
            // The last doorTable entry is never visited. Entries 1 to 4 are skipped, and every
            // other entry gets a marker when its taskStatus is not 0.
            for (int n = 0; n < Door.doorTable.length - 1; ++n) {
                if ((n == 0 || n > 4) && TaskManager.taskStatus[n] != 0) {
                    graphics.drawImage(GameScreen.mapImages[2], Door.doorTable[n][0], Door.doorTable[n][1], 20);
                }
            }
            // A pendingWorldNodes slot that is not -1 means that direction is open. Its arrow is
            // drawn beside the current node and pushed outward by bobOffset.
            for (int i = 0; i < GameState.pendingWorldNodes.length; ++i) {
                if (GameState.pendingWorldNodes[i] != -1) {
                    switch (i) {
                        case 0: {
                            graphics.drawRegion(GameScreen.mapImages[4], this.cursorRegions[0][0], this.cursorRegions[0][1], this.cursorRegions[0][2], this.cursorRegions[0][3], 0, Door.doorTable[GameState.worldNode][0], Door.doorTable[GameState.worldNode][1] - 15 - this.bobOffset, 20);
                            break;
                        }
                        case 1: {
                            graphics.drawRegion(GameScreen.mapImages[4], this.cursorRegions[1][0], this.cursorRegions[1][1], this.cursorRegions[1][2], this.cursorRegions[1][3], 0, Door.doorTable[GameState.worldNode][0], Door.doorTable[GameState.worldNode][1] + 18 + this.bobOffset, 20);
                            break;
                        }
                        case 2: {
                            graphics.drawRegion(GameScreen.mapImages[4], this.cursorRegions[2][0], this.cursorRegions[2][1], this.cursorRegions[2][2], this.cursorRegions[2][3], 0, Door.doorTable[GameState.worldNode][0] - 15 - this.bobOffset, Door.doorTable[GameState.worldNode][1], 20);
                            break;
                        }
                        case 3: {
                            graphics.drawRegion(GameScreen.mapImages[4], this.cursorRegions[3][0], this.cursorRegions[3][1], this.cursorRegions[3][2], this.cursorRegions[3][3], 0, Door.doorTable[GameState.worldNode][0] + 18 + this.bobOffset, Door.doorTable[GameState.worldNode][1], 20);
                            break;
                        }
                    }
                }
            }
            graphics.drawImage(GameScreen.mapImages[3], Door.doorTable[GameState.worldNode][0] - 3, Door.doorTable[GameState.worldNode][1] - 3, 20);
            // The marker's bottom edge sits on the current task's door y, raised by bobOffset.
            graphics.drawImage(GameScreen.mapImages[1], Door.doorTable[TaskManager.getCurrentTask()][0], Door.doorTable[TaskManager.getCurrentTask()][1] - GameScreen.mapImages[1].getHeight() - this.bobOffset, 20);
            if (GameState.worldNode == 0) {
                // 240 - width >> 1 groups as (240 - width) / 2, because subtraction binds tighter
                // than a shift, so the label is centred.
                GameEngine.drawText("\u51e4\u9e23\u57ce", 240 - GameState.font.stringWidth("\u51e4\u9e23\u57ce") >> 1, 290, 12751482, 0, 20, graphics);
            }
            else {
                // Node 30 is mapped to 0 for the label, after the markers above have already used
                // doorTable[30].
                if (GameState.worldNode == 30) {
                    GameState.worldNode = 0;
                }
                final String string;
                GameEngine.drawText(string = new StringBuffer().append("\u4efb\u52a1:").append(TaskManager.keyNames[GameState.worldNode]).toString(), 240 - GameState.font.stringWidth(string) >> 1, 290, 12751482, 0, 20, graphics);
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawWorldMap err : ").append(ex).toString());
            ex.printStackTrace();
        }
    }
    
    public static void drawSceneSelect(Graphics graphics) {
        graphics.drawImage(GameScreen.backgroundImage, 120, 160, 3);
        graphics.setColor(4742710);
        graphics.drawString("\u65b9\u5411\u952e\u9009\u62e9\u573a\u666f\uff0c\u786e\u5b9a\u952e\u8fdb\u5165", 120, 150, 17);
    }
    
    /**
     * Draws the in-game menu: a base image, the page for sceneId, the tab strip and the soft-key
     * frames. Page 0 uses GameState.subState to choose its tab panel. Pages 9, 10 and 11 reuse the
     * tab panels with sceneId not 0, which turns on their cursors and highlights.
     */
    public final void drawMainScreen(final Graphics graphics) {
        GameEngine.resetClip(graphics);
        graphics.drawImage(GameScreen.iconImages[0], 240 - GameScreen.iconImages[0].getWidth() >> 1, 285 - GameScreen.iconImages[0].getHeight(), 20);
        switch (GameScreen.sceneId) {
            case 0: {
                switch (GameState.subState) {
                    case 0: {
                        drawStatusPanel(graphics);
                        break;
                    }
                    case 1: {
                        this.drawSkillPanel(graphics);
                        break;
                    }
                    case 2: {
                        this.drawItemPanel(graphics);
                        break;
                    }
                    case 3: {
                        this.drawTaskPanel(graphics);
                        break;
                    }
                    case 4: {
                        drawMainMenu(graphics);
                        break;
                    }
                }
                break;
            }
            case 1: {
                this.drawTaskPanel(graphics);
                break;
            }
            case 3: {
                final String[] array = new String[] { "\u80cc\u666f\u97f3\u4e50" };
                graphics.setColor(5380627);
                for (int i = 0; i < array.length; ++i) {
                    graphics.drawString(array[i], 120, 110 + i * 70, 17);
                }
                // musicOff is true while music is off in this class, and it selects the second
                // label.
                graphics.drawString((new String[] { "\u5f00\u542f", "\u5173\u95ed" })[this.musicOff ? 1 : 0], 120, 135, 17);
                // The cursor image is drawn on the left and again at x 145 through drawImageRegion
                // with transform 1; rows would be 68 pixels apart.
                graphics.drawImage(GameScreen.iconImages[28], 80, 140 + this.menuCursor * 68, 20);
                GameEngine.drawImageRegion(graphics, 0, 0, 18, 15, 145, 140 + this.menuCursor * 68, 1, GameScreen.iconImages[28]);
                break;
            }
            case 4: {
                graphics.setColor(5380627);
                GameEngine.drawBackdrop(graphics);
                for (int j = 0; j < GameData.stringTable[2].length; ++j) {
                    // The line step is the width of one character.
                    graphics.drawString(GameData.stringTable[2][j], 120, 73 + j * GameState.font.stringWidth("\u554a"), 17);
                }
                break;
            }
            case 6: {
                drawMainMenu(graphics);
                GameEngine.resetClip(graphics);
                graphics.drawImage(GameScreen.iconImages[29], this.canvas.getWidth() / 2, this.canvas.getHeight() / 2, 3);
                graphics.setColor(3948778);
                graphics.drawString("\u6b64\u529f\u80fd\u5c1a\u672a\u5f00\u542f", 120, 150, 17);
                break;
            }
            case 8: {
                drawMainMenu(graphics);
                break;
            }
            case 9: {
                drawStatusPanel(graphics);
                break;
            }
            case 10: {
                this.drawSkillPanel(graphics);
                break;
            }
            case 11: {
                this.drawItemPanel(graphics);
                break;
            }
            case 12: {
                this.drawSkillPanel(graphics);
                // An overlay: the skill panel stays underneath, then the centred backdrop and the
                // selected skill's icon frame (one tenth of the strip's height) are drawn at x 30.
                graphics.drawImage(GameScreen.backgroundImage, 120, 160, 3);
                graphics.setColor(4742710);
                GameEngine.drawImageFrame(graphics, 30, 150, GameEngine.widthOf(GameScreen.iconImages[11]), GameEngine.heightOf(GameScreen.iconImages[11]) / 10, GameScreen.selectedSkill, GameScreen.iconImages[11]);
                GameEngine.resetClip(graphics);
                graphics.drawString("  \u6280\u80fd\u7b49\u7ea7\u63d0\u5347", 135, 150, 17);
                break;
            }
            case 13: {
                GameEngine.drawText("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355?", 120, 150, 16777215, 3948778, 17, graphics);
                break;
            }
        }
        GameEngine.resetClip(graphics);
        // The tab highlight appears only on page 0, at 17 + subState * (character width + 24), one
        // pixel left of the tab text drawn below.
        if (GameScreen.sceneId == 0) {
            graphics.setColor(16741120);
            graphics.fillRect(17 + GameState.subState * (GameEngine.textWidth("\u5218") + 24), 45, 36, 17);
        }
        for (int k = 0; k < GameScreen.tabLabels.length; ++k) {
            GameEngine.drawText(GameScreen.tabLabels[k], 26 + k * (GameEngine.textWidth("\u5218") + 24) - 8, 45, 16291840, 3352873, 20, graphics);
        }
        // The soft keys come from iconImages[18], which holds three frames side by side. Frame 2
        // is always drawn at the bottom right, except on page 6. On tabs 1, 2 and 4, a left key is
        // added: frame 0 on pages 0, 8 and 13, and frame 1 elsewhere.
        switch (GameScreen.sceneId) {
            case 3:
            case 4:
            case 11: {
                GameEngine.drawImageFrame(graphics, 240 - GameEngine.widthOf(GameScreen.iconImages[18]) / 3 - 2, 300, GameEngine.widthOf(GameScreen.iconImages[18]) / 3, GameEngine.heightOf(GameScreen.iconImages[18]), 2, GameScreen.iconImages[18]);
                break;
            }
            case 6: {
                break;
            }
            default: {
                switch (GameState.subState) {
                    case 0:
                    case 3: {
                        GameEngine.drawImageFrame(graphics, 240 - GameEngine.widthOf(GameScreen.iconImages[18]) / 3 - 2, 300, GameEngine.widthOf(GameScreen.iconImages[18]) / 3, GameEngine.heightOf(GameScreen.iconImages[18]), 2, GameScreen.iconImages[18]);
                        break;
                    }
                    case 1:
                    case 2:
                    case 4: {
                        if (GameScreen.sceneId == 0 || GameScreen.sceneId == 8 || GameScreen.sceneId == 13) {
                            GameEngine.drawImageFrame(graphics, 2, 300, GameEngine.widthOf(GameScreen.iconImages[18]) / 3, GameEngine.heightOf(GameScreen.iconImages[18]), 0, GameScreen.iconImages[18]);
                        }
                        else {
                            GameEngine.drawImageFrame(graphics, 2, 300, GameEngine.widthOf(GameScreen.iconImages[18]) / 3, GameEngine.heightOf(GameScreen.iconImages[18]), 1, GameScreen.iconImages[18]);
                        }
                        GameEngine.drawImageFrame(graphics, 240 - GameEngine.widthOf(GameScreen.iconImages[18]) / 3 - 2, 300, GameEngine.widthOf(GameScreen.iconImages[18]) / 3, GameEngine.heightOf(GameScreen.iconImages[18]), 2, GameScreen.iconImages[18]);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Draws six rows of label and value, one font height plus 3 pixels apart, starting at y 80.
     * The first array gives the shown value and the second the maximum; both read
     * players[0].stats.
     */
    private static void drawStatusPanel(Graphics graphics) {
        final int width = GameScreen.iconImages[1].getWidth();
        graphics.drawImage(GameScreen.iconImages[1], 16, 285 - GameScreen.iconImages[1].getHeight() - 11, 20);
        final short[] array = { GameState.players[0].stats[7], GameState.players[0].stats[6], GameState.players[0].stats[1], GameState.players[0].stats[2], GameState.players[0].stats[4], GameState.players[0].stats[5] };
        final short[] array2 = { GameState.players[0].stats[7], GameState.players[0].stats[16], GameState.players[0].stats[11], GameState.players[0].stats[12], GameState.players[0].stats[4], GameState.players[0].stats[15] };
        for (int i = 0; i < GameScreen.statLabels.length; ++i) {
            GameEngine.drawText(GameScreen.statLabels[i], width + 16, 80 + i * (GameState.font.getHeight() + 3), 16777215, 3948778, 20, graphics);
        }
        for (int j = 0; j < array.length; ++j) {
            // Only rows 1 to 3 print as value / max; the other rows print the value alone.
            if (j == 1 || j == 2 || j == 3) {
                GameEngine.drawText(new StringBuffer().append(array[j]).append(" / ").append(array2[j]).toString(), width + 16 + 10 + 40, 80 + j * (GameState.font.getHeight() + 3), 16777215, 3948778, 20, graphics);
            }
            else {
                GameEngine.drawText(new StringBuffer().append(array[j]).toString(), width + 16 + 10 + 40, 80 + j * (GameState.font.getHeight() + 3), 16777215, 3948778, 20, graphics);
            }
        }
    }
    
    /**
     * The unlocked skills are the first (skillRank + 1) << 1. Because + binds tighter than <<,
     * skillRank 1 gives 4, so skills 0 to 3 can show details and slots 4 to 9 get lock icons. The
     * cursor is drawn only when sceneId is not 0.
     */
    private void drawSkillPanel(Graphics graphics) {
        try {
            graphics.drawImage(GameScreen.iconImages[2], this.canvas.getWidth() / 2, 73, 17);
            graphics.drawImage(GameScreen.iconImages[10], 240 - GameEngine.widthOf(GameScreen.iconImages[10]) >> 1, 127, 20);
            graphics.drawImage(GameScreen.iconImages[10], 240 - GameEngine.widthOf(GameScreen.iconImages[10]) >> 1, 217, 20);
            graphics.drawImage(GameScreen.iconImages[3], 240 - GameEngine.widthOf(GameScreen.iconImages[3]) >> 1, 135, 20);
            graphics.drawImage(GameScreen.iconImages[10], 240 - GameEngine.widthOf(GameScreen.iconImages[10]) >> 1, 173, 20);
            if (GameScreen.selectedSkill < GameState.skillRank + 1 << 1) {
                GameEngine.drawImageFrame(graphics, 100, 97, 41, 15, GameScreen.skillLevels[GameScreen.selectedSkill], GameScreen.iconImages[12]);
                GameEngine.drawImageFrame(graphics, 240 - GameEngine.widthOf(GameScreen.iconImages[11]) >> 1, 80, GameEngine.widthOf(GameScreen.iconImages[11]), GameEngine.heightOf(GameScreen.iconImages[11]) / 10, GameScreen.selectedSkill, GameScreen.iconImages[11]);
            }
            if (GameScreen.sceneId != 0) {
                GameEngine.advanceCursor(2, 2);
                int column;
                // The grid holds five skills per row: selectedSkill 7 gives column 2 and row 1, so
                // the cursor goes to (121, 217).
                if (GameScreen.selectedSkill >= 5) {
                    column = GameScreen.selectedSkill - 5;
                }
                else {
                    column = GameScreen.selectedSkill;
                }
                GameEngine.drawCursor(graphics, 41 + column * 40, 174 + GameScreen.selectedSkill / 5 * 43, 2, 2);
            }
            GameEngine.resetClip(graphics);
            for (int i = 9; i >= GameState.skillRank + 1 << 1; --i) {
                graphics.drawImage(GameScreen.iconImages[19], this.menuPositions[i][0] - 1, this.menuPositions[i][1] + 5, 20);
            }
            graphics.drawImage(GameScreen.iconImages[13], 152, 69, 20);
            // Prints players[0].counters[24] with digit glyphs from GameState.uiImages[7], a strip
            // of ten equal-width glyphs.
            GameEngine.drawDigits(graphics, GameState.uiImages[7], 202, 73, GameState.uiImages[7].getWidth() / 10, GameState.uiImages[7].getHeight(), GameState.players[0].counters[24], 2);
            if (GameScreen.selectedSkill < GameState.skillRank + 1 << 1) {
                for (int i = 0; i < 2; ++i) {
                    if (i == 0) {
                        graphics.setColor(3948778);
                        graphics.drawString(GameScreen.skillLabels[0], 15, 225, 20);
                        graphics.drawString(new StringBuffer().append(GameScreen.skillNames[GameScreen.selectedSkill]).append("+").append(GameScreen.skillUpgradeValues[GameScreen.selectedSkill][GameScreen.skillLevels[GameScreen.selectedSkill]]).toString(), 65, 225, 20);
                    }
                    else {
                        graphics.setColor(0);
                        graphics.drawString(GameScreen.skillLabels[1], 15, 251, 20);
                        int n;
                        // The next-level value is clamped to the last column, so at level 2 of 3
                        // both lines show the same value.
                        if ((n = GameScreen.skillLevels[GameScreen.selectedSkill] + 1) >= GameScreen.skillUpgradeValues[GameScreen.selectedSkill].length) {
                            n = GameScreen.skillUpgradeValues[GameScreen.selectedSkill].length - 1;
                        }
                        graphics.drawString(new StringBuffer().append(GameScreen.skillNames[GameScreen.selectedSkill]).append("+").append(GameScreen.skillUpgradeValues[GameScreen.selectedSkill][n]).toString(), 65, 251, 20);
                    }
                }
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawGameMenuSkillState error ").append(ex).toString());
            ex.printStackTrace();
        }
    }
    
    /**
     * Draws the equipment panel: a list of nine items from two stacked icon strips, a detail box
     * with the value from upgradeStageTable or armorStageTable, and, when sceneId is not 0, the
     * item highlight, the recipe and the tab highlight. Tab 0 uses iconImages 14 and 15; tab 1
     * uses 16 and 17, shifted 5 pixels right.
     */
    private void drawItemPanel(Graphics graphics) {
        try {
            GameEngine.resetClip(graphics);
            graphics.setColor(10948608);
            for (int i = 0; i < 9; ++i) {
                graphics.fillRect(31, 95 + i * 20, 76, 8);
            }
            int n = 0;
            int n2 = 0;
            for (int j = 0; j < 9; ++j) {
                switch (GameScreen.shopTab) {
                    case 0: {
                        n = 14;
                        break;
                    }
                    case 1: {
                        n = 16;
                        n2 = 5;
                        break;
                    }
                }
                // Each strip holds nine frames stacked vertically, so one frame is height / 9. The
                // list rows are that height plus 5 apart, while the highlight strip steps by its
                // frame height plus 7.
                GameEngine.drawImageFrame(graphics, n2 + 40, 92 + j * (GameEngine.heightOf(GameScreen.iconImages[n]) / 9 + 5), GameEngine.widthOf(GameScreen.iconImages[n]), GameEngine.heightOf(GameScreen.iconImages[n]) / 9, j, GameScreen.iconImages[n]);
                if (GameScreen.sceneId != 0 && j == GameScreen.selectedItem) {
                    GameEngine.drawImageFrame(graphics, n2 + 41, 93 + GameScreen.selectedItem * (GameEngine.heightOf(GameScreen.iconImages[n + 1]) / 9 + 7), GameEngine.widthOf(GameScreen.iconImages[n + 1]), GameEngine.heightOf(GameScreen.iconImages[n + 1]) / 9, GameScreen.selectedItem, GameScreen.iconImages[n + 1]);
                    GameEngine.resetClip(graphics);
                }
            }
            GameEngine.resetClip(graphics);
            graphics.drawImage(GameScreen.iconImages[4], 122, 90, 20);
            GameEngine.drawImageRegion(graphics, 0, 0, GameEngine.widthOf(GameScreen.iconImages[4]), GameEngine.heightOf(GameScreen.iconImages[4]), GameEngine.widthOf(GameScreen.iconImages[4]) + 122, 90, 1, GameScreen.iconImages[4]);
            switch (GameScreen.shopTab) {
                case 0: {
                    GameEngine.drawImageFrame(graphics, 132, 107, GameEngine.widthOf(GameScreen.iconImages[21]) / 9, GameEngine.heightOf(GameScreen.iconImages[21]), GameScreen.selectedItem, GameScreen.iconImages[21]);
                    GameEngine.resetClip(graphics);
                    graphics.drawImage(GameScreen.iconImages[20], 132, 167, 20);
                    GameEngine.drawDigits(graphics, GameScreen.hudImages[6], 190, 170, 7, 10, GameState.upgradeStageTable[GameScreen.selectedItem], 20);
                    break;
                }
                case 1: {
                    GameEngine.drawImageFrame(graphics, 132, 107, GameEngine.widthOf(GameScreen.iconImages[22]) / 9, GameEngine.heightOf(GameScreen.iconImages[22]), GameScreen.selectedItem, GameScreen.iconImages[22]);
                    GameEngine.resetClip(graphics);
                    graphics.drawImage(GameScreen.iconImages[30], 132, 167, 20);
                    GameEngine.drawDigits(graphics, GameScreen.hudImages[6], 190, 170, 7, 10, GameState.armorStageTable[GameScreen.selectedItem], 20);
                    break;
                }
            }
            graphics.drawImage(GameScreen.iconImages[7], 122, 182, 20);
            graphics.drawImage(GameScreen.iconImages[27], 169, 187, 20);
            for (int j = 0; j < 3; ++j) {
                graphics.drawImage(GameScreen.iconImages[23], 122, 205 + j * 23, 20);
            }
            if (GameScreen.sceneId != 0) {
                final short[][] array = GameScreen.craftRecipes[GameScreen.shopTab];
                // Recipes come in (material id, amount) pairs. No recipe has more than three
                // pairs, which matches the three slot images drawn above.
                for (int k = 0; k < array[GameScreen.selectedItem].length / 2; ++k) {
                    final short n3 = array[GameScreen.selectedItem][k << 1];
                    // Material icons are 16-pixel cells, five per row: id 14 gives column 4 and
                    // row 2, so the source is (64, 32). For a non-negative id, the conditional
                    // equals id % 5.
                    final int column = (n3 >= 5) ? n3 % 5 : n3;
                    final short n4 = array[GameScreen.selectedItem][(k << 1) + 1];
                    GameEngine.drawImageRegion(graphics, column << 4, n3 / 5 << 4, 16, 16, 124, 207 + k * 23, 0, GameScreen.iconImages[26]);
                    graphics.setColor(16777215);
                    GameEngine.resetClip(graphics);
                    GameEngine.drawText(new StringBuffer().append(" x ").append(n4).toString(), 147, 205 + k * 23, 16777215, 0, 20, graphics);
                    // The player's counter for the same material id is printed after the required
                    // amount.
                    GameEngine.drawText(new StringBuffer().append(" (x").append(GameState.players[0].counters[n3]).append(")").toString(), 181, 205 + k * 23, 16777215, 0, 20, graphics);
                }
            }
            graphics.drawImage(GameScreen.iconImages[5], this.canvas.getWidth() / 2, 67, 17);
            graphics.drawImage(GameScreen.iconImages[24], this.canvas.getWidth() / 2, 70, 17);
            if (GameScreen.sceneId != 0) {
                graphics.drawImage(GameScreen.iconImages[25], 55 + GameScreen.shopTab * 75, 73, 20);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void drawTaskPanel(Graphics graphics) {
        try {
            graphics.drawImage(GameScreen.iconImages[8], this.canvas.getWidth() / 2, 90, 17);
            if (TaskManager.getCurrentTask() == -1 || TaskManager.taskStatus[TaskManager.getCurrentTask()] == 2) {
                GameEngine.drawText("\u5f53\u524d\u6ca1\u6709\u4efb\u52a1", (this.canvas.getWidth() >> 1) - 50, 91, 16777215, 0, 20, graphics);
                return;
            }
            GameEngine.drawText(TaskManager.keyNames[TaskManager.getCurrentTask()], (this.canvas.getWidth() >> 1) - 30, 91, 16777215, 0, 20, graphics);
            graphics.setColor(0);
            final String[] array = wrapText(TaskManager.taskTitles[TaskManager.getCurrentTask()], 0, 10, GameState.font);
            for (int b = 0; b < array.length; ++b) {
                graphics.drawString(array[b], 30, 120 + b * 25, 20);
            }
            GameEngine.drawText("\u4efb\u52a1\u5956\u52b1", this.canvas.getWidth() / 2 - 30, 90 + (array.length + 1) * 25 + 5, 16777215, 0, 20, graphics);
            graphics.setColor(3317333);
            graphics.drawString("\u7ecf\u9a8c\uff1a", this.canvas.getWidth() / 2 - 45, 90 + (array.length + 2) * 25 + 5, 20);
            graphics.drawImage(GameScreen.taskImages[1], this.canvas.getWidth() / 2 - 40 + 40, 90 + (array.length + 2) * 25 + 5 + 3, 20);
            // Column 1 of taskValues fills the first reward row and column 0 fills the second.
            graphics.drawString(new StringBuffer().append(TaskManager.taskValues[TaskManager.getCurrentTask()][1]).toString(), this.canvas.getWidth() / 2 - 40 + 40 + GameScreen.taskImages[1].getWidth() + this.marginX, 90 + (array.length + 2) * 25 + 5, 20);
            graphics.drawString("\u91d1\u5e01\uff1a", this.canvas.getWidth() / 2 - 45, 90 + (array.length + 2) * 25 + 8 + 25, 20);
            graphics.drawImage(GameState.uiImages[22], 120, 90 + (array.length + 2) * 25 + 5 + 25 + 3 + 5, 20);
            graphics.drawString(new StringBuffer().append(TaskManager.taskValues[TaskManager.getCurrentTask()][0]).toString(), 120 + GameState.uiImages[22].getWidth() + this.marginX, 90 + (array.length + 2) * 25 + 5 + 25 + 3, 20);
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Five rows 30 pixels apart. The pointer, at 103 + submenuIndex * 30, is drawn only when
     * sceneId is not 0, so the menu shown under tab 4 on page 0 has no pointer.
     */
    private static void drawMainMenu(final Graphics graphics) {
        GameEngine.resetClip(graphics);
        for (int i = 0; i < GameScreen.menuItems.length; ++i) {
            GameEngine.drawText(GameScreen.menuItems[i], 84, 100 + i * 30, 16777215, 3948778, 20, graphics);
        }
        if (GameScreen.sceneId != 0) {
            graphics.drawImage(GameScreen.iconImages[6], 65, 103 + GameState.submenuIndex * 30, 20);
        }
    }
    
    /**
     * Fills the screen, adds 32-pixel bands at the top and bottom with one-pixel lines at their
     * inner edges, and draws getText(14) in the top band and getText(16) and getText(17) near the
     * middle.
     */
    public static void drawBackdropBase(Graphics graphics) {
        graphics.setColor(16273408);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(4919808);
        graphics.fillRect(0, 0, 240, 32);
        graphics.fillRect(0, 288, 240, 32);
        graphics.setColor(16750446);
        graphics.drawLine(0, 32, 240, 32);
        graphics.drawLine(0, 287, 240, 287);
        graphics.drawString(getText(14), 120, 2, 17);
        graphics.setColor(0);
        graphics.drawString(getText(16), 120, 220, 17);
        graphics.drawString(getText(17), 120, 240, 17);
    }
    
    /**
     * The two options sit at y 126 and 156, and the selection image at 127 + optionIndex * 31, so
     * optionIndex 0 and 1 land on them. A slogan is wrapped into the bottom band.
     */
    public final void drawRetryMenu(Graphics graphics) {
        GameEngine.drawPanelBackground(graphics, 240, 320, 0, 0);
        graphics.drawImage(GameScreen.buttonImages[0], this.canvas.getWidth() / 2, 80, 17);
        graphics.drawImage(GameScreen.buttonImages[1], 120, 127 + GameState.optionIndex * 31, 17);
        graphics.setColor(16777215);
        graphics.drawString("\u518d\u6b21\u6311\u6218", 120, 126, 17);
        graphics.drawString("\u9000\u51fa\u6e38\u620f", 120, 156, 17);
        GameState.drawBottomBand(graphics, 0, 258, 240, 48);
        GameEngine.drawBackdrop(graphics);
        GameState.drawWrappedText(graphics, this.slogan, 10, 268, 2, 230, 0, 2, 16773120);
    }
    
    /**
     * Draws the result header, the grayscale snapshot on the first frame only, and one of two
     * panels chosen by subState. Panel 1 shows time, gold and a tier frame; panel 2 shows task
     * progress bars and rewards. Both end with a blinking continue prompt.
     */
    public final void drawResultPage(Graphics graphics) {
        GameEngine.resetClip(graphics);
        graphics.drawImage(GameScreen.hudImages[0], this.canvas.getWidth() / 2, 3, 17);
        // introPhase is 0 only on the first frame after a reset; the increment below then pins it
        // at 1.
        if (GameScreen.introPhase == 0) {
            graphics.drawImage(ImageUtils.toGrayscale(GameScreen.fieldSnapshot), 0, 0, 20);
        }
        if (++GameScreen.introPhase > 0) {
            GameScreen.introPhase = 1;
        }
        switch (GameScreen.subState) {
            case 1: {
                String prefix = "";
                // Minutes below 10 get a leading zero; playSecondsPart is appended as it is.
                if (GameState.playMinutes < 10) {
                    prefix = "0";
                }
                GameEngine.drawText(new StringBuffer().append(prefix).append(GameState.playMinutes).append(":").append(GameState.playSecondsPart).toString(), 110, 90, 14518323, 0, 20, graphics);
                final int[] array = { GameScreen.displayGold, GameState.players[0].params[4] };
                for (int i = 0; i < array.length; ++i) {
                    GameEngine.drawText(new StringBuffer().append(array[i]).toString(), 110, 148 + i * 58, 16711680, 0, 20, graphics);
                }
                // hudImages[1] is cut into three horizontal strips of height h / 3, placed at y
                // 70, 70 + h/3 + 40 and 70 + 2h/3 + 80. With h = 60, that gives y 70, 130 and 190.
                GameEngine.drawImageRegion(graphics, 0, 0, GameEngine.widthOf(GameScreen.hudImages[1]), GameEngine.heightOf(GameScreen.hudImages[1]) / 3, 60, 70, 0, GameScreen.hudImages[1]);
                GameEngine.drawImageRegion(graphics, 0, GameEngine.heightOf(GameScreen.hudImages[1]) / 3, GameEngine.widthOf(GameScreen.hudImages[1]), GameEngine.heightOf(GameScreen.hudImages[1]) / 3, 60, 70 + GameEngine.heightOf(GameScreen.hudImages[1]) / 3 + 40, 0, GameScreen.hudImages[1]);
                GameEngine.drawImageRegion(graphics, 0, GameEngine.heightOf(GameScreen.hudImages[1]) / 3 << 1, GameEngine.widthOf(GameScreen.hudImages[1]), GameEngine.heightOf(GameScreen.hudImages[1]) / 3, 60, 70 + (GameEngine.heightOf(GameScreen.hudImages[1]) / 3 << 1) + 80, 0, GameScreen.hudImages[1]);
                GameEngine.drawImageFrame(graphics, 240 - GameEngine.widthOf(GameScreen.hudImages[3]) / 3 - 10, 210, GameEngine.widthOf(GameScreen.hudImages[3]) / 3, GameEngine.heightOf(GameScreen.hudImages[3]), TaskManager.tier, GameScreen.hudImages[3]);
                GameEngine.resetClip(graphics);
                graphics.drawImage(GameScreen.hudImages[2], this.canvas.getWidth() / 2, 250, 17);
                graphics.setColor(16777215);
                // Once the counter reaches 10, the prompt shows on frames where
                // GameEngine.bounce(9, 9) returns 0, and the counter is held at 10.
                if (GameScreen.idleCounter++ >= 10 && GameEngine.bounce(9, 9) == 0) {
                    graphics.drawString("\u63095\u952e\u7ee7\u7eed", this.canvas.getWidth() / 2, 295, 17);
                    GameScreen.idleCounter = 10;
                    break;
                }
                break;
            }
            case 2: {
                graphics.drawImage(GameScreen.hudImages[4], 2, 70, 20);
                final int n2 = 70 + GameEngine.heightOf(GameScreen.hudImages[4]);
                graphics.drawImage(GameScreen.hudImages[9], 0, n2, 20);
                final int n3 = 2 + GameEngine.widthOf(GameScreen.hudImages[4]) + 13;
                GameEngine.drawImageRegion(graphics, 0, 0, 95, 54, n3, 65, 0, GameScreen.hudImages[5]);
                GameEngine.resetClip(graphics);
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append(TaskManager.effects[2]).toString(), 180, 60, 20);
                graphics.drawString(new StringBuffer().append(TaskManager.effects[3]).toString(), 180, 80, 20);
                graphics.drawImage(GameScreen.hudImages[7], 190, n2 - 12 - GameScreen.hudImages[7].getHeight(), 20);
                GameEngine.drawDigits(graphics, GameScreen.hudImages[6], 195 + GameScreen.hudImages[7].getWidth(), n2 - 12 - GameScreen.hudImages[7].getHeight(), 7, 10, GameState.players[0].stats[7], 20);
                GameEngine.resetClip(graphics);
                graphics.drawImage(GameScreen.hudImages[10], GameScreen.hudImages[5].getWidth() + GameEngine.widthOf(GameScreen.hudImages[8]) / 3 - 25, n2 - 10, 20);
                final int n4;
                // The bar's fill width is the image width times current over maximum, using
                // integer division: a width of 80 with 30 of 120 gives 20. A zero result draws
                // nothing.
                if ((n4 = GameScreen.hudImages[11].getWidth() * GameState.players[0].stats[6] / GameState.players[0].stats[16]) > 0) {
                    GameEngine.drawImageFrame(graphics, GameScreen.hudImages[5].getWidth() + GameEngine.widthOf(GameScreen.hudImages[8]) / 3 - 25 + 2, n2 - 8, n4, GameScreen.hudImages[11].getWidth(), 0, GameScreen.hudImages[11]);
                }
                GameEngine.resetClip(graphics);
                try {
                    // Task types 10, 11 and 12 add a second progress block in the same layout,
                    // each with its own frame of hudImages[8] and its own value pair. Other types
                    // draw only the common block, and an error here is printed without stopping
                    // the rest of the panel.
                    switch (TaskManager.taskTypes[TaskManager.getCurrentTask()]) {
                        case 10: {
                            GameEngine.resetClip(graphics);
                            graphics.setColor(16777215);
                            graphics.drawString(new StringBuffer().append(TaskManager.effects[4]).toString(), 180, 135, 20);
                            graphics.drawString(new StringBuffer().append(TaskManager.effects[5]).toString(), 180, 157, 20);
                            graphics.drawImage(GameScreen.hudImages[7], 190, 187 - GameScreen.hudImages[7].getHeight(), 20);
                            GameEngine.drawImageRegion(graphics, 0, 0, 95, 54, n3, n2 + 10, 0, GameScreen.hudImages[5]);
                            GameEngine.drawImageFrame(graphics, 2, n2 + 4, GameEngine.widthOf(GameScreen.hudImages[8]) / 3, GameEngine.widthOf(GameScreen.hudImages[8]), 0, GameScreen.hudImages[8]);
                            GameEngine.resetClip(graphics);
                            GameEngine.drawDigits(graphics, GameScreen.hudImages[6], 195 + GameScreen.hudImages[7].getWidth(), 187 - GameScreen.hudImages[7].getHeight(), 7, 10, GameState.weaponIndex, 20);
                            GameEngine.resetClip(graphics);
                            graphics.drawImage(GameScreen.hudImages[10], GameScreen.hudImages[5].getWidth() + GameEngine.widthOf(GameScreen.hudImages[8]) / 3 - 25, 190, 20);
                            final int n5;
                            if ((n5 = GameScreen.hudImages[11].getWidth() * GameState.coins / GameState.weaponCostTable[GameState.weaponIndex]) > 0) {
                                GameEngine.drawImageFrame(graphics, GameScreen.hudImages[5].getWidth() + GameEngine.widthOf(GameScreen.hudImages[8]) / 3 - 25 + 2, 192, n5, GameScreen.hudImages[11].getWidth(), 0, GameScreen.hudImages[11]);
                            }
                            GameEngine.resetClip(graphics);
                            break;
                        }
                        case 11: {
                            GameEngine.resetClip(graphics);
                            graphics.setColor(16777215);
                            graphics.drawString(new StringBuffer().append(TaskManager.effects[4]).toString(), 180, 135, 20);
                            graphics.drawString(new StringBuffer().append(TaskManager.effects[5]).toString(), 180, 157, 20);
                            graphics.drawImage(GameScreen.hudImages[7], 190, 187 - GameScreen.hudImages[7].getHeight(), 20);
                            GameEngine.drawImageRegion(graphics, 0, 0, 95, 54, n3, n2 + 10, 0, GameScreen.hudImages[5]);
                            GameEngine.drawImageFrame(graphics, 2, n2 + 4, GameEngine.widthOf(GameScreen.hudImages[8]) / 3, GameEngine.widthOf(GameScreen.hudImages[8]), 1, GameScreen.hudImages[8]);
                            GameEngine.resetClip(graphics);
                            GameEngine.drawDigits(graphics, GameScreen.hudImages[6], 195 + GameScreen.hudImages[7].getWidth(), 187 - GameScreen.hudImages[7].getHeight(), 7, 10, GameState.armorIndex, 20);
                            GameEngine.resetClip(graphics);
                            graphics.drawImage(GameScreen.hudImages[10], GameScreen.hudImages[5].getWidth() + GameEngine.widthOf(GameScreen.hudImages[8]) / 3 - 25, 190, 20);
                            final int n6;
                            if ((n6 = GameScreen.hudImages[11].getWidth() * GameState.armorPoints / GameState.armorCostTable[GameState.armorIndex]) > 0) {
                                GameEngine.drawImageFrame(graphics, GameScreen.hudImages[5].getWidth() + GameEngine.widthOf(GameScreen.hudImages[8]) / 3 - 25 + 2, 192, n6, GameScreen.hudImages[11].getHeight(), 0, GameScreen.hudImages[11]);
                            }
                            GameEngine.resetClip(graphics);
                            break;
                        }
                        case 12: {
                            GameEngine.resetClip(graphics);
                            graphics.setColor(16777215);
                            graphics.drawString(new StringBuffer().append(TaskManager.effects[4]).toString(), 180, 135, 20);
                            graphics.drawString(new StringBuffer().append(TaskManager.effects[5]).toString(), 180, 157, 20);
                            graphics.drawImage(GameScreen.hudImages[7], 190, 187 - GameScreen.hudImages[7].getHeight(), 20);
                            GameEngine.drawImageRegion(graphics, 0, 0, 95, 54, n3, n2 + 10, 0, GameScreen.hudImages[5]);
                            GameEngine.drawImageFrame(graphics, 2, n2 + 4, GameEngine.widthOf(GameScreen.hudImages[8]) / 3, GameEngine.widthOf(GameScreen.hudImages[8]), 2, GameScreen.hudImages[8]);
                            GameEngine.resetClip(graphics);
                            GameEngine.drawDigits(graphics, GameScreen.hudImages[6], 195 + GameScreen.hudImages[7].getWidth(), 187 - GameScreen.hudImages[7].getHeight(), 7, 10, GameState.skillIndex, 20);
                            GameEngine.resetClip(graphics);
                            graphics.drawImage(GameScreen.hudImages[10], GameScreen.hudImages[5].getWidth() + GameEngine.widthOf(GameScreen.hudImages[8]) / 3 - 25, 190, 20);
                            final int n7;
                            if ((n7 = GameScreen.hudImages[11].getWidth() * GameState.skillPoints / GameState.skillCostTable[GameState.skillIndex]) > 0) {
                                GameEngine.drawImageFrame(graphics, GameScreen.hudImages[5].getWidth() + GameEngine.widthOf(GameScreen.hudImages[8]) / 3 - 25 + 2, 192, n7, GameScreen.hudImages[11].getWidth(), 0, GameScreen.hudImages[11]);
                            }
                            GameEngine.resetClip(graphics);
                            break;
                        }
                    }
                }
                catch (Exception ex) {
                    System.out.println(new StringBuffer().append("gameTaskFinishDraw  err :: ").append(ex).toString());
                    ex.printStackTrace();
                }
                GameEngine.drawImageRegion(graphics, 0, 54, 95, 54, 2, n2 + 7 + 74, 0, GameScreen.hudImages[5]);
                GameEngine.resetClip(graphics);
                graphics.setColor(16777215);
                graphics.drawImage(GameState.uiImages[22], 175 - GameState.uiImages[22].getWidth() + 3, 210, 20);
                graphics.drawString(new StringBuffer().append(TaskManager.effects[0]).toString(), 185, 205, 20);
                graphics.drawImage(GameState.uiImages[22], 175 - GameState.uiImages[22].getWidth() + 3, 232, 20);
                graphics.drawString(new StringBuffer().append(TaskManager.effects[1]).toString(), 185, 227, 20);
                // A value of -1 means the slot has no reward. Otherwise the id picks a 16-pixel
                // cell of shopImages[2], five per row, and a name from TaskManager.messages.
                if (TaskManager.effects[6] != -1) {
                    GameEngine.drawImageRegion(graphics, TaskManager.effects[6] % 5 << 4, TaskManager.effects[6] / 5 << 4, 16, 16, 135, 250, 0, GameState.shopImages[2]);
                    GameEngine.resetClip(graphics);
                    graphics.drawString(TaskManager.messages[TaskManager.effects[6]], 155, 250, 20);
                }
                if (TaskManager.effects[7] != -1) {
                    GameEngine.drawImageRegion(graphics, TaskManager.effects[7] % 5 << 4, TaskManager.effects[7] / 5 << 4, 16, 16, 135, 275, 0, GameState.shopImages[2]);
                    GameEngine.resetClip(graphics);
                    // The second reward's name is printed only when the selected task lists more
                    // than one target.
                    if (TaskManager.taskTargets[TaskManager.selection].length > 1) {
                        graphics.drawString(TaskManager.messages[TaskManager.effects[7]], 155, 275, 20);
                    }
                }
                GameEngine.resetClip(graphics);
                graphics.drawImage(GameScreen.hudImages[9], 0, n2 + 7 + 68, 20);
                graphics.setColor(16777215);
                if (GameScreen.idleCounter++ >= 10) {
                    if (GameEngine.bounce(9, 9) == 0) {
                        graphics.drawString("\u63095\u952e\u7ee7\u7eed", this.canvas.getWidth() / 2, 295, 17);
                    }
                    GameScreen.idleCounter = 10;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * The back key returns to main state 3 and front-end page 0.
     */
    public final void handleConfirm() {
        if (GameState.consumePressed(8192)) {
            GameState.changeMainState(3);
            this.changeScene(0);
        }
    }
    
    /**
     * Draws the background image and a copy to its right with transform 1. It then draws the
     * corner image twice, anchored bottom-left (36) and bottom-right (40), each marginX and
     * marginY in from its corner.
     */
    private void drawFrame(final Graphics graphics) {
        graphics.drawImage(GameScreen.uiImages[1], 0, 0, 20);
        GameEngine.drawImageRegion(graphics, 0, 0, GameScreen.uiImages[1].getWidth(), GameScreen.uiImages[1].getHeight(), GameScreen.uiImages[1].getWidth(), 0, 1, GameScreen.uiImages[1]);
        GameEngine.resetClip(graphics);
        graphics.drawImage(GameScreen.uiImages[2], this.marginX, 320 - this.marginY, 36);
        graphics.drawImage(GameScreen.uiImages[2], 240 - this.marginX, 320 - this.marginY, 40);
    }
    
    /**
     * Draws the task board: five tasks per page with name, status and icon, a difficulty row, and
     * soft keys with a type icon at the bottom.
     */
    public final void drawTaskList(final Graphics graphics) {
        this.drawFrame(graphics);
        try {
            graphics.drawImage(GameScreen.uiImages[1], 0, 0, 20);
            GameEngine.drawImageRegion(graphics, 0, 0, GameScreen.uiImages[1].getWidth(), GameScreen.uiImages[1].getHeight(), GameScreen.uiImages[1].getWidth(), 0, 1, GameScreen.uiImages[1]);
            GameEngine.resetClip(graphics);
            graphics.drawImage(GameScreen.uiImages[2], this.marginX, 320 - this.marginY, 36);
            graphics.drawImage(GameScreen.uiImages[2], 240 - this.marginX, 320 - this.marginY, 40);
            GameEngine.drawText("\u67e5\u770b", 3 * this.marginX, 320 - 6 * this.marginY + 3, 14468224, 0, 20, graphics);
            GameEngine.drawText("\u8fd4\u56de", 240 - 10 * this.marginX, 320 - 6 * this.marginY + 3, 14468224, 0, 20, graphics);
            graphics.drawImage(GameScreen.taskImages[8], 90, 320 - 6 * this.marginY + 3, 17);
            int n;
            // The frame of skillImages[4]: type 10 gives 4, type 13 gives 1, and any other type
            // gives type - 9, so 11 gives 2 and 12 gives 3.
            if (TaskManager.taskTypes[TaskManager.selection] == 10) {
                n = 4;
            }
            else if (TaskManager.taskTypes[TaskManager.selection] == 13) {
                n = 1;
            }
            else {
                n = TaskManager.taskTypes[TaskManager.selection] - 9;
            }
            GameEngine.drawImageFrame(graphics, 70 + GameScreen.taskImages[8].getWidth(), 320 - 6 * this.marginY + 3, 55, 15, n, GameState.skillImages[4]);
            GameEngine.resetClip(graphics);
            graphics.drawImage(GameScreen.taskImages[5], this.marginX + 2, this.marginY + 2, 20);
            graphics.setColor(16711680);
            graphics.setClip(GameScreen.taskImages[5].getWidth() + 2 * (this.marginX + 2), 2 * this.marginY, 240 - GameScreen.taskImages[5].getWidth(), GameScreen.taskImages[5].getHeight() + this.marginY);
            GameEngine.drawText("\u6700\u8fd1\u8981\u59d4\u6258\u4efb\u52a1", 20 * this.marginX, 4 * this.marginY, 16711680, 0, 20, graphics);
            GameEngine.drawText("\u7684\u4eba\u8d8a\u6765\u8d8a\u591a", 20 * this.marginX, 4 * this.marginY + 25, 16711680, 0, 20, graphics);
            GameEngine.resetClip(graphics);
            graphics.drawImage(GameScreen.taskImages[0], this.marginX, GameScreen.taskImages[5].getHeight() + 3 * this.marginX, 20);
            GameEngine.drawText("\u96be\u6613\u5ea6\uff1a", 9 * this.marginX, GameScreen.taskImages[5].getHeight() + 5 * this.marginX, 16711680, 14468224, 20, graphics);
            // The star count is (selection + 5) / 5, so selections 0 to 4 give one star and 5 to 9
            // give two.
            for (int i = 0; i < (TaskManager.selection + 5) / 5; ++i) {
                graphics.drawImage(GameScreen.taskImages[2], 10 * this.marginX + GameState.font.stringWidth("\u96be\u6613\u5ea6\uff1a") + i * (GameScreen.taskImages[2].getWidth() + this.marginX), GameScreen.taskImages[5].getHeight() + 5 * this.marginX + 2, 20);
            }
            // A page starts at selection / 5 * 5; with selection 7, the rows show tasks 5 to 9 and
            // row 2 is highlighted. Status 1 and status 2 each replace both text colours and add a
            // suffix.
            for (int j = 0; j < this.taskColumns; ++j) {
                graphics.drawImage(GameScreen.taskImages[6], 120, 23 * this.marginY + j * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY), 17);
                int n2 = 16777215;
                int n3 = 15400704;
                String s = "";
                if (TaskManager.taskStatus[j + TaskManager.selection / this.taskColumns * this.taskColumns] == 2) {
                    s = "(\u5df2\u5b8c\u6210)";
                    n2 = (n3 = 14569732);
                }
                if (TaskManager.taskStatus[j + TaskManager.selection / this.taskColumns * this.taskColumns] == 1) {
                    s = "(\u8fdb\u884c\u4e2d)";
                    n2 = (n3 = 14569732);
                }
                if (j + TaskManager.selection / this.taskColumns * this.taskColumns == TaskManager.selection) {
                    graphics.drawImage(GameScreen.taskImages[7], 120, 23 * this.marginY + j * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY), 17);
                    GameEngine.drawText(TaskManager.keyNames[j + TaskManager.selection / this.taskColumns * this.taskColumns], 8 * this.marginX + 19, 23 * this.marginY + j * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY) + 1, n2, 0, 20, graphics);
                }
                else {
                    GameEngine.drawText(TaskManager.keyNames[j + TaskManager.selection / this.taskColumns * this.taskColumns], 8 * this.marginX + 19, 23 * this.marginY + j * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY) + 1, n3, 0, 20, graphics);
                }
                GameEngine.drawText(s, 240 - (240 - GameScreen.taskImages[6].getWidth() >> 1) - GameState.font.stringWidth(s) + 4, 23 * this.marginY + j * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY) + 1, 16711680, 0, 20, graphics);
                // Task icons are 19-pixel cells: the column is the row on the page and the row is
                // the page number.
                GameEngine.drawImageRegion(graphics, j * 19, TaskManager.selection / 5 * 19, 19, 19, 6 * this.marginX, 23 * this.marginY + j * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY) + 1, 0, GameScreen.taskImages[3]);
                GameEngine.resetClip(graphics);
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("Task   drawTask  err : ").append(ex).toString());
            ex.printStackTrace();
        }
    }
    
    /**
     * Draws the detail for TaskManager.selection. The description is cut into 7-character lines:
     * under 5 lines it is drawn still, otherwise it scrolls inside its clipped box. The goal uses
     * 11-character lines. Both arrays are rebuilt every frame.
     */
    public final void drawTaskDetail(final Graphics graphics) {
        this.drawFrame(graphics);
        GameEngine.drawText("\u63a5\u53d7", 3 * this.marginX, 320 - 6 * this.marginY + 3, 14468224, 0, 20, graphics);
        GameEngine.drawText("\u8fd4\u56de", 240 - 10 * this.marginX, 320 - 6 * this.marginY + 3, 14468224, 0, 20, graphics);
        try {
            graphics.drawImage(GameScreen.taskImages[4], this.marginX + 2, this.marginY + 2, 20);
            GameEngine.drawText("\u4efb\u52a1\u63cf\u8ff0:", this.marginX + 2, this.marginY, 15400704, 0, 20, graphics);
            graphics.setClip(GameScreen.taskImages[4].getWidth() + 3 * this.marginX, this.marginY + 2, 240 - GameScreen.taskImages[4].getWidth() - 4 * this.marginX, GameScreen.taskImages[4].getHeight());
            this.taskDescLines = wrapText(TaskManager.taskDescriptions[TaskManager.selection], 0, 7, GameState.font);
            this.taskGoalLines = wrapText(TaskManager.taskTitles[TaskManager.selection], 0, 11, GameState.font);
            if (this.taskDescLines.length < 5) {
                for (int i = 0; i < this.taskDescLines.length; ++i) {
                    graphics.drawString(this.taskDescLines[i], GameScreen.taskImages[4].getWidth() + 3 * this.marginX + 1, this.marginY + 3 + i * 25, 20);
                }
            }
            else {
                // The first frame after needsScrollInit places the text at the box's bottom edge
                // (its image height), so it scrolls in from below.
                if (GameScreen.needsScrollInit) {
                    this.scrollY = GameScreen.taskImages[4].getHeight();
                    GameScreen.needsScrollInit = false;
                }
                this.drawScrollingLines(graphics, this.taskDescLines, GameScreen.taskImages[4].getWidth() + 3 * this.marginX + 1, GameScreen.taskImages[4].getHeight(), this.marginY + 5, -2, 25, 14468224);
            }
            GameEngine.resetClip(graphics);
            GameEngine.drawText("\u4efb\u52a1\u76ee\u6807:", this.marginX + 2, GameScreen.taskImages[4].getHeight() + 3 * this.marginY, 15400704, 0, 20, graphics);
            for (int j = 0; j < this.taskGoalLines.length; ++j) {
                graphics.drawString(this.taskGoalLines[j], this.marginX + 2, GameScreen.taskImages[4].getHeight() + 7 * this.marginY + j * 25, 20);
            }
            GameEngine.drawText("\u4efb\u52a1\u5956\u52b1:", this.marginX + 2, 187, 15400704, 0, 20, graphics);
            graphics.drawString("\u7ecf\u9a8c\uff1a", this.marginX + 2, 180 + 4 * this.marginY + 3 + 2, 20);
            graphics.drawImage(GameScreen.taskImages[1], 50, 180 + 4 * this.marginY + 3 + 2, 20);
            graphics.drawString(new StringBuffer().append(TaskManager.taskValues[TaskManager.selection][1]).toString(), 50 + GameScreen.taskImages[1].getWidth() + this.marginX, 180 + 4 * this.marginY + 3 + 2, 20);
            graphics.drawString("\u91d1\u5e01\uff1a", 120, 180 + 4 * this.marginY + 3 + 2, 20);
            graphics.drawImage(GameState.uiImages[22], 163, 180 + 5 * this.marginY + 2, 20);
            graphics.drawString(new StringBuffer().append(TaskManager.taskValues[TaskManager.selection][0]).toString(), 163 + GameState.uiImages[22].getWidth() + this.marginX, 180 + 4 * this.marginY + 3 + 2, 20);
            GameEngine.drawText("\u968f\u673a\u5956\u52b1:", this.marginX + 2, 227, 15400704, 0, 20, graphics);
            // Random rewards are laid out in two columns 113 pixels apart. Icons advance 16 pixels
            // per pair and names 19, and names appear only when there is more than one reward.
            for (int k = 0; k < TaskManager.taskTargets[TaskManager.selection].length; ++k) {
                GameEngine.drawImageRegion(graphics, TaskManager.taskTargets[TaskManager.selection][k] % 5 << 4, TaskManager.taskTargets[TaskManager.selection][k] / 5 << 4, 16, 16, this.marginX + 2 + 113 * (k % 2), 245 + 16 * (k / 2) + 2, 0, GameState.shopImages[2]);
                GameEngine.resetClip(graphics);
                if (TaskManager.taskTargets[TaskManager.selection].length > 1) {
                    graphics.drawString(TaskManager.messages[TaskManager.taskTargets[TaskManager.selection][k]], 5 * this.marginX + 3 + 113 * (k % 2), 245 + 19 * (k / 2) + 2, 20);
                }
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawselecttask  err : ").append(ex).toString());
            ex.printStackTrace();
        }
    }
    
    private void drawScrollingLines(final Graphics graphics, final String[] array, final int n, final int n2, final int n3, final int n4, final int n5, final int color) {
        graphics.setColor(14468224);
        this.scrollY -= 2;
        // Restart from the bottom once all lines have scrolled past the top
        if (this.scrollY + 25 * array.length < n3) {
            this.scrollY = n2;
        }
        for (int i = 0; i < array.length; ++i) {
            graphics.drawString(array[i], n, i * 25 + this.scrollY, 20);
        }
    }
    
    /**
     * Cuts s into lines of n2 characters each, with the last line holding the remainder, and
     * without measuring widths. Twenty-three characters with n2 = 10 give three lines of 10, 10
     * and 3. An empty string gives an empty array, and n2 = 0 returns null.
     */
    private static String[] wrapText(final String s, final int n, final int n2, final Font font) {
        final char[] charArray = s.toCharArray();
        if (n2 != 0) {
            int length = charArray.length / n2;
            if (charArray.length % n2 != 0) {
                ++length;
            }
            final String[] array = new String[length];
            for (int i = 0; i < length; ++i) {
                for (int j = 0; j < n2; ++j) {
                    if (j + i * n2 < charArray.length) {
                        if (j == 0) {
                            array[i] = String.valueOf(charArray[j + i * n2]);
                        }
                        else {
                            array[i] = new StringBuffer().append(array[i]).append(charArray[j + i * n2]).toString();
                        }
                    }
                }
            }
            return array;
        }
        return null;
    }
    
    /**
     * Draws the shop for GameState.menuMode: a header, five item rows per page with name, icon and
     * price, the player's gold, then per-mode detail (a stat with a scrolling material list, or a
     * skill description).
     */
    public final void drawShop(final Graphics graphics) {
        this.drawFrame(graphics);
        // shopImages[3] holds three stacked headers, each a third of its height; menuMode picks
        // the one drawn.
        GameEngine.drawImageRegion(graphics, 0, GameState.menuMode * (GameState.shopImages[3].getHeight() / 3), GameState.shopImages[3].getWidth(), GameState.shopImages[3].getHeight() / 3, 240 - GameState.shopImages[3].getWidth() >> 1, 2 * this.marginY, 0, GameState.shopImages[3]);
        GameEngine.resetClip(graphics);
        graphics.drawImage(GameScreen.taskImages[0], this.marginX, GameState.shopImages[3].getHeight() / 3 + 3 * this.marginY, 20);
        graphics.drawImage(GameScreen.taskImages[0], this.marginX, 40 * this.marginY, 20);
        graphics.drawImage(GameScreen.taskImages[0], this.marginX, 320 - 3 * this.marginY - GameScreen.uiImages[2].getHeight(), 20);
        GameEngine.drawText("\u8d2d\u4e70", 3 * this.marginX, 320 - 5 * this.marginY, 14468224, 0, 20, graphics);
        GameEngine.drawText("\u8fd4\u56de", 240 - 10 * this.marginX, 320 - 5 * this.marginY, 14468224, 0, 20, graphics);
        try {
            // Modes 0, 1 and 2 each set the selected index, name table, icon cell size, price
            // table and item count used below; any other mode keeps the previous frame's values.
            switch (GameState.menuMode) {
                case 0: {
                    this.shopSelected = GameState.weaponTier;
                    this.shopNames = TaskManager.extras;
                    this.itemWidth = 31;
                    this.itemHeight = 31;
                    this.shopPrices = GameState.upgradeGoldTable;
                    this.shopCount = GameState.weaponSlots;
                    break;
                }
                case 1: {
                    this.shopSelected = GameState.armorTier;
                    this.shopNames = TaskManager.aliases;
                    this.itemWidth = 32;
                    this.itemHeight = 32;
                    this.shopPrices = GameState.armorGoldTable;
                    this.shopCount = GameState.armorSlots;
                    break;
                }
                case 2: {
                    this.shopSelected = GameState.skillTier;
                    this.shopNames = TaskManager.messages;
                    this.itemWidth = 16;
                    this.itemHeight = 16;
                    this.shopPrices = GameState.skillCostGold;
                    this.shopCount = GameState.skillSlots;
                    break;
                }
            }
            for (int i = 0; i < this.taskColumns; ++i) {
                graphics.drawImage(GameScreen.taskImages[6], 120, GameState.shopImages[3].getHeight() / 3 + 5 * this.marginY + i * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY), 17);
                // Rows past shopCount on the last page keep only their background image.
                if (i + this.shopSelected / this.taskColumns * this.taskColumns < this.shopCount) {
                    if (i + this.shopSelected / this.taskColumns * this.taskColumns == this.shopSelected) {
                        graphics.drawImage(GameScreen.taskImages[7], 120, GameState.shopImages[3].getHeight() / 3 + 5 * this.marginY + i * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY), 17);
                        GameEngine.drawText(this.shopNames[i + this.shopSelected / this.taskColumns * this.taskColumns], 10 * this.marginX + 19, GameState.shopImages[3].getHeight() / 3 + 5 * this.marginY + i * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY) + 1, 16777215, 0, 20, graphics);
                    }
                    else {
                        GameEngine.drawText(this.shopNames[i + this.shopSelected / this.taskColumns * this.taskColumns], 10 * this.marginX + 19, GameState.shopImages[3].getHeight() / 3 + 5 * this.marginY + i * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY) + 1, 15400704, 0, 20, graphics);
                    }
                    switch (GameState.menuMode) {
                        case 0:
                        case 1: {
                            // Modes 0 and 1 use a single row of icons indexed by the absolute item
                            // number; mode 2 uses a grid whose row is the page.
                            GameEngine.drawImageRegion(graphics, (this.shopSelected / 5 * 5 + i) * this.itemWidth, 0, this.itemWidth, this.itemHeight, 6 * this.marginX, GameState.shopImages[3].getHeight() / 3 + 5 * this.marginY + i * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY - 2), 0, GameState.shopImages[GameState.menuMode]);
                            break;
                        }
                        case 2: {
                            GameEngine.drawImageRegion(graphics, i * this.itemWidth, this.shopSelected / 5 * this.itemHeight, this.itemWidth, this.itemHeight, 6 * this.marginX, GameState.shopImages[3].getHeight() / 3 + 5 * this.marginY + i * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY) + 3, 0, GameState.shopImages[GameState.menuMode]);
                            break;
                        }
                    }
                    GameEngine.resetClip(graphics);
                    graphics.setColor(0);
                    graphics.drawString(new StringBuffer().append(this.shopPrices[i + this.shopSelected / this.taskColumns * this.taskColumns]).toString(), 30 * this.marginX + 15, GameState.shopImages[3].getHeight() / 3 + 5 * this.marginY + i * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY) + 1, 20);
                    graphics.setColor(14468224);
                    graphics.drawString(new StringBuffer().append("\u91d1\u5e01\uff1a").append(GameState.players[0].stats[8]).toString(), 120, 285, 17);
                    graphics.drawImage(GameState.uiImages[22], 30 * this.marginX, GameState.shopImages[3].getHeight() / 3 + 5 * this.marginY + i * (GameScreen.taskImages[6].getHeight() + 2 * this.marginY) + 3, 20);
                }
            }
            switch (GameState.menuMode) {
                case 0: {
                    graphics.setColor(14468224);
                    graphics.drawString(new StringBuffer().append("\u653b\u51fb\u529b\uff1a").append(GameState.upgradeStageTable[this.shopSelected]).toString(), 3 * this.marginX, 41 * this.marginY, 20);
                    graphics.drawString("\u6750\u6599\uff1a", 3 * this.marginX, 41 * this.marginY + 25, 20);
                    graphics.setClip(3 * this.marginX + GameState.font.stringWidth("\u6750\u6599\uff1a") + 5, 41 * this.marginY + 22, 230 - (3 * this.marginX + GameState.font.stringWidth("\u6750\u6599\uff1a") + 5), 35);
                    // The materials line is clipped and shifted by GameState.swayOffset, which is
                    // zeroed when there are two materials or fewer. Each entry's x is n times the
                    // width of the entry measured before it, and itemWidth is overwritten with
                    // that width; the switch above sets it again on the next frame.
                    if (TaskManager.groupTable[this.shopSelected][0].length <= 2) {
                        GameState.swayOffset = 0;
                    }
                    for (int n = 0; n < TaskManager.groupTable[this.shopSelected][0].length; ++n) {
                        this.materialText = new StringBuffer().append(TaskManager.messages[TaskManager.groupTable[this.shopSelected][0][n]]).append(" X ").append(TaskManager.groupTable[this.shopSelected][1][n]).append("   ").toString();
                        graphics.drawString(this.materialText, 3 * this.marginX + GameState.font.stringWidth("\u6750\u6599\uff1a") + 5 + n * this.itemWidth + GameState.swayOffset, 41 * this.marginY + 25, 20);
                        this.itemWidth = GameState.font.stringWidth(this.materialText);
                    }
                    GameEngine.resetClip(graphics);
                    break;
                }
                case 1: {
                    graphics.setColor(14468224);
                    graphics.drawString(new StringBuffer().append("\u9632\u5fa1\u529b\uff1a").append(GameState.armorStageTable[this.shopSelected]).toString(), 3 * this.marginX, 41 * this.marginY, 20);
                    graphics.drawString("\u6750\u6599\uff1a", 3 * this.marginX, 41 * this.marginY + 25, 20);
                    graphics.setClip(3 * this.marginX + GameState.font.stringWidth("\u6750\u6599\uff1a") + 5, 41 * this.marginY + 22, 230 - (3 * this.marginX + GameState.font.stringWidth("\u6750\u6599\uff1a") + 5), 35);
                    if (TaskManager.extraTable[this.shopSelected][0].length <= 2) {
                        GameState.swayOffset = 0;
                    }
                    for (int n = 0; n < TaskManager.extraTable[this.shopSelected][0].length; ++n) {
                        this.materialText = new StringBuffer().append(TaskManager.messages[TaskManager.extraTable[this.shopSelected][0][n]]).append(" X ").append(TaskManager.extraTable[this.shopSelected][1][n]).append("   ").toString();
                        graphics.drawString(this.materialText, 3 * this.marginX + GameState.font.stringWidth("\u6750\u6599\uff1a") + 5 + n * this.itemWidth + GameState.swayOffset, 41 * this.marginY + 25, 20);
                        this.itemWidth = GameState.font.stringWidth(this.materialText);
                    }
                    GameEngine.resetClip(graphics);
                    break;
                }
                case 2: {
                    // Mode 2 shows a description cut into 12-character lines. Two lines or fewer
                    // are drawn still; longer text scrolls inside a clip running from 41 * marginY
                    // down to just above the bottom corner image.
                    this.taskDescLines = wrapText(TaskManager.symbols[this.shopSelected], 0, 12, GameState.font);
                    if (this.taskDescLines.length <= 2) {
                        graphics.setColor(14468224);
                        for (int j = 0; j < this.taskDescLines.length; ++j) {
                            graphics.drawString(this.taskDescLines[j], 3 * this.marginX, 41 * this.marginY + j * 25, 20);
                        }
                    }
                    else {
                        if (GameScreen.needsScrollInit) {
                            this.scrollY = 320 - 3 * this.marginY - GameScreen.uiImages[2].getHeight() + 5;
                            GameScreen.needsScrollInit = false;
                        }
                        graphics.setClip(3 * this.marginX, 41 * this.marginY, 240 - 4 * this.marginX, 320 - 3 * this.marginY - GameScreen.uiImages[2].getHeight() - 3 - 41 * this.marginY);
                        this.drawScrollingLines(graphics, this.taskDescLines, 3 * this.marginX, 320 - 3 * this.marginY - GameScreen.uiImages[2].getHeight() - 5, 41 * this.marginY, -2, 25, 14468224);
                    }
                    GameEngine.resetClip(graphics);
                    graphics.setColor(16711680);
                    // GameState.toggleFlag adds a red notice under the description.
                    if (GameState.toggleFlag) {
                        graphics.drawString("\u4f60\u5df2\u7ecf\u62e5\u6709\u4e00\u4e2a\u4e86", 120, 256, 17);
                        break;
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("otherScreen   drawShop  err : ").append(ex).toString());
            ex.printStackTrace();
        }
    }
    
    /**
     * Draws a black band framed by triple lines, with TaskManager.heldCount in the first line of
     * text.
     */
    public final void drawTaskComplete(final Graphics graphics) {
        GameEngine.drawBackdrop(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(13549893);
        graphics.drawLine(0, 60, 240, 60);
        graphics.setColor(0);
        graphics.drawLine(0, 61, 240, 61);
        graphics.setColor(13549893);
        graphics.drawLine(0, 62, 240, 62);
        graphics.setColor(0);
        graphics.fillRect(0, 63, 240, 110);
        graphics.setColor(13549893);
        graphics.drawLine(0, 173, 240, 173);
        graphics.setColor(0);
        graphics.drawLine(0, 174, 240, 174);
        graphics.setColor(13549893);
        graphics.drawLine(0, 175, 240, 175);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append("\u5f53\u524d\u5df2\u6709\u7684\u4efb\u52a1\u7269\u54c1\u4e2a\u6570\u4e3a:").append(TaskManager.heldCount).toString(), 120, 66, 17);
        graphics.drawString("\u606d\u559c\u60a8!\u4efb\u52a1\u5b8c\u6210", 120, 96, 17);
        graphics.drawString("\u786e\u5b9a", 10, 145, 20);
    }
    
    /**
     * Colour cycle trace: steps 0 and 1 use the first pair, 2 and 3 the second, and 4 and 5 the
     * third. At step 6, fadeStep returns to -1 and the third pair is drawn once more, so the cycle
     * runs 2, 2 and 3 frames.
     */
    public final void drawThanks(final Graphics graphics) {
        GameEngine.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (++this.fadeStep < 2) {
            this.fadeColor1 = 16646144;
            this.fadeColor2 = 58623;
        }
        else if (this.fadeStep >= 2 && this.fadeStep < 4) {
            this.fadeColor1 = 14608640;
            this.fadeColor2 = 14156031;
        }
        else if (this.fadeStep >= 4 && this.fadeStep < 6) {
            this.fadeColor1 = 65322;
            this.fadeColor2 = 16777215;
        }
        else {
            this.fadeStep = -1;
        }
        GameEngine.drawText("\u8c22\u8c22\u6e38\u620f", 90, 150, this.fadeColor1, this.fadeColor2, 20, graphics);
        graphics.drawString("\u6309\u4efb\u610f\u952e\u7ed3\u675f", 120, 280, 17);
    }
    
    /**
     * The message is chosen in order: no current task first, then gameState 27, then 26. Any other
     * state leaves only the background.
     */
    public static void drawNoItem(Graphics graphics) {
        graphics.drawImage(GameScreen.backgroundImage, 120, 160, 3);
        graphics.setColor(4742710);
        if (TaskManager.getCurrentTask() == -1) {
            graphics.drawString("\u82cf\u6b66\u5e1d\u6b63\u5728\u627e\u4f60", 120, 150, 17);
        }
        else if (GameState.gameState == 27) {
            graphics.drawString("\u8fd9\u91cc\u6ca1\u6709\u4f60\u8981\u627e\u7684\u4e1c\u897f", 120, 150, 17);
        }
        else if (GameState.gameState == 26) {
            graphics.drawString("\u8d2d\u4e70\u6210\u529f", 120, 150, 17);
        }
    }
    
    /**
     * Backdrop plus a single fixed message, in the same layout as drawNoItem.
     */
    public static void drawTaskDone(Graphics graphics) {
        graphics.drawImage(GameScreen.backgroundImage, 120, 160, 3);
        graphics.setColor(4742710);
        graphics.drawString("\u4efb\u52a1\u5b8c\u6210\uff0c\u8bf7\u63a5\u4e0b\u4e00\u4e2a\u4efb\u52a1", 120, 150, 17);
    }
    
    /**
     * Backdrop plus a single fixed message, in the same layout as drawTaskDone.
     */
    public static void drawNewTask(Graphics graphics) {
        graphics.drawImage(GameScreen.backgroundImage, 120, 160, 3);
        graphics.setColor(4742710);
        graphics.drawString("\u65b0\u7684\u4efb\u52a1\u5df2\u5f00\u542f", 120, 150, 17);
    }
}
