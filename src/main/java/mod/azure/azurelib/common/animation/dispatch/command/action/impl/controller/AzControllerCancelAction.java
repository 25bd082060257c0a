/*
 * Finds the named controller in the animator's container and cancels it, clearing its sequence,
 * dispatch side and finished flag; the side the action came from is not consulted.
 */
package mod.azure.azurelib.common.animation.dispatch.command.action.impl.controller;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.action.AzAction;

/** Stops what the animator's controller of that name plays; an animator without one ignores it. */
public final class AzControllerCancelAction implements AzAction {

    private final String controllerName;

    public AzControllerCancelAction(String controllerName) {
        this.controllerName = controllerName;
    }

    @Override
    public void handle(AzDispatchSide originSide, AzAnimator<?, ?> animator) {
        AzAnimationController<?> controller = animator.controllers().get(this.controllerName);
        // A play before the next frame eases in from the bones posed before the cancel; that frame
        // empties them.
        if (controller != null)
            controller.cancel();
    }
}
