package net.minecraft.world.entity;

/**
 * Stand-in for the game's entity, not the game's code: only the members this project calls. The
 * game moves it; here a subclass sets its position.
 */
public class Entity {

    /** The position at the start of the current tick. */
    public double xo;
    public double zo;

    protected double x;
    protected double z;

    /** An entity is alive until the game removes it; living entities also die. */
    public boolean isAlive() {
        // Always true in this stub, while the game's entity turns false once removed.
        return true;
    }

    public double getX() {
        return this.x;
    }

    public double getZ() {
        return this.z;
    }
}
