/*
 * Keeps and runs the state of a top-down driving round: a 120 by 120 grid of tile ids, Board
 * records for 14 cars and a pool of 32 effects, the key flags, score counters and images, all
 * drawn with MIDP Graphics. resetRace builds a fresh map from random road, a wall ring and
 * level-dependent blocks and scatters pickups. It then has assignCarRoles spawn the cars through
 * spawnCar and placePlayer put the chosen car at its start; initCarStats has to run before that,
 * because spawnCar copies speed and thrust from carStats. On the update side, updateCars reads
 * keys, moves every live car with wall and car collision, steers the others and adds smoke, and
 * updateEffects advances the effect pool. The draw methods place tiles, trails, cars, effects,
 * edge markers and the HUD relative to playerCar's pixel position, and positions are pixels that
 * become tiles when divided by cellSize 16.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Board objects in cars and effects are created once in the constructor and then reused:
 * spawning, removal and reset only rewrite their fields, and a slot counts as live while its
 * frameIndex is above zero.
 */
class RaceWorld {

    /**
     * Only its parity is read: friction in updateCarPhysics and trail sampling in drawTrails act
     * on even values; resetRace sets it to 0.
     */
    int frame;

    private int phase;

    /**
     * Indexed tiles[x][y] in tile units, the same order drawTiles, replaceTile and
     * checkWallCollision use. checkWallCollision treats ids 20 to 99 as solid, ids 102, 103 and
     * 104 are the clock, cash and boost pickups, and ids below 20 are passable.
     */
    private byte[][] tiles;//地形数组

    /**
     * Indexed directly by tile id, so drawTiles needs no lookup table; several slots hold the same
     * Image object, and loadCashImage and loadCarImages both write several of slots 30 to 36, so
     * whichever runs later decides those images.
     */
    public Image[] tileImages; // 地图图片
    /**
     * Row is a Board's startType and columns 0 to 7 are the direction intensityLevel / playerType;
     * columns 8 to 11 of row 0 are the shadows drawCars puts under every car, whatever its type.
     */
    public Image[][] carImages; // 车的图片
    /**
     * Row is an effect's startType and column is cellIndex / offset; row 2 holds the three icons
     * drawHud draws next to speed, score and time.
     */
    public Image[][] effectImages;// 图片效果

    public Image bumperImage;

    public Image sideImage;

    public Image fenceImage;

    public Image barrierImage;

    /**
     * drawMinimap draws one of these four at the pinned screen edge when the car at playerIndex
     * lies off screen.
     */
    public Image bottomEdgeImage;//下面
    public Image topEdgeImage;//上面
    public Image leftEdgeImage;//左边
    public Image rightEdgeImage;//右边


    private Main midlet;

    /**
     * Used for timeLeft, which collectClockTile raises and drawHud shows, and for its font.
     */
    private GameCanvas2 canvas;

    Display display;

    /**
     * At 16 pixels per cell the map is 1920 pixels each way.
     */
    static byte mapSize = 120; //地图的尺寸，120 * 120 格
    static byte horizonRow = 20;

    /**
     * Used here only as tileImages indices; the solid test in checkWallCollision is the id range
     * 20 to 99, not these values.
     */
    static byte wallTileId = 14;
    static byte doorTileId = 25;
    static byte cashTileId = 26;
    /**
     * Length of tileImages, so the highest tile id with an image slot is 107.
     */
    static int imageCount = 108;

    /**
     * Points kept per car in trailPoints; drawTrails draws only the two segments from index
     * trailLength - 5 down to 0 but shifts all six points.
     */
    static byte trailLength = 6;

    /**
     * It also serves as the no-car index: spawnCar returns it when every slot is live, and
     * finishLine holds it when no car is marked.
     */
    static byte carCount = 14; // 小车的数量
    /**
     * Type codes used as a Board's startType and so as the carImages row; 0 and 1 also serve as
     * role values in currentType, which pick the carStats row, the velocity clamp and the group
     * chooseTarget puts a car in.
     */
    static byte carTypeViper = 0;
    static byte carTypeAudi = 1;
    static byte carTypeBike = 2;
    static byte carTypeTaxi = 3;
    static byte particleType = 4;
    static byte pedestrianType = 5;
    static byte carTypeCount = 6;
    /**
     * steerAi only steers a car whose frameIndex is at least this.
     */
    static byte collisionLimit = 10;
    static byte effectTypeCount = 6;
    /**
     * Size of the effect pool; spawnParticle returns this value when every slot is live, and
     * spawnEffect then leaves the pool untouched.
     */
    static byte effectCount = 32;

    static byte defaultCarType = 0;
    static byte sparkEffectType = 0;

    /**
     * initCarStats fills rows 1 and 2 only; spawnCar turns column 0 times 2 into the velocity
     * clamp iconIndex, column 1 into the per-tick thrust heightCells and column 2 into bottomEdge.
     */
    public int[][] carStats; // 每种车的速度、加速度、伤害
    /**
     * Indexed [car][step][0 for x, 1 for y] in world pixels at the car position plus (16, 32);
     * step 0 is the newest point and higher steps are older.
     */
    public int[][][] trailPoints;
    int playerCarType;
    int lapCount;
    int laneCount = 1;
    /**
     * Every counter array keeps a running total in slot 0 and the current team's count in slot
     * teamIndex, so each increment touches both; four slots leave room for teamIndex values 1 to
     * 3.
     */
    int[] hitCounts;
    int[] crashCounts;
    int[] passCounts;
    int[] nearMissCounts;
    int[] overtakeCounts;
    int[] wrongWayCounts;
    int[] finishCounts;
    int[] wreckCounts;
    int teamIndex = 1;
    byte autoPilot = 1;
    /**
     * Thickness in tiles of the wall ring, left/right and top/bottom; resetRace sets 15 and 14,
     * and spawnCar and placePlayer measure positions from these values.
     */
    int borderWidth;
    int borderHeight = 0;

    int spawnCount;
    int lapSpawn;
    int sessionLevel = 0;

    /**
     * A pixel coordinate divided by cellSize gives the tile, and the remainder is the pixel offset
     * inside it.
     */
    static byte cellSize = 16; // 地图每个格子的大小
    /**
     * bobCounter swings between -1 and 5, one step per drawTiles call, with bobDir giving the
     * direction.
     */
    static byte bobCounter = 0;
    static byte bobDir = 0;
    // 小车的下标
    static byte playerIndex = 0;
    /**
     * Slot indices set by assignCarRoles. playerIndex is the car the keys and pickups act on, and
     * chooseTarget may move it to another car, while playerCar is the car every draw method
     * centres the view on.
     */
    static byte playerCar;
    static byte leadCar;
    static byte chosenCar;
    static byte pedCar;
    static byte policeCar;
    static byte copCar;
    static byte blockerCar;
    static byte taxiCar;
    static byte spectatorCar;
    static byte chaserCar;

    /**
     * A permutation of car slots that drawCars sorts by screen depth; it is kept between frames,
     * so each sort starts nearly in order.
     */
    byte[] carOrder;
    /**
     * One point per car that isNear measures against; placePlayer sets the chosen car's point to
     * its start position.
     */
    int[][] carTargets;
    Board[] cars = new Board[carCount];
    Board[] effects = new Board[effectCount];
    // 关卡
    static int levelIndex;
    static int roundTime = 0;
    /**
     * Key flags read by updatePlayerInput, where number keys 2, 4, 6 and 8 act the same as up,
     * right, down and left; resetRace clears all of them.
     */
    static boolean num5Pressed;
    static boolean downHeld;
    static boolean leftHeld;
    static boolean rightHeld;
    static boolean num0Held;
    static boolean num1Held;
    static boolean num2Held;
    static boolean num3Held;
    static boolean num4Held;
    static boolean num5Held;
    static boolean num6Held;
    static boolean num7Held;
    static boolean num8Held;
    static boolean num9Held;
    static boolean starHeld;
    static boolean poundHeld;
    static boolean fireHeld = false;
    static boolean upPressed;
    static boolean downPressed;
    static boolean leftPressed;
    static boolean rightPressed;
    static boolean num0Pressed;
    static boolean num1Pressed;
    static boolean num2Pressed;
    static boolean num3Pressed;
    static boolean num4Pressed;
    static boolean num6Pressed;
    static boolean num7Pressed;
    static boolean num8Pressed;
    static boolean num9Pressed;
    static boolean starPressed;
    static boolean poundPressed;
    static boolean upHeld;
    static boolean firePressed = false;
    /**
     * Slot of a car singled out for checkLapScore and for a velocity clamp 2 lower than usual;
     * carCount means no car is marked.
     */
    static int finishLine;
    /**
     * Raised by updatePlayerInput when a direction key matches the current heading, and zeroed
     * together with comboTimer otherwise.
     */
    static int comboCount;
    static int comboTimer = 0;
    /**
     * Static counter shared by the constructor, spawnCar, checkWallCollision and drawMinimap, so
     * its value does not survive a call to any of them.
     */
    static int loopIndex;
    /**
     * Every draw method puts playerCar at screenWidth / cellSize / 2 * cellSize, the screen centre
     * rounded down to a whole cell; a width of 176 gives 80.
     */
    static int screenWidth;
    static int screenHeight;
    // 地图滚动时格子内的像素偏移
    public byte sideShift;
    public byte topShift;
    /**
     * All randomness, map generation included, comes from this generator through randomPositive.
     */
    Random random = new Random();


    /**
     * Allocates every array and Board once: cars start as defaultCarType, effects as
     * sparkEffectType, and carOrder as the identity order 0 to 13. Images stay null until a load
     * method runs.
     */
    RaceWorld(GameCanvas2 canvas) {
        this.canvas = canvas;
        phase = 1;
        this.carStats = new int[12][3];
        trailPoints = new int[20][trailLength][2]; // 每辆车 trailLength 个轨迹点
        tiles = new byte[mapSize][mapSize];//地图尺寸
        carOrder = new byte[carCount];//绘制顺序
        carTargets = new int[carCount][2];
        this.hitCounts = new int[4];
        this.crashCounts = new int[4];
        this.passCounts = new int[4];
        this.nearMissCounts = new int[4];
        this.overtakeCounts = new int[4];
        this.wrongWayCounts = new int[4];
        this.finishCounts = new int[4];
        this.wreckCounts = new int[4];
        for (loopIndex = 0; loopIndex < carCount; ++loopIndex) {
            cars[loopIndex] = new Board(defaultCarType);
            carOrder[loopIndex] = (byte) loopIndex;
        }

        for (loopIndex = 0; loopIndex < effectCount; ++loopIndex) {
            effects[loopIndex] = new Board(sparkEffectType);
        }
        tileImages = new Image[imageCount];
        carImages = new Image[carTypeCount][12];
        effectImages = new Image[effectTypeCount][8];
    }

    /**
     * Callers take the result modulo n for a value from 0 to n - 1, for example % 2 as a coin
     * flip.
     */
    public int randomPositive() {
        return Math.abs(this.random.nextInt());
    }

    /**
     * Loads the cash image into slot cashTileId and points slots 27 to 36 at the same object. On
     * any failure slot 26 is set to null and null is returned, so the caller can test the result.
     */
    public Image loadCashImage() {
        try {
            tileImages[cashTileId] = Image.createImage("/cash.png");
            tileImages[27] = tileImages[cashTileId];
            tileImages[28] = tileImages[27];
            tileImages[29] = tileImages[27];
            tileImages[30] = tileImages[27];
            tileImages[31] = tileImages[27];
            tileImages[32] = tileImages[27];
            tileImages[33] = tileImages[27];
            tileImages[34] = tileImages[27];
            tileImages[35] = tileImages[27];
            tileImages[36] = tileImages[27];
        } catch (Exception ex) {
            tileImages[cashTileId] = null;
        }

        return tileImages[cashTileId];
    }

    /**
     * Drops the references loadCashImage set, which also empties slots 30 to 36 that loadCarImages
     * fills.
     */
    public void releaseCashImage() {
        tileImages[cashTileId] = null;
        tileImages[27] = null;
        tileImages[28] = null;
        tileImages[29] = null;
        tileImages[30] = null;
        tileImages[31] = null;
        tileImages[32] = null;
        tileImages[33] = null;
        tileImages[34] = null;
        tileImages[35] = null;
        tileImages[36] = null;
    }

    /**
     * Sets a fixed list of tile, car and effect image slots to null, so this object no longer
     * refers to those images.
     */
    public void releaseCarImages() {
        tileImages[0] = null;
        tileImages[1] = null;
        tileImages[2] = null;
        tileImages[10] = null;
        tileImages[12] = null;
        tileImages[wallTileId] = null;
        tileImages[15] = null;
        tileImages[16] = null;
        tileImages[17] = null;
        tileImages[18] = null;
        tileImages[19] = null;
        tileImages[20] = null;
        tileImages[21] = null;
        tileImages[22] = null;
        tileImages[23] = null;
        tileImages[24] = null;
        tileImages[doorTileId] = null;
        tileImages[37] = null;
        tileImages[38] = null;
        tileImages[39] = null;
        tileImages[40] = null;
        tileImages[41] = null;
        tileImages[42] = null;
        tileImages[43] = null;
        tileImages[44] = null;
        tileImages[45] = null;
        tileImages[46] = null;
        tileImages[47] = null;
        tileImages[47] = null;
        this.carImages[carTypeViper][0] = null;
        this.carImages[carTypeViper][1] = null;
        this.carImages[carTypeViper][2] = null;
        this.carImages[carTypeViper][3] = null;
        this.carImages[carTypeViper][4] = null;
        this.carImages[carTypeViper][5] = null;
        this.carImages[carTypeViper][6] = null;
        this.carImages[carTypeViper][7] = null;
        this.carImages[carTypeViper][8] = null;
        this.carImages[carTypeViper][9] = null;
        this.carImages[carTypeViper][10] = null;
        this.carImages[carTypeViper][11] = null;
        this.carImages[carTypeAudi][0] = null;
        this.carImages[carTypeAudi][1] = null;
        this.carImages[carTypeAudi][2] = null;
        this.carImages[carTypeAudi][3] = null;
        this.carImages[carTypeAudi][4] = null;
        this.carImages[carTypeAudi][5] = null;
        this.carImages[carTypeAudi][6] = null;
        this.carImages[carTypeAudi][7] = null;
        this.carImages[carTypeAudi][9] = null;
        this.carImages[carTypeAudi][11] = null;
        this.carImages[pedestrianType][0] = null;
        this.carImages[pedestrianType][1] = null;
        this.carImages[carTypeBike][0] = null;
        this.carImages[carTypeBike][1] = null;
        this.carImages[carTypeTaxi][0] = null;
        this.carImages[carTypeTaxi][1] = null;
        this.carImages[particleType][0] = null;
        this.effectImages[0][0] = null;
        this.effectImages[0][1] = null;
    }

