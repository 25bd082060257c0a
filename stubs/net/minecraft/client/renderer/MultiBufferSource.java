package net.minecraft.client.renderer;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for the game's drawing, not the game's code: the game turns a model, its texture, a
 * scale and each bone's transform into geometry. Here whoever hosts the renderer receives them.
 */
@FunctionalInterface
public interface MultiBufferSource {

    /**
     * Draws one model.
     *
     * @param bones each posed bone's rotation (degrees), position and scale, as nine values in that order
     */
    void draw(ResourceLocation model, ResourceLocation texture, float scaleWidth, float scaleHeight,
            Map<String, float[]> bones);
}
