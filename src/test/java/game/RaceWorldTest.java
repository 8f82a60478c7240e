/*
 * Starts a MIDlet only to reach its canvas and RaceWorld. It then calls the world's rules straight
 * from the test thread, with no painting and no keys. Each test begins on a fresh level 0 race
 * with player car type 1. boxOn, find and onlyCars let a test place a box on a chosen tile, locate
 * a tile id, and take every other car out of play.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The race rules of RaceWorld on a map it generates itself. */
public class RaceWorldTest {

    GameCanvas2 canvas;
    RaceWorld world;

    @Before
    public void makeRace() throws Exception {
        canvas = Emulator.start().canvas;
        world = canvas.world;
        world.playerCarType = 1;
        // initCarStats runs after playerCarType is set and before resetRace builds the race.
        world.initCarStats();
        RaceWorld.levelIndex = 0;
        world.resetRace();
    }

    /** A car box whose centre sample lands on the tile. */
    static Position boxOn(int tileX, int tileY) {
        Position pos = new Position();
        // Tiles are 16 pixels, and the 36 by 32 box is offset so its centre is the tile's middle.
        // For tile (3, 4) the box starts at (38, 56) and its centre (56, 72) falls in tile 3, 4.
        pos.x = tileX * 16 - 10;
        pos.y = tileY * 16 - 8;
        pos.width = 36;
        pos.height = 32;
        return pos;
    }

