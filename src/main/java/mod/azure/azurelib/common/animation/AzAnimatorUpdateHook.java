package mod.azure.azurelib.common.animation;

/**
 * Runs each frame before an {@link AzAnimator} advances its controllers, so it can decide what they play.
 *
 * @param <T> the animatable type
 */
@FunctionalInterface
public interface AzAnimatorUpdateHook<T> {

    /**
     * Called once per frame, before the controllers advance.
     *
     * @param animatable the object being animated
     * @param partialTicks interpolation between the previous and current game tick
     */
    void beforeControllers(T animatable, float partialTicks);
}
