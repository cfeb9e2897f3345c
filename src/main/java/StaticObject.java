/*
 * Holds one animated scene object whose state lives in the properties array and whose drawing data
 * comes from tables passed to setResources. load starts an animation from a six-entry record, and
 * updateAndDraw advances and draws one frame per call. isFrameEnd and lifeTime decide when the
 * object turns inactive, which isActive reports through properties[7]. Slots 3 and 5 serve as x
 * and base y, slot 4 as a vertical offset added to 5, slots 9 and 10 as width and height, and slot
 * 14 selects the data set for every frame lookup; the collision and box methods read these same
 * slots.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StaticObject {
    int[] attributes;
    short[] properties;
    /**
     * Each table is indexed first by data set properties[14]; frameIndexes then by action
     * properties[2] and frame counter, giving an index into frameData, whose entries point into
     * regionData.
     */
    private short[][][] frameData;
    private short[][][] regionData;
    private short[][][] frameIndexes;
    private Image[] images;
    static GameState game;
    int currentImageIndex;
    int frameCounter;
    /**
     * Number of completed passes before the object deactivates; 0 or less keeps it active.
     */
    private short lifeTime;
    int debugValue;
    private int shadowWidth;

    public StaticObject() {
        attributes = new int[5];
        properties = new short[19];
        // -1 marks the object inactive until load runs.
        properties[7] = -1;
    }

    final void setResources(short[][][] frameData, short[][][] regionData, short[][][] frameIndexes, Image[] images, int debugValue) {
        this.frameData = frameData;
        this.regionData = regionData;
        this.frameIndexes = frameIndexes;
        this.images = images;
        this.debugValue = debugValue;
    }

    public final void load(int type, short[] initData) {
        frameCounter = 0;
        properties[7] = 0;
        properties[0] = (short) type;
        properties[2] = 0;
        // initData[0] goes both to slot 1 and to slot 14, the data set used by every frame lookup;
        // initData must hold at least six entries.
        properties[14] = properties[1] = initData[0];
        properties[3] = initData[1];
        properties[4] = initData[2];
        // Data set 17 is placed 12 pixels right and 3 further down than the record says.
        if (initData[0] == 17) {
            properties[3] += 12;
            properties[4] += 3;
        }
        properties[5] = initData[3];
        properties[6] = initData[4];
        properties[17] = 0;
        lifeTime = initData[5];
    }

    public final boolean isFrameEnd() {
        try {
            // True once frameCounter has run past the last entry of the current action's list; a
            // lookup failure is logged and counts as not ended.
            if (frameCounter < frameIndexes[properties[14]][properties[2]].length) {
                return false;
            }
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("arriveMaxFrame = " + exception + " , data " + properties[14] +
                    " ,action " + properties[2] + ",Object_Share_Property[Property_Object_Type] " +
                    properties[1]);
            return false;
        }
    }

    public boolean isActive() {
        if (properties[7] != -1) {
            return true;
        }
        return false;
    }

    public final void drawIcon(Graphics graphics) {
        // The icon always uses data set 8 and GameState.sceneImages[8], not this object's
        // images, with the frame chosen by ActorWalker.walkStage.
        currentImageIndex = frameIndexes[8][ActorWalker.walkStage][0];
        short[] frame = frameData[8][currentImageIndex];
        short[] region = regionData[8][Math.abs(frame[1]) - 1];
        int x = properties[3] + frame[2] - GameState.cameraX;
        int y = properties[4] + properties[5] + frame[3] - GameState.cameraY;
        GameEngine.resetClip(graphics);
        graphics.drawRegion(GameState.sceneImages[8], region[0], region[1], region[2], region[3], 0, x, y, 20);
    }

    public final void updateAndDraw(Graphics graphics) {
        try {
            try {
                // Wraps before reading: play mode 1 holds the last frame, any other mode loops to
                // frame 0.
                if (frameCounter >= frameIndexes[properties[14]][properties[2]].length) {
                    if (properties[17] == 1) {
                        frameCounter = frameIndexes[properties[14]][properties[2]].length - 1;
                    } else {
                        frameCounter = 0;
                    }
                }
                currentImageIndex = frameIndexes[properties[14]][properties[2]][frameCounter];
            } catch (Exception exception) {
                exception.printStackTrace();
                System.out.println("StaticObject frameUpdate error = " + exception + "frameIndex= " +
                        currentImageIndex + ",type = " + properties[1] + ",action = " + properties[2] +
                        ",frame= " + frameCounter + ",dataIndex " + properties[14] + ",testValue " +
                        debugValue + ",playMode = " + properties[17] + ",listLen = " +
                        frameIndexes[properties[14]][properties[2]].length);
            }
            short[] data = frameData[properties[14]][currentImageIndex];
            // Frame data is read in groups of four: image id, region id counted from 1, x offset
            // and y offset; the signs of the first two pick the quadrant and are dropped by
            // Math.abs for lookups. For {-2, 3, 5, 6}, image 2 and region row 2 are drawn with
            // quadrant 2 at offset (5, 6).
            for (int i = 0; i < data.length >> 2; i++) {
                short[] region = regionData[properties[14]][Math.abs(data[(i << 2) + 1]) - 1];
                byte tileQuadrant = quadrant(data[i << 2], data[(i << 2) + 1]);
                Image tileImage;
                if ((tileImage = images[Math.abs(data[i << 2])]) == null) {
                    System.out.println("PIC NOT EXIST picId = " + Math.abs(data[i << 2]) + " SP = " + GameState.mapId + " pic  " + properties[14] + ", testValue" + debugValue);
                } else if (tileImage != null) {
                    // Mode 2 mirrors horizontally, placing the region's right edge at x minus the
                    // offset; mode 3 draws it unmirrored; modes 0, 1 and any other value draw
                    // nothing.
                    switch (properties[6]) {
                        case 2:
                            GameEngine.drawRegionMirrored(graphics, region, properties[3] - GameState.cameraX - data[(i << 2) + 2] - region[2], properties[5] + properties[4] - GameState.cameraY + data[(i << 2) + 3],
                                    tileQuadrant, tileImage);
                            break;
                        case 0:
                        case 1:
                        default:
                            break;
                        case 3:
                            GameEngine.drawPart(graphics, region, properties[3] + data[(i << 2) + 2] - GameState.cameraX, properties[4] + properties[5] + data[(i << 2) + 3] - GameState.cameraY,
                                    tileQuadrant, tileImage);
                            break;
                    }
                }
            }
            // Counting after drawing means isFrameEnd turns true on the call that drew the last
            // frame.
            frameCounter++;
            if (isFrameEnd()) {
                if (lifeTime <= 0) {
                    return;
                }
                // With lifeTime 2 the object deactivates after its second pass; in play mode 1 the
                // held last frame counts again on every call, since the counter keeps reaching the
                // end.
                if (--lifeTime <= 0) {
                    properties[7] = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("StaticObject objectDraw() error =  " + e + ",type " + properties[14] + ",testImageIndex= " +
                    currentImageIndex + ",ACTION = " + properties[2]);
        }
    }

    protected final void drawShadow(Graphics graphics, int shadowHeight, int shadowOffset) {
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.setColor(0);
        // A negative slot 4 gets a shadow that widens by 1 per call while slot 12 is positive, up
        // to half of shadowHeight, and narrows otherwise down to 10; both branches keep the shadow
        // on base y in slot 5.
        if (properties[4] < 0) {
            if (properties[12] > 0) {
                shadowWidth++;
                if (shadowWidth > shadowHeight >> 1) {
                    shadowWidth = shadowHeight >> 1;
                }
            } else {
                shadowWidth--;
                if (shadowWidth < 10) {
                    shadowWidth = 10;
                }
            }
            graphics.fillArc(properties[3] - GameState.cameraX - shadowWidth - shadowOffset, properties[5] - 3 - GameState.cameraY - shadowOffset,
                    shadowWidth << 1, 4, 0, 360);
            return;
        }
        graphics.fillArc(properties[3] - shadowHeight / 2 - GameState.cameraX - shadowOffset,
                properties[5] - 3 - GameState.cameraY + shadowOffset, shadowHeight, 6, 0, 360);
    }

    static void clipToScreen(Graphics g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Encodes two signs: 0 when both are non-negative, 1 when only y is negative, 2 when only x is
     * negative, 3 when both are negative.
     */
    static byte quadrant(int x, int y) {
        if (x >= 0 && y >= 0) {
            return 0;
        }
        if (x >= 0 && y < 0) {
            return 1;
        }
        if (x < 0 && y >= 0) {
            return 2;
        }
        return 3;
    }

    /**
     * Box overlap with slots 3 and 4 as left and top and slots 9 and 10 as size; strict
     * comparisons mean boxes that only touch do not collide.
     */
    final boolean collidesWith(StaticObject other) {
        if (properties[3] < other.properties[3] + other.properties[9] && properties[3] + properties[9] > other.properties[3] &&
                properties[4] < other.properties[4] + other.properties[10] && properties[4] + properties[10] > other.properties[4]) {
            return true;
        }
        return false;
    }

    /**
     * bounds is x, y, width, height. On map 0, the first NPC of type 20 switches to a box moved 20
     * left and 20 up, and that result is returned without the general test.
     */
    final boolean collidesWithRect(int[] bounds) {
        if (GameState.mapId == 0) {
            for (int i = 0; i < GameState.npcs.length; i++) {
                if (GameState.npcs[i].properties[1] == 20) {
                    if (properties[3] - 20 < bounds[0] + bounds[2] && properties[3] - 20 + properties[9] > bounds[0]
                            && properties[5] - 20 + properties[4] < bounds[1] + bounds[3] && properties[5] - 20 + properties[4] + properties[10] > bounds[1]) {
                        return true;
                    }
                    return false;
                }
            }
        }
        // The top edge is slot 5 plus slot 4, as in drawing.
        if (properties[3] < bounds[0] + bounds[2] && properties[3] + properties[9] > bounds[0] && properties[5] + properties[4] < bounds[1] + bounds[3]
                && properties[5] + properties[4] + properties[10] > bounds[1]) {
            return true;
        }
        return false;
    }

    /**
     * The box is centred on x: width 30 at x 100 gives left 85; the bottom is slot 5 plus slot 4
     * plus the optional slot 12 offset, and the fifth entry carries base y.
     */
    public final int[] getBodyBox(boolean withOffset) {
        int[] bodyBox = new int[5];
        short offsetX = withOffset ? properties[11] : 0;
        short offsetY = withOffset ? properties[12] : 0;
        bodyBox[0] = properties[3] - (properties[9] >> 1) + offsetX;
        bodyBox[1] = properties[5] + properties[4] - properties[10] + offsetY;
        bodyBox[2] = properties[9];
        bodyBox[3] = properties[10];
        bodyBox[4] = properties[5];
        return bodyBox;
    }

    /**
     * Unlike getBodyBox it ignores slot 4 and shifts by slot 13, which also moves the fifth entry;
     * the sixth entry stays 0.
     */
    public int[] getAttackBox(boolean withOffset) {
        int[] attackBox = new int[6];
        short offsetX = withOffset ? properties[11] : 0;
        short offsetY = withOffset ? properties[13] : 0;
        attackBox[0] = properties[3] - (properties[9] >> 1) + offsetX;
        attackBox[1] = properties[5] - properties[10] + offsetY;
        attackBox[2] = properties[9];
        attackBox[3] = properties[10];
        attackBox[4] = properties[5] + offsetY;
        return attackBox;
    }

    public int getAttackFrameIndex(int skill) {
        try {
            // Any lookup failure, such as a counter past the skill's list, is logged and yields 0.
            return GameData.otherTables[properties[14]][skill][frameCounter];
        } catch (Exception e) {
            System.out.println("static ==============>?getAttackFrameIndex error = " + e + "type = " + properties[1]
                    + " skill = " + skill + "frame = " + frameCounter + "action," + properties[2]);
            return 0;
        }
    }
}
