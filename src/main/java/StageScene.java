/*
 * Plays a scripted opening cutscene driven by the frame counter nT. init resets the twenty actor
 * slots and starts run on a new thread. run reads /res/data/cg and shared frame tables from
 * GameData and Actor, builds this scene's own actor and draw tables, loads the pictures and then
 * sets b. Each tick, update advances nT, spawns actors whose makeInfo row names that frame and
 * moves them by a per-type script, while render draws backgrounds, sparks, flashes, actors, a fade
 * layer and black bars from the same nT. After frame 160, update hands control to main state 3 and
 * resets the counters.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable only so an instance can act as the loader thread; all state is static and
 * shared between that thread and the update and render calls.
 */
public final class StageScene implements Runnable{
    private static Image[] bg = new Image[2];
    private static Image sparkImg;
    private static Image[] anmiImage = new Image[2];
    /**
     * Twenty actor slots. A spawn takes the first inactive slot, or the last slot when all are
     * busy, unless the spawn row names a slot.
     */
    private static Coord[] aList = new Coord[20];
    private static Image[] _img = new Image[51];

    /**
     * Raised by one at the start of each update; every timed event compares against it, and it
     * returns to 0 after frame 160.
     */
    static int nT = 0;

    /**
     * actorData and drawData each hold eighteen frame sets under the same index; run builds both
     * as deep copies.
     */
    private static short[][][] actorData;
    private static short[][][] drawData;
    private static short[][][] monsterAttri;
    /**
     * Spawn rows: makeInfo[i][j] is one actor, with index 7 its spawn frame, index 0 a fixed slot
     * when nonzero, 1 to 5 its load arguments and 6 its first params[2].
     */
    private static short[][][] makeInfo;
    /**
     * Two spark patterns, each a run of (dx, dy, uv row) triples drawn relative to X and Y.
     */
    private static short[][] yoloko;
    /**
     * Ten (x, y) pairs where the six-frame effect strip is drawn from frame 14 on.
     */
    private static short[] anmiPosition = new short[]{27,71,4,86,77,94,57,129,19,174,85,212,117,188,154,198,161,227,195,225};

