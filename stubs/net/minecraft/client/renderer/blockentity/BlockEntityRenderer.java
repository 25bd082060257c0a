package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Stand-in for the game's block-entity renderer entry, not the game's code: the game calls it for
 * each block entity each frame, handing it where to draw.
 */
public interface BlockEntityRenderer<T extends BlockEntity> {

    /**
     * Unlike the game's interface, this takes no pose stack, packed light or overlay.
     */
    void render(T blockEntity, float partialTick, MultiBufferSource bufferSource);
}
