package mod.azure.azurelib.common.animation.controller;

import java.util.Arrays;
import java.util.Set;

/** Which bones a controller touches. */
public final class AzBoneMask {

    /** Every bone. */
    public static final AzBoneMask ALL = new AzBoneMask(Set.of(), false);

    private final Set<String> bones;
    private final boolean only;

    /**
     * `only` decides whether the set lists admitted or excluded bones; ALL excludes none.
     */
    private AzBoneMask(Set<String> bones, boolean only) {
        this.bones = bones;
        this.only = only;
    }

    /** Only the named bones. */
    public static AzBoneMask only(String... bones) {
        // Set.copyOf accepts duplicate names but throws on a null one.
        return new AzBoneMask(Set.copyOf(Arrays.asList(bones)), true);
    }

    /** Every bone but the named ones. */
    public static AzBoneMask except(String... bones) {
        return new AzBoneMask(Set.copyOf(Arrays.asList(bones)), false);
    }

    /** Whether the controller may touch the bone. */
    public boolean admits(String bone) {
        // ALL's empty set with only false admits every bone.
        return this.bones.contains(bone) == this.only;
    }
}
