package mod.azure.azurelib.common.animation.play_behavior;

/** What a stage does when it reaches its end; the behaviors are in {@link AzPlayBehaviors}. */
public final class AzPlayBehavior {

    private final String name;

    /**
     * Package-private, so no other package can add a behavior; with no equals override, behaviors
     * compare by identity.
     */
    AzPlayBehavior(String name) {
        this.name = name;
    }

    public String name() {
        return this.name;
    }
}
