package mod.azure.azurelib.common.animation.controller;

import mod.azure.azurelib.common.animation.AzAnimator;

/**
 * Settings of a new {@link AzAnimationController}: speed 1, no transition, every bone, override blending
 * and full weight unless set.
 *
 * @param <T> the animatable type
 */
public final class AzAnimationControllerBuilder<T> {

    final AzAnimator<?, T> animator;
    final String name;
    /**
     * Defaults: speed 1 and transition 0, which means no easing.
     */
    double animationSpeed = 1.0D;
    int transitionLength;
    AzBoneMask boneMask = AzBoneMask.ALL;
    AzBlendMode blendMode = AzBlendMode.OVERRIDE;
    double weight = 1.0D;

    AzAnimationControllerBuilder(AzAnimator<?, T> animator, String name) {
        this.animator = animator;
        this.name = name;
    }

    /** Speed multiplier for stages that set none. */
    public AzAnimationControllerBuilder<T> setAnimationSpeed(double animationSpeed) {
        // A speed of 0 freezes stages that set none at their first frame.
        this.animationSpeed = animationSpeed;
        return this;
    }

    /** Ticks over which a new animation eases in, for stages that set none. */
    public AzAnimationControllerBuilder<T> setTransitionLength(int transitionLength) {
        // 0 or less means a new animation appears at once.
        this.transitionLength = transitionLength;
        return this;
    }

    /** The bones this controller touches. */
    public AzAnimationControllerBuilder<T> setBoneMask(AzBoneMask boneMask) {
        this.boneMask = boneMask;
        return this;
    }

    /** How this controller combines with the controllers before it. */
    public AzAnimationControllerBuilder<T> setBlendMode(AzBlendMode blendMode) {
        this.blendMode = blendMode;
        return this;
    }

    /** The starting weight, 0 to 1. */
    public AzAnimationControllerBuilder<T> setWeight(double weight) {
        // Not clamped here; update only moves it during a fade.
        this.weight = weight;
        return this;
    }

    public AzAnimationController<T> build() {
        // Each call makes a new controller from the current settings.
        return new AzAnimationController<>(this);
    }
}
