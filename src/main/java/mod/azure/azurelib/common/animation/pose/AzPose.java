package mod.azure.azurelib.common.animation.pose;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import mod.azure.azurelib.common.animation.controller.AzAnimationController;

/**
 * One frame's pose of an animatable: its controllers' bones blended in order, which the pose modifiers
 * then change and the renderer draws.
 *
 * @param <T> the animatable type
 */
public final class AzPose<T> {

    private final T animatable;
    private final float partialTick;
    private final Map<String, AzPoseBone> bones = new LinkedHashMap<>();

    /**
     * Blends the controllers in order: each onto the bones before it, only on the bones its mask admits,
     * by its blend mode and weight.
     */
    public AzPose(T animatable, float partialTick, Collection<AzAnimationController<T>> controllers) {
        this.animatable = animatable;
        this.partialTick = partialTick;

        for (AzAnimationController<T> controller : controllers) {
            float weight = (float) controller.weight();
            // A faded-out controller adds no bones.
            if (weight <= 0.0F)
                continue;

            // The mask is checked per bone name; a bone it refuses keeps whatever earlier
            // controllers blended into it.
            controller.pose().forEach((name, bone) -> {
                // A bone seen for the first time starts at rest, so an OVERRIDE at weight 0.5
                // toward -90 degrees gives -45.
                if (controller.boneMask().admits(name))
                    this.bones.computeIfAbsent(name, ignored -> new AzPoseBone()).blend(bone, weight, controller.blendMode());
            });
        }
    }

    /** The posed bone, or a detached one whose {@link AzPoseBone#exists()} is false when no animation keys it. */
    public AzPoseBone bone(String name) {
        AzPoseBone bone = this.bones.get(name);
        // A new detached bone on every call that is never stored, so writing to it changes nothing
        // drawn.
        return bone != null ? bone : new AzPoseBone(false);
    }

    /** Every posed bone by name. */
    public Map<String, AzPoseBone> bones() {
        // The map is read-only, but its bones are the live ones, so changing their arrays still
        // changes the pose.
        return Collections.unmodifiableMap(this.bones);
    }

    public T animatable() {
        return this.animatable;
    }

    public float partialTick() {
        return this.partialTick;
    }
}
