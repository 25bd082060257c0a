package mod.azure.azurelib.common.animation.play_behavior;

/** The play behaviors a stage can have. */
public final class AzPlayBehaviors {

    /** Starts again from the beginning; never finishes. */
    public static final AzPlayBehavior LOOP = new AzPlayBehavior("LOOP");

    /** Finishes at its end. */
    public static final AzPlayBehavior PLAY_ONCE = new AzPlayBehavior("PLAY_ONCE");

    /** Stays on its last frame without finishing. */
    public static final AzPlayBehavior HOLD_ON_LAST_FRAME = new AzPlayBehavior("HOLD_ON_LAST_FRAME");

    /**
     * Holds constants only. AzPlayBehavior's constructor is package-private, so code outside this
     * package cannot add a behavior.
     */
    private AzPlayBehaviors() {
    }
}
