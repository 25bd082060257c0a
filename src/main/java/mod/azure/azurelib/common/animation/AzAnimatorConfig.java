package mod.azure.azurelib.common.animation;

/** The settings an {@link AzAnimator} is made with. Nothing reads a setting yet, so it holds none. */
public final class AzAnimatorConfig {

    /**
     * One shared instance serves every animator, since there is no state to differ.
     */
    private static final AzAnimatorConfig DEFAULT = new AzAnimatorConfig();

    private AzAnimatorConfig() {
    }

    /** The config every animator gets unless told otherwise. */
    public static AzAnimatorConfig defaultConfig() {
        return DEFAULT;
    }
}
