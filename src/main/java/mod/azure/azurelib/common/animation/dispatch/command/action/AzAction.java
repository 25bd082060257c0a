package mod.azure.azurelib.common.animation.dispatch.command.action;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;

/** A command that acts on an animator, such as playing a sequence on one of its controllers. */
@FunctionalInterface
public interface AzAction {

    /**
     * Acts on the animator.
     *
     * @param originSide the side the action was dispatched from
     * @param animator the animator it acts on
     */
    void handle(AzDispatchSide originSide, AzAnimator<?, ?> animator);
}
