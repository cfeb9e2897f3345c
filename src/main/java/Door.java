/*
 * Holds the map's doors, built by init from a row of ints that also puts every player on the
 * current spawn point. Type 0 stores a target map and spawn, and is never drawn, animated or
 * passable. Type 1 is always passable and never drawn. Type 2 stays shut until the camera reaches
 * its open edge, then blinks for ten updates and hides itself, which is what lets canPass return
 * true. properties[2] holds the state (0 closed, 1 opening, 2 open), properties[8] the visibility
 * and properties[7] the active flag, which is -1 once hidden.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 门类
 * 处理游戏中门的状态与开启动画
 */

public final class Door extends StaticObject {


    static int[][][] variants;



    /**
     * Rows differ in length: rows 1 to 4 are empty and the row marked 30 holds two values, so a
     * row's length must be checked before it is read.
     */
    static final int doorTable[][] = {
            {175, 62, 2, 3, 1, 5, 10, 7},
            {}, {}, {}, {},
            {120, 87, 0, 3, 1, 8, 0, 6},  //5
            {109, 121, 0, 3, 11, 5},  //6
            {122, 155, 2, 3, 1, 13, 0, 9},  //7
            {89, 55, 2, 3, 15, 5},   //8
            {111, 188, 0, 2, 7, 16},  //9
            {183, 129, 0, 2, 3, 0, 14, 12},  //10
            {93, 85, 2, 1, 19, 6},  //11
            {201, 152, 0, 1, 10, 17},   //12
            {78, 148, 2, 3, 18, 7},   //13
            {156, 161, 0, 1, 10, 20},    //14
            {35, 68, 2, 3, 22, 8},//15
            {81, 181, 3, 1, 9, 21},   //16
            {203, 194, 0, 1, 12, 23},  //17
            {28, 159, 3, 1, 13, 24},   //18
            {53, 92, 3, 1, 11, 25},  //19
            {151, 224, 0, 3, 14, 28},   //20
            {90, 221, 0, 2, 16, 26},   //21
            {16, 95, 3, 1, 15, 29},  //22
            {221, 218, 0, 2, 17, 28},    //23
            {7, 188, 0, 3, 18, 27},    //24
            {65, 122, 0, 2, 19, 29},   //25
            {41, 232, 0, 3, 27, 21},  //26
            {50, 188, 2, 1, 24, 26},    //27
            {192, 240, 2, 3, 20, 23},//28
            {3, 129, 0, 3, 22, 25},//29
            {134, 33}  //30
    };

    /**
     * A value of -1 keeps a type 2 door closed for good; any other value is compared with camera
     * edges 3 and 0 in update.
     */
    private short openEdge;  // 镜头边缘到达此坐标时开启
    /**
     * Counts opening-blink updates; setState clears it on every state change.
     */
    private short stepCount;  //动画步骤计数器
    /**
     * Written only for type 0 doors; other types leave these two fields untouched.
     */
    byte targetMap;
    byte targetSpawn;

    public Door() {
        // Starts invisible and flagged -1 in properties[7] until init sets properties[8] to 1 and
        // properties[7] to 0.
        hide();
    }

