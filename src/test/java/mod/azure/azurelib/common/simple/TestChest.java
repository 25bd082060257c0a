package mod.azure.azurelib.common.simple;

import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequence;
import mod.azure.azurelib.common.animation.pose.AzPose;

import net.minecraft.client.TickClock;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity for the tests, whose animations are in the test resources' chest.animation.json. */
final class TestChest extends BlockEntity {

    static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("test", "chest");
    static final String BASE = "base_controller";

    boolean open;

    /** Runs the animator as the game would: the clock advances a tick, then a frame is drawn. */
    AzPose<TestChest> run(AzSimpleBlockAnimator<TestChest> animator, int ticks) {
        AzPose<TestChest> pose = null;
        for (int i = 0; i < ticks; i++) {
            // The clock advances before each frame, so even the first frame sees one new tick.
            TickClock.tick();
            // A partial tick of 0 puts every frame exactly on the tick.
            pose = animator.animate(this, 0.0F);
        }
        // Null when ticks is 0 or less, since no frame is drawn.
        return pose;
    }

    /** The animation the animator's controller plays, or null. */
    static String playing(AzSimpleBlockAnimator<TestChest> animator, String controller) {
        AzAnimationSequence sequence = animator.controllers().get(controller).currentSequence();
        // Only the first stage's animation is reported, and null when the controller has no
        // sequence.
        return sequence == null ? null : sequence.stages().get(0).animation();
    }

    static AzSimpleBlockAnimator<TestChest> animator(AzSimpleConfig.BlockBuilder<TestChest> builder) {
        return new AzSimpleBlockAnimator<>(builder.build());
    }
}
