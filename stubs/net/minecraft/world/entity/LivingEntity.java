package net.minecraft.world.entity;

/** Stand-in for the game's living entity, not the game's code: only the members this project calls. */
public abstract class LivingEntity extends Entity {

    /**
     * Health is not modelled here, so isAlive stays true, unlike the game's living entity.
     */
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
}
