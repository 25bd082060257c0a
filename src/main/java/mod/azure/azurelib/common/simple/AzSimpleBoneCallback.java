package mod.azure.azurelib.common.simple;

import mod.azure.azurelib.common.animation.pose.AzPoseBone;

/**
 * A bone-transform callback, a minimal lambda form for changing a single bone's pose.
 *
 * @param <T> the animatable type
 */
@FunctionalInterface
public interface AzSimpleBoneCallback<T> {

    /**
     * Transforms the bone.
     *
     * @param animatable the object being animated
     * @param bone the bone under modification
     * @param partialTicks interpolation between the previous and current game tick
     */
    void apply(T animatable, AzPoseBone bone, float partialTicks);
}
