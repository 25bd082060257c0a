package mod.azure.azurelib.common.animation.dispatch.command.sequence;

import java.util.List;

import mod.azure.azurelib.common.animation.property.AzAnimationStageProperties;

/** Animations played one after another on a controller, each stage with its own properties. */
public final class AzAnimationSequence {

    /**
     * Kept as given; the builder hands in an unmodifiable copy. It may be empty.
     */
    private final List<Stage> stages;

    /**
     * Package-private, so sequences come only from the builder. Equality is by identity.
     */
    AzAnimationSequence(List<Stage> stages) {
        this.stages = stages;
    }

    /** The stages, in the order they play. */
    public List<Stage> stages() {
        return this.stages;
    }

    /** One animation of a sequence and how it plays. */
    public static final class Stage {

        private final String animation;
        private final AzAnimationStageProperties properties;

        /**
         * Package-private, so stages are made only through the builder.
         */
        Stage(String animation, AzAnimationStageProperties properties) {
            this.animation = animation;
            this.properties = properties;
        }

        public String animation() {
            return this.animation;
        }

        public AzAnimationStageProperties properties() {
            return this.properties;
        }
    }
}
