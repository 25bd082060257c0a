package mod.azure.azurelib.common.animation;

/**
 * What an {@link AzAnimator} last ran for.
 *
 * @param <T> the animatable type
 */
public final class AzAnimationContext<T> {

    /**
     * AzAnimator compares this by identity to decide whether a frame needs a new context.
     */
    private final T animatable;

    public AzAnimationContext(T animatable) {
        this.animatable = animatable;
    }

    /** The animatable the animator last ran for. */
    public T animatable() {
        return this.animatable;
    }
}
