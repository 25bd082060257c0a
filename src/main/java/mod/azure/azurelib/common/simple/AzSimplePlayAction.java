package mod.azure.azurelib.common.simple;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.action.AzAction;

import org.jetbrains.annotations.Nullable;

/**
 * Plays or stops a declared animation on a simple animator. Handed to an animator that is an
 * {@link AzSimpleAnimatorHandle}, it reaches that animator's {@link AzSimpleAnimationResolver}; other
 * animators ignore it.
 */
public final class AzSimplePlayAction implements AzAction {

    @Nullable
    private final String animationName;
    private final AzSimplePlayMode mode;
    @Nullable
    private final String controllerName;

    /**
     * Private, so actions come only from play, loop, stop and on.
     */
    private AzSimplePlayAction(@Nullable String animationName, AzSimplePlayMode mode, @Nullable String controllerName) {
        this.animationName = animationName;
        this.mode = mode;
        this.controllerName = controllerName;
    }

    /** Plays the animation once, or holds its last frame when its settings say so. */
    public static AzSimplePlayAction play(String animation) {
        return new AzSimplePlayAction(animation, AzSimplePlayMode.PLAY, null);
    }

    /** Plays the animation looping. */
    public static AzSimplePlayAction loop(String animation) {
        return new AzSimplePlayAction(animation, AzSimplePlayMode.LOOP, null);
    }

    /** Stops what actions and other drivers play on every controller. */
    public static AzSimplePlayAction stop() {
        // Carries no animation name; the mode alone marks it as a stop.
        return new AzSimplePlayAction(null, AzSimplePlayMode.STOP, null);
    }

    /** This action aimed at one controller: {@code "base_controller"} or a layer name. */
    public AzSimplePlayAction on(String controllerName) {
        // Returns a new action; the one it was called on keeps its own target.
        return new AzSimplePlayAction(this.animationName, this.mode, controllerName);
    }

    /** The animation to play, or {@code null} for a stop. */
    @Nullable
    public String animationName() {
        return this.animationName;
    }

    public AzSimplePlayMode mode() {
        return this.mode;
    }

    public boolean hasController() {
        return this.controllerName != null;
    }

    /** The controller aimed at, or {@code null} when the config decides. */
    @Nullable
    public String controllerName() {
        return this.controllerName;
    }

    /**
     * Whether a play or stop from that side must leave the controller alone: a client may not override a
     * sequence the server dispatched while it still plays.
     */
    public static boolean isBlockedByServer(AzDispatchSide originSide, AzAnimationController<?> controller) {
        // Blocked only when all four hold: client origin, a server-dispatched controller, a
        // sequence present, and that sequence not finished. A server action always gets through,
        // as does any action after the server's sequence ends.
        return originSide == AzDispatchSide.CLIENT && controller.dispatchSide() == AzDispatchSide.SERVER
                && controller.currentSequence() != null && !controller.hasAnimationFinished();
    }

    @Override
    public void handle(AzDispatchSide originSide, AzAnimator<?, ?> animator) {
        // Only animators implementing AzSimpleAnimatorHandle react; on any other animator the
        // action does nothing.
        if (animator instanceof AzSimpleAnimatorHandle handle)
            handle.handleSimpleAction(originSide, this);
    }
}
