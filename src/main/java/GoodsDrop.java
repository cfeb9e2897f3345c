/*
 * Runs pooled pickup items kept in GameState.drops: spawnEffects and spawnBonus take free slots
 * and call reset with a random type from 25 to 28. reset clamps the start inside the camera's
 * width and throws the item upward fast enough to rise at least 50 units. Each update moves it,
 * pulls it down until it lands, then bobs it. Once showText is set, the text rises and the item
 * dies. Otherwise, after a timeout the item blinks and dies. draw paints a shadow, the sprite and
 * the pickup text, and getBounds gives the box used for touching it. properties[3] is x,
 * properties[4] a height that is negative above the ground, and properties[5] y.
 */
import javax.microedition.lcdui.Graphics;

public final class GoodsDrop extends StaticObject {

    /**
     * Set to 100 by reset and counted down only while not paused and no text is shown; blinking
     * begins when it hits zero.
     */
    private int lifeTimer;  //消失倒计时
    /**
     * Added to the vertical speed each airborne update in action 0, and also the gravity used by
     * reset's flight loop.
     */
    private int fallSpeed; //下落加速度
    private boolean landed;
    /**
     * Index into GameEngine.offsetTables[10], advanced once per landed update and wrapped to 0
     * after the last entry.
     */
    private int bounceIndex;  //弹跳轨迹索引

    /**
     * Set to 20 by reset; its parity picks visibility during the final blink.
     */
    private int blinkCount;  //消失前闪烁次数

    private int flightSteps;  //飞行步数
    /**
     * Grows by 4 per update while text shows; the item dies on the 13th update, when it reaches
     * 52.
     */
    private int textRise; //文字上升距离
    /**
     * Even values draw the text red, odd values white.
     */
    private int flashTick;    //闪烁时钟
    /**
     * Only cleared in this class; while true the lifetime countdown stops and the text rises
     * instead.
     */
    boolean showText;     //是否显示获得文字

    //道具名称数组（中文）：铜、金、钻石、金币+、生命值+等
    private static String[] itemNames = new String[]{"铜", "脏羊毛", "狼牙", "", "", "亚麻布", "", "", "金", "绢", "钻石", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "金币+", "金币+", "生命值+", "生命值+"};
    /**
     * bounds goes to setResources in the slot where Door passes its region table, and hitBoxes in
     * Door's frame-table slot.
     */
    private static short[][][] bounds;
    private static short[][][] hitBoxes;
    private static short[][][] stateFlags;

    //各道具碰撞框：每个道具4个值（x偏移、y偏移、宽度、高度）
    private static int[][] drawOffsets = new int[][]{{-13, -24, 20, 24}, {-13, -24, 23, 12}, {-13, -24, 15, 12}, {-13, -24, 16, 12},
            {-13, -24, 20, 24}, {-13, -24, 23, 12}, {-13, -24, 15, 12}, {-13, -24, 16, 12},
            {-13, -24, 20, 24}, {-13, -24, 23, 12}, {-13, -24, 15, 12}, {-13, -24, 16, 12},
            {-13, -24, 20, 24}, {-13, -24, 23, 12}, {-13, -24, 15, 12}, {-13, -24, 16, 12},
            {-13, -24, 20, 24}, {-13, -24, 23, 12}, {-13, -24, 15, 12}, {-13, -24, 16, 12},
            {-13, -24, 20, 24}, {-13, -24, 23, 12}, {-13, -24, 15, 12}, {-13, -24, 16, 12},
            {-13, -24, 20, 24}, {-13, -24, 20, 24}, {-13, -24, 23, 12}, {-13, -24, 15, 12},
            {-13, -24, 16, 12}
    };

    //金币/生命值道具的数值
    static final int[] amounts = new int[]{100, 200, 15, 30};