    /** The first tile holding the id, as {x, y}, or null. */
    int[] find(int id) {
        for (int x = 0; x < RaceWorld.mapSize; x++) {
            for (int y = 0; y < RaceWorld.mapSize; y++) {
                // The same id on both sides leaves the tile as it is, and a match returns 1. x is
                // scanned in the outer loop, so the tile found has the lowest x.
                if (world.replaceTile(x, y, id, id) == 1) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    /** Leaves only the given cars in play. */
    void onlyCars(int a, int b) {
        for (int car = 0; car < RaceWorld.carCount; car++) {
            if (car != a && car != b) {
                // frameIndex 0 puts a car out of play. Passing the same index as a and b keeps
                // just that one car.
                world.cars[car].frameIndex = 0;
            }
        }
    }

    @Test
    public void pickupsUnderThePlayerCarChangeTheRaceAndTurnToRoad() {
        // A generated map need not hold clock and speed-up tiles, so the race is rebuilt until
        // both are present.
        while (find(102) == null || find(104) == null) {
            world.resetRace();
        }
        Board player = world.cars[RaceWorld.playerIndex];
        byte other = RaceWorld.pedCar;

        int[] cash = find(103);
        // A car other than the player over cash leaves the tile as cash. The player takes it,
        // which leaves baseType at 1 or 2 and turns the tile into road, id 1.
        world.checkCollisionTiles(boxOn(cash[0], cash[1]), other);
        assertEquals(1, world.replaceTile(cash[0], cash[1], 103, 103));
        world.checkCollisionTiles(boxOn(cash[0], cash[1]), RaceWorld.playerIndex);
        assertTrue(player.baseType == 1 || player.baseType == 2);
        assertEquals(1, world.replaceTile(cash[0], cash[1], 1, 1));

        int[] clock = find(102);
        // Starting from 500, the clock adds 100, 200 or 300 to timeLeft, and the speed-up raises
        // iconIndex by 1 or 2.
        canvas.timeLeft = 500;
        world.checkCollisionTiles(boxOn(clock[0], clock[1]), RaceWorld.playerIndex);
        assertTrue(canvas.timeLeft == 600 || canvas.timeLeft == 700 || canvas.timeLeft == 800);
        assertEquals(1, world.replaceTile(clock[0], clock[1], 1, 1));

        int[] speedUp = find(104);
        int limit = player.iconIndex;
        world.checkCollisionTiles(boxOn(speedUp[0], speedUp[1]), RaceWorld.playerIndex);
        assertTrue(player.iconIndex == limit + 1 || player.iconIndex == limit + 2);
        assertEquals(1, world.replaceTile(speedUp[0], speedUp[1], 1, 1));
    }

    @Test
    public void aCarDrivenIntoAWallStaysOutAndBounces() {
        byte car = RaceWorld.playerIndex;
        onlyCars(car, car);
        Board board = world.cars[car];
        // Row 12 is the wall of the frontage, rows 13 and 14 road below it.
        board.indexOffset = 50 * 16;
        // Placed at tile (50, 13) with lifeCount -8 and exitType 1. The move must leave anchor at
        // or below row 13's top, and it turns lifeCount and lengthValue positive.
        board.anchor = 13 * 16;
        board.keyState = 0;
        board.lifeCount = -8;
        board.intensityLevel = 0;
        board.exitType = 1;
        world.moveCarWithCollision(car);
        assertTrue(board.anchor >= 13 * 16);
        assertTrue(board.lifeCount > 0);
        assertTrue(board.lengthValue > 0);
    }

    @Test
    public void aCarHittingAnotherPassesItsSpeedOn() {
        byte mover = RaceWorld.policeCar;
        byte hit = RaceWorld.blockerCar;
        onlyCars(mover, hit);
        Board a = world.cars[mover];
        Board b = world.cars[hit];
        // The mover sits 32 pixels left of the car it hits, on the same row. It moves with
        // keyState 8, and the hit hands all 8 to the other car while the mover's keyState turns to
        // -4.
        a.indexOffset = 800;
        b.indexOffset = 832;
        a.anchor = b.anchor = 13 * 16;
        a.keyState = 8;
        a.lifeCount = b.keyState = b.lifeCount = 0;
        a.intensityLevel = 4;
        a.exitType = 0;
        world.moveCarWithCollision(mover);
        assertEquals(8, b.keyState);
        assertEquals(-4, a.keyState);

        Board player = world.cars[RaceWorld.playerIndex];
        onlyCars(mover, RaceWorld.playerIndex);
        // The second hit is on the player car, whose frameIndex is set to its cellCount. The
        // mover, at keyState 9, passes on only 3.
        player.frameIndex = player.cellCount;
        player.indexOffset = 832;
        player.anchor = 13 * 16;
        player.keyState = player.lifeCount = 0;
        a.indexOffset = 800;
        a.anchor = 13 * 16;
        a.keyState = 9;
        a.lifeCount = 0;
        world.moveCarWithCollision(mover);
        assertEquals(3, player.keyState);
    }

    @Test
    public void anAiCarAlreadyFacingItsTargetKeepsItsHeading() {
        Board chaser = world.cars[RaceWorld.policeCar];
        Board target = world.cars[RaceWorld.playerCar];
        target.indexOffset = target.anchor = 800;
        chaser.indexOffset = chaser.anchor = 400;
        // frameIndex 100 keeps the chaser in play, and 200 steering steps must never change its
        // heading.
        chaser.frameIndex = 100;
        // Up-left of the target, so the heading chosen is the diagonal 3, intensity 6.
        chaser.intensityLevel = 6;
        for (int i = 0; i < 200; i++) {
            world.steerAi(RaceWorld.policeCar);
            assertEquals(6, chaser.intensityLevel);
        }
    }

    @Test
    public void anEffectInALateSlotHittingAWallSparksFromItsOwnSpeed() {
        // Every effect slot is cleared first so the busy count below is exact.
        for (int e = 0; e < RaceWorld.effectCount; e++) {
            world.effects[e].frameIndex = 0;
        }
        byte slot = 20;
        world.effects[slot].frameIndex = 20;
        world.effects[slot].startType = 3;
        world.effects[slot].keyState = 3;
        world.effects[slot].lifeCount = 0;
        Position wall = new Position();
        // An 8 by 8 box near the map's corner, inside the wall border, so the effect in slot 20
        // hits a wall.
        wall.x = wall.y = 1;
        wall.width = wall.height = 8;
        assertEquals(1, world.checkEffectHit(wall, slot));
        int busy = 0;
        for (int e = 0; e < RaceWorld.effectCount; e++) {
            busy += world.effects[e].frameIndex > 0 ? 1 : 0;
        }
        // Slot 20 itself plus three new effects, one for each unit of its keyState of 3.
        assertEquals(1 + 3, busy);
    }

    @Test
    public void theMapKeepsItsWallBorderAndHoldsItsCash() {
        RaceWorld.levelIndex = 3;
        world.resetRace();
        // The level 3 map holds 15 cash tiles, against 14 in JobsTest's level 2.
        assertEquals(15, Maps.count(world, 103));
        world.cars[0].keyState = world.cars[0].lifeCount = 0;
        for (int x = 0; x < RaceWorld.mapSize; x++) {
            for (int y = 0; y < RaceWorld.mapSize; y++) {
                // Every tile outside columns 15 to 105 or rows 13 to 106 must be wall. Each is
                // tested with a 4 by 4 box set 1 pixel in, so the box stays inside that tile.
                if (x < 15 || x > 105 || y < 13 || y > 106) {
                    Position tile = new Position();
                    tile.x = x * 16 + 1;
                    tile.y = y * 16 + 1;
                    tile.width = tile.height = 4;
                    assertEquals("tile " + x + "," + y, 1, world.checkWallCollision(tile, world.cars[0]));
                }
            }
        }
    }
}
