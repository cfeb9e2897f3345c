/*
 * Runs a three-reel slot mini-game. handleKeys decides whether the player may enter it. updateSpin
 * turns bet presses first into a charge of 200 from player stat 8 and then into one reel stop per
 * press. stepReels scrolls the reels each tick and pays out once they halt, and drawSlot renders
 * the machine. All state is static and shared: initReels must run first, after sheets[0] is
 * loaded, because it allocates the per-reel arrays and derives the symbol size. startReel steers
 * each stopped reel onto its drawn symbol by splitting the remaining scroll into full-speed,
 * one-slower and braking steps, which stepReels uses up in that order.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotMachine {
    static Image[] sheets = new Image[8];
    /**
     * Only slots 0 to 5 are filled by initReels, each a 28 by 32 cut of sheets[0].
     */
    static Image[] reelImages = new Image[7];
    /**
     * True while a reel spins freely at full speed waiting for its stop press; once it is false,
     * stepReels follows the planned stop.
     */
    private static boolean[] pending;
    private static boolean[] reelFlags;
    /**
     * Set when a stop press has been taken for a reel; once reel 2 is set, the result is decided.
     */
    private static boolean[] reelStopped;
    private static int[] symbols;
    /**
     * The matching symbol, 0 to 5, when all three reels agree, otherwise 6.
     */
    private static int result;
    private static short spinCount;
    /**
     * Only initReels clears this flag; while it is set, bet presses charge nothing and drawSlot
     * shows the shortage message.
     */
    private static boolean notEnough;
    private static int reelIndex;
    private static int symbolWidth;
    private static int symbolHeight;
    /**
     * Pixel length of one full turn of a reel, six symbols high; reel offsets wrap at this value.
     */
    private static int cycleHeight;
    private static boolean resultReady;
    /**
     * True from a paid bet until stepReels finds every reel at rest.
     */
    private static volatile boolean spinning = false;
    /**
     * Scroll position of each reel in pixels, kept from 0 up to cycleHeight by advanceReel.
     */
    private static int[] offsets;
    /**
     * Full-speed steps still to run after the stop press.
     */
    private static int[] extraSteps;
    /**
     * Steps to run at one pixel below full speed, absorbing the rounding in startReel.
     */
    private static int[] remainderSteps;
    /**
     * Braking steps left; each moves ceil(brakeSteps / 4) pixels.
     */
    private static int[] brakeSteps;
    /**
     * Pixels per tick for each reel at full speed.
     */
    private static final int[] reelSpeeds = new int[]{8, 9, 7};
    static boolean noCoins;
    static boolean betPressed;
    private GameState canvas;
    private static final int[] symbolIndices;
    private static final int symbolCount;
    /**
     * Set by stepReels on each tick; it starts false, so the stop lights are not drawn before the
     * first spin.
     */
    private boolean allStopped;

    public SlotMachine(GameState gameState) {
        this.canvas = gameState;
    }

    /**
     * Must run before the other methods touch the per-reel arrays; it also resets the spin flags.
     * With six 32 px symbols, cycleHeight is 192.
     */
    public static void initReels() {
        reelFlags = new boolean[3];
        offsets = new int[3];
        extraSteps = new int[3];
        remainderSteps = new int[3];
        brakeSteps = new int[3];
        reelStopped = new boolean[3];
        pending = new boolean[3];
        symbols = new int[3];
        resultReady = false;
        spinning = false;
        reelIndex = 0;
        // The symbol cuts are not taken in left-to-right order: reelImages[0] comes from x 140 and
        // reelImages[1] from x 0.
        reelImages[0] = Image.createImage(sheets[0], 140, 0, 28, 32, 0);
        reelImages[1] = Image.createImage(sheets[0], 0, 0, 28, 32, 0);
        reelImages[2] = Image.createImage(sheets[0], 28, 0, 28, 32, 0);
        reelImages[3] = Image.createImage(sheets[0], 84, 0, 28, 32, 0);
        reelImages[4] = Image.createImage(sheets[0], 56, 0, 28, 32, 0);
        reelImages[5] = Image.createImage(sheets[0], 112, 0, 28, 32, 0);
        symbolWidth = reelImages[0].getWidth();
        symbolHeight = reelImages[0].getHeight();
        cycleHeight = symbolIndices.length * symbolHeight;
        notEnough = false;
    }

    /**
     * Key 16 enters the game (state 9) only when stat 8 holds at least 200, the price of one spin;
     * otherwise noCoins makes drawMessage show the shortage text. Key 8192 leaves to state 0.
     */
    public final void handleKeys() {
        if (GameState.consumePressed(16)) {
            if (GameState.players[0].stats[8] >= 200) {
                GameState.setGameState(9);
                GameState.inSlotGame = true;
            } else {
                noCoins = true;
            }
        }
        if (GameState.consumePressed(8192)) {
            SlotMachine.clearReelFlags();
            GameState.inSlotGame = false;
            GameEngine.playSound(9, false);
            GameState.setGameState(0);
        }
    }

    /**
     * Each press of key 16 does one thing, depending on state. While idle with no result shown, it
     * pays for and starts a spin. While a result is shown, it only dismisses it. While spinning,
     * it stops the next reel from left to right.
     */
    public final void updateSpin() {
        try {
            if (GameState.consumePressed(16)) {
                betPressed = true;
                if (!spinning) {
                    if (!resultReady) {
                        if (GameState.players[0].getStat(8) < 200) {
                            notEnough = true;
                            spinCount = 0;
                        }
                        // The charge and reset happen only if the check above passed; spinCount
                        // counts paid spins and is zeroed on a refusal.
                        if (!notEnough) {
                            GameState.players[0].addStat(8, -200);
                            ++spinCount;
                            reelIndex = 0;
                            spinning = true;
                            for (int i = 0; i < reelStopped.length; ++i) {
                                SlotMachine.reelStopped[i] = false;
                                SlotMachine.pending[i] = true;
                            }
                            for (int i = 0; i < symbols.length; ++i) {
                                symbols[i] = 0;
                            }
                        }
                    } else {
                        // Clearing resultReady hides the result panel; starting a new spin needs
                        // another press.
                        resultReady = false;
                    }
                } else if (reelIndex < 3 && !reelStopped[reelIndex]) {
                    int reel = reelIndex;
                    SlotMachine.reelStopped[reel] = true;
                    switch (reel) {
                        case 0: {
                            // Reels 1 and 2 draw their symbol through randomNear from the previous
                            // reel's symbol, so each target depends on the one before.
                            symbols[0] = GameEngine.randomInt(6);
                            // The target is the offset at which the symbol sits centred; symbol 2
                            // with 32 px symbols gives 64.
                            SlotMachine.startReel(0, symbols[0] * symbolHeight);
                            SlotMachine.pending[reel] = false;
                            break;
                        }
                        case 1: {
                            symbols[1] = GameEngine.randomNear(symbols[0], 5);
                            SlotMachine.startReel(1, symbols[1] * symbolHeight);
                            SlotMachine.pending[reel] = false;
                            break;
                        }
                        case 2: {
                            symbols[2] = GameEngine.randomNear(symbols[1], 5);
                            SlotMachine.startReel(2, symbols[2] * symbolHeight);
                            SlotMachine.pending[reel] = false;
                            break;
                        }
                    }
                    // pending[2] is cleared only here, so stepReels cannot see every reel at rest
                    // before result and resultReady are set.
                    if (reelStopped[2] == true) {
                        if (symbols[0] == symbols[1] && symbols[1] == symbols[2]) {
                            result = symbols[0];
                            resultReady = true;
                        } else {
                            result = 6;
                            resultReady = true;
                        }
                    }
                    ++reelIndex;
                }
            }
            if (GameState.consumePressed(8192)) {
                SlotMachine.clearReelFlags();
                GameState.inSlotGame = false;
                GameEngine.playSound(9, false);
                GameState.setGameState(0);
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("input small game ").append(exception).toString());
        }
    }

    // Plans the remaining full-speed, one-slower and braking steps so the reel stops on the target offset.
    private static void startReel(int reel, int target) {
        // brakeDistance is the sum of the braking moves ceil(b/4) for b from 4L down to 1, where L
        // is speed minus 1. That sum is 4 times (1 + ... + L); for speed 8 it is 112 px over 28
        // steps.
        int lastIndex;
        int brakeDistance = 0;
        if ((lastIndex = reelSpeeds[reel] - 1) > 0) {
            brakeDistance = lastIndex * 4 * (lastIndex + 1) / 2;
        }
        brakeSteps[reel] = reelSpeeds[reel] - 1 << 2;
        while (true) {
            // Example for reel 0 at speed 8, offset 100, target 64: distance is 64-100-112 = -148,
            // so the target grows by 192 to 256. Distance is then 44: steps 6, remainder 48-44 =
            // 4, extra 2. That gives 2*8 + 4*7 = 44 px, and 100+44+112 = 256 wraps to 64.
            int distance = target - offsets[reel] - brakeDistance;
            if (distance >= 0) {
                // steps is rounded up. The remainder, 0 to speed-1, is how many steps run one
                // pixel slower to absorb the overshoot, so extra*speed + remainder*(speed-1)
                // equals distance exactly.
                int steps = (distance + reelSpeeds[reel] - 1) / reelSpeeds[reel];
                remainderSteps[reel] = steps * reelSpeeds[reel] - distance;
                extraSteps[reel] = steps - remainderSteps[reel];
                if (extraSteps[reel] >= 0) {
                    return;
                }
            }
            // When the gap is negative or too short to hold the slower steps, the target moves one
            // full turn ahead. Because advanceReel wraps offsets, the reel still lands on the same
            // symbol. The loop ends once the distance is large enough, which needs cycleHeight
            // above zero.
            target += cycleHeight;
        }
    }

    private static void clearReelFlags() {
        reelFlags[0] = false;
        reelFlags[1] = false;
        reelFlags[2] = false;
    }

    /**
     * Acts only while spinning. On each tick a reel moves in one phase: free spin while pending,
     * then extra, remainder and brake steps in order. A reel with reelFlags set is skipped and
     * counts as stopped.
     */
    public final void stepReels() {
        if (spinning) {
            this.allStopped = true;
            for (int i = 0; i < 3; ++i) {
                if (reelFlags[i]) continue;
                if (pending[i]) {
                    this.allStopped = false;
                    SlotMachine.advanceReel(i, reelSpeeds[i]);
                    continue;
                }
                if (extraSteps[i] > 0) {
                    this.allStopped = false;
                    SlotMachine.advanceReel(i, reelSpeeds[i]);
                    extraSteps[i]--;
                    continue;
                }
                if (remainderSteps[i] > 0) {
                    this.allStopped = false;
                    SlotMachine.advanceReel(i, reelSpeeds[i] - 1);
                    remainderSteps[i]--;
                    continue;
                }
                if (brakeSteps[i] <= 0) continue;
                this.allStopped = false;
                SlotMachine.advanceReel(i, (brakeSteps[i] + 4 - 1) / 4);
                brakeSteps[i]--;
            }
            // spinning turns false here, so the payout below runs once per spin even though
            // resultReady stays set.
            if (this.allStopped) {
                spinning = false;
                if (resultReady) {
                    // Result 6 matches no case and gives no prize.
                    switch (result) {
                        case 0: {
                            GameState.players[0].addStat(7, 1);
                            break;
                        }
                        case 1: {
                            GameState.players[0].addStat(8, 500);
                            break;
                        }
                        case 2: {
                            GameState.players[0].addStat(4, 2);
                            break;
                        }
                        case 3: {
                            GameState.players[0].addStat(5, 2);
                            break;
                        }
                        case 4: {
                            GameState.players[0].addStat(1, 10);
                            break;
                        }
                        case 5: {
                            FighterActor.timerTable[2]++;
                        }
                    }
                    // Any non-matching spin returns 30 of the 200 charged to stat 8.
                    if (symbols[0] != symbols[1] || symbols[1] != symbols[2]) {
                        GameState.players[0].stats[8] += 30;
                    }
                }
            }
        }
    }

    /**
     * The layout assumes a 240 by 320 screen. With 28 by 32 symbols, the reel window is 116 by 132
     * at (62, 70) and baseY is 104.
     */
    public final void drawSlot(Graphics graphics) {
        try {
            int bannerX = (240 - (sheets[1].getWidth() << 1)) / 2;
            graphics.setClip(0, 0, 240, 320);
            int windowWidth = symbolWidth * 3 + 16 * 2;
            int maxHeight = 236 - symbolHeight - 2;
            int windowHeight = symbolHeight * 3 + 18 * 2;
            if (windowHeight > maxHeight) {
                windowHeight = maxHeight;
            }
            int frameWidth = windowWidth + 18 * 2 + 16 * 2;
            int frameHeight = windowHeight + 18 * 2 + 16 * 2;
            int frameX = (240 - frameWidth) / 2;
            int frameY = (320 - frameHeight - 16 - symbolHeight) / 2;
            int buttonY = frameY + frameHeight + 16;
            int windowX = frameX + 16 + 18;
            int windowY = frameY + 16 + 18;
            int baseY = windowY - (symbolHeight - windowHeight / 2);
            graphics.setClip(windowX, windowY, windowWidth, windowHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(windowX, windowY, windowWidth, windowHeight);
            for (int i = 0; i < 3; ++i) {
                // Adding half a symbol before dividing picks the symbol nearest the window centre.
                // An offset of 64 gives position 80, symbol 2, drawn at y 104 + 16 = 120, so its
                // 32 px span is centred on the window's middle at 136.
                int position = offsets[i] + symbolHeight / 2;
                int reelX = windowX + i * (symbolWidth + 16);
                int symbol = position / symbolHeight % symbolCount;
                int symbolY = baseY + position % symbolHeight;
                graphics.drawImage(reelImages[symbolIndices[symbol]], reelX, symbolY, 20);
                // The next symbol sits above and the previous one below, each with an 18 px gap,
                // so growing offsets scroll the strip downward; the clip hides whatever spills
                // outside the window.
                int next = (symbol + 1) % symbolIndices.length;
                int nextY = symbolY - symbolHeight - 18;
                graphics.drawImage(reelImages[symbolIndices[next]], reelX, nextY, 20);
                int previous = (symbol + symbolIndices.length - 1) % symbolIndices.length;
                int previousY = symbolY + symbolHeight + 18;
                graphics.drawImage(reelImages[symbolIndices[previous]], reelX, previousY, 20);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(sheets[1], bannerX, 40, 20);
            // Transform 2 is a horizontal mirror, so the banner is the image plus its mirrored
            // copy to its right, and bannerX centres the pair.
            graphics.drawRegion(sheets[1], 0, 0, sheets[1].getWidth(), sheets[1].getHeight(), 2, bannerX + sheets[1].getWidth(), 40, 20);
            // The bet button shows whenever a press would start a spin or dismiss a result.
            if (resultReady || !spinning) {
                GameEngine.drawImageFrame(graphics, 102, buttonY, GameEngine.widthOf(sheets[3]) / 6, GameEngine.heightOf(sheets[3]), GameEngine.animFrame(1, 0), sheets[3]);
            }
            if (this.allStopped) {
                for (int i = 0; i < 3; ++i) {
                    GameEngine.drawImageFrame(graphics, 58 + i * 44, 117, GameEngine.widthOf(sheets[2]) / 5, GameEngine.heightOf(sheets[2]), GameEngine.animFrame(0, 3), sheets[2]);
                }
            }
            // The result panel picks its row from result, 25 px per entry starting at y 34; the
            // final image is centred on the screen by anchor 3.
            if (resultReady && this.allStopped) {
                GameEngine.resetClip(graphics);
                graphics.drawImage(sheets[4], 0, 27, 20);
                GameEngine.drawImageRegion(graphics, 0, 0, sheets[4].getWidth(), sheets[4].getHeight(), sheets[4].getWidth(), 27, 1, sheets[4]);
                GameEngine.resetClip(graphics);
                graphics.drawImage(sheets[6], 0, result * 25 + 34, 20);
                GameEngine.drawImageRegion(graphics, 0, 0, sheets[6].getWidth(), sheets[6].getHeight(), sheets[6].getWidth(), result * 25 + 34, 1, sheets[6]);
                GameEngine.resetClip(graphics);
                graphics.drawImage(sheets[5], this.canvas.getWidth() / 2, this.canvas.getHeight() / 2 - 40, 3);
            }
            if (notEnough) {
                GameEngine.resetClip(graphics);
                graphics.drawImage(sheets[4], 0, 27, 20);
                GameEngine.drawImageRegion(graphics, 0, 0, sheets[4].getWidth(), sheets[4].getHeight(), sheets[4].getWidth(), 27, 1, sheets[4]);
                GameEngine.resetClip(graphics);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("\u4f60\u7684\u91d1\u5e01\u6570\u91cf\u4e0d\u591f\uff01", this.canvas.getWidth() / 2, this.canvas.getHeight() / 2 + 8, 1 | 16);
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("draw small game ============= ").append(exception).toString());
        }
    }

    /**
     * Draws the shortage text when noCoins is set, otherwise the lines of stringTable[3] spaced by
     * the font height and centred on x 120.
     */
    public final void drawMessage(Graphics graphics) {
        GameEngine.resetClip(graphics);
        graphics.drawImage(sheets[4], 0, 27, 20);
        GameEngine.drawImageRegion(graphics, 0, 0, sheets[4].getWidth(), sheets[4].getHeight(), sheets[4].getWidth(), 27, 1, sheets[4]);
        GameEngine.resetClip(graphics);
        if (noCoins) {
            graphics.setColor(0xFFFFFF);
            graphics.drawString("\u91d1\u5e01\u4e0d\u8db3\uff01", this.canvas.getWidth() / 2, this.canvas.getHeight() / 2, 1 | 16);
        } else {
            graphics.setColor(0xFFFFFF);
            for (int i = 0; i < GameData.stringTable[3].length; ++i) {
                graphics.drawString(GameData.stringTable[3][i], 120, 70 + i * GameState.font.getHeight(), 1 | 16);
            }
        }
    }

    /**
     * Wraps the offset into 0 up to cycleHeight for the nonnegative distances that stepReels
     * passes.
     */
    private static void advanceReel(int reel, int distance) {
        offsets[reel] = (offsets[reel] + distance) % cycleHeight;
    }

    static {
        // Identity mapping from reel position to symbol image; symbolCount is derived from it, so
        // drawSlot and initReels agree on the reel length.
        symbolIndices = new int[]{0, 1, 2, 3, 4, 5};
        symbolCount = symbolIndices.length;
        noCoins = false;
        betPressed = false;
    }
}