    /**
     * Loads tile, car, smoke, HUD and spark images in one try block and returns effectImages[0][0]
     * as the success signal. If any load throws, images read before it stay in place, only
     * effectImages[0][0] is set to null, and null is returned.
     */
    public Image loadCarImages() {
        try {
            // Tile ids 0 and 1, the two road ids resetRace picks between at random, share one
            // image.
            tileImages[0] = Image.createImage("/road1.png");
            tileImages[1] = tileImages[0];
            tileImages[2] = Image.createImage("/road2.png");
            tileImages[3] = Image.createImage("/road3.png");
            tileImages[4] = Image.createImage("/path1.png");
            tileImages[5] = Image.createImage("/path2.png");
            tileImages[6] = Image.createImage("/path1shad.png");
            tileImages[7] = Image.createImage("/path2shad.png");
            tileImages[8] = Image.createImage("/pathshad.png");
            tileImages[9] = Image.createImage("/pathshad2.png");
            tileImages[11] = Image.createImage("/bin.png");
            tileImages[20] = Image.createImage("/brick3.png");
            tileImages[21] = Image.createImage("/brick2.png");
            tileImages[22] = Image.createImage("/window1.png");
            tileImages[23] = Image.createImage("/window2.png");
            tileImages[32] = Image.createImage("/window-a.png");
            tileImages[34] = Image.createImage("/brick-a.png");
            tileImages[35] = Image.createImage("/window-a.png");
            tileImages[36] = Image.createImage("/roof.png");
            tileImages[38] = Image.createImage("/roofwall.png");
            tileImages[39] = Image.createImage("/roller-door.png");
            tileImages[40] = Image.createImage("/roller-door.png");
            tileImages[24] = Image.createImage("/door2.png");
            tileImages[25] = Image.createImage("/door2.png");
            tileImages[30] = Image.createImage("/roof1.png");
            tileImages[31] = Image.createImage("/roof2.png");
            tileImages[102] = Image.createImage("/clock.png");
            tileImages[103] = Image.createImage("/cash.png");
            tileImages[104] = Image.createImage("/speedup.png");
            // Columns 0 to 7 follow the eight directions clockwise from up, matching
            // intensityLevel / playerType; columns 8 to 11 are shadows that drawCars uses for two
            // opposite directions each.
            this.carImages[carTypeViper][0] = Image.createImage("/viperup.png");
            this.carImages[carTypeViper][1] = Image.createImage("/viperrightup.png");
            this.carImages[carTypeViper][2] = Image.createImage("/viperright.png");
            this.carImages[carTypeViper][3] = Image.createImage("/viperrightdown.png");
            this.carImages[carTypeViper][4] = Image.createImage("/viperdown.png");
            this.carImages[carTypeViper][5] = Image.createImage("/viperleftdown.png");
            this.carImages[carTypeViper][6] = Image.createImage("/viperleft.png");
            this.carImages[carTypeViper][7] = Image.createImage("/viperleftup.png");
            this.carImages[carTypeViper][8] = Image.createImage("/viperdownshadow.png");
            this.carImages[carTypeViper][9] = Image.createImage("/viperleftdownshadow.png");
            this.carImages[carTypeViper][10] = Image.createImage("/viperleftshadow.png");
            this.carImages[carTypeViper][11] = Image.createImage("/viperrightdownshadow.png");
            this.carImages[carTypeAudi][0] = Image.createImage("/audiup.png");
            this.carImages[carTypeAudi][1] = Image.createImage("/audirightup.png");
            this.carImages[carTypeAudi][2] = Image.createImage("/audiright.png");
            this.carImages[carTypeAudi][3] = Image.createImage("/audirightdown.png");
            this.carImages[carTypeAudi][4] = Image.createImage("/audidown.png");
            this.carImages[carTypeAudi][5] = Image.createImage("/audileftdown.png");
            this.carImages[carTypeAudi][6] = Image.createImage("/audileft.png");
            this.carImages[carTypeAudi][7] = Image.createImage("/audileftup.png");
            this.carImages[carTypeAudi][8] = Image.createImage("/viper.png");
            this.carImages[carTypeAudi][9] = Image.createImage("/audi.png");
            // Effect rows 0 and 1 get five smoke frames with the last one repeated, row 2 gets the
            // HUD icons, and row 3 gets the single spark frame that type 3 effects draw.
            this.effectImages[0][0] = Image.createImage("/smoke3.png");
            this.effectImages[0][1] = Image.createImage("/smoke4.png");
            this.effectImages[0][2] = Image.createImage("/smoke5.png");
            this.effectImages[0][3] = Image.createImage("/smoke6.png");
            this.effectImages[0][4] = Image.createImage("/smoke6.png");
            this.effectImages[1][0] = Image.createImage("/smoke3.png");
            this.effectImages[1][1] = Image.createImage("/smoke4.png");
            this.effectImages[1][2] = Image.createImage("/smoke5.png");
            this.effectImages[1][3] = Image.createImage("/smoke6.png");
            this.effectImages[1][4] = Image.createImage("/smoke6.png");
            this.effectImages[2][0] = Image.createImage("/hud1.png");
            this.effectImages[2][1] = Image.createImage("/hud2.png");
            this.effectImages[2][2] = Image.createImage("/hud3.png");
            this.effectImages[3][0] = Image.createImage("/spark.png");
        } catch (Exception ex) {
            this.effectImages[0][0] = null;
        }

        return this.effectImages[0][0];
    }

    //把 chosenCar 放到地图上方的起点，并重置所有车的轨迹
    void placePlayer() {
        // Starts at (15 + 8 + 80) * 16 = 1648 px and (14 + 3) * 16 = 272 px with the borders set
        // by resetRace and a cellSize of 16. The target is the same point, so isNear
        // holds at the start. The initial intensityLevel is 12.
        int initState = 12;
        // One chained assignment sets both the target and the position, placing the car
        // borderWidth + 88 cells from the left and borderHeight + 3 cells from the top.
        carTargets[chosenCar][0] = cars[chosenCar].indexOffset = (borderWidth + 8 + 80) * cellSize;
        carTargets[chosenCar][1] = cars[chosenCar].anchor = (borderHeight + 3) * cellSize;
        // Zeroing both velocities, the animation counter and the draw flags makes the start
        // independent of where spawnCar left the car.
        cars[chosenCar].lifeCount = 0;
        cars[chosenCar].keyState = 0;
        cars[chosenCar].cellIndex = 0;
        cars[chosenCar].jumpFlag = 0;
        cars[chosenCar].flagBits = 0;
        cars[chosenCar].intensityLevel = (byte) initState;
        // Heading 12 lies outside 1-3 and 5-7, so this call leaves newType as it was.
        updateCarMode(cars[chosenCar]);
        this.finishLine = carCount; // = 14
        byte car;
        byte step;
        // Every trail point of every car starts at that car's position plus (16, 32), the offset
        // drawTrails uses for the live point, so the first frames draw zero-length streaks.
        for (car = 0; car < carCount; ++car) {
            for (step = (byte) (trailLength - 1); step >= 0; --step) {
                this.trailPoints[car][step][0] = cars[car].indexOffset + 16;
                this.trailPoints[car][step][1] = cars[car].anchor + 32;
            }
        }
        // baseType is the score that drawHud shows times 100.
        cars[playerIndex].baseType = 0;
    }

    /**
     * Sets roundTime to 0 and the stats rows spawnCar reads: row 1 (role 0) is speed 9, thrust 1
     * and 4, and row 2 (role 1) is speed 7, thrust 1 and 6. Cars spawned before this call keep the
     * values they copied.
     */
    public void initCarStats() {
        roundTime = 0;
        this.carStats[1][0] = 9;
        this.carStats[1][1] = 1;
        this.carStats[1][2] = 4;
        this.carStats[2][0] = 7;
        this.carStats[2][1] = 1;
        this.carStats[2][2] = 6;
    }

