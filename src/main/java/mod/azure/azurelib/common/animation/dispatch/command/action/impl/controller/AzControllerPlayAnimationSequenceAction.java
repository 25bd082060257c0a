/*
 * Hands a sequence and the dispatching side to the named controller. The controller restarts only
 * for a sequence not equal to its current one; repeating the current one just records the new
 * side. A sequence naming an animation the animatable's file lacks, or any play before the
 * animator's first frame, is declined and leaves the side unchanged.
 */
package mod.azure.azurelib.common.animation.dispatch.command.action.impl.controller;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.action.AzAction;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequence;

/** Plays a sequence on the animator's controller of that name; an animator without one ignores it. */
public final class AzControllerPlayAnimationSequenceAction implements AzAction {

    private final String controllerName;
    private final AzAnimationSequence sequence;

    public AzControllerPlayAnimationSequenceAction(String controllerName, AzAnimationSequence sequence) {
        this.controllerName = controllerName;
        this.sequence = sequence;
    }

    @Override
    public void handle(AzDispatchSide originSide, AzAnimator<?, ?> animator) {
        AzAnimationController<?> controller = animator.controllers().get(this.controllerName);
        if (controller != null)
            controller.play(this.sequence, originSide);
    }
}
