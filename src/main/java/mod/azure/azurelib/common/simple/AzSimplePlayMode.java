package mod.azure.azurelib.common.simple;

/** What an {@link AzSimplePlayAction} does with its animation. */
public enum AzSimplePlayMode {
    /** Plays once, or holds the last frame when the animation's settings say {@code hold()}. */
    PLAY,
    /** Plays looping until stopped or interrupted. */
    LOOP,
    /** Stops what actions and other drivers play. */
    STOP
}