    /**
     * Each number n is loaded from /res/actor/A<n>.png into _img[n]; the largest, 48, fits the 51
     * slots.
     */
    private static int[] idList = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 13, 14, 15, 17, 19, 41, 42, 44, 45, 47, 48};

    /**
     * Pictures keyed by their _img slot; keys 5 to 12 and 16 are the numbers run writes into the
     * drawData sets listed in weaponState.
     */
    private static String[][] picList  =    {
        {"5", "/res/bullet/B10.png"},
        {"6", "/res/bullet/B14.png"},
        {"7", "/res/cg/3.png"},
        {"8", "/res/bullet/B7.png"},
        {"9", "/res/bullet/B5.png"},
        {"10", "/res/bullet/B6.png"},
        {"11", "/res/bullet/B13.png"},
        {"12", "/res/effects/18.png"},
        {"16","/res/weapon/0.png"}
    };

    /**
     * Source rectangles (x, y, width, height) in sparkImg; the third value of each yoloko triple
     * picks a row.
     */
    private static byte[][] _uv = {
        {0, 0, 20, 23},
        {31, 4, 15, 14}
    };

    /**
     * Upward scroll of the whole scene, grown by 3 on frames 30 to 39 to a total of 30.
     */
    private static int offYi = 0;
    private static int X = 240;
    private static int Y = 70;
    /**
     * Frames of alternating black and white full-screen fill still to show; render counts it down
     * every frame.
     */
    private static int flash = 0;
    /**
     * Each black bar is (320 - bX) / 2 high, so 240 gives 40-pixel bars.
     */
    private static int bX = 240;

    /**
     * ARGB fade layer for the full 240 by 320 screen, redrawn over the scene every frame.
     */
    private static int[] pixel=new int[240*320];

    /**
     * Set false at init and at the start of run, and true when run finishes.
     */
    static boolean b=false;

    /**
     * A new Coord in every slot makes slots cleared by releaseImages usable again; nT, X, Y and
     * flash are left to init.
     */
    public static void resetState(){
        for(int i=0;i<aList.length;i++){
            aList[i]=new Coord();
        }
        bX=240;
        offYi=0;
    }

    /**
     * Starts the opening CG: fresh actors and counters, then the loader thread, which sets b once
     * the cg data and pictures are read.
     */
    static void init(){
        resetState();
        nT=0;
        X=240;
        Y=70;
        flash=0;
        b=false;
        // On the first run, makeInfo stays null until this thread has read it, so update needs b
        // to be true first.
        new Thread(new StageScene()).start();
    }

    static void update(){
        int N=0;
        nT++;
        // Each tick scans every spawn row; rows of eight or fewer values are skipped, and a row
        // fires only on the tick where nT equals its index 7.
        for(int i = 0; i < makeInfo.length; i++)
        for(int j = 0; j < makeInfo[i].length; j++){
            if(makeInfo[i][j].length >7 && makeInfo[i][j][7]==nT){

                // The last slot is the fallback when every slot is busy. With slots 0 to 2 active,
                // the loop picks 3.
                N=aList.length-1;
                for(int k=0;k<aList.length;k++){
                    if(!aList[k].isActive()){
                        N=k;
                        break;
                    }
                }

                // A nonzero slot number overrides the free-slot search, even when that slot is in
                // use.
                if(makeInfo[i][j][0]!=0){
                    N=makeInfo[i][j][0];
                }

                // params[2] is written after load, so the row's value wins over anything load put
                // there.
                aList[N].setResources(drawData,actorData,monsterAttri,_img,j);
                aList[N].load(N,new short[]{(short)i,makeInfo[i][j][1],makeInfo[i][j][2],makeInfo[i][j][3],makeInfo[i][j][4],makeInfo[i][j][5]});
                aList[N].params[2] = makeInfo[i][j][6];

                aList[N].params[8] = 1;  //出现
            }
        }

        //actors.update()
        for(int i=0;i<aList.length;i++){
            if(aList[i].isActive()){
                // params[14] selects the movement script; types not listed here are not moved by
                // this loop.
                switch(aList[i].params[14]){
                    case 0:
                        // Variant 0 moves params[3] down 10 a tick until frame 14 and back up 10 a
                        // tick from frame 27; variant 1 does the same before 85 and after 94.
                        switch(aList[i].params[2]){
                            case 0:
                                if(nT<15) aList[i].params[3]-=10;
                                if(nT>26) aList[i].params[3]+=10;
                                break;
                            case 1:
                                if(nT<85) aList[i].params[3]-=10;
                                if(nT>94) aList[i].params[3]+=10;
                                break;
                        }
                        break;
                    case 2:
                        switch(aList[i].params[2]){
                            case 0:
                                aList[i].params[3]+=24;
                                break;
                        }
                        break;

                    case 3:
                        // Holds params[2] at 0, switches it to 1 on frames 54 to 60 and back to 0,
                        // then at frame 93 writes -1 to params[7], the value the scene's end
                        // writes to every active actor.
                        if(nT<54) aList[i].params[2]=0;
                        else if(nT<61) aList[i].params[2]=1;
                        else if(nT<93) aList[i].params[2]=0;
                        else if(nT==93) aList[i].params[7]=-1;
                        break;
                    case 4:
                        if(nT<45) aList[i].params[3]-=10;
                        if(nT<64 && nT>57) aList[i].params[2]=1;
                        // params[8] is set again every tick and then cleared on even frames after
                        // 64. render draws only when it is 1, so 65 is shown, 66 hidden, and so on
                        // until 69 ends the actor.
                        aList[i].params[8]=1;
                        if(nT>64 && nT%2==0) aList[i].params[8]=0;
                        if(nT==69) aList[i].params[7]=-1;
                        break;
                    case 5:
                        if(nT<44) aList[i].params[3]-=10;
                        else if(nT<47) {aList[i].params[2]=2;aList[i].params[3]-=4;aList[i].params[4]+=7;}
                        else if(nT<53) aList[i].params[2]=3;
                        // On frames 65 to 68 the steps run -1, +1, -1, +1, a shake that nets zero.
                        if(nT>64 && nT<69){
                            aList[i].params[2]=1;
                            if(nT%2==0){
                                aList[i].params[3]+=1;
                            }else{
                                aList[i].params[3]-=1;
                            }
                        }
                        aList[i].params[8]=1;
                        // Hidden on frames 70, 72 and 74, then ended at 75.
                        if(nT>=69 && nT<75 && nT%2==0) aList[i].params[8]=0;
                        if(nT==75) aList[i].params[7]=-1;
                        break;

                    case 6:
                    case 8:
                        // Types 6 and 8 share one script: slide -5 a tick until frame 49, then
                        // variant 1, with the same shake and blink as type 5.
                        if(nT<50) aList[i].params[3]-=5;
                        else aList[i].params[2]=1;
                        if(nT>64 && nT<69){
                            if(nT%2==0){
                                aList[i].params[3]+=1;
                            }else{
                                aList[i].params[3]-=1;
                            }
                        }
                        aList[i].params[8]=1;
                        if(nT>=69 && nT<75 && nT%2==0) aList[i].params[8]=0;
                        if(nT==75) aList[i].params[7]=-1;
                        break;
                    case 7:
                        // Moves -4 and +7 a tick until frame 46.
                        if(nT<47){aList[i].params[3]-=4;aList[i].params[4]+=7;}
                        if(nT>64 && nT<69){
                            if(nT%2==0){
                                aList[i].params[3]+=1;
                            }else{
                                aList[i].params[3]-=1;
                            }
                        }
                        aList[i].params[8]=1;
                        if(nT>=69 && nT<75 && nT%2==0) aList[i].params[8]=0;
                        if(nT==75) aList[i].params[7]=-1;
                        break;

                    case 14:
                        // Frames 100 to 114 add 10 fifteen times, 150 in all.
                        if(nT>99 && nT<115) aList[i].params[3]+=10;
                        // For debugValue 2, params[2] flips at frame 125, the arc starts at 140,
                        // and params[3] climbs by 6 each tick from 143.
                        if(aList[i].debugValue==2){
                            if(nT==125) aList[i].params[2] =1;

                            if(nT==140){
                                aList[i].accel=4;
                                aList[i].velocity=-32;
                            }
                            if(nT>142){
                                aList[i].params[3]+=6;
                                // With velocity -32 and acceleration 4, the
                                // steps added to params[4] run -28, -24 ... 20: thirteen steps
                                // that net -52.
                                if(aList[i].velocity<20)  aList[i].params[4]+=aList[i].velocity+=aList[i].accel;
                            }
                        }else{
                            // Other type 14 actors move +9 and -6 a tick on frames 125 to 139.
                            if(nT>124 && nT<140){aList[i].params[3]+=9;aList[i].params[4]-=6;}
                        }
                        break;
                    case 15:
                    case 17:
                        // debugValue 0 drifts 2 and 11 a tick, and 1 adds 27 a tick to params[3].
                        switch(aList[i].debugValue){
                            case 0:aList[i].params[3]+=2;
                                aList[i].params[4]+=11;
                                break;
                            case 1:aList[i].params[3]+=27;
                                break;
                            case 2:
                                if(nT==142){aList[i].accel=4; aList[i].velocity=-32;}
                                // The same arc with a velocity limit of 28. The steps run -28 ...
                                // 28, fifteen of them summing to 0, so params[4] ends where it
                                // began.
                                if(nT>142 && aList[i].velocity<28){
                                    aList[i].params[3]+=4;
                                    aList[i].params[4]+=aList[i].velocity+=aList[i].accel;
                                }

                        }
                        break;
                    case 16:
                        aList[i].params[3]+=4;
                        break;
                }
            }
        }
        // Resets nT, the bars, the scroll and the spark origin to their start values and writes -1
        // to params[7] of each active actor, then returns before anything else runs.
        if(nT>160){
            GameState.changeMainState(3);
            nT=0;
            bX=240;
            offYi=0;
            X=240;
            Y=70;
            for(int i=0;i<aList.length;i++){
                if(aList[i].isActive())
                    aList[i].params[7]=-1;
            }
            return;
        }
    }

    static void render(Graphics gr){
        // The translation uses offYi from before this frame's increase, so on frames 30 to 39 the
        // scene shifts up 3 more pixels a frame, one frame late.
        gr.translate(0,-offYi);
        if(nT>29 && nT<=39) offYi+=3;

        // Clears 360 rows rather than 320, so the area the upward shift exposes is also black.
        gr.setClip(0,0,240,360);
        gr.setColor(0);
        gr.fillRect(0,0,240,360);

        // Anchor 20 is TOP|LEFT. bg[1] lies under the sparks, and bg[0] is drawn over them at y
        // 23.
        gr.drawImage(bg[1],0,0,20);

        // Frames 6 to 23 draw pattern 0 around (X, Y), which then moves 21 left and 16 down a
        // frame, going from (240, 70) to (-138, 358).
        if(nT>5 && nT<24){
            for(int i=0;i<yoloko[0].length/3;i++){
                gr.drawRegion(sparkImg, _uv[yoloko[0][i*3+2]][0], _uv[yoloko[0][i*3+2]][1],
                        _uv[yoloko[0][i*3+2]][2], _uv[yoloko[0][i*3+2]][3],0,X+yoloko[0][i*3],Y+yoloko[0][i*3+1],20);
            }

            X-=21;
            Y+=16;
        }

        gr.drawImage(bg[0],0,23,20);

        // The strip holds six frames side by side, and frame nT % 6 is drawn; at nT 20 that is
        // frame 2, at source x 2 * sw.
        int	sw = anmiImage[0].getWidth() / 6;
        int	sh = anmiImage[0].getHeight();

        if(nT>13){
            for(int i=0;i<anmiPosition.length>>1;i++){
                gr.drawRegion(anmiImage[0], sw * (nT % 6), 0, sw, sh, 0, anmiPosition[i<<1], anmiPosition[(i<<1)+1], 20);
            }
        }
        // A flash of 4 fills black, white, black, white on successive frames; a flash of 2 fills
        // black, then white.
        switch(nT){
            case 48:
            case 58:
            case 86:
            case 92:
            case 142:
            case 153:flash=4;break;
            case 125:
            case 129:flash=2;break;
        }

        if(flash>0){
            if(flash%2==0)
                gr.setColor(0);
            else
                gr.setColor(0xFFFFFF);

            gr.fillRect(0, 0, 240, 320);
        }
        // Decremented even at zero, so it runs negative until the next trigger sets it again.
        flash--;

        // Moves the spark origin for the second pattern, which starts at frame 57.
        if(nT==53){
            X=-14;Y=2;
        }

        gr.setClip(0,0,240,320);

        // Transform 2 is Sprite.TRANS_MIRROR. Pattern 1 is drawn mirrored for nine frames, moving
        // 31 right and 45 down a frame from (-14, 2) to (265, 407).
        if(nT>56 && nT<=65){
            for(int i=0;i<yoloko[1].length/3;i++){
                gr.drawRegion(sparkImg, _uv[yoloko[1][i*3+2]][0], _uv[yoloko[1][i*3+2]][1],
                        _uv[yoloko[1][i*3+2]][2], _uv[yoloko[1][i*3+2]][3],2,X+yoloko[1][i*3],Y+yoloko[1][i*3+1],20);
            }
            X+=31;
            Y+=45;
        }

        // Only actors with params[8] equal to 1 are drawn, and the clip is reset before each one.
        for(int i=0;i<aList.length;i++){
            if(aList[i].isActive() && aList[i].params[8]==1){
                GameEngine.resetClip(gr);
                aList[i].updateAndDraw(gr);
            }
        }

        // Seven frames stacked vertically play backwards: nT 10 gives 10 % 7 = 3, so frame 3; nT 7
        // gives frame 6.
        gr.drawRegion(anmiImage[1],0, ((6-nT%7)*anmiImage[1].getHeight())/7, anmiImage[1].getWidth(), anmiImage[1].getHeight()/7, 0, -40, 282, 20);

        // The fade runs from opaque to clear over frames 1 to 4 and back over 153 to 156. Between
        // those frames the buffer keeps its last fill, clear after frame 4 and opaque white after
        // 156.
        if(nT==1 || nT==156){
            fillPixels(0xFFFFFFFF);
            //opaque white
        }

        if(nT==2 || nT==155){
            fillPixels(0xAAFFFFFF);
            //white 0xAAFFFFFF
        }

        if(nT==3 || nT==154){
            fillPixels(0x55FFFFFF);
            //quite white 0x55FFFFFF
        }

        if(nT==4 || nT==153){
            fillPixels(0x00FFFFFF);
            //fully transparent
        }

        // Drawn as an image with alpha, so the layer blends by each pixel's alpha.
        gr.drawImage(Image.createRGBImage(pixel,240,320,true),0,0,20);

        gr.setColor(0);
        // The top bar and the bottom bar, the bottom one ending at row 320.
        gr.fillRect(0,0,240,(320-bX)>>1);
        gr.fillRect(0,320-((320-bX)>>1),240,(320-bX)>>1);
        // Also blacks out rows 320 to 349, which the upward scroll brings on screen.
        gr.fillRect(0,320,240,30);



        // bX changes after this frame's bars are drawn. Frames 1 to 4 narrow it to 160, which
        // makes the bars 80 high, and frames 30 to 39 widen it by 200.
        if(nT>0 && nT<5)
            bX-=20;
        if(nT>29 && nT<=39)
            bX+=20;
        // From frame 30, a 60-row band at the top stays black.
        if(nT>29){
            gr.fillRect(0,0,240,60);
        }


    }

    /**
     * Writes one ARGB value to all 76,800 entries; the top byte sets how opaque the whole layer
     * is.
     */
    private static void fillPixels(int colo){
        for(int i=0;i<pixel.length;i++){
            pixel[i]=colo;
        }
    }

    /**
     * aList is emptied too, so init, through resetState, must run before the next update or
     * render.
     */
    public static void releaseImages() {
        for (int i = 0; i < bg.length; i++)
            bg[i] = null;
        sparkImg = null;
        for (int i = 0; i < anmiImage.length; i++)
            anmiImage[i] = null;
        for (int i = 0; i < aList.length; i++)
            aList[i] = null;
        for (int i = 0; i < _img.length; i++)
            _img[i] = null;
    }

    /**
     * Only empty slots are loaded, so a later run reuses the pictures. On an IOException the
     * message is printed, the slot stays null and loading continues.
     */
    private static void loadImage(int index, String path) {
        if (_img[index] == null) {
            try {
                _img[index] = Image.createImage(path);
            } catch (IOException ex) {
                System.out.println("load ex = " + ex);
            }
        }
    }

    public final void run() {

        b = false;
        try {
            // The reads below must follow the file's layout, in this order: s_3[3], s_3[13],
            // s_6[3], s_6[13], monsterAttri and then makeInfo, each as counts and lengths written
            // as ints followed by shorts.
            DataInputStream dataInputStream = new DataInputStream(java.lang.Runtime.
                                             getRuntime().getClass().getResourceAsStream("/res/data/cg"));

            try {
                // The shared tables are filled first because the sets below take arrays from them;
                // a failure is printed and reading goes on.
                GameData.loadActorData();
                GameData.loadBulletData();
                GameData.loadWeaponData();
                GameData.loadEffectData();
            } catch (Exception ex) {
                System.out.println("loadData ex = " + ex);
            }

            // 1. Read picture series
            short[][][] s_3 = new short[18][][];
            actorData = new short[18][][];
            s_3[0] = GameData.actorFrames[15];
            s_3[1] = Actor.frameSetA[17];
            s_3[2] = Actor.frameSetA[21];
            s_3[3] = new short[dataInputStream.readInt()][];
            for (int i2 = 0; i2 < s_3[3].length; i2++) {
                s_3[3][i2] = new short[dataInputStream.readInt()];
                for (int i = 0; i < s_3[3][i2].length; i++) {
                    s_3[3][i2][i] = dataInputStream.readShort();
                }
            }
            s_3[4] = GameData.actorFrames[7];
            s_3[5] = GameData.actorFrames[1];
            s_3[6] = GameData.actorFrames[9];
            s_3[7] = GameData.actorFrames[8];
            s_3[8] = GameData.actorFrames[2];
            s_3[9] = Actor.frameSetA[16];
            s_3[10] = Actor.frameSetA[14];
            s_3[11] = Actor.frameSetA[15];
            s_3[12] = Actor.frameSetA[20];
            s_3[13] = new short[dataInputStream.readInt()][];
            for (int i2 = 0; i2 < s_3[13].length; i2++) {
                s_3[13][i2] = new short[dataInputStream.readInt()];
                for (int i = 0; i < s_3[13][i2].length; i++) {
                    s_3[13][i2][i] = dataInputStream.readShort();
                }
            }
            s_3[14] = GameData.actorFrames[3];
            s_3[15] = GameData.actorFrames[0];
            s_3[16] = GameData.effectFrames[18];
            s_3[17] = GameData.weaponFrames[0];
            // Copies every value into new arrays for actorData.
            for (int i = 0; i < s_3.length; i++) {
                actorData[i] = new short[s_3[i].length][];
                for (int i2 = 0; i2 < s_3[i].length; i2++) {
                    actorData[i][i2] = new short[s_3[i][i2].length];
                    for (int i3 = 0; i3 < s_3[i][i2].length; i3++)
                        actorData[i][i2][i3] = s_3[i][i2][i3];
                }
            }

            // 1.1 Read picture animation sequence
            short[][][] s_6 = new short[18][][];
            drawData = new short[18][][];
            s_6[0] = GameData.actorPoses[15];
            s_6[1] = Actor.frameSetB[17];
            s_6[2] = Actor.frameSetB[21];
            s_6[3] = new short[dataInputStream.readInt()][];
            for (int i2 = 0; i2 < s_6[3].length; i2++) {
                s_6[3][i2] = new short[dataInputStream.readInt()];
                for (int i = 0; i < s_6[3][i2].length; i++) {
                    s_6[3][i2][i] = dataInputStream.readShort();
                }
            }
            s_6[4] = GameData.actorPoses[7];
            s_6[5] = GameData.actorPoses[1];
            s_6[6] = GameData.actorPoses[9];
            s_6[7] = GameData.actorPoses[8];
            s_6[8] = GameData.actorPoses[2];
            s_6[9] = Actor.frameSetB[16];
            s_6[10] = Actor.frameSetB[14];
            s_6[11] = Actor.frameSetB[15];
            s_6[12] = Actor.frameSetB[20];
            s_6[13] = new short[dataInputStream.readInt()][];
            for (int i2 = 0; i2 < s_6[13].length; i2++) {
                s_6[13][i2] = new short[dataInputStream.readInt()];
                for (int i = 0; i < s_6[13][i2].length; i++) {
                    s_6[13][i2][i] = dataInputStream.readShort();
                }
            }
            s_6[14] = GameData.actorPoses[3];
            s_6[15] = GameData.actorPoses[0];
            s_6[16] = GameData.effectLayers[18];
            s_6[17] = GameData.weaponTiles[0];
            // The fresh copies mean the slot rewrite below changes only drawData, not the GameData
            // and Actor arrays.
            for (int i = 0; i < s_6.length; i++) {
                drawData[i] = new short[s_6[i].length][];
                for (int i2 = 0; i2 < s_6[i].length; i2++) {
                    drawData[i][i2] = new short[s_6[i][i2].length];
                    for (int i3 = 0; i3 < s_6[i][i2].length; i3++)
                        drawData[i][i2][i3] = s_6[i][i2][i3];
                }
            }

            // point every fourth value of these sets at its image slot, keeping the sign
            int[] weaponState = {1, 2, 3, 9, 10, 11, 12, 16, 17};
            // Position i in weaponState gets slot i + 5 (5 to 12), and the last, set 17, gets 16.
            // Set 9 sits at position 3 and so points at slot 8, /res/bullet/B7.png. A value of
            // zero takes the else branch and becomes negative.
            for(int i=0;i<weaponState.length;i++){
                for(int j=0;j<drawData[weaponState[i]].length;j++){
                    for(int k=0;k<drawData[weaponState[i]][j].length;k++){
                        if(k%4==0){
                            if(drawData[weaponState[i]][j][k]>0){
                                drawData[weaponState[i]][j][k]=(short)(i+5);

                                if(i==weaponState.length-1) drawData[weaponState[i]][j][k]=16;

                            }else{
                                drawData[weaponState[i]][j][k]=(short)-(i+5);

                                if(i==weaponState.length-1) drawData[weaponState[i]][j][k]=-16;
                            
                            }
                        }
                    }
                }
            }

            // Three levels of counts, an int before each array, with the values read as shorts.
            monsterAttri = new short[dataInputStream.readInt()][][];
            for (int i = 0; i < monsterAttri.length; i++) {
                monsterAttri[i] = new short[dataInputStream.readInt()][];
                for (int i2 = 0; i2 < monsterAttri[i].length; i2++) {
                    monsterAttri[i][i2] = new short[dataInputStream.readInt()];
                    for (int i3 = 0; i3 < monsterAttri[i][i2].length; i3++)
                        monsterAttri[i][i2][i3] = dataInputStream.readShort();
                }
            }
            makeInfo = new short[dataInputStream.readInt()][][];
            for (int i = 0; i < makeInfo.length; i++) {
                makeInfo[i] = new short[dataInputStream.readInt()][];
                for (int i2 = 0; i2 < makeInfo[i].length; i2++) {
                    makeInfo[i][i2] = new short[dataInputStream.readInt()];
                    for (int i3 = 0; i3 < makeInfo[i][i2].length; i3++)
                        makeInfo[i][i2][i3] = dataInputStream.readShort();
                }
            }
            // The stream is closed and the heap collected before the pictures are created.
            dataInputStream.close();
            System.gc();

            // 2. Loading Images
            for (int i = 0; i < idList.length; i++) {
                loadImage(idList[i], "/res/actor/A" + idList[i] + ".png");
            }
            for (int i = 0; i < picList.length; i++) {
                loadImage(Integer.parseInt(picList[i][0]), picList[i][1]);
            }
            // An IOException from these loads skips the remaining ones and goes to the catch.
            for (int i = 0; i < bg.length; i++) {
                if (bg[i] == null)
                    bg[i] = Image.createImage("/res/cg/" + i + ".png");
            }
            if (sparkImg == null)
                sparkImg = Image.createImage("/res/cg/2.png");
            if (anmiImage[0] == null)
                anmiImage[0] = Image.createImage("/res/effects/14.png");
            if (anmiImage[1] == null)
                anmiImage[1] = Image.createImage("/res/map/103.png");
        } catch (IOException ex) {
            System.out.println(" load ex = " + ex);
        }

        // Reached after the catch as well, so b marks the end of loading rather than that every
        // resource arrived.
        b = true;
    }

    static{
        // Spark patterns: 10 triples in pattern 0 and 7 in pattern 1.
        yoloko    =    new short[][]{
            {0, -82, 1, 7, -55, 0, 62, -23, 0, 59, -74, 1, 111, -60, 1, 163, -123, 0, 140, -101, 0, 120, -149, 1, 163, -144, 1, 213, -60, 1},
            {-27, -32, 0, -26, -66, 0, -70, -26, 0, -65, -74, 0, -46, -110, 0, -100, -70, 0, -89, -118, 0}
        };
    }
}
