package mod.azure.azurelib.common.animation.pose;

import mod.azure.azurelib.common.animation.controller.AzBlendMode;

/**
 * One bone's transform in a pose: rotation in degrees, position offset and scale around x, y and z. The
 * arrays are the bone's own, so changing them changes the pose.
 */
public final class AzPoseBone {

    private final boolean exists;
    private final float[] rotation = new float[3];
    private final float[] position = new float[3];
    /**
     * Rest is 0 for rotation and position and 1 for scale; additive blending measures offsets from
     * these values.
     */
    private final float[] scale = { 1.0F, 1.0F, 1.0F };

    /** A bone at rest: no rotation or offset, unit scale. */
    public AzPoseBone() {
        this(true);
    }

    /**
     * The detached form that AzPose hands out for unkeyed bones; it still holds rest values.
     */
    AzPoseBone(boolean exists) {
        this.exists = exists;
    }

    /** Whether a playing animation keys this bone; changes to a missing bone reach no pose. */
    public boolean exists() {
        return this.exists;
    }

    public float[] rotation() {
        return this.rotation;
    }

    public float[] position() {
        return this.position;
    }

    public float[] scale() {
        return this.scale;
    }

    /**
     * Blends another bone onto this one: {@link AzBlendMode#OVERRIDE} moves this bone toward it by the
     * weight, {@link AzBlendMode#ADDITIVE} adds its offsets from rest, scaled by the weight.
     *
     * @return this bone
     */
    public AzPoseBone blend(AzPoseBone other, float weight, AzBlendMode mode) {
        // Weight 0 leaves the bone unchanged in either mode; OVERRIDE at weight 1 replaces it
        // outright.
        blend(this.rotation, other.rotation, 0.0F, weight, mode);
        blend(this.position, other.position, 0.0F, weight, mode);
        blend(this.scale, other.scale, 1.0F, weight, mode);
        return this;
    }

    /**
     * Any mode other than OVERRIDE adds. Additive scale example: 1.0 blended with 1.2 at weight
     * 0.5 gives 1.1.
     */
    private static void blend(float[] values, float[] other, float rest, float weight, AzBlendMode mode) {
        for (int i = 0; i < 3; i++) {
            // Written as a weighted sum, so a full weight copies the other value exactly.
            values[i] = mode == AzBlendMode.OVERRIDE ? values[i] * (1.0F - weight) + other[i] * weight
                    : values[i] + (other[i] - rest) * weight;
        }
    }
}
