/*
 * Immutable settings for one stage of an animation sequence: a play behavior, a transition length
 * and a speed. Each with-method returns a new instance that copies the other two fields and
 * replaces one, so DEFAULT can be shared freely and changed copies can be chained without altering
 * it.
 */
package mod.azure.azurelib.common.animation.property;

import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehavior;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;

/**
 * How one stage of a sequence plays. A transition length of {@code -1} and a speed of {@code 0} leave
 * the controller's own.
 */
public final class AzAnimationStageProperties {

    /** Played once, with the controller's transition and speed. */
    public static final AzAnimationStageProperties DEFAULT = new AzAnimationStageProperties(AzPlayBehaviors.PLAY_ONCE,
            -1, 0.0D);

    private final AzPlayBehavior playBehavior;
    private final int transitionLength;
    private final double animationSpeed;

    /**
     * Private, so instances come only from DEFAULT and the with-methods.
     */
    private AzAnimationStageProperties(AzPlayBehavior playBehavior, int transitionLength, double animationSpeed) {
        this.playBehavior = playBehavior;
        this.transitionLength = transitionLength;
        this.animationSpeed = animationSpeed;
    }

    public AzPlayBehavior playBehavior() {
        return this.playBehavior;
    }

    public int transitionLength() {
        return this.transitionLength;
    }

    public double animationSpeed() {
        return this.animationSpeed;
    }

    /**
     * Calls chain by copying, e.g. DEFAULT.withPlayBehavior(LOOP).withAnimationSpeed(2.0) gives
     * LOOP, -1 and 2.0 while DEFAULT itself stays PLAY_ONCE, -1 and 0.0.
     */
    public AzAnimationStageProperties withPlayBehavior(AzPlayBehavior playBehavior) {
        return new AzAnimationStageProperties(playBehavior, this.transitionLength, this.animationSpeed);
    }

    public AzAnimationStageProperties withTransitionLength(int transitionLength) {
        return new AzAnimationStageProperties(this.playBehavior, transitionLength, this.animationSpeed);
    }

    public AzAnimationStageProperties withAnimationSpeed(double animationSpeed) {
        return new AzAnimationStageProperties(this.playBehavior, this.transitionLength, animationSpeed);
    }
}