    static {
        // One row per type (29 types), each a list of four-value rectangles; types 3, 4, 6, 7 and
        // 11 to 24 have none.
        short[][][] loc1 = new short[29][][];
        loc1[0] = new short[][]{{1, 1, 15, 14}};
        loc1[1] = new short[][]{{18, 2, 13, 13}};
        loc1[2] = new short[][]{{36, 3, 9, 12}};
        loc1[3] = new short[0][];
        loc1[4] = new short[0][];
        loc1[5] = new short[][]{{0, 17, 14, 14}};
        loc1[6] = new short[0][];
        loc1[7] = new short[0][];
        loc1[8] = new short[][]{{50, 19, 12, 11}};
        loc1[9] = new short[][]{{64, 18, 15, 13}};
        loc1[10] = new short[][]{{1, 34, 12, 12}};
        loc1[11] = new short[0][];
        loc1[12] = new short[0][];
        loc1[13] = new short[0][];
        loc1[14] = new short[0][];
        loc1[15] = new short[0][];
        loc1[16] = new short[0][];
        loc1[17] = new short[0][];
        loc1[18] = new short[0][];
        loc1[19] = new short[0][];
        loc1[20] = new short[0][];
        loc1[21] = new short[0][];
        loc1[22] = new short[0][];
        loc1[23] = new short[0][];
        loc1[24] = new short[0][];
        loc1[25] = new short[][]{{0, 0, 7, 12}, {7, 0, 11, 12}, {18, 0, 13, 12}, {31, 0, 11, 12}};
        loc1[26] = new short[][]{{0, 0, 16, 42}, {16, 20, 26, 22}};
        loc1[27] = new short[][]{{0, 0, 15, 13}};
        loc1[28] = new short[][]{{0, 0, 25, 24}};
        bounds = loc1;
        // The last two values of each entry are minus about half the width and minus the full
        // height of the matching region; type 28's 25×24 gives -12 and -24.
        short[][][] loc2 = new short[29][][];
        loc2[0] = new short[][]{{6, 1, -7, -14}};
        loc2[1] = new short[][]{{6, 1, -6, -13}};
        loc2[2] = new short[][]{{6, 1, -5, -12}};
        loc2[3] = new short[0][];
        loc2[4] = new short[0][];
        loc2[5] = new short[][]{{6, 1, -7, -14}};
        loc2[6] = new short[0][];
        loc2[7] = new short[0][];
        loc2[8] = new short[][]{{6, 1, -6, -11}};
        loc2[9] = new short[][]{{6, 1, -7, -13}};
        loc2[10] = new short[][]{{6, 1, -6, -12}};
        loc2[11] = new short[0][];
        loc2[12] = new short[0][];
        loc2[13] = new short[0][];
        loc2[14] = new short[0][];
        loc2[15] = new short[0][];
        loc2[16] = new short[0][];
        loc2[17] = new short[0][];
        loc2[18] = new short[0][];
        loc2[19] = new short[0][];
        loc2[20] = new short[0][];
        loc2[21] = new short[0][];
        loc2[22] = new short[0][];
        loc2[23] = new short[0][];
        loc2[24] = new short[0][];
        loc2[25] = new short[][]{{0, 1, -3, -12}, {0, 2, -5, -12}, {0, 3, -6, -12}, {0, 4, -5, -12}};
        loc2[26] = new short[][]{{1, 1, -8, -42}, {1, 2, -13, -22}};
        loc2[27] = new short[][]{{2, 1, -7, -13}};
        loc2[28] = new short[][]{{3, 1, -12, -24}};
        hitBoxes = loc2;
        // Only types 25 to 28 have more than one entry, which is what makes update switch them to
        // action 1 on landing.
        short[][][] loc3 = new short[29][][];
        loc3[0] = new short[][]{new short[1]};
        loc3[1] = new short[][]{new short[1]};
        loc3[2] = new short[][]{new short[1]};
        loc3[3] = new short[0][];
        loc3[4] = new short[0][];
        loc3[5] = new short[][]{new short[1]};
        loc3[6] = new short[0][];
        loc3[7] = new short[][]{new short[1]};
        loc3[8] = new short[][]{new short[1]};
        loc3[9] = new short[][]{new short[1]};
        loc3[10] = new short[][]{new short[1]};
        loc3[11] = new short[0][];
        loc3[12] = new short[0][];
        loc3[13] = new short[0][];
        loc3[14] = new short[0][];
        loc3[15] = new short[0][];
        loc3[16] = new short[0][];
        loc3[17] = new short[0][];
        loc3[18] = new short[0][];
        loc3[19] = new short[0][];
        loc3[20] = new short[0][];
        loc3[21] = new short[0][];
        loc3[22] = new short[0][];
        loc3[23] = new short[0][];
        loc3[24] = new short[0][];
        loc3[25] = new short[][]{{0, 1, 2, 3}, {0, 1, 2, 3}};
        loc3[26] = new short[][]{new short[1], {1}};
        loc3[27] = new short[][]{new short[1], new short[1]};
        loc3[28] = new short[][]{new short[1], new short[1]};
        stateFlags = loc3;
    }

