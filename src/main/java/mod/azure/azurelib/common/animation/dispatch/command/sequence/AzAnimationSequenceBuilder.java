package mod.azure.azurelib.common.animation.dispatch.command.sequence;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import mod.azure.azurelib.common.animation.property.AzAnimationStageProperties;

/** Builds an {@link AzAnimationSequence} stage by stage. */
public final class AzAnimationSequenceBuilder {

    /**
     * Stages play in the order they were queued.
     */
    private final List<AzAnimationSequence.Stage> stages = new ArrayList<>();

    /**
     * Adds a stage playing the animation.
     *
     * @param properties turns the default stage properties into this stage's
     */
    public AzAnimationSequenceBuilder queue(String animation,
            Function<AzAnimationStageProperties, AzAnimationStageProperties> properties) {
        // Each stage starts from the defaults, never from the previous stage's properties.
        this.stages.add(new AzAnimationSequence.Stage(animation, properties.apply(AzAnimationStageProperties.DEFAULT)));
        return this;
    }

    public AzAnimationSequence build() {
        // A copy, so later queue calls do not change sequences already built.
        return new AzAnimationSequence(List.copyOf(this.stages));
    }
}
