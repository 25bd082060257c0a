package mod.azure.azurelib.common.simple;

import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;

/**
 * The hook through which an {@link AzSimplePlayAction} reaches a simple animator, so callers can
 * dispatch to one interface instead of branching on the concrete animator type.
 */
public interface AzSimpleAnimatorHandle {
    /**
     * Receives an action together with the side it was dispatched from.
     */
    void handleSimpleAction(AzDispatchSide originSide, AzSimplePlayAction action);
}
