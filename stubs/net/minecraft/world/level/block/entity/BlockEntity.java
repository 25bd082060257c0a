package net.minecraft.world.level.block.entity;

/** Stand-in for the game's block entity, not the game's code: this project only names the type. */
public abstract class BlockEntity {
}