    /**
     * data needs at least six values. Type 0 also reads data[6] and data[7] as the target, and
     * type 2 reads data[6] as the open edge. A short array throws, is caught and printed, and
     * leaves the door half set with no resources.
     */
    public final void init(int data[], int index) {
        try {
            properties[0] = (short) index;
            // The type is kept in both properties[1] and properties[14].
            properties[14] = properties[1] = (short) data[0];
            properties[3] = (short) data[1];
            properties[4] = (short) data[2];
            properties[5] = (short) data[3];
            properties[9] = (short) data[4];
            properties[10] = (short) data[5];
            properties[6] = (byte) 3;
            properties[8] = (byte) 1;
            properties[7] = 0;
            switch (properties[1]) {
                case 0:
                    targetMap = (byte) data[6];
                    targetSpawn = (byte) data[7];
                    break;
                case 2:
                    openEdge = (short) data[6];
                    break;
            }
            // When a spawn point exists, every player is moved onto it; the player at index 1 goes
            // 10 below its properties[3] value and 1 above its properties[5] value, so the two
            // never share one point.
            if (GameEngine.spawnPoints[GameState.spawnIndex] != null)
                for (int i = 0; i < GameState.players.length; i++)
                    if (i == 1) {
                        GameState.players[i].properties[3] = (short) (GameEngine.spawnPoints[GameState.spawnIndex][0] - 10);
                        GameState.players[i].properties[5] = (short) (GameEngine.spawnPoints[GameState.spawnIndex][2] + 1);
                    } else {
                        GameState.players[i].properties[3] = (short) GameEngine.spawnPoints[GameState.spawnIndex][0];
                        GameState.players[i].properties[5] = (short) GameEngine.spawnPoints[GameState.spawnIndex][2];
                    }
            setResources(doorFrames, doorRegions, doorSequences, GameState.doorImage, 23);
            // A type 2 door first waits in state 0 for the current animation to end, then checks
            // the camera.
            setState((byte) 0);
            return;
        } catch (Exception e) {
            System.out.println("  init door " + e);
        }
    }



    private void setState(byte state) {
        // Clearing both counters makes each state's animation and blink count start from zero.
        super.frameCounter = 0;
        stepCount = 0;
        properties[2] = state;
    }

    public final void draw(Graphics g) {
        try {
            // Draws only visible doors of a type other than 0 or 1.
            if (properties[8] != 1 || properties[1] == 0 || properties[1] == 1) {
                return;
            }
            updateAndDraw(g);
        } catch (Exception e) {
            System.out.println("door draw = " + e);
        }
    }

    public final void update() {
        try {

            if (properties[1] == 0)
                return;

            switch (properties[2]) {
                case 0:  //闭合
                    if (!isFrameEnd())   //等动画播完
                        return;

                    switch (properties[1]) {
                        case 2:

                            //  镜头的右边缘或上边缘到达 openEdge 时开启
                            if (openEdge == -1 || (GameState.getEdge((byte) 3) < openEdge && GameState.getEdge((byte) 0) < openEdge))
                                return;

                            setState((byte) 1);  //开始开启
                            break;

                        default:
                            return;
                    }
                    return;

                case 1:  // 开启中

                    // stepCount 0 to 9 sets visibility 1, 0, 1, 0 … ending hidden; the eleventh
                    // update sees 10 and moves to state 2.
                    if (stepCount < 10) {
                        properties[8] = (byte) (stepCount++ % 2 == 0 ? 1 : 0);   //闪烁
                        break;
                    }

                    setState((byte) 2); //进入开启完成阶段
                    break;


                case 2:  // 开启完成
                    // Runs on every later update too; setting properties[7] to -1 is what canPass
                    // tests for type 2.
                    hide();
                    break;

            }

        } catch (Exception e) {
            System.out.println("update door error  " + e + "  type  == " + properties[2]);
        }
    }

    final boolean canPass() {
        // Type 0 and unknown types fall through to false.
        switch (properties[1]) {
            case 1:
                return true;  // 类型1的门总能通过

            case 2:
                if (properties[7] == -1) {
                    return true;   // 开启完成（已隐藏）后才能通过
                }
                return false;
        }
        return false; // 其他类型门默认不能通过
    }


    public final void hide() {
        // Used by the constructor, by the end of the opening blink and by activate.
        properties[8] = (byte) 0;  // 设置为不可见
        properties[7] = -1;        // 设置为失效状态
    }

    /**
     * Called by the door event (EventDispatcher case 3) on the door the player walked through.
     * Hiding it stops the player, still inside it, from queuing another door event before the
     * wipe closes; that event would run on the next map and send her through its door at once.
     */
    final void activate() {
        hide();
    }

    private static short[][][] doorRegions = {null, {{0, 0, 178, 208}}};
    /**
     * The offsets -89 and -208 are minus half the 178 width and minus the full 208 height of the
     * single region.
     */
    private static short[][][] doorFrames = {null, {{0, 1, -89, -208}}};
    private static short[][][] doorSequences = {null, {{0}}};

}
