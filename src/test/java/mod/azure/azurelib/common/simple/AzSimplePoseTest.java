/*
 * Runs a block animator over the test chest and reads back blended bone transforms. It covers
 * masked and weighted layers, modifiers applied after blending, and the transition into a newly
 * played animation. Time advances only through the chest's run helper, which ticks the shared
 * clock before each frame, so the tick counts passed to it set every expected number.
 */
package mod.azure.azurelib.common.simple;

import static mod.azure.azurelib.common.simple.TestChest.ID;
import static mod.azure.azurelib.common.simple.TestChest.animator;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.pose.AzPose;

import org.junit.jupiter.api.Test;

class AzSimplePoseTest {

    /**
     * Blended values are floats built from weights and fractions, so exact equality would be too
     * strict.
     */
    private static final float EPSILON = 1.0E-4F;

    private final TestChest chest = new TestChest();

    @Test
    void layersTouchOnlyTheirMaskedBonesByModeAndWeight() {
        // idle: body rotation (0, 10, 0), head position (0, 1, 0); wave: body rotation (20, 0, 0),
        // head position (0, 3, 0) and scale 2.
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle")
                .layer("head").animation("wave").always().bones("head").weight(0.5F).endLayer()
                .layer("body").animation("wave").always().exceptBones("head").additive().weight(0.5F).fade(4).endLayer());

        // Two ticks into the body layer's four-tick fade, it adds at a quarter weight.
        AzPose<TestChest> pose = this.chest.run(animator, 3);
        // The body's 5 is wave's 20 added at 0.25, while the head layer's mask keeps it off the
        // body.
        assertArrayEquals(new float[] { 5.0F, 10.0F, 0.0F }, pose.bone("body").rotation(), EPSILON);
        // The head layer overrides at weight 0.5, so the position y is halfway between idle's 1
        // and wave's 3, which gives 2.
        assertArrayEquals(new float[] { 0.0F, 2.0F, 0.0F }, pose.bone("head").position(), EPSILON);
        // The scale blends the same way: halfway from 1 to 2 is 1.5.
        assertArrayEquals(new float[] { 1.5F, 1.5F, 1.5F }, pose.bone("head").scale(), EPSILON);

        pose = this.chest.run(animator, 2);
        // After four ticks, the fade is done and the body adds the full 0.5 weight: 20 × 0.5 = 10
        // on x.
        assertArrayEquals(new float[] { 10.0F, 10.0F, 0.0F }, pose.bone("body").rotation(), EPSILON);
        // Neither idle nor wave rotates the head, and the body layer excludes the head, so its
        // rotation stays zero.
        assertArrayEquals(new float[] { 0.0F, 0.0F, 0.0F }, pose.bone("head").rotation(), EPSILON);
    }

    @Test
    void modifiersRunAfterBlendingInPriorityOrderOnBonesInThePose() {
        List<String> calls = new ArrayList<>();
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle")
                .pose("scale", pose -> pose.bone("body").rotation()[1] *= 2, 5)
                // The same id again replaces the modifier above.
                .pose("scale", pose -> pose.bone("body").rotation()[1] *= 3, 5)
                .boneTransform("body", (chest, bone, partialTicks) -> {
                    assertSame(this.chest, chest);
                    assertEquals(0.5F, partialTicks);
                    bone.rotation()[1] += 1;
                })
                .boneTransform("tail", (chest, bone, partialTicks) -> calls.add("tail")));

        AzPose<TestChest> pose = animator.animate(this.chest, 0.5F);
        // Idle's 10, plus 1 from the bone transform, times 3 gives 33: the transform ran before
        // the priority 5 modifier, and the doubling modifier was replaced; without the replacement
        // the result would be 66.
        assertEquals(33.0F, pose.bone("body").rotation()[1], EPSILON);
        // The model has no tail bone, so the tail transform is never called and the calls list
        // stays empty.
        assertFalse(pose.bone("tail").exists());
        assertEquals(List.of(), calls);
    }

    @Test
    void newAnimationEasesInOverTheTransitionAtTheStageSpeed() {
        // The open action's own speed of 2 drives the lid, so each game tick advances it two
        // animation ticks.
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle").transition(4).speed(0.5)
                .animation("open", action -> action.speed(2)));
        // Ten ticks let idle settle before the play, so the transition starts from a steady pose.
        this.chest.run(animator, 10);

        // Dispatching the play on the client side switches the animator's animation directly.
        AzSimplePlayAction.play("open").handle(AzDispatchSide.CLIENT, animator);
        // Two ticks of four: halfway from idle to the lid four animation ticks into its swing (-36).
        AzPose<TestChest> pose = this.chest.run(animator, 3);
        assertEquals(5.0F, pose.bone("body").rotation()[1], EPSILON);
        assertEquals(-18.0F, pose.bone("lid").rotation()[0], EPSILON);

        pose = this.chest.run(animator, 2);
        // Four ticks in, the transition is complete, idle's body bone has left the pose, and eight
        // animation ticks put the lid at twice -36.
        assertFalse(pose.bone("body").exists());
        assertEquals(-72.0F, pose.bone("lid").rotation()[0], EPSILON);
    }
}
