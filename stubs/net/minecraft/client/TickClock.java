package net.minecraft.client;

/**
 * Stand-in for the game's client tick counter, not the game's code: the game advances it once per
 * game tick, and animators read it for time.
 */
public final class TickClock {

    private static long ticks;

    private TickClock() {
    }

    /** Game ticks since the client started. */
    public static long ticks() {
        return ticks;
    }

    /** Advances the clock by one game tick; the game's part calls this. */
    public static void tick() {
        ticks++;
    }
}
