package mod.azure.azurelib.common.animation.controller;

/** How a controller's bones combine with the pose beneath it. */
public enum AzBlendMode {
    /** The controller's bones replace the bones beneath, in proportion to its weight. */
    OVERRIDE,
    /** The controller's offsets from rest are added onto the bones beneath, scaled by its weight. */
    ADDITIVE
}