    /**
     * Starts a new round: clears every key flag and the combo, builds the map, frees all effect
     * and car slots, then spawns the cars and places the chosen one. Map and spawns draw on
     * random, so two calls give different rounds.
     */
    public void resetRace() {
        this.borderHeight = 0;
        this.borderWidth = 0;
        this.frame = 0;
        fireHeld = false;
        poundHeld = false;
        starHeld = false;
        num9Held = false;
        num8Held = false;
        num7Held = false;
        num6Held = false;
        num5Held = false;
        num4Held = false;
        num3Held = false;
        num2Held = false;
        num1Held = false;
        num0Held = false;
        rightHeld = false;
        leftHeld = false;
        downHeld = false;
        upHeld = false;
        firePressed = false;
        poundPressed = false;
        starPressed = false;
        num9Pressed = false;
        num8Pressed = false;
        num7Pressed = false;
        num6Pressed = false;
        num5Pressed = false;
        num4Pressed = false;
        num3Pressed = false;
        num2Pressed = false;
        num1Pressed = false;
        num0Pressed = false;
        rightPressed = false;
        leftPressed = false;
        downPressed = false;
        upPressed = false;
        comboCount = 0;
        this.borderWidth = 15;
        this.borderHeight = 14;
        /**
         * 以下一大段都是生成地图
         */
        int row;
        int col;
        // Map pass 1 fills tiles with random road ids 0 or 1, rings the border with wall 30, then
        // builds a frontage along the rows just above the play area. Later ifs overwrite earlier
        // ones, so their order decides which id survives. With borderWidth 15 and borderHeight 14
        // the border covers columns 0-14 and 106-119, and rows 0-13 and 107-119.
        for (row = 0; row < mapSize; ++row) {
            for (col = 0; col < mapSize; ++col) {
                // Coin flip between the two road ids; later passes and pickup placement may
                // overwrite the result.
                if (this.randomPositive() % 2 == 1) {
                    this.tiles[col][row] = 1;
                } else {
                    this.tiles[col][row] = 0;
                }

                if (col < this.borderWidth || row < this.borderHeight || col > mapSize - this.borderWidth || row > mapSize - this.borderHeight) {
                    this.tiles[col][row] = 30;
                }

                // Rows 7 to 13 across columns 15 to 105 start as id 20, one tile in five as 22 or
                // 23; after the next two ifs only rows 7 to 11 keep these ids.
                if (row < this.borderHeight && row > this.borderHeight - 8 && col < mapSize - this.borderWidth + 1 && col > this.borderWidth - 1) {
                    this.tiles[col][row] = 20;
                    if (this.randomPositive() % 5 == 1) {
                        this.tiles[col][row] = (byte) (22 + this.randomPositive() % 2);
                    }
                }

                // Rows 12 and 13 become 21, or 24 or 25 half the time; row 13 is overwritten next,
                // so only row 12 keeps these.
                if (row < this.borderHeight && row > this.borderHeight - 3 && col < mapSize - this.borderWidth + 1 && col > this.borderWidth - 1) {
                    this.tiles[col][row] = 21;
                    if (this.randomPositive() % 2 == 1) {
                        this.tiles[col][row] = (byte) (24 + this.randomPositive() % 2);
                    }
                }

                // Row 13, the last row before the play area, becomes id 9.
                if (row < this.borderHeight && row > this.borderHeight - 2 && col < mapSize - this.borderWidth + 1 && col > this.borderWidth - 1) {
                    this.tiles[col][row] = 9;
                }

                if (row < this.borderHeight && row > this.borderHeight - 1 && col < mapSize - this.borderWidth + 1 && col > this.borderWidth - 1) {
                    this.tiles[col][row] = 3;
                }
            }
        }

        // Grid spacing per level: levelIndex % 3 of 0 uses 9 across and 7 down, 1 uses 7 across
        // and 9 down, and 2 uses 10 both ways; every block is 10 by 10 tiles.
        int limitX = 90;
        int stepX = 9;
        int limitY = 90;
        int stepY = 7;
        int savedBx = 0;
        int savedBy = 0;
        if (levelIndex % 3 == 1) {
            limitX = 90;
            stepX = 7;
            limitY = 90;
            stepY = 9;
            savedBx = 0;
            savedBy = 0;
        }

        if (levelIndex % 3 == 2) {
            limitX = 90;
            stepX = 10;
            limitY = 90;
            stepY = 10;
            savedBx = 0;
            savedBy = 0;
        }
        int bx;
        // bx and by are tile offsets of a block's top-left corner; even the largest, a random 90
        // on level 2, puts the block's far edge at tile 114, inside the map.
        for (int by = 0; by < limitY; by += stepY) {
            for (bx = 0; bx < limitX; bx += stepX) {
                // Chooses which grid cells get a block. For levelIndex % 3 == 0 only odd block
                // rows are used; rows 1, 5 and 9 leave out the first column and the other odd rows
                // leave out the last (bx 81, above limitX - 18 = 72), so the gaps alternate ends.
                // Level 1 does the same with rows and columns swapped, and level 2 passes both
                // tests for every cell.
                if ((levelIndex % 3 != 0 || by / stepY % 2 != 0 && (by / stepY != 1 && by / stepY != 5 && by / stepY != 9 ? bx <= limitX - stepX * 2 : bx >= stepX)) && (levelIndex % 3 != 1 || bx / stepX % 2 != 0 && (bx / stepX != 1 && bx / stepX != 5 && bx / stepX != 9 ? by <= limitY - stepY * 2 : by >= stepY))) {
                    // Level 2 keeps about one grid cell in three and moves that block to a random
                    // grid position from 0 to 9 steps each way, so blocks may overlap or repeat.
                    if (levelIndex % 3 == 2) {
                        if (this.randomPositive() % 3 != 1) {
                            continue;
                        }

                        // The loop counters themselves are overwritten, so their values are saved
                        // here and restored after the block is written; otherwise the loops would
                        // continue from the random position.
                        savedBx = bx;
                        savedBy = by;
                        bx = this.randomPositive() % 10 * stepX;
                        by = this.randomPositive() % 10 * stepY;
                    }

                    // A coin flip picks one of two block styles that have the same outline but
                    // different tile ids.
                    if (this.randomPositive() % 2 == 1) {
                        // Both axes are offset by borderWidth (15), so the block starts at tile
                        // (15 + bx, 15 + by). Its row 0 and column 0 are id 4, its 7 by 7 core
                        // (columns and rows 1 to 7) uses ids from 20 to 40, all solid to
                        // checkWallCollision, and columns 8-9 and rows 8-9 use ids below 20, so
                        // cars can drive round every block.
                        this.tiles[this.borderWidth + bx][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 1] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 1] = 30;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 1] = 30;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 1] = 30;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 1] = 30;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 1] = 30;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 1] = 30;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 1] = 30;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 1] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 1] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 2] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 2] = 30;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 2] = 30;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 2] = 30;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 2] = 30;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 2] = 30;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 2] = 30;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 2] = 30;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 2] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 2] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 3] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 3] = 31;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 3] = 31;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 3] = 31;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 3] = 31;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 3] = 31;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 3] = 31;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 3] = 31;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 3] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 3] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 4] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 4] = 20;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 4] = 22;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 4] = 20;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 4] = 23;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 4] = 20;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 4] = 20;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 4] = 20;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 4] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 4] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 5] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 5] = 20;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 5] = 23;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 5] = 23;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 5] = 20;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 5] = 22;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 5] = 20;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 5] = 23;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 5] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 5] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 6] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 6] = 20;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 6] = 20;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 6] = 22;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 6] = 20;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 6] = 23;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 6] = 20;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 6] = 20;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 6] = 8;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 6] = 8;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 7] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 7] = 21;
                        // Each of the seven core tiles in row 7 is id 21 or, half the time, 24 or
                        // 25.
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 7] = (byte) (24 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 7] = 21;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 7] = (byte) (24 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 7] = 21;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 7] = (byte) (24 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 7] = 21;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 7] = (byte) (24 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 7] = 21;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 7] = (byte) (24 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 7] = 21;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 7] = (byte) (24 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 7] = 21;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 7] = (byte) (24 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 7] = 8;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 7] = 8;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 8] = 11;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 8] = 7;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 9] = 1;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 9] = 1;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 9] = 2;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 9] = 3;
                    } else {
                        // Same outline as the other style; the core uses 36, 38, 34, 32 and 35,
                        // with 39 or 40 on about half of row 7's tiles.
                        this.tiles[this.borderWidth + bx][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 1] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 1] = 36;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 1] = 36;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 1] = 36;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 1] = 36;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 1] = 36;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 1] = 36;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 1] = 36;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 1] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 1] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 2] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 2] = 36;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 2] = 36;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 2] = 36;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 2] = 36;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 2] = 36;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 2] = 36;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 2] = 36;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 2] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 2] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 3] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 3] = 38;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 3] = 38;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 3] = 38;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 3] = 38;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 3] = 38;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 3] = 38;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 3] = 38;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 3] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 3] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 4] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 4] = 34;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 4] = 32;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 4] = 34;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 4] = 35;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 4] = 34;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 4] = 34;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 4] = 34;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 4] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 4] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 5] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 5] = 34;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 5] = 35;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 5] = 35;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 5] = 34;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 5] = 32;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 5] = 34;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 5] = 35;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 5] = 4;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 5] = 4;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 6] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 6] = 34;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 6] = 34;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 6] = 34;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 6] = 34;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 6] = 34;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 6] = 34;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 6] = 34;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 6] = 8;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 6] = 8;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 7] = 4;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 7] = 34;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 7] = (byte) (39 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 7] = 34;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 7] = (byte) (39 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 7] = 34;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 7] = (byte) (39 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 7] = 34;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 7] = (byte) (39 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 7] = 34;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 7] = (byte) (39 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 7] = 34;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 7] = (byte) (39 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 7] = 34;
                        if (this.randomPositive() % 2 == 1) {
                            this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 7] = (byte) (39 + this.randomPositive() % 2);
                        }

                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 7] = 8;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 7] = 8;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 8] = 11;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 8] = 7;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 8] = 9;
                        this.tiles[this.borderWidth + bx][this.borderWidth + by + 9] = 1;
                        this.tiles[this.borderWidth + bx + 1][this.borderWidth + by + 9] = 1;
                        this.tiles[this.borderWidth + bx + 2][this.borderWidth + by + 9] = 2;
                        this.tiles[this.borderWidth + bx + 3][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 4][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 5][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 6][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 7][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 8][this.borderWidth + by + 9] = 3;
                        this.tiles[this.borderWidth + bx + 9][this.borderWidth + by + 9] = 3;
                    }

                    // Puts back the grid position saved before the random move, so the loops carry
                    // on through the grid.
                    if (levelIndex % 3 == 2) {
                        bx = savedBx;
                        by = savedBy;
                    }
                }
            }
        }

        // 12 + levelIndex cash tiles, for example 15 on level 3.
        int coinsLeft = 12 + levelIndex;

        while (coinsLeft > 0) {
            boolean placed = false;

            while (!placed) {
                row = this.randomPositive() % mapSize;
                col = this.randomPositive() % mapSize;
                // Only tiles still holding id 0 or 1 qualify, which excludes the ring, the
                // frontage, the solid block tiles and earlier pickups.
                if (this.tiles[row][col] < 2) {
                    this.tiles[row][col] = 103;
                    placed = true;
                    --coinsLeft;
                }
            }
        }

        // One to four extra pickups, each a clock (102) or a boost (104) on a coin flip.
        int boostCount = 1 + this.randomPositive() % 4;

        while (boostCount > 0) {
            boolean placed = false;

            while (!placed) {
                row = this.randomPositive() % mapSize;
                col = this.randomPositive() % mapSize;
                if (this.tiles[row][col] < 2) {
                    if (this.randomPositive() % 2 == 1) {
                        this.tiles[row][col] = 102;
                    } else {
                        this.tiles[row][col] = 104;
                    }

                    placed = true;
                    --boostCount;
                }
            }
        }

        // frameIndex 0 marks every effect and car slot free, which is what spawnParticle and
        // spawnCar look for.
        for (int index = 0; index < effectCount; ++index) {
            effects[index].frameIndex = 0;
        }

        for (int index = 0; index < carCount; ++index) {
            cars[index].frameIndex = 0;
        }

        cars[playerIndex].frameIndex = cars[playerIndex].cellCount;
        // assignCarRoles must come before placePlayer, which moves chosenCar and seeds the trails
        // from the spawned positions.
        this.assignCarRoles();
        this.placePlayer();
    }

    //生成玩家车和其余各角色的车
    void assignCarRoles() {
        // Clearing frameIndex makes spawnCar hand out slots from 0 upward, so chosenCar gets slot 0
        // and the others follow in call order. playerIndex and playerCar start on that same car.
        for (int index = 0; index < carCount; ++index) {
            cars[index].frameIndex = 0;
        }

        // The chosen car's role is playerCarType - 1, so only playerCarType 1 or 2 reaches the
        // role branches in spawnCar that copy carStats.
        chosenCar = spawnCar((byte) (this.playerCarType - 1), this.playerCarType - 1);
        playerIndex = chosenCar;
        playerCar = chosenCar;
        // Seven more cars follow, three of type and role 0 and four of type and role 1, taking
        // free slots in call order.
        pedCar = spawnCar(carTypeViper, carTypeViper);
        policeCar = spawnCar(carTypeViper, carTypeViper);
        copCar = spawnCar(carTypeViper, carTypeViper);
        blockerCar = spawnCar(carTypeAudi, carTypeAudi);
        taxiCar = spawnCar(carTypeAudi, carTypeAudi);
        spectatorCar = spawnCar(carTypeAudi, carTypeAudi);
        chaserCar = spawnCar(carTypeAudi, carTypeAudi);
    }

    /**
     * 初始化每种车的小车
     */
    byte spawnCar(byte type, int role) {
        // Finds the first slot whose frameIndex is 0, puts a car there at a random spot free of
        // walls and other cars, and sets its stats from type and role. Returns the slot, or
        // carCount with nothing changed when no slot is free.
        boolean bSpawned = false;
        Position pos = new Position();
        byte slot;
        // The loop has no body; it only advances slot to the first free entry.
        for (slot = 0; slot < carCount && cars[slot].frameIndex != 0; ++slot) {
        }

        if (slot == carCount) {
            return slot;
        }

        // Retries random positions until one passes both tests. The tile column is borderWidth +
        // rand % 90, so 15 to 104, and the row is 14 to 105, both scaled to pixels; for example,
        // column 104 gives x 1664.
        while (!bSpawned) {
            cars[slot].indexOffset = this.borderWidth + this.randomPositive() % (mapSize - this.borderWidth * 2);
            cars[slot].anchor = this.borderHeight + this.randomPositive() % (mapSize - this.borderHeight * 2);
            cars[slot].indexOffset *= cellSize;
            cars[slot].anchor *= cellSize;
            // A 36 by 32 box, copied into pos.width and pos.height for the tests; bike and taxi
            // types get 28 by 20 further down, after the position is chosen.
            cars[slot].timer = 36;
            cars[slot].depth = 32;
            cars[slot].lengthValue = 0;
            pos.width = cars[slot].timer;
            pos.height = cars[slot].depth;
            pos.x = cars[slot].indexOffset;
            pos.y = cars[slot].anchor;
            // findCarCollision also shifts pos in place, which does no harm here because pos is
            // rebuilt on every attempt.
            if (this.checkWallCollision(pos, cars[slot]) == 0 && this.findCarCollision(pos, slot) == 0) {
                bSpawned = true;
            }
        }

        if (type != particleType && type != carTypeBike && type != carTypeTaxi) {
            cars[slot].stage = 0;
            cars[slot].offset = 1;
        } else {
            cars[slot].stage = 0;
            cars[slot].offset = 1;
        }

        cars[slot].keyState = 0;
        cars[slot].lifeCount = 0;
        cars[slot].exitType = 0;
        cars[slot].cellIndex = 0;
        // startType picks the image row, and currentType picks the role that decides stats, the
        // clamp and the group chooseTarget puts the car in.
        cars[slot].startType = type;
        cars[slot].currentType = (byte) role;
        cars[slot].playerType = 1;
        // Role 0 takes carStats row 1 and role 1 takes row 2; with initCarStats values role 0 gets
        // thrust 1 and clamp 18, and role 1 gets thrust 1 and clamp 14. frameIndex 100 marks the
        // slot live.
        if (role == carTypeViper) {
            cars[slot].cellCount = 100;
            cars[slot].frameIndex = 100;
            cars[slot].heightCells = (byte) this.carStats[1][1];
            cars[slot].iconIndex = (byte) (this.carStats[1][0] * 2);
            cars[slot].bottomEdge = (byte) this.carStats[1][2];
            // playerType 2 folds the 16 headings onto the 8 images and switch cases as heading /
            // 2.
            cars[slot].playerType = 2;
        } else if (role == carTypeAudi) {
            cars[slot].cellCount = 100;
            cars[slot].frameIndex = 100;
            cars[slot].heightCells = (byte) this.carStats[2][1];
            cars[slot].iconIndex = (byte) (this.carStats[2][0] * 2);
            cars[slot].bottomEdge = (byte) this.carStats[2][2];
            cars[slot].playerType = 2;
        }

        // Bike and taxi types get five times the cellCount set by the role branch, and a smaller
        // 28 by 20 box.
        if (type == carTypeBike || type == carTypeTaxi) {
            cars[slot].cellCount *= 5;
            cars[slot].frameIndex = cars[slot].cellCount;
            cars[slot].timer = 28;
            cars[slot].depth = 20;
        }

        // Heading 1, friction of 1 every other tick, and no constant vertical pull.
        cars[slot].intensityLevel = 1;
        cars[slot].gravity = 1;
        cars[slot].multiplier = 0;
        cars[slot].rowIndex = (byte) levelIndex;
        cars[slot].quality = 0;
        // Particle-type cars get an 8 by 8 box and clamp 40, bike and taxi types clamp 20, and
        // pedestrians clamp 3 and animation offset 5, overriding the role values.
        if (type == particleType) {
            cars[slot].timer = 8;
            cars[slot].depth = 8;
            cars[slot].iconIndex = 40;
        } else if (type == carTypeBike || type == carTypeTaxi) {
            cars[slot].iconIndex = 20;
        }

        if (type == pedestrianType) {
            cars[slot].iconIndex = 3;
            cars[slot].offset = 5;
        }

        loopIndex = 0;
        return slot;
    }

    /**
     * 绘制地图和移动地图
     */
    void drawTiles(Object graphics) {
        // The view centres on playerCar. For example, x = 1653 gives tileX 103, and the 5 pixels
        // inside that cell make sideShift 11.
        byte tileX = (byte) (cars[this.playerCar].indexOffset / cellSize);
        byte tileY = (byte) (cars[this.playerCar].anchor / cellSize);
        this.sideShift = (byte) (cellSize - (cars[this.playerCar].indexOffset - tileX * cellSize));
        this.topShift = (byte) (cellSize - (cars[this.playerCar].anchor - tileY * cellSize));
        // startX and startY are the top-left tile of the view, half a screen of cells left of and
        // above the player's tile.
        byte startX = (byte) (tileX - screenWidth / cellSize / 2);
        byte startY = (byte) (tileY - screenHeight / cellSize / 2);
        byte row;
        byte col;
        byte tile;
        // Advances the shared bob counter once per call, whether or not anything is drawn with it.
        if (bobDir == 0) {
            ++bobCounter;
            if (bobCounter > 4) {
                bobDir = 1;
            }
        } else {
            --bobCounter;
            if (bobCounter < 0) {
                bobDir = 0;
            }
        }

        // Covers two more cells than fit on screen in each direction, so the partly scrolled cells
        // at both edges are filled.
        for (row = startY; row < startY + (screenHeight / cellSize + 2); ++row) {
            for (col = startX; col < startX + (screenWidth / cellSize + 2); ++col) {
                tile = this.tiles[col][row];
                // Anchor 3 is HCENTER | VCENTER, so each image is centred on its point. The first
                // column centres at -cellSize + sideShift: with sideShift 16 that is x 0 and with
                // 11 it is -5, so the map slides left as the player moves right.
                this.drawImage2(graphics, this.tileImages[tile], (col - startX) * cellSize - cellSize + this.sideShift, (row - startY) * cellSize - cellSize + this.topShift, 3);
            }
        }

    }

    /**
     * Casts and draws; callers pass anchor 3 (centre) or 20 (TOP | LEFT).
     */
    public void drawImage2(Object graphics, Object image, int x, int y, int anchor) {
        ((Graphics) graphics).drawImage((Image) image, x, y, anchor);
    }

    /**
     * Turns the key flags into throttle and steering for the car at playerIndex, tracks the combo,
     * clears the Pressed flags, then updates that car's facing.
     */
    protected void updatePlayerInput(Object graphics) {
        // exitType is the throttle: 0 to coast, 1 forward, -1 reverse; updateCarPhysics adds
        // thrust only when it is not 0.
        cars[playerIndex].exitType = 0;
        // The combo checks use the heading from before this frame's turn: up counts at heading 0,
        // right at 2, down at 4 and left at 6, and any other heading resets comboCount and
        // comboTimer.
        if (upHeld || num2Held || upPressed || num2Pressed) {
            if (cars[playerIndex].intensityLevel == 0) {
                ++comboCount;
            } else {
                comboTimer = 0;
                comboCount = 0;
            }

            cars[playerIndex].exitType = 1;
        }

        // Right turns the heading one of 16 steps clockwise, wrapping 15 to 0, and also sets
        // forward throttle.
        if (rightHeld || num6Held || rightPressed || num6Pressed) {
            if (cars[playerIndex].intensityLevel == 2) {
                ++comboCount;
            } else {
                comboTimer = 0;
                comboCount = 0;
            }

            cars[playerIndex].intensityLevel++;
            if (cars[playerIndex].intensityLevel > 15) {
                cars[playerIndex].intensityLevel = 0;
            }

            cars[playerIndex].exitType = 1;
        }

        if (downHeld || num8Held || downPressed || num8Pressed) {
            if (cars[playerIndex].intensityLevel == 4) {
                ++comboCount;
            } else {
                comboTimer = 0;
                comboCount = 0;
            }

            // Down sets reverse, but the left check runs after it and sets forward again, so down
            // held with left drives forward.
            cars[playerIndex].exitType = -1;
        }

        // Left turns one step counter-clockwise, wrapping 0 to 15, and sets forward throttle.
        if (leftHeld || num4Held || leftPressed || num4Pressed) {
            if (cars[playerIndex].intensityLevel == 6) {
                ++comboCount;
            } else {
                comboTimer = 0;
                comboCount = 0;
            }

            cars[playerIndex].intensityLevel--;
            if (cars[playerIndex].intensityLevel < 0) {
                cars[playerIndex].intensityLevel = 15;
            }

            cars[playerIndex].exitType = 1;
        }

        if (!starHeld && !starPressed && !poundHeld && !poundPressed) {
        }

        // The press flags cleared here act for one frame. The held flags read above stay set
        // until keyReleased clears them.
        firePressed = false;
        poundPressed = false;
        starPressed = false;
        num9Pressed = false;
        num8Pressed = false;
        num7Pressed = false;
        num6Pressed = false;
        num5Pressed = false;
        num4Pressed = false;
        num3Pressed = false;
        num2Pressed = false;
        num1Pressed = false;
        num0Pressed = false;
        rightPressed = false;
        leftPressed = false;
        downPressed = false;
        upPressed = false;
        // Runs after the heading may have changed, so newType matches this frame's heading.
        this.updateCarMode(cars[playerIndex]);
    }

    /**
     * 更新车的物理效果
     */
    protected void updateCarPhysics(Board car, byte pushX, byte pushY, int carIndex) {
        // Applies one tick to a Board, car or effect: thrust along the heading, the velocity
        // clamp, friction, the constant vertical pull, the move and the hop. pushX or pushY set to
        // 0 blocks thrust on that axis, which moveCarWithCollision uses to try one axis at a time;
        // friction, pull and the move still run when throttle is 0.
        if (car.exitType != 0) {
            // Advances the animation counter, wrapping it at stage * offset.
            ++car.cellIndex;
            if (car.cellIndex >= car.stage * car.offset) {
                car.cellIndex = 0;
            }

            // The heading divided by playerType picks one of eight directions clockwise from up.
            // keyState is the x velocity and lifeCount the y velocity, with y growing downwards;
            // each case adds heightCells times throttle on its axes, so diagonals push both, and
            // quotients above 7 match no case.
            switch (car.intensityLevel / car.playerType) {
                case 0:
                    if (pushY == 1) {
                        car.lifeCount -= car.heightCells * car.exitType;
                    }
                    break;
                case 1:
                    if (pushX == 1) {
                        car.keyState += car.heightCells * car.exitType;
                    }

                    if (pushY == 1) {
                        car.lifeCount -= car.heightCells * car.exitType;
                    }
                    break;
                case 2:
                    if (pushX == 1) {
                        car.keyState += car.heightCells * car.exitType;
                    }
                    break;
                case 3:
                    if (pushX == 1) {
                        car.keyState += car.heightCells * car.exitType;
                    }

                    if (pushY == 1) {
                        car.lifeCount += car.heightCells * car.exitType;
                    }
                    break;
                case 4:
                    if (pushY == 1) {
                        car.lifeCount += car.heightCells * car.exitType;
                    }
                    break;
                case 5:
                    if (pushX == 1) {
                        car.keyState -= car.heightCells * car.exitType;
                    }

                    if (pushY == 1) {
                        car.lifeCount += car.heightCells * car.exitType;
                    }
                    break;
                case 6:
                    if (pushX == 1) {
                        car.keyState -= car.heightCells * car.exitType;
                    }
                    break;
                case 7:
                    if (pushX == 1) {
                        car.keyState -= car.heightCells * car.exitType;
                    }

                    if (pushY == 1) {
                        car.lifeCount -= car.heightCells * car.exitType;
                    }
            }

            // Only role 0 and 1 cars are clamped, to plus or minus iconIndex, or plus or minus
            // (iconIndex - 2) for the finishLine car. For example, a role 0 car with iconIndex 18
            // is held to -18..18, or -16..16 while marked.
            if (car.currentType == carTypeViper || car.currentType == carTypeAudi) {
                byte limit;
                if (carIndex == this.finishLine) {
                    limit = (byte) (car.iconIndex - 2);
                } else {
                    limit = car.iconIndex;
                }

                if (car.keyState > limit) {
                    car.keyState = limit;
                }

                if (car.lifeCount > limit) {
                    car.lifeCount = limit;
                }

                if (car.keyState < -limit) {
                    car.keyState = (byte) (-limit);
                }

                if (car.lifeCount < -limit) {
                    car.lifeCount = (byte) (-limit);
                }
            }
        }

        // On even frames each velocity moves gravity steps toward 0 without crossing it; with
        // gravity 1 and thrust 1 a car gains one unit of speed every two ticks.
        if (this.frame % 2 == 0) {
            if (car.keyState > 0) {
                car.keyState -= car.gravity;
                if (car.keyState < 0) {
                    car.keyState = 0;
                }
            }

            if (car.keyState < 0) {
                car.keyState += car.gravity;
                if (car.keyState > 0) {
                    car.keyState = 0;
                }
            }

            if (car.lifeCount > 0) {
                car.lifeCount -= car.gravity;
                if (car.lifeCount < 0) {
                    car.lifeCount = 0;
                }
            }

            if (car.lifeCount < 0) {
                car.lifeCount += car.gravity;
                if (car.lifeCount > 0) {
                    car.lifeCount = 0;
                }
            }
        }

        // multiplier is a constant pull added to the y velocity every tick. Sparks start at -4 to
        // -7 with thrust 1 upward and pull 2, so they gain 1 per tick and rise, then fall.
        car.lifeCount += car.multiplier;
        // Hop: nextType is the hop's vertical speed, lowered by 1 each tick, and lengthValue is
        // the height drawCars lifts the sprite by. For example, nextType 5 gives heights 4, 7, 9,
        // 10, 10, 9, 7, 4, 0, after which both reset.
        car.nextType--;
        car.indexOffset += car.keyState;
        car.anchor += car.lifeCount;
        car.lengthValue += car.nextType;
        if (car.lengthValue <= 0) {
            car.nextType = 0;
            car.lengthValue = 0;
        }

    }

    /**
     * 根据方向记录车头朝右（0）还是朝左（1）
     */
    void updateCarMode(Board car) {
        // Headings 0, 4 and 8 to 15 leave newType unchanged, so it keeps the last value set by a
        // heading on either side.
        if (car.intensityLevel == 1 || car.intensityLevel == 2 || car.intensityLevel == 3) {
            car.newType = 0;
        }

        if (car.intensityLevel == 5 || car.intensityLevel == 6 || car.intensityLevel == 7) {
            car.newType = 1;
        }

    }

    /**
     * 动画播完时推开 playerCar，并按位置记分
     */
    void checkLapScore(byte car) {
        // The counter advances here only while the car coasts; updateCarPhysics advances it while
        // the car drives.
        if (this.cars[car].exitType == 0) {
            ++this.cars[car].cellIndex;
        }

        if (this.cars[car].cellIndex >= this.cars[car].offset * this.cars[car].stage - 1) {
            // Only the car marked in finishLine gives the push and the score, and the mark is
            // cleared below, so this happens once per marking.
            if (car == this.finishLine) {
                int mid;
                if (this.cars[car].newType == 0) {
                    // playerCar's x velocity becomes this car's plus 20 when it faces right
                    // (newType 0), or minus 20 when it faces left.
                    this.cars[this.playerCar].keyState = (byte) (this.cars[car].keyState + 20);
                    // mid is the map centre in pixels, 120 / 2 * 16 = 960; a count needs the car
                    // more than 128 pixels past it on the side it faces, beyond 1088 or before
                    // 832.
                    mid = mapSize / 2 * cellSize;
                    if (this.cars[car].indexOffset > mid + 128) {
                        // Role 0 cars are counted in crashCounts and all other roles in
                        // wrongWayCounts, each in total slot 0 and the team slot.
                        if (this.cars[car].currentType == 0) {
                            ++this.crashCounts[0];
                            ++this.crashCounts[this.teamIndex];
                        } else {
                            ++this.wrongWayCounts[0];
                            ++this.wrongWayCounts[this.teamIndex];
                        }
                    }
                } else {
                    this.cars[this.playerCar].keyState = (byte) (this.cars[car].keyState - 20);
                    mid = mapSize / 2 * cellSize;
                    if (this.cars[car].indexOffset < mid - 128) {
                        if (this.cars[car].currentType == 0) {
                            ++this.crashCounts[0];
                            ++this.crashCounts[this.teamIndex];
                        } else {
                            ++this.wrongWayCounts[0];
                            ++this.wrongWayCounts[this.teamIndex];
                        }
                    }
                }

                // playerCar's y velocity becomes three times this car's; elseType 5 is then
                // counted down once per updateCars tick.
                this.cars[this.playerCar].lifeCount = (byte) (this.cars[car].lifeCount * 3);
                this.finishLine = this.carCount;
                this.cars[car].elseType = 5;
            }

            this.cars[car].jumpFlag = 0;
            this.cars[car].cellIndex = 0;
        }

    }

    /**
     * Like checkLapScore without the scoring: advances the counter while coasting, and clears
     * flagBits and the counter when the animation ends.
     */
    void advanceCarAnim(byte car) {
        if (this.cars[car].exitType == 0) {
            ++this.cars[car].cellIndex;
        }

        if (this.cars[car].cellIndex >= this.cars[car].stage * this.cars[car].offset - 1) {
            this.cars[car].flagBits = 0;
            this.cars[car].cellIndex = 0;
        }

    }

    /**
     * 车是否在它的目标点 range 范围以内
     */
    boolean isNear(byte car, int range) {
        // Both axes must be strictly inside range, so the area is a square rather than a circle;
        // 20 pixels off in x and 24 in y is near for range 25, while 25 in x is not.
        return Math.abs(this.cars[car].indexOffset - this.carTargets[car][0]) < range && Math.abs(this.cars[car].anchor - this.carTargets[car][1]) < range;
    }

    //选出离 playerCar 最近的 viper 车作为 playerIndex，并调整各车的 rowIndex
    void chooseTarget() {
        // Distances start at 512, so cars 512 or more pixels away (x plus y) are never picked; if
        // no role 0 car is closer, playerIndex keeps its value, and bestAudi defaults to slot 0.
        int bestAudiDist = 512;
        int bestCarDist = 512;
        byte bestAudi = 0;
        byte prevPlayer = this.playerIndex;
        for (byte step = 0; step < carCount; ++step) {
            // Only cars with frameIndex above 10 are considered.
            if (this.cars[step].frameIndex > 10) {
                // Manhattan distance in pixels from playerCar. When playerCar has role 0 and is
                // not copCar, its own distance is 0, so no later car can beat it, because a later
                // car must be strictly closer.
                int dist = Math.abs(this.cars[this.playerCar].indexOffset - this.cars[step].indexOffset) + Math.abs(this.cars[this.playerCar].anchor - this.cars[step].anchor);
                if (this.cars[step].currentType == carTypeViper) {
                    // copCar counts as 24 pixels farther, or 48 when it is not within 25 of its
                    // target, unless it is the finishLine car.
                    if (step == copCar && this.finishLine != step) {
                        dist += 24;
                        if (!this.isNear(step, 25)) {
                            dist += 24;
                        }
                    }

                    if (dist < bestCarDist) {
                        this.playerIndex = step;
                        bestCarDist = dist;
                        // Each time a closer car is found while the previous playerIndex car is a
                        // bike type, that car's rowIndex rises by 2 if it is below 40.
                        if (this.cars[prevPlayer].startType == carTypeBike && this.cars[step].rowIndex < 40) {
                            this.cars[step].rowIndex += 2;
                        }
                    }
                } else if (this.cars[step].currentType == carTypeAudi) {
                    // chaserCar counts as 48 pixels farther, and taxi types count only while
                    // within 25 of their target.
                    if (step == chaserCar) {
                        dist += 48;
                    }

                    if (dist < bestAudiDist) {
                        if (this.cars[step].startType == carTypeTaxi) {
                            if (this.isNear(step, 25)) {
                                bestAudi = step;
                                bestAudiDist = dist;
                            }
                        } else {
                            bestAudi = step;
                            bestAudiDist = dist;
                        }
                    }
                }
            }

        }

        // The chosen car's rowIndex creeps up by 1 per call until it reaches 40, unless it is the
        // finishLine car.
        if (this.playerIndex != this.finishLine && this.cars[this.playerIndex].rowIndex < 40) {
            ++this.cars[this.playerIndex].rowIndex;
        }

        // When bestAudi is not the finishLine car its rowIndex becomes 40. When it is, rowIndex
        // changes only if the car is within 125 of its target: 40 for a taxi type and 20
        // otherwise.
        if (this.isNear(bestAudi, 125) || bestAudi != this.finishLine) {
            if (this.cars[bestAudi].startType == carTypeTaxi || bestAudi != this.finishLine && this.cars[bestAudi].startType != carTypeTaxi) {
                this.cars[bestAudi].rowIndex = 40;
            } else {
                this.cars[bestAudi].rowIndex = 20;
            }
        }

        // copCar and chaserCar get 40 when within 25 of their targets and 0 otherwise, overriding
        // anything set above.
        if (this.isNear(this.copCar, 25)) {
            this.cars[this.copCar].rowIndex = 40;
        } else {
            this.cars[this.copCar].rowIndex = 0;
        }

        if (this.isNear(this.chaserCar, 25)) {
            this.cars[this.chaserCar].rowIndex = 40;
        } else {
            this.cars[this.chaserCar].rowIndex = 0;
        }

    }

    //AI 车随机地朝 playerCar 旁边的位置一步步转向
    void steerAi(byte car) {
        // Only cars with frameIndex of at least collisionLimit (10) steer and get throttle here;
        // the others keep the throttle they had.
        if (this.cars[car].frameIndex >= collisionLimit) {
            int targetX;
            byte oldIntensity = this.cars[car].intensityLevel;
            // rowIndex is set to 5 before the test, so the chance to re-aim is 5 in 40 per call
            // and any value chooseTarget wrote is replaced.
            this.cars[car].rowIndex = 5;
            // On the other 35 calls in 40 the heading stays as it is.
            if (this.randomPositive() % 40 < this.cars[car].rowIndex) {
                this.cars[car].intensityLevel = 0;
                targetX = this.cars[this.playerCar].indexOffset;
                int targetY = this.cars[this.playerCar].anchor;
                int aimY;
                // The aim point sits beside the player car: depth + 4 pixels above or below it on
                // this car's side, and timer + 4 pixels to its right when the player's heading is
                // below 8, or to its left otherwise.
                if (this.cars[this.playerCar].anchor > this.cars[car].anchor) {
                    aimY = targetY + (this.cars[this.playerCar].depth + 4);
                } else {
                    aimY = targetY - (this.cars[this.playerCar].depth + 4);
                }

                int aimX;
                if (this.cars[this.playerCar].intensityLevel < 8) {
                    aimX = targetX + (this.cars[this.playerCar].timer + 4);
                } else {
                    aimX = targetX - (this.cars[this.playerCar].timer + 4);
                }

                // Picks one of eight directions, 0 for up clockwise to 7 for up-left, from where
                // the aim point lies, using diagonals when both axes differ.
                if (this.cars[car].indexOffset < aimX && this.cars[car].anchor < aimY) {
                    this.cars[car].intensityLevel = 3;
                }

                if (this.cars[car].indexOffset > aimX && this.cars[car].anchor < aimY) {
                    this.cars[car].intensityLevel = 5;
                }

                if (this.cars[car].indexOffset < aimX && this.cars[car].anchor > aimY) {
                    this.cars[car].intensityLevel = 1;
                }

                if (this.cars[car].indexOffset > aimX && this.cars[car].anchor > aimY) {
                    this.cars[car].intensityLevel = 7;
                }

                // A 0 here means x or y matched the aim exactly; the single-axis checks then
                // choose right, left, down or up, and an exact overlap leaves 0.
                if (this.cars[car].intensityLevel == 0) {
                    if (this.cars[car].indexOffset < aimX) {
                        this.cars[car].intensityLevel = 2;
                    }

                    if (this.cars[car].indexOffset > aimX) {
                        this.cars[car].intensityLevel = 6;
                    }

                    if (this.cars[car].anchor < aimY) {
                        this.cars[car].intensityLevel = 4;
                    }

                    if (this.cars[car].anchor > aimY) {
                        this.cars[car].intensityLevel = 0;
                    }
                }

                // Doubling turns the 8-way choice into a 16-step heading. The car then turns one
                // step toward it, crossing 0 the short way when the old heading is below 4 and the
                // target above 12, or the reverse; old 2 with target 14 gives 1, and old 14 with
                // target 0 gives 15. The result is then held to 0..15.
                this.cars[car].intensityLevel *= 2;
                if (this.cars[car].intensityLevel > oldIntensity) {
                    if (oldIntensity < 4 && this.cars[car].intensityLevel > 12) {
                        this.cars[car].intensityLevel = (byte) (oldIntensity - 1);
                    } else {
                        this.cars[car].intensityLevel = (byte) (oldIntensity + 1);
                    }
                } else if (oldIntensity > 12 && this.cars[car].intensityLevel < 4) {
                    this.cars[car].intensityLevel = (byte) (oldIntensity + 1);
                } else if (this.cars[car].intensityLevel < oldIntensity) {
                    this.cars[car].intensityLevel = (byte) (oldIntensity - 1);
                }

                if (this.cars[car].intensityLevel > 15) {
                    this.cars[car].intensityLevel = 15;
                }

                if (this.cars[car].intensityLevel < 0) {
                    this.cars[car].intensityLevel = 0;
                }
            }

            // Every steered car drives forward on every call, whether or not it turned.
            this.cars[car].exitType = 1;
            this.updateCarMode(this.cars[car]);
        }

    }

    //生成一个粒子效果
    int spawnEffect(int type, int x, int y, int keyX, int lifeY, int multiplier, int frames, int heightCells, int iconIndex, int stage, int offset) {
        // spawnParticle claims the first free slot with default values, and the fields below
        // override them: frames is the lifetime in updateEffects ticks, keyX and lifeY are the
        // starting velocities, multiplier is the vertical pull, heightCells is the thrust along
        // heading 0 (up), and stage * offset is the animation length.
        int slot = this.spawnParticle(x, y, 0, (byte) type, (byte) heightCells);
        // When the pool is full the slot is effectCount, nothing is written, and the caller gets
        // that value back.
        if (slot < effectCount) {
            effects[slot].startType = (byte) type;
            effects[slot].keyState = (byte) keyX;
            effects[slot].lifeCount = (byte) lifeY;
            effects[slot].multiplier = (byte) multiplier;
            effects[slot].frameIndex = (byte) frames;
            effects[slot].heightCells = (byte) heightCells;
            effects[slot].iconIndex = (byte) iconIndex;
            effects[slot].stage = (byte) stage;
            effects[slot].offset = (byte) offset;
        }

        return slot;
    }

    /**
     * 车移动加碰撞
     */
    void moveCarWithCollision(byte car) {
        // Moves one car with wall sliding and bouncing, then car-to-car pushes, sparks and
        // pickups, by trying moves on a saved state and undoing them.
        Position pos = new Position();
        int xf = 0;
        int yF = 0;
        int xV = 0;
        int yV = 0;
        // The position, velocities and animation counter are saved so each trial move below can be
        // undone.
        int savedX = this.cars[car].indexOffset;
        int savedY = this.cars[car].anchor;
        byte savedKeyX = this.cars[car].keyState;
        byte savedLifeY = this.cars[car].lifeCount;
        int savedCell = this.cars[car].cellIndex;
        // retryFlag and voidCell end as 1 when the car may move on x and on y respectively, or 0
        // when that axis hit a wall.
        cars[car].retryFlag = 1;
        cars[car].voidCell = 1;
        // First trial, a full move with thrust on both axes; xf and yF keep the resulting
        // velocities for the hop height and for pushing other cars.
        this.updateCarPhysics(this.cars[car], (byte) 1, (byte) 1, car);
        xf = this.cars[car].keyState;
        yF = this.cars[car].lifeCount;
        pos.width = this.cars[car].timer;
        pos.height = this.cars[car].depth;
        pos.x = this.cars[car].indexOffset;
        pos.y = this.cars[car].anchor;
        byte wallHit = this.checkWallCollision(pos, this.cars[car]);
        byte wallHitIfY;
        byte wallHitIfX;
        // The full move hit a wall, so try again from the saved state with x velocity 0 and no x
        // thrust, moving on y only.
        if (wallHit != 0) {
            this.cars[car].indexOffset = savedX;
            this.cars[car].anchor = savedY;
            this.cars[car].keyState = 0;
            this.cars[car].lifeCount = savedLifeY;
            this.cars[car].cellIndex = savedCell;
            this.updateCarPhysics(this.cars[car], (byte) 0, (byte) 1, car);
            pos.width = this.cars[car].timer;
            pos.height = this.cars[car].depth;
            pos.x = this.cars[car].indexOffset;
            pos.y = this.cars[car].anchor;
            wallHitIfY = this.checkWallCollision(pos, this.cars[car]);
            // y alone also hits, so y is blocked; try x alone with y velocity 0, and if that hits
            // too, x is blocked as well.
            if (wallHitIfY != 0) {
                this.cars[car].voidCell = 0;
                this.cars[car].indexOffset = savedX;
                this.cars[car].anchor = savedY;
                this.cars[car].keyState = savedKeyX;
                this.cars[car].lifeCount = 0;
                this.cars[car].cellIndex = savedCell;
                this.updateCarPhysics(this.cars[car], (byte) 1, (byte) 0, car);
                pos.width = this.cars[car].timer;
                pos.height = this.cars[car].depth;
                pos.x = this.cars[car].indexOffset;
                pos.y = this.cars[car].anchor;
                wallHitIfX = this.checkWallCollision(pos, this.cars[car]);
                if (wallHitIfX != 0) {
                    this.cars[car].retryFlag = 0;
                }
            } else {
                // y alone was clear, so the wall was on the x side.
                this.cars[car].retryFlag = 0;
            }
        }

        // Every trial is undone before the real move.
        this.cars[car].indexOffset = savedX;
        this.cars[car].anchor = savedY;
        this.cars[car].keyState = savedKeyX;
        this.cars[car].lifeCount = savedLifeY;
        this.cars[car].cellIndex = savedCell;
        // A blocked axis bounces back at half speed, so x velocity 10 becomes -5. If no hop is
        // running, one starts at (2 + |trial velocity|) >> 2, using the axis with the larger saved
        // velocity; 18 gives 5.
        if (this.cars[car].retryFlag == 0) {
            this.cars[car].keyState = (byte) (-savedKeyX / 2);
            if (this.cars[car].lengthValue == 0) {
                if (Math.abs(savedKeyX) > Math.abs(savedLifeY)) {
                    this.cars[car].nextType = (byte) (2 + Math.abs(xf) >> 2);
                } else {
                    this.cars[car].nextType = (byte) (2 + Math.abs(yF) >> 2);
                }
            }
        }

        // Same bounce for a blocked y axis.
        if (this.cars[car].voidCell == 0) {
            this.cars[car].lifeCount = (byte) (-savedLifeY / 2);
            if (this.cars[car].lengthValue == 0) {
                if (Math.abs(savedKeyX) > Math.abs(savedLifeY)) {
                    this.cars[car].nextType = (byte) (2 + Math.abs(xf) >> 2);
                } else {
                    this.cars[car].nextType = (byte) (2 + Math.abs(yF) >> 2);
                }
            }
        }

        // The real move applies thrust only on free axes; the halved, reversed velocity still
        // moves the car on a blocked axis.
        this.updateCarPhysics(this.cars[car], this.cars[car].retryFlag, this.cars[car].voidCell, car);
        pos.width = this.cars[car].timer;
        pos.height = this.cars[car].depth;
        pos.x = this.cars[car].indexOffset;
        pos.y = this.cars[car].anchor;
        // findCarCollision returns the hit car's slot plus 1, or 0 for none. It also shifts pos in
        // place, so when nothing is hit the pickup test below gets a box moved 8 pixels right and
        // down, with width and height 8 smaller.
        byte hitCar = this.findCarCollision(pos, car);
        int gapX;
        if (hitCar != 0) {
            // The car returns to its saved position and passes its saved velocity to the other
            // car, only a third of it when the other is the key-driven car.
            this.cars[car].indexOffset = savedX;
            this.cars[car].anchor = savedY;
            int other = hitCar - 1;
            if (other == this.playerIndex) {
                this.cars[other].keyState += savedKeyX / 3;
                this.cars[other].lifeCount += savedLifeY / 3;
            } else {
                this.cars[other].keyState += savedKeyX;
                this.cars[other].lifeCount += savedLifeY;
            }

            // When the key-driven car rams another, the other also gets the trial velocity plus a
            // minimum kick per axis: |v| of 0 adds 4 + 3 + 2 + 1 = 10, 2 adds 2 + 1 = 3, and 4 or
            // more adds nothing. A zero velocity counts as positive.
            if (car == this.playerIndex) {
                if (xf < 0) {
                    xV = -1;
                } else {
                    xV = 1;
                }

                if (yF < 0) {
                    yV = -1;
                } else {
                    yV = 1;
                }

                this.cars[other].keyState += xf;
                this.cars[other].lifeCount += yF;

                int i6;
                for (i6 = 0; i6 < 5; ++i6) {
                    if (Math.abs(xf) < i6) {
                        this.cars[other].keyState += (5 - i6) * xV;
                    }
                }

                for (i6 = 0; i6 < 5; ++i6) {
                    if (Math.abs(yF) < i6) {
                        this.cars[other].lifeCount += (5 - i6) * yV;
                    }
                }
            }

            // If the two boxes still overlap on an axis, judged by the distance between their left
            // or top edges against half the summed sizes, the car is nudged 3 pixels away; gapX is
            // reused for the height check.
            gapX = this.cars[car].timer / 2 + this.cars[other].timer / 2;
            if (Math.abs(this.cars[car].indexOffset - this.cars[other].indexOffset) - gapX < 0) {
                if (this.cars[car].indexOffset < this.cars[other].indexOffset) {
                    this.cars[car].indexOffset -= 3;
                } else {
                    this.cars[car].indexOffset += 3;
                }
            }

            gapX = this.cars[car].depth / 2 + this.cars[other].depth / 2;
            if (Math.abs(this.cars[car].anchor - this.cars[other].anchor) - gapX < 0) {
                if (this.cars[car].anchor < this.cars[other].anchor) {
                    this.cars[car].anchor -= 3;
                } else {
                    this.cars[car].anchor += 3;
                }
            }

            pos.width = this.cars[car].timer;
            pos.height = this.cars[car].depth;
            pos.x = this.cars[car].indexOffset;
            pos.y = this.cars[car].anchor;
            // A nudge that ends in a wall is undone entirely.
            if (this.checkWallCollision(pos, this.cars[car]) != 0) {
                this.cars[car].indexOffset = savedX;
                this.cars[car].anchor = savedY;
            }

            // The hop height here comes from the key-driven car's velocity, whichever car
            // collided.
            if (this.cars[car].lengthValue == 0) {
                if (Math.abs(this.cars[this.playerIndex].keyState) > Math.abs(this.cars[this.playerIndex].lifeCount)) {
                    this.cars[car].nextType = (byte) (2 + Math.abs(this.cars[this.playerIndex].keyState) >> 2);
                } else {
                    this.cars[car].nextType = (byte) (2 + Math.abs(this.cars[this.playerIndex].lifeCount) >> 2);
                }
            }

            // Both velocities reverse at half strength, so (8, -6) becomes (-4, 3).
            this.cars[car].keyState = (byte) (-savedKeyX / 2);
            this.cars[car].lifeCount = (byte) (-savedLifeY / 2);

            // One spark per unit of the new |x| + |y| velocity, 7 for (-4, 3); sparks that find
            // the effect pool full are not created.
            for (int i = 0; i < Math.abs(this.cars[car].keyState) + Math.abs(this.cars[car].lifeCount); ++i) {
                this.spawnEffect(3, this.cars[car].indexOffset, this.cars[car].anchor, this.randomPositive() % 8 - 4, -4 - this.randomPositive() % 4, 2, 8, 1, 16, 0, 30);
            }
        }

        // Pickups are checked for every car, but only the key-driven car collects.
        this.checkCollisionTiles(pos, car);
    }

    /**
     * 更新所有车，并在屏幕附近的车尾生成烟雾
     */
    void updateCars(Object graphics) {
        // Input comes first, so the key-driven car moves with this frame's keys in the loop below.
        this.updatePlayerInput(graphics);

        for (byte car = 0; car < carCount; ++car) {
            // Only live cars move, and elseType counts down to 0 here.
            if (this.cars[car].frameIndex > 0) {
                if (this.cars[car].elseType > 0) {
                    --this.cars[car].elseType;
                }

                this.moveCarWithCollision(car);
                // Cars steer after moving, so a new heading takes effect on the next tick.
                if (car != this.playerIndex) {
                    this.steerAi(car);
                }

                // Smoke is added only for cars within half a screen plus one cell of the
                // key-driven car on both axes.
                if (this.cars[car].indexOffset > this.cars[this.playerIndex].indexOffset - screenWidth / 2 - cellSize && this.cars[car].indexOffset < this.cars[this.playerIndex].indexOffset + screenWidth / 2 + cellSize && this.cars[car].anchor > this.cars[this.playerIndex].anchor - screenHeight / 2 - cellSize && this.cars[car].anchor < this.cars[this.playerIndex].anchor + screenHeight / 2 + cellSize) {
                    // One smoke puff per tick, placed by a separate offset from the car's position
                    // for each of the eight directions; it stays put for 7 ticks and changes image
                    // every 3 ticks.
                    if (this.cars[car].intensityLevel / this.cars[car].playerType == 0) {
                        this.spawnEffect(0, this.cars[car].indexOffset + this.randomPositive() % 2 + 12, this.cars[car].anchor + this.randomPositive() % 2 + 24, 0, 0, 0, 7, 0, 3, 4, 3);
                    }

                    if (this.cars[car].intensityLevel / this.cars[car].playerType == 1) {
                        this.spawnEffect(0, this.cars[car].indexOffset + this.randomPositive() % 2 - 2, this.cars[car].anchor + this.randomPositive() % 2 + 22, 0, 0, 0, 7, 0, 3, 4, 3);
                    }

                    if (this.cars[car].intensityLevel / this.cars[car].playerType == 2) {
                        this.spawnEffect(0, this.cars[car].indexOffset + this.randomPositive() % 2 - 6, this.cars[car].anchor + this.randomPositive() % 2 + 10, 0, 0, 0, 7, 0, 3, 4, 3);
                    }

                    if (this.cars[car].intensityLevel / this.cars[car].playerType == 3) {
                        this.spawnEffect(0, this.cars[car].indexOffset + this.randomPositive() % 2 - 1, this.cars[car].anchor + this.randomPositive() % 2 - 1, 0, 0, 0, 7, 0, 3, 4, 3);
                    }

                    if (this.cars[car].intensityLevel / this.cars[car].playerType == 4) {
                        this.spawnEffect(0, this.cars[car].indexOffset + this.randomPositive() % 2 + 4, this.cars[car].anchor + this.randomPositive() % 2 - 4, 0, 0, 0, 7, 0, 3, 4, 3);
                    }

                    if (this.cars[car].intensityLevel / this.cars[car].playerType == 5) {
                        this.spawnEffect(0, this.cars[car].indexOffset + this.randomPositive() % 2 + 18, this.cars[car].anchor + this.randomPositive() % 2 - 3, 0, 0, 0, 7, 0, 3, 4, 3);
                    }

                    if (this.cars[car].intensityLevel / this.cars[car].playerType == 6) {
                        this.spawnEffect(0, this.cars[car].indexOffset + this.randomPositive() % 2 + 28, this.cars[car].anchor + this.randomPositive() % 2 + 2, 0, 0, 0, 7, 0, 3, 4, 3);
                    }

                    if (this.cars[car].intensityLevel / this.cars[car].playerType == 7) {
                        this.spawnEffect(0, this.cars[car].indexOffset + this.randomPositive() % 2 + 22, this.cars[car].anchor + this.randomPositive() % 2 + 16, 0, 0, 0, 7, 0, 3, 4, 3);
                    }
                }
            }
        }

    }

    void markCarActive(byte car, int x, int y) {
        // Brings a car with frameIndex 0 or less back to 1 and counts it, role 1 in nearMissCounts
        // and any other role in wreckCounts; a live car is left unchanged.
        if (this.cars[car].frameIndex <= 0) {
            this.cars[car].frameIndex = 1;
            if (this.cars[car].currentType == 1) {
                ++this.nearMissCounts[0];
                ++this.nearMissCounts[this.teamIndex];
            } else {
                ++this.wreckCounts[0];
                ++this.wreckCounts[this.teamIndex];
            }
        }

        if (this.cars[car].frameIndex <= 0 && car != this.playerIndex) {
            this.cars[car].frameIndex = 0;
        }

    }

    void updateEffects(Object graphics) {
        for (byte e = 0; e < effectCount; ++e) {
            if (this.effects[e].frameIndex != 0) {
                // Lifetime counts down before the move, so an effect spawned with frames 7 gets 7
                // moves before its slot is free again.
                --this.effects[e].frameIndex;
                this.updateCarPhysics(this.effects[e], (byte) 1, (byte) 1, e);
                if (this.effects[e].cellIndex >= this.effects[e].stage * this.effects[e].offset) {
                    this.effects[e].cellIndex = 0;
                }
            }
        }

    }

    //绘制粒子效果
    void drawEffects(Object graphics) {
        int ex;
        int ey;
        int drawX;
        int drawY;
        for (byte e = 0; e < effectCount; ++e) {
            if (this.effects[e].frameIndex > 0) {
                ex = this.effects[e].indexOffset;
                ey = this.effects[e].anchor;
                // World to screen as in the other draw methods, with y 5 pixels lower; anchor 3
                // centres the image on that point.
                drawX = ex - this.cars[this.playerCar].indexOffset + screenWidth / cellSize / 2 * cellSize;
                drawY = ey - this.cars[this.playerCar].anchor + screenHeight / cellSize / 2 * cellSize + 5;
                // Only effects right of and below the top-left corner are drawn; those past the
                // right or bottom edge are passed on to the Graphics clip.
                if (drawX > 0 && drawY > 0 && this.effects[e].frameIndex > 0) {
                    // The image is effectImages[startType][cellIndex / offset]; for smoke with
                    // offset 3, cellIndex 0 to 6 shows images 0 to 2.
                    this.drawImage2(graphics, this.effectImages[this.effects[e].startType][this.effects[e].cellIndex / this.effects[e].offset], drawX, drawY, 3);
                }
            }
        }

    }

    /**
     * Marks cars that are off screen at the screen edge: every live non-pedestrian car outside the
     * view gets a dot pinned to the nearest edge, and the key-driven car gets an edge image
     * instead. It walks slots from last to first with the shared loopIndex.
     */
    void drawMinimap(Object graphics) {
        int carY;
        int drawX;
        int drawY;

        for (loopIndex = carCount - 1; loopIndex >= 0; --loopIndex) {
            if (this.cars[loopIndex].frameIndex > 0 && this.cars[loopIndex].startType != pedestrianType) {
                int carX = this.cars[loopIndex].indexOffset;
                carY = this.cars[loopIndex].anchor;
                drawX = carX - this.cars[this.playerCar].indexOffset + screenWidth / cellSize / 2 * cellSize;
                drawY = carY - this.cars[this.playerCar].anchor + screenHeight / cellSize / 2 * cellSize;
                // The bottom limit is screenHeight - 12, which leaves room for the HUD row; pinned
                // positions are 5 from the left and top, 10 from the right and 22 from the bottom.
                if (drawX < 0 || drawY < 0 || drawX > screenWidth || drawY > screenHeight - 12 || loopIndex == this.playerIndex) {
                    if (drawX < 0) {
                        drawX = 5;
                    }

                    if (drawX > screenWidth) {
                        drawX = screenWidth - 10;
                    }

                    if (drawY < 0) {
                        drawY = 5;
                    }

                    if (drawY > screenHeight - 12) {
                        drawY = screenHeight - 12 - 10;
                    }

                    // Closer cars get bigger dots: size is 8 minus distance / 64, floored at 0,
                    // drawn as a square of 2 + size / 2; 256 pixels away gives a 4 by 4 dot, and
                    // 512 or more a 2 by 2 dot.
                    int dotSize = 8 - (Math.abs(this.cars[this.playerCar].indexOffset - this.cars[loopIndex].indexOffset) + Math.abs(this.cars[this.playerCar].anchor - this.cars[loopIndex].anchor)) / 64;
                    if (dotSize < 0) {
                        dotSize = 0;
                    }

                    // The edge image appears only when a coordinate equals a pinned value, checked
                    // left, right, top, bottom in that order, so a corner shows the left or right
                    // image.
                    if (loopIndex == this.playerIndex) {
                        if (drawX == 5) {
                            this.drawImage2(graphics, this.leftEdgeImage, drawX, drawY, 3);
                        } else if (drawX == screenWidth - 10) {
                            this.drawImage2(graphics, this.rightEdgeImage, drawX, drawY, 3);
                        } else if (drawY == 5) {
                            this.drawImage2(graphics, this.topEdgeImage, drawX, drawY, 3);
                        } else if (drawY == screenHeight - 12 - 10) {
                            this.drawImage2(graphics, this.bottomEdgeImage, drawX, drawY, 3);
                        }
                    } else {
                        if (this.cars[loopIndex].currentType == carTypeAudi) {
                            ((Graphics) graphics).setColor(8947848);
                        } else {
                            ((Graphics) graphics).setColor(16737894);
                        }

                        ((Graphics) graphics).fillRect(drawX, drawY, 2 + dotSize / 2, 2 + dotSize / 2);
                    }
                }
            }
        }

    }

    void tickTimers() {
    }

    /**
     * Draws two fading streaks per live car from its trail points. Then, on even frames when
     * either velocity exceeds 1, it shifts the trail back by one point and stores the car's
     * current position at the head.
     */
    void drawTrails(Object graphics) {
        // The colour drops by colorStep before each segment is drawn, so segments drawn later are
        // darker.
        int colorStep = 526344;

        for (int car = 0; car < carCount; ++car) {
            if (this.cars[car].frameIndex > 0) {
                int color = 6118749;

                // trailLength - 5 is 1, so step 1 draws from point 0 to point 1, then step 0 draws
                // from the car's live position to point 0.
                for (int step = (byte) (trailLength - 5); step >= 0; --step) {
                    int px = this.trailPoints[car][step][0];
                    int py = this.trailPoints[car][step][1];
                    // World to screen relative to playerCar, less half the car's width and its
                    // full height, the same mapping drawCars uses.
                    int x = px - this.cars[this.playerCar].indexOffset + screenWidth / cellSize / 2 * cellSize - this.cars[car].timer / 2;
                    int y = py - this.cars[this.playerCar].anchor + screenHeight / cellSize / 2 * cellSize - this.cars[car].depth;
                    int srcX;
                    int srcY;
                    if (step == 0) {
                        srcX = this.cars[car].indexOffset;
                        srcY = this.cars[car].anchor;
                        srcX += 16;
                        srcY += 32;
                    } else {
                        srcX = this.trailPoints[car][step - 1][0];
                        srcY = this.trailPoints[car][step - 1][1];
                    }

                    int srcScrX = srcX - this.cars[this.playerCar].indexOffset + screenWidth / cellSize / 2 * cellSize - this.cars[car].timer / 2;
                    int srcScrY = srcY - this.cars[this.playerCar].anchor + screenHeight / cellSize / 2 * cellSize - this.cars[car].depth;
                    ((Graphics) graphics).setColor(color -= colorStep);
                    // Segments whose newer end lies more than 20 pixels outside the screen are
                    // skipped.
                    if (srcScrX > -20 && srcScrX < screenWidth + 20 && srcScrY > -20 && srcScrY < screenHeight + 20) {
                        // Particle-type cars get a single 1-pixel line; other cars get five lines
                        // offset in a plus shape, drawn 5 pixels to the right with translate,
                        // which is undone afterwards so later drawing is not shifted.
                        if (this.cars[car].startType == particleType) {
                            ((Graphics) graphics).drawLine(srcScrX + 1, srcScrY + 1, x + 1, y + 1);
                        } else {
                            int offsetX = 6;
                            int offsetY = -10;
                            ((Graphics) graphics).translate(5, 0);
                            ((Graphics) graphics).drawLine(11 + srcScrX - offsetX, 6 + srcScrY - offsetY, 11 + x - offsetX, 6 + y - offsetY);
                            ((Graphics) graphics).drawLine(11 + srcScrX - offsetX + 1, 6 + srcScrY - offsetY, 11 + x - offsetX + 1, 6 + y - offsetY);
                            ((Graphics) graphics).drawLine(11 + srcScrX - offsetX, 6 + srcScrY - offsetY + 1, 11 + x - offsetX, 6 + y - offsetY + 1);
                            ((Graphics) graphics).drawLine(11 + srcScrX - offsetX - 1, 6 + srcScrY - offsetY, 11 + x - offsetX - 1, 6 + y - offsetY);
                            ((Graphics) graphics).drawLine(11 + srcScrX - offsetX, 6 + srcScrY - offsetY - 1, 11 + x - offsetX, 6 + y - offsetY - 1);
                            ((Graphics) graphics).translate(-5, 0);
                        }
                    }
                }

                // Runs from the oldest point to the newest, so each point copies its neighbour
                // before that neighbour is overwritten; running forward would copy the head into
                // every point.
                for (int step = (byte) (trailLength - 1); step >= 0; --step) {
                    // Sampled only on even frames and above speed 1, so a slow or stopped car
                    // keeps its last trail.
                    if ((Math.abs(this.cars[car].keyState) > 1 || Math.abs(this.cars[car].lifeCount) > 1) && this.frame % 2 == 0) {
                        if (step == 0) {
                            int px = this.cars[car].indexOffset;
                            int py = this.cars[car].anchor;
                            px += 16;
                            py += 32;
                            this.trailPoints[car][step][0] = px;
                            this.trailPoints[car][step][1] = py;
                        } else {
                            this.trailPoints[car][step][0] = this.trailPoints[car][step - 1][0];
                            this.trailPoints[car][step][1] = this.trailPoints[car][step - 1][1];
                        }
                    }
                }
            }
        }

    }

    /**
     * Three single pixels: left and right of x at y + yOffset, and x itself at y.
     */
    void drawDot(Graphics g, int x, int y, int color, int yOffset) {
        g.setColor(color);
        g.fillRect(x + 1, y + yOffset, 1, 1);
        g.fillRect(x - 1, y + yOffset, 1, 1);
        g.fillRect(x, y, 1, 1);
    }

    /**
     * Draws live cars from top to bottom of the world so lower cars overlap higher ones, each with
     * a shadow and lifted by its hop height.
     */
    void drawCars(Object graphics) {
        int swapped = 1;
        int start = 0;

        byte slot;
        // Bubble sort of carOrder by anchor - lengthValue, ascending, repeating passes until one
        // makes no swap.
        while (swapped != 0) {
            swapped = 0;

            for (slot = (byte) start; slot < carCount - 1; ++slot) {
                // A hopping car sorts by its raised position, anchor minus lengthValue.
                if (this.cars[this.carOrder[slot]].anchor - this.cars[this.carOrder[slot]].lengthValue > this.cars[this.carOrder[slot + 1]].anchor - this.cars[this.carOrder[slot + 1]].lengthValue) {
                    byte tmp = this.carOrder[slot];
                    this.carOrder[slot] = this.carOrder[slot + 1];
                    this.carOrder[slot + 1] = tmp;
                    // The next pass starts one before this pass's first swap, the first pair it
                    // can have put out of order.
                    if (swapped == 0 && slot > 0) {
                        start = slot - 1;
                    }
                    swapped = 1;
                }
            }
        }

        for (slot = 0; slot < carCount; ++slot) {
            if (this.cars[this.carOrder[slot]].frameIndex > 0) {
                int carX = this.cars[this.carOrder[slot]].indexOffset;
                int carY = this.cars[this.carOrder[slot]].anchor;
                // Same world-to-screen mapping as drawTrails; the +16, +24 and per-direction
                // offsets below then move the draw point, so with width 176 the player's own car
                // starts at 80 - 18 + 16 = 78 before the direction offset.
                int drawX = carX - this.cars[this.playerCar].indexOffset + screenWidth / cellSize / 2 * cellSize - this.cars[this.carOrder[slot]].timer / 2;
                int drawY = carY - this.cars[this.playerCar].anchor + screenHeight / cellSize / 2 * cellSize - this.cars[this.carOrder[slot]].depth;
                int shadowX = drawX;
                boolean drawEffect;
                if (this.cars[this.carOrder[slot]].jumpFlag > 0) {
                    drawEffect = true;
                } else if (this.cars[this.carOrder[slot]].flagBits > 0 && this.cars[this.carOrder[slot]].cellIndex / this.cars[this.carOrder[slot]].offset != 0) {
                    drawEffect = true;
                } else {
                    drawEffect = false;
                }

                drawEffect = true;
                drawX += 16;
                drawY += 24;
                // Per-direction pixel offsets for the eight directions; case 7 moves only x.
                switch (this.cars[this.carOrder[slot]].intensityLevel / this.cars[this.carOrder[slot]].playerType) {
                    case 0:
                        drawX += 2;
                        break;
                    case 1:
                        drawX -= 5;
                        drawY += 4;
                        break;
                    case 2:
                        drawX -= 4;
                        drawY += 8;
                        break;
                    case 3:
                        drawX -= 4;
                        drawY += 4;
                        break;
                    case 4:
                        drawX += 4;
                        drawY += 6;
                        break;
                    case 5:
                        drawX -= 8;
                        drawY += 4;
                        break;
                    case 6:
                        drawX -= 10;
                        drawY += 8;
                        break;
                    case 7:
                        drawX -= 10;
                }

                // Shadows always come from row 0: columns 8 to 11 each serve two opposite
                // directions (0/4, 1/5, 2/6, 3/7) and are drawn 2 pixels right and down before the
                // sprite, so the sprite covers them.
                if (drawEffect) {
                    if (this.cars[this.carOrder[slot]].intensityLevel / this.cars[this.carOrder[slot]].playerType == 0 || this.cars[this.carOrder[slot]].intensityLevel / this.cars[this.carOrder[slot]].playerType == 4) {
                        this.drawImage2(graphics, this.carImages[0][8], drawX + 2, drawY + 2, 20);
                    }

                    if (this.cars[this.carOrder[slot]].intensityLevel / this.cars[this.carOrder[slot]].playerType == 1 || this.cars[this.carOrder[slot]].intensityLevel / this.cars[this.carOrder[slot]].playerType == 5) {
                        this.drawImage2(graphics, this.carImages[0][9], drawX + 2, drawY + 2, 20);
                    }

                    if (this.cars[this.carOrder[slot]].intensityLevel / this.cars[this.carOrder[slot]].playerType == 2 || this.cars[this.carOrder[slot]].intensityLevel / this.cars[this.carOrder[slot]].playerType == 6) {
                        this.drawImage2(graphics, this.carImages[0][10], drawX + 2, drawY + 2, 20);
                    }

                    if (this.cars[this.carOrder[slot]].intensityLevel / this.cars[this.carOrder[slot]].playerType == 3 || this.cars[this.carOrder[slot]].intensityLevel / this.cars[this.carOrder[slot]].playerType == 7) {
                        this.drawImage2(graphics, this.carImages[0][11], drawX + 2, drawY + 2, 20);
                    }

                    // Anchor 20 is TOP | LEFT; the sprite is raised by lengthValue while its
                    // shadow stays on the ground.
                    this.drawImage2(graphics, this.carImages[this.cars[this.carOrder[slot]].startType][this.cars[this.carOrder[slot]].intensityLevel / this.cars[this.carOrder[slot]].playerType], drawX, drawY - this.cars[this.carOrder[slot]].lengthValue, 20);
                }
            }
        }

    }

    /**
     * Changes the tile at [x][y] to to only when it holds from, returning 1 on a change and 0
     * otherwise; the collect methods return this value, and checkCollisionTiles stops probing on a
     * 1.
     */
    int replaceTile(int x, int y, int from, int to) {
        if (this.tiles[x][y] == from) {
            this.tiles[x][y] = (byte) to;
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * On a change the car's score rises by 1 or 2, shown as +100 or +200.
     */
    int replaceTileForCar(byte car, int x, int y, byte from, byte to) {
        if (this.replaceTile(x, y, from, to) == 1) {
            this.cars[car].baseType += 1 + this.randomPositive() % 2;
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A boost tile becomes road 1 and raises the car's clamp iconIndex by 1 or 2, so 18 becomes 19
     * or 20.
     */
    int collectBoostTile(byte car, int x, int y) {
        if (this.replaceTile(x, y, 104, 1) == 1) {
            this.cars[car].iconIndex += 1 + this.randomPositive() % 2;
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A cash tile becomes road 1 and adds 1 or 2 to baseType, which drawHud shows times 100.
     */
    int collectCashTile(byte car, int x, int y) {
        if (this.replaceTile(x, y, 103, 1) == 1) {
            this.cars[car].baseType += 1 + this.randomPositive() % 2;
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A clock tile becomes road 1 and adds 100, 200 or 300 to canvas.timeLeft; drawHud reads
     * timeLeft in tenths of a second, so that is 10 to 30 seconds.
     */
    int collectClockTile(int x, int y) {
        if (this.replaceTile(x, y, 102, 1) == 1) {
            this.canvas.timeLeft += 100 + this.randomPositive() % 3 * 100;
            return 1;
        } else {
            return 0;
        }
    }

    // 玩家车经过的格子上拾取加速、现金和时钟，每种每次最多一个
    byte checkCollisionTiles(Position pos, byte car) {
        // Only the key-driven car collects, and the method always returns 0.
        if (car == playerIndex) {
            // Nine probe tiles in tile units: the centre, four corners and four edge midpoints.
            int midX = (pos.x + pos.width / 2) / cellSize;
            int midY = (pos.y + pos.height / 2) / cellSize;
            int left = pos.x / cellSize;
            int top = pos.y / cellSize;
            int right = (pos.x + pos.width) / cellSize;
            int bottom = (pos.y + pos.height) / cellSize;
            // && stops at the first probe that collects, in the order centre, corners, then right,
            // left, bottom and top midpoints, and the last probe runs only when the others found
            // nothing. Boost, cash and clock are checked independently of each other.
            if (this.collectBoostTile(car, midX, midY) == 0 && this.collectBoostTile(car, left, top) == 0 && this.collectBoostTile(car, right, top) == 0 && this.collectBoostTile(car, left, bottom) == 0
                    && this.collectBoostTile(car, right, bottom) == 0 && this.collectBoostTile(car, right, midY) == 0 && this.collectBoostTile(car, left, midY) == 0
                    && this.collectBoostTile(car, midX, bottom) == 0) {
                this.collectBoostTile(car, midX, top);
            }

            if (this.collectCashTile(car, midX, midY) == 0 && this.collectCashTile(car, left, top) == 0 && this.collectCashTile(car, right, top) == 0 && this.collectCashTile(car, left, bottom) == 0
                    && this.collectCashTile(car, right, bottom) == 0 && this.collectCashTile(car, right, midY) == 0 && this.collectCashTile(car, left, midY) == 0
                    && this.collectCashTile(car, midX, bottom) == 0) {
                this.collectCashTile(car, midX, top);
            }

            if (this.collectClockTile(midX, midY) == 0 && this.collectClockTile(left, top) == 0 && this.collectClockTile(right, top) == 0 && this.collectClockTile(left, bottom) == 0
                    && this.collectClockTile(right, bottom) == 0 && this.collectClockTile(right, midY) == 0 && this.collectClockTile(left, midY) == 0
                    && this.collectClockTile(midX, bottom) == 0) {
                this.collectClockTile(midX, top);
            }
        }

        return 0;
    }

    // 粒子碰到车时对车造成伤害并消失，否则检查墙
    byte checkEffectHit(Position pos, byte effect) {
        // Tests this effect box against every live car, then the walls.
        for (int car = 0; car < carCount; ++car) {
            // Overlap means one of this box's four corners lies strictly inside the car's box, so
            // touching edges, or a box that wholly contains the car, do not count.
            if (this.cars[car].frameIndex > 0 && (pos.x < this.cars[car].indexOffset + this.cars[car].timer && pos.y < this.cars[car].anchor + this.cars[car].depth
                    && pos.y > this.cars[car].anchor && pos.x > this.cars[car].indexOffset || pos.x + pos.width < this.cars[car].indexOffset + this.cars[car].timer
                    && pos.y < this.cars[car].anchor + this.cars[car].depth && pos.y > this.cars[car].anchor && pos.x + pos.width > this.cars[car].indexOffset
                    || pos.x < this.cars[car].indexOffset + this.cars[car].timer && pos.y + pos.height < this.cars[car].anchor + this.cars[car].depth
                    && pos.y + pos.height > this.cars[car].anchor && pos.x > this.cars[car].indexOffset || pos.x + pos.width
                    < this.cars[car].indexOffset + this.cars[car].timer && pos.y + pos.height < this.cars[car].anchor + this.cars[car].depth
                    && pos.y + pos.height > this.cars[car].anchor && pos.x + pos.width > this.cars[car].indexOffset)) {
                // Type 0 effects hit any car except the key-driven one, and type 10 hits only that
                // one; a hit revives and counts the car through markCarActive, frees the effect
                // and returns 2.
                if (car != playerIndex && this.effects[effect].startType == sparkEffectType) {
                    this.markCarActive((byte) car, this.effects[effect].bottomEdge, 1);
                    this.effects[effect].frameIndex = 0;
                    return 2;
                }

                if (car == playerIndex && this.effects[effect].startType == 10) {
                    this.markCarActive((byte) car, this.effects[effect].bottomEdge, 1);
                    this.effects[effect].frameIndex = 0;
                    return 2;
                }
            }
        }

        // No car was hit, so the wall test decides, returning 1 for a wall and 0 for nothing; it
        // spawns sparks from the effect's own velocity.
        return this.checkWallCollision(pos, this.effects[effect]);
    }

    // 返回撞到的车下标加 1，没有撞到返回 0；检测框会向内缩小
    byte findCarCollision(Position pos, byte car) {
        // margin shifts the other car's box 5 pixels left and up, spanning other - 5 to other +
        // width - 5 on each axis, with inclusive bounds.
        int margin = 5;
        // Only the left and top edges move in by 8, since width and height shrink by the same 8: a
        // 36-wide box at x 100 is tested from 108 to 136, with its right edge unchanged. pos is
        // changed in place for the caller.
        pos.x += 8;
        pos.y += 8;
        pos.width -= 8;
        pos.height -= 8;
        for (int other = 0; other < carCount; ++other) {
            // The first colliding slot in index order is returned; the mover itself and dead slots
            // are skipped.
            if (other != car && this.cars[other].frameIndex > 0 && (pos.x <= this.cars[other].indexOffset + this.cars[other].timer - margin
                    && pos.y <= this.cars[other].anchor + this.cars[other].depth - margin && pos.y >= this.cars[other].anchor - margin
                    && pos.x >= this.cars[other].indexOffset - margin || pos.x + pos.width <= this.cars[other].indexOffset + this.cars[other].timer - margin
                    && pos.y <= this.cars[other].anchor + this.cars[other].depth - margin && pos.y >= this.cars[other].anchor - margin
                    && pos.x + pos.width >= this.cars[other].indexOffset - margin || pos.x <= this.cars[other].indexOffset + this.cars[other].timer - margin
                    && pos.y + pos.height <= this.cars[other].anchor + this.cars[other].depth - margin && pos.y + pos.height >= this.cars[other].anchor - margin
                    && pos.x >= this.cars[other].indexOffset - margin || pos.x + pos.width <= this.cars[other].indexOffset + this.cars[other].timer - margin
                    && pos.y + pos.height <= this.cars[other].anchor + this.cars[other].depth - margin && pos.y + pos.height >= this.cars[other].anchor - margin
                    && pos.x + pos.width >= this.cars[other].indexOffset - margin)) {
                // When the other car's bottomEdge is not 0, the moving car goes through
                // markCarActive, which acts only on a car whose frameIndex is 0 or less.
                if (this.cars[other].bottomEdge != 0) {
                    this.markCarActive(car, this.cars[other].bottomEdge, 0);
                }

                return (byte) (other + 1);
            }
        }

        return 0;
    }

    // 四个角任一落在墙格（20 到 99）上即为撞墙，并在撞点生成火花
    byte checkWallCollision(Position pos, Board mover) {
        // The right and bottom probe points sit inset pixels inside the box, so a box may overlap
        // a wall tile by up to 4 pixels on those sides.
        int inset = 4;
        int hitX = 0;
        int hitY = 0;
        // Probes the corners in the order top-left, top-right, bottom-left, bottom-right, and a
        // later hit overwrites an earlier one, so the spark point is the last solid corner; with
        // cellSize 16, pos (240, 224) reads tile [15][14].
        if (this.tiles[pos.x / cellSize][pos.y / cellSize] > 19 && this.tiles[pos.x / cellSize][pos.y / cellSize] < 100) {
            hitX = pos.x;
            hitY = pos.y;
        }

        if (this.tiles[(pos.x + (pos.width - inset)) / cellSize][pos.y / cellSize] > 19 && this.tiles[(pos.x + (pos.width - inset)) / cellSize][pos.y / cellSize] < 100) {
            hitX = pos.x + (pos.width - inset);
            hitY = pos.y;
        }

        if (this.tiles[pos.x / cellSize][(pos.y + (pos.height - inset)) / cellSize] > 19 && this.tiles[pos.x / cellSize][(pos.y + (pos.height - inset)) / cellSize] < 100) {
            hitX = pos.x;
            hitY = pos.y + (pos.height - inset);
        }

        if (this.tiles[(pos.x + (pos.width - inset)) / cellSize][(pos.y + (pos.height - inset)) / cellSize] > 19
                && this.tiles[(pos.x + (pos.width - inset)) / cellSize][(pos.y + (pos.height - inset)) / cellSize] < 100) {
            hitX = pos.x + (pos.width - inset);
            hitY = pos.y + (pos.height - inset);
        }

        if (hitX == 0 && hitY == 0) {
            return 0;
        }

        // The shared static loopIndex is the counter here, so this method must not be called from
        // a loop that counts with loopIndex; spawnCar resets it afterwards. The spark count is the
        // mover's |x speed| + |y speed|, a car's or an effect's, so a stopped one makes none.
        loopIndex = 0;
        while (loopIndex < Math.abs(mover.keyState) + Math.abs(mover.lifeCount)) {
            this.spawnEffect(3, hitX, hitY, this.randomPositive() % 8 - 4, -4 - this.randomPositive() % 4, 2, 8, 1, 16, 0, 30);
            loopIndex++;
        }

        return 1;
    }

    /**
     * Claims the first effect slot with frameIndex 0 and sets defaults: lifetime 20, an 8 by 8 box
     * at (x, y), heading keyX, zero velocity, no friction and forward throttle. Returns that slot,
     * or effectCount when every slot is live.
     */
    int spawnParticle(int x, int y, int keyX, byte type, byte heightCells) {
        int slot;
        for (slot = 0; slot < effectCount; ++slot) {
            if (this.effects[slot].frameIndex == 0) {
                this.effects[slot].frameIndex = 20;
                this.effects[slot].timer = 8;
                this.effects[slot].depth = 8;
                this.effects[slot].indexOffset = x;
                this.effects[slot].anchor = y;
                this.effects[slot].cellIndex = 0;
                this.effects[slot].keyState = 0;
                this.effects[slot].lifeCount = 0;
                this.effects[slot].startType = type;
                this.effects[slot].intensityLevel = (byte) keyX;
                this.effects[slot].playerType = 1;
                this.effects[slot].heightCells = heightCells;
                this.effects[slot].iconIndex = heightCells;
                // Throttle 1 makes updateCarPhysics apply heightCells of thrust along the heading
                // and advance the animation; at heading 0 that thrust points up.
                this.effects[slot].exitType = 1;
                this.effects[slot].bottomEdge = 1;
                this.effects[slot].gravity = 0;
                this.effects[slot].multiplier = 0;
                this.effects[slot].stage = 0;
                this.effects[slot].offset = 1;
                this.effects[slot].newType = 1;
                this.effects[slot].jumpFlag = 0;
                this.effects[slot].flagBits = 0;
                return slot;
            }
        }

        // slot equals effectCount here.
        return slot;
    }

    /**
     * Draws speed at bottom right, score at bottom left and time in the middle, each as a black
     * copy and a coloured copy 1 pixel right and up, with one icon from effectImages row 2 beside
     * each.
     */
    void drawHud(Object graphics) {
        byte speed;
        // Speed is the larger of the absolute x and y velocities, shown with a 0 appended, so 18
        // reads 180.
        if (Math.abs(cars[playerIndex].keyState) > Math.abs(cars[playerIndex].lifeCount)) {
            speed = (byte) Math.abs(cars[playerIndex].keyState);
        } else {
            speed = (byte) Math.abs(cars[playerIndex].lifeCount);
        }

        ((Graphics) graphics).setColor(0);
        this.canvas.font.stringWidth("" + speed + "0");
        ((Graphics) graphics).drawString("" + speed + "0", screenWidth - 20, screenHeight - 11 - 5, 20);
        ((Graphics) graphics).setColor(16746632);
        ((Graphics) graphics).drawString("" + speed + "0", screenWidth - 20 + 1, screenHeight - 11 - 1 - 5, 20);
        this.drawImage2(graphics, this.effectImages[2][2], screenWidth - 20 - 8, screenHeight - 7, 3);
        ((Graphics) graphics).setColor(0);
        this.canvas.font.stringWidth("" + cars[playerIndex].baseType * 100);
        ((Graphics) graphics).drawString("" + cars[playerIndex].baseType * 100, 16, screenHeight - 11 - 5, 20);
        ((Graphics) graphics).setColor(8978312);
        ((Graphics) graphics).drawString("" + cars[playerIndex].baseType * 100, 17, screenHeight - 11 - 1 - 5, 20);
        this.drawImage2(graphics, this.effectImages[2][0], 8, screenHeight - 8, 3);
        ((Graphics) graphics).setColor(0);
        // timeLeft counts tenths of a second: 1234 gives 2 minutes and (1234 - 1200) / 10 = 3
        // seconds, drawn as 2:03 by the branch that pads single digits.
        int minutes = this.canvas.timeLeft / 600;
        int seconds = (this.canvas.timeLeft - minutes * 600) / 10;
        if (seconds < 10) {
            ((Graphics) graphics).drawString("" + minutes + ":0" + seconds, screenWidth / 2 - 4, screenHeight - 11 - 5, 20);
            ((Graphics) graphics).setColor(11184810);
            ((Graphics) graphics).drawString("" + minutes + ":0" + seconds, screenWidth / 2 - 4 + 1, screenHeight - 11 - 1 - 5, 20);
        } else {
            ((Graphics) graphics).drawString("" + minutes + ":" + seconds, screenWidth / 2 - 4, screenHeight - 11 - 5, 20);
            ((Graphics) graphics).setColor(11184810);
            ((Graphics) graphics).drawString("" + minutes + ":" + seconds, screenWidth / 2 - 4 + 1, screenHeight - 11 - 1 - 5, 20);
        }

        this.drawImage2(graphics, this.effectImages[2][1], screenWidth / 2 - 12, screenHeight - 7, 3);
    }

    /**
     * Maps 1 to 11 to fixed labels; any other index, 0 and negatives included, gets the default.
     */
    String carName(int index) {
        switch (index) {
            case 1:
                return "雅马哈CBR250";
            case 2:
                return "本田xic3000";
            case 3:
                return "USA";
            case 4:
                return "FRA";
            case 5:
                return "CZK";
            case 6:
                return "FIN";
            case 7:
                return "SWI";
            case 8:
                return "NDL";
            case 9:
                return "JAP";
            case 10:
                return "ENG";
            case 11:
                return "GER";
            default:
                return "Aus";
        }
    }
}
