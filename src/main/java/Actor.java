import javax.microedition.lcdui.Graphics;

public final class Actor
extends StaticObject {
    int linkId = -1;
    static int mode = 0;
    private static byte[] frameTable = new byte[]{-59, 26, 21, 17, 11, 6, '\u0000', 59, -26, -21, -17, -11, -6, '5', '0', '+', '&', '!', '\u001e', -53, -48, -43, -38, -33, '\u001e'};
    static final byte[] dirTable = new byte[]{19, 0, 1, 2, 3};
    private int frame;
    private int velX;
    private int velY;
    private int velZ;
    private boolean moving;
    private int animIndex;
    private int axis;
    static short[][][] frameSetA;
    static short[][][] frameSetB;
    static short[][][] frameSetC;
    static int[][] boxTable;
    static int[][] rectTable;
    static int[][] offsetTable;
    private boolean stuck;
    private short startX;
    private short startY;
    private short startZ;
    private int subTimer;
    private int timer;

    static {
        // These tables are built at class load but never stored.
        int[][] offsetSets = new int[][]{{60, -200, 0, 100, -200, 0, -60, -200, 0, -100, -200, 0}, {60, -200, 0, 0, -200, -30, -60, -200, 0, 0, -200, 30}, {60, -200, -30, 60, -200, 0, 60, -200, 30}, {-60, -200, -30, -60, -200, 0, -60, -200, 30}};
        byte[][] linkSets = new byte[][]{{19, 0, 1}, {20, 2}, {21, 3}, {22, 4}, {23, 5}, {24, 6}, {17, 12}, {16, 11}, {15, 10}, {14, 9}, {13, 8}, {7}, {7, 8, 14}, {9, 15}, {10, 16}, {11, 17}, {12, 18}, {24, 6}, {23, 5}, {22, 4}, {21, 3}, {20, 2}, {19, 1}, {0}};
    }

    public Actor() {
        this.clearAction();
        this.setResources(frameSetB, frameSetA, frameSetC, GameState.effectImages, 13);
    }

    public final void init(int id, int type, int x, int y, int z, int speed, int verticalSpeed, int spare, int direction, int linkId, int animIndex, int axis, boolean moving) {
        try {
            this.startX = (short)x;
            this.startY = (short)y;
            this.startZ = (short)z;
            this.properties[0] = (short)id;
            this.properties[1] = (short)type;
            this.properties[9] = (short)boxTable[this.properties[1]][2];
            this.properties[10] = (short)boxTable[this.properties[1]][3];
            this.properties[14] = (short)type;
            this.properties[7] = 0;
            this.properties[6] = (short)direction;
            if (this.properties[6] == 2) {
                this.properties[3] = (short)(x - offsetTable[type][0]);
                this.properties[11] = (short)(-Math.abs(speed));
            } else {
                this.properties[3] = (short)(x + offsetTable[type][0]);
                this.properties[11] = (short)Math.abs(speed);
            }
            this.properties[12] = (short)verticalSpeed;
            this.properties[13] = 0;
            this.properties[4] = (short)(y + offsetTable[type][1]);
            this.properties[5] = (short)z;
            this.linkId = linkId;
            this.properties[17] = 0;
            this.animIndex = animIndex;
            this.axis = axis;
            this.frame = frameTable[this.animIndex];
            this.timer = 0;
            this.moving = moving;
            this.setFrame(this.animIndex);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            System.out.println(new StringBuffer().append("nullet init error  ").append(exception).toString());
        }
    }

    private void setFrame(int frameIndex) {
        this.frameCounter = 0;
        this.properties[2] = (short)frameIndex;
    }

    public final void update() {
        if (!this.moving) {
            if (this.isFrameEnd()) {
                this.clearAction();
                this.linkId = -1;
                this.stuck = false;
            }
        } else {
            if (GameState.paused || DemoPlayer.eventPending) {
                return;
            }
            switch (this.properties[1]) {
                case 0: {
                    this.properties[11] = this.properties[11] > 0 ? ++this.properties[11] : --this.properties[11];
                    this.move();
                    break;
                }
                case 1: {
                    if (this.properties[4] >= 0) {
                        this.clearAction();
                        this.linkId = -1;
                        this.stuck = false;
                        this.move();
                        break;
                    }
                    this.move();
                    break;
                }
                case 2: {
                    if (this.properties[3] < GameState.cameraX || this.properties[3] > GameState.cameraX + GameState.screenWidth || this.stuck) {
                        this.clearAction();
                        this.linkId = -1;
                        this.stuck = false;
                        this.move();
                        break;
                    }
                    this.move();
                    break;
                }
                case 3: {
                    switch (this.properties[7]) {
                        case 0: {
                            if (this.properties[4] >= 0 && this.stuck) {
                                this.properties[4] = 0;
                                this.clearAction();
                                this.linkId = -1;
                                this.stuck = false;
                                break;
                            }
                            if (this.properties[4] >= 0 && !this.stuck) {
                                this.setFrame(1);
                                this.properties[7] = 1;
                                break;
                            }
                            this.move();
                            break;
                        }
                        case 1: {
                            if (!this.isFrameEnd()) break;
                            this.properties[4] = 0;
                            this.clearAction();
                            this.linkId = -1;
                            this.stuck = false;
                        }
                    }
                    break;
                }
                case 18: {
                    this.properties[11] = this.properties[11] > 0 ? ++this.properties[11] : --this.properties[11];
                    this.move();
                    break;
                }
                case 5: {
                    this.move();
                    if (this.properties[4] < 0) break;
                    EventDispatcher.startShake(2, 6);
                    this.clearAction();
                    int slot = GameState.findFreeSprite(GameState.bullets);
                    if (slot >= 0) {
                        GameState.bullets[slot].init(slot, 22, this.properties[3], 0, this.properties[5], 10, 0, 0, this.properties[6], 0, 0, 0, false);
                    }
                    this.stuck = false;
                    break;
                }
                case 6: {
                    this.properties[11] += this.properties[11] > 0 ? 20 : -20;
                    this.move();
                    break;
                }
                case 4: {
                    this.properties[12] = (short)(this.properties[12] + 1);
                    this.move();
                    if (this.properties[4] < 0) break;
                    this.properties[12] = (short)(-this.properties[12] >> 2);
                    if (this.properties[12] != 0) break;
                    EventDispatcher.startShake(2, 6);
                    this.clearAction();
                    this.stuck = false;
                    break;
                }
                case 7: {
                    this.properties[11] = this.properties[11] > 0 ? ++this.properties[11] : --this.properties[11];
                    this.move();
                    break;
                }
                case 8: {
                    this.properties[11] = this.properties[11] > 0 ? ++this.properties[11] : --this.properties[11];
                    this.move();
                    break;
                }
                case 10: {
                    if (this.properties[6] == 2) {
                        this.properties[3] -= Trig.projectX(5, this.timer, 80, 8) - 2;
                    } else {
                        this.properties[3] += Trig.projectX(5, this.timer, 80, 8) - 2;
                    }
                    this.properties[4] -= Trig.projectY(5, this.timer, 80, 8);
                    this.updateTimer(12);
                    break;
                }
                case 9: {
                    if (mode == 2) {
                        this.properties[3] -= Trig.projectX(3, this.timer, 100, 5);
                    } else {
                        this.properties[3] += Trig.projectX(3, this.timer, 100, 5);
                    }
                    this.properties[4] -= Trig.projectY(3, this.timer, 90, 10);
                    this.properties[5] += 9;
                    this.updateTimer(9);
                    break;
                }
                case 11: {
                    switch (this.axis) {
                        case 2: {
                            this.properties[11] = this.properties[11] > 0 ? ++this.properties[11] : --this.properties[11];
                            this.move();
                            break;
                        }
                        default: {
                            // The frame value picks an angle from the lookup tables; its sign and range pick the quadrant.
                            if (this.frame < 0) {
                                if (this.frame <= -30) {
                                    this.velX = GameEngine.cosTable[-(this.frame + 30)] << 3;
                                    this.velY = GameEngine.sinTable[-(this.frame + 30)] << 3;
                                    this.velZ = GameEngine.sinTable[-(this.frame + 30)] << 3;
                                } else {
                                    this.velX = -GameEngine.cosTable[-this.frame] << 3;
                                    this.velY = -GameEngine.sinTable[-this.frame] << 3;
                                    this.velZ = -GameEngine.sinTable[-this.frame] << 3;
                                }
                            } else if (this.frame >= 30) {
                                this.velX = -GameEngine.cosTable[this.frame - 30] << 3;
                                this.velY = GameEngine.sinTable[this.frame - 30] << 3;
                                this.velZ = GameEngine.sinTable[this.frame - 30] << 3;
                            } else {
                                this.velX = GameEngine.cosTable[this.frame] << 3;
                                this.velY = -GameEngine.sinTable[this.frame] << 3;
                                this.velZ = -GameEngine.sinTable[this.frame] << 3;
                            }
                            this.velX = this.velX >> 9;
                            this.velY = this.velY >> 9;
                            this.velZ = this.velZ >> 9;
                            this.properties[3] = (short)(this.properties[3] + (this.properties[6] == 3 ? this.velX : -this.velX));
                            switch (this.axis) {
                                case 0: {
                                    this.properties[5] = (short)(this.properties[5] + this.velY);
                                    break;
                                }
                                case 1: {
                                    this.properties[4] = (short)(this.properties[4] + this.velZ);
                                    break;
                                }
                            }
                            this.properties[12] = 0;
                        }
                    }
                    break;
                }
                case 12: 
                case 13: {
                    this.properties[3] = (short)(this.properties[3] + this.properties[11]);
                    if (this.stuck || !GameState.isNearView(this.properties[3], this.properties[4], this.properties[9], this.properties[5], this.properties[10])) {
                        this.clearAction();
                        this.linkId = -1;
                        this.stuck = false;
                        break;
                    }
                    break;
                }
                case 21: {
                    this.properties[11] = (short)(this.properties[6] == 3 ? 8 : -8);
                    this.move();
                }
            }
            if (GameState.isNearView(this.getBodyBox(true))) return;
            if (this.properties[1] == 5) return;
            this.clearAction();
            this.linkId = -1;
            this.stuck = false;
        }
    }

    private void updateTimer(int limit) {
        this.subTimer++;
        this.timer++;
        this.subTimer = 0;
        if (this.timer >= limit) {
            this.clearAction();
            int slot = GameState.findFreeSprite(GameState.bullets);
            if (slot >= 0) {
                GameState.bullets[slot].init(slot, 20, this.properties[3], 0, this.properties[5], 10, 0, 0, this.properties[6], 2, 0, 0, false);
            }
        }
    }

    private void move() {
        this.properties[4] = (short)(this.properties[4] + this.properties[12]);
        this.properties[3] = (short)(this.properties[3] + this.properties[11]);
        this.properties[5] = (short)(this.properties[5] + this.properties[13]);
    }

    public final void draw(Graphics graphics) {
        if (this.properties[1] != 12 && this.properties[1] != 13 && this.properties[1] != 17) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            graphics.setColor(0);
            graphics.fillArc(this.properties[3] - 10 - GameState.cameraX, this.properties[5] - 3 - GameState.cameraY, 20, 6, 0, 360);
        }
        this.updateAndDraw(graphics);
    }

    public final int[] getHitBox() {
        int[] box = boxTable[this.properties[1]];
        if (this.properties[1] == 17) {
            if (this.properties[6] == 2) {
                box[0] = -260;
            } else {
                box[0] = 150;
            }
        }
        if (this.isActive()) {
            return new int[]{this.properties[3] + box[0], this.properties[5] + this.properties[4] + box[1], box[2], box[3], this.properties[5]};
        }
        return null;
    }

    public final int[] getInfo() {
        int[] info = new int[8];
        info[0] = this.startX;
        info[1] = this.startY;
        info[2] = this.startZ;
        info[3] = this.properties[6];
        info[4] = rectTable[this.properties[1]][0];
        info[5] = rectTable[this.properties[1]][1];
        info[6] = rectTable[this.properties[1]][2];
        info[7] = rectTable[this.properties[1]][3];
        return info;
    }

    public final void clearAction() {
        this.properties[7] = -1;
    }

    public final void setStuck(boolean stuck) {
        this.stuck = stuck;
    }
}
