package net.minecraft.world.entity;

/**
 * Stand-in for the game's limb-swing state, not the game's code: the game sets the walk speed each
 * tick, and this project reads it.
 */
public final class WalkAnimationState {

    private float speed;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float speed() {
        return this.speed;
    }
}