    public GoodsDrop() {
        // Flags the slot -1 in properties[7], the same value markDead writes when an item expires.
        markDead();  //初始化为死亡/无效状态等待初始化
    }

    //初始化道具：槽位索引、道具类型、X坐标、高度、Y坐标
    public final void reset(int index, int type, int x, int height, int y) {
        //写入道具属性（索引、类型、坐标）
        properties[0] = (short) index;
        properties[1] = (short) type;
        properties[7] = 0;
        properties[2] = (byte) 0;
        properties[14] = properties[1];
        properties[6] = 3;
        properties[8] = 1;
        properties[3] = (short) x;
        //限制X坐标在屏幕范围内
        if (properties[3] > GameState.cameraX + GameState.screenWidth) {
            properties[3] = (short) (GameState.cameraX + GameState.screenWidth);
        } else if (properties[3] < GameState.cameraX) {
            properties[3] = (short) GameState.cameraX;
        }
        properties[4] = (short) height;
        properties[5] = (short) y;
        lifeTimer = 100;  //消失计时器
        fallSpeed = 4;
        showText = false;
        textRise = flashTick = 0;
        landed = false;
        bounceIndex = 0;
        int speedX = GameEngine.randomInt(3);  //随机X方向移动速度
        int targetHeight = 50 + GameEngine.randomInt(11);  //随机上抛高度
        int gravity = fallSpeed;  //重力加速度
        int speed = 0;
        int distance = 0;
        this.flightSteps = 0;
        //计算达到目标高度所需的初速度及飞行步数
        while (distance < targetHeight) {
            distance += (speed += gravity);
            ++this.flightSteps;
            ++this.flightSteps;
        }

        //设置道具速度：左右随机 + 向上抛出
        setVelocity(speedX, -speed, GameEngine.randomInt(2));
        setResources(hitBoxes, bounds, stateFlags, GameState.spriteSheets, 22);
        properties[17] = (byte) 0;
        // Restarts the final blink count for a reused slot.
        blinkCount = 20;
    }
    public static void spawnEffects(int x, int height, int y) {
        // Each of types 25 to 28 appears four times, so each is equally likely; a full pool makes
        // a try do nothing, so fewer than eight may spawn.
        int[] types = new int[]{25, 26, 27, 28, 25, 26, 27, 28, 25, 26, 27, 28, 25, 26, 27, 28};
        if (GameState.drops != null) {
            for (int i = 0; i < 8; ++i) {
                int slot;
                if ((slot = GameState.findFreeSprite(GameState.drops)) != -1) {
                    GameState.drops[slot].reset(slot, types[GameEngine.randomInt(types.length)], x, height, y);
                }
            }
        }
    }

    public static void spawnBonus(int x, int height, int y) {
        // Types 25 and 26 each appear three times; the loop makes six tries, each drawing from the
        // whole list.
        int[] types = new int[]{25, 25, 26, 26, 26, 25};
        if (GameState.drops != null) {
            for (int i = 0; i < types.length; ++i) {
                int slot;
                if ((slot = GameState.findFreeSprite(GameState.drops)) != -1) {
                    GameState.drops[slot].reset(slot, types[GameEngine.randomInt(types.length)], x, height, y);
                }
            }
        }
    }

    private void setVelocity(int speedX, int speedHeight, int speedY) {
        // Speeds go to properties[11] for x, [12] for height and [13] for y, and update adds them
        // to [3], [4] and [5].
        properties[11] = (short) speedX;
        properties[12] = (short) speedHeight;
        properties[13] = (short) speedY;
    }

