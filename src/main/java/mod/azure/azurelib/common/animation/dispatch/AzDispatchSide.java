package mod.azure.azurelib.common.animation.dispatch;

/** The side an animation action was dispatched from. */
public enum AzDispatchSide {
    /**
     * Stored on a controller by play as the side of its current sequence.
     */
    CLIENT,
    SERVER
}
