package mod.azure.azurelib.common.animation.pose;

/**
 * Changes the frame's pose after the controllers are blended, e.g. a procedural effect.
 *
 * @param <T> the animatable type
 */
@FunctionalInterface
public interface AzPoseModifier<T> {

    /** Reads and changes the frame's pose. */
    void apply(AzPose<T> pose);
}