    public final void draw(Graphics graphics) {
        //判断是否需要显示
        try {
            if (properties[8] == (byte) 1) {
                graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                graphics.setColor(0);
                //在道具下方画椭圆形阴影
                graphics.fillArc(properties[3] - 10 - GameState.cameraX, properties[5] - 10 - GameState.cameraY, 20, 6, 0, 360);
                updateAndDraw(graphics);
            }

            // The text is drawn even after the sprite has gone invisible.
            if (!showText) {
                return;
            }

            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            // 16711680 is 0xFF0000 red and 16777215 is 0xFFFFFF white; anchor 17 is HCENTER plus
            // TOP.
            if (this.flashTick % 2 == 0) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(16777215);
            }

            // Types 25 to 28 append amounts[type % 25]: type 26 shows its name followed by 200,
            // type 27 by 15.
            if (properties[1] >= 25) {
                graphics.drawString(new StringBuffer(String.valueOf(itemNames[properties[1]])).append(amounts[properties[1] % 25]).toString(), properties[3] - GameState.cameraX, properties[4] + properties[5] - 30 - this.textRise - GameState.cameraY, 17);
            } else {
                graphics.drawString(new StringBuffer("得到").append(itemNames[properties[1]]).toString(), properties[3] - GameState.cameraX, properties[4] + properties[5] - 30 - this.textRise - GameState.cameraY, 17);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer(" goods draw").append(e).toString());
        }
    }

    //物品每帧更新（掉落、弹跳、消失等逻辑）
    public final void update() {
        try {
            // Height always moves, but x moves only when GameState.canMoveBy allows it and y only
            // when the new y is in range.
            properties[4] += properties[12];
            if (GameState.canMoveBy(properties[3], properties[11])) {
                properties[3] += properties[11];
            }

            if (GameState.isZInRange(properties[5] + properties[13])) {
                properties[5] += properties[13];
            }

            // Y is then clamped between players[0].attributes[0] and attributes[1].
            if (properties[5] >= GameState.players[0].attributes[1]) {
                properties[5] = (short) GameState.players[0].attributes[1];
            }

            if (properties[5] <= GameState.players[0].attributes[0]) {
                properties[5] = (short) GameState.players[0].attributes[0];
            }

            if (this.landed) {
                // Bobbing uses entries from index 1 on the first pass, since the index is advanced
                // before it is read.
                if (this.bounceIndex < GameEngine.offsetTables[10].length - 1) {
                    ++this.bounceIndex;
                } else {
                    this.bounceIndex = 0;
                }

                properties[4] += GameEngine.offsetTables[10][this.bounceIndex];
            } else if (properties[2] == (byte) 0) {
                // Gravity: vertical speed grows by 4 each update; the move above uses the previous
                // speed.
                setVelocity(properties[11], properties[12] + this.fallSpeed, properties[13]);
                // Reaching the ground sets the height to -10 and stops all motion.
                if (properties[4] >= 0) {
                    properties[4] = -10;
                    this.landed = true;
                    properties[11] = 0;
                    properties[13] = 0;
                    properties[12] = 0;
                    if (stateFlags[properties[1]].length > 1) {
                        //切换到落地动作
                        try {
                            frameCounter = 0;
                            properties[2] = 1;
                        } catch (Exception e) {
                            System.out.println(new StringBuffer("changeAction  goods").append(e).toString());
                        }
                    }
                }
            } else {
                // In any action other than 0, the item lands at once and the height is capped at
                // -10 if it is below the ground.
                if (properties[4] > 0) {
                    properties[4] = -10;
                }

                properties[12] = 0;
                this.landed = true;
            }

            if (this.showText) {
                ++this.flashTick;
                this.textRise += 4;
                if (this.textRise >= 50) {
                    // Death by pickup text does not wait for the lifetime countdown.
                    markDead();
                    this.textRise = 0;
                    this.showText = false;
                }
            }

            // While paused, moving and rising text go on but the lifetime does not count down.
            if (GameState.paused) {
                return;
            }

            if (!this.showText) {
                --this.lifeTimer;
                if (this.lifeTimer > 0) {
                    return;
                }

                // The test uses the old count: 20 hides, 19 shows, … 0 hides and leaves -1, so the
                // item dies on its 120th unpaused update.
                if (this.blinkCount-- % 2 == 0) {
                    properties[8] = (byte) 0;
                } else {
                    properties[8] = 1;
                }

                if (this.blinkCount < 0) {
                    this.lifeTimer = 0;
                    markDead();
                }

                return;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("goods ").append(e).toString());
        }
    }

    //获取物品的碰撞框
    public final int[] getBounds() {
        // Returns left, top, width, height and y: x 100, height -10, y 150 and type 25's offsets
        // give {87, 116, 20, 24, 150}.
        int[] offsets = drawOffsets[properties[1]];
        return new int[]{
                properties[3] + offsets[0],
                properties[4] + properties[5] + offsets[1],
                offsets[2],
                offsets[3],
                properties[5]
        };
    }

    private void markDead() {
        properties[7] = -1;  //死亡状态
    }
}
