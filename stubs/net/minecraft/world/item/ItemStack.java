package net.minecraft.world.item;

/** Stand-in for the game's item stack, not the game's code: this project only names the type. */
public final class ItemStack {
}
