package game;

/** Reads and changes a race map through RaceWorld's own tile test. */
class Maps {

    /** Tiles holding the id; replaceTile with the same id on both sides changes nothing. */
    static int count(RaceWorld world, int id) {
        return replace(world, id, id);
    }

    /** Turns every tile holding one id into another, and returns how many there were. */
    static int replace(RaceWorld world, int from, int to) {
        int found = 0;
        for (int x = 0; x < RaceWorld.mapSize; x++) {
            for (int y = 0; y < RaceWorld.mapSize; y++) {
                found += world.replaceTile(x, y, from, to);
            }
        }
        return found;
    }
}
