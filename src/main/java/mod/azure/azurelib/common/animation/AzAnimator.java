package mod.azure.azurelib.common.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;
import mod.azure.azurelib.common.animation.pose.AzPose;
import mod.azure.azurelib.common.animation.pose.AzPoseModifierRegistry;

import net.minecraft.client.TickClock;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an animatable's controllers each frame and builds the frame's pose from them: the controllers
 * blended in the order they were added, then the pose modifiers.
 *
 * @param <K> the key under which a renderer keeps one animator per animatable
 * @param <T> the animatable type
 */
public abstract class AzAnimator<K, T> {

    /**
     * Kept in insertion order: the first controller is the base the others layer onto.
     */
    private final AzAnimationControllerContainer<T> controllers = new AzAnimationControllerContainer<>();
    private final AzPoseModifierRegistry<T> poseModifiers = new AzPoseModifierRegistry<>();
    private final List<AzAnimatorUpdateHook<T>> updateHooks = new ArrayList<>();
    /**
     * Never removed; nothing stops a duplicate link or a link to itself.
     */
    private final List<AzAnimator<?, T>> linkedAnimators = new ArrayList<>();

    @Nullable
    private AzAnimationContext<T> context;

    /**
     * Set before the register methods run, so one that throws is not run again on later frames.
     */
    private boolean registered;

    /**
     * @param config the animator's settings
     */
    protected AzAnimator(AzAnimatorConfig config) {
    }

    /** Adds this animator's controllers; called once, on the first frame. */
    public abstract void registerControllers(AzAnimationControllerContainer<T> animationControllerContainer);

    /** Adds pose modifiers that run over each frame's pose; called once, on the first frame. Adds none by default. */
    protected void registerPoseModifiers(AzPoseModifierRegistry<T> modifiers) {
    }

    /** The animation file this animatable's animations are read from. */
    @NotNull
    public abstract ResourceLocation getAnimationLocation(T animatable);

    /** What this animator last ran for, or {@code null} before its first frame. */
    @Nullable
    public AzAnimationContext<T> context() {
        return this.context;
    }

    /** This animator's controllers, by name. */
    public AzAnimationControllerContainer<T> controllers() {
        return this.controllers;
    }

    /** Runs the hook each frame before the controllers advance. */
    public void addUpdateHook(AzAnimatorUpdateHook<T> hook) {
        // Hooks run in the order added and are never removed.
        this.updateHooks.add(hook);
    }

    /**
     * Links another animator of the same animatable (such as a first-person one), which then receives the
     * automatic plays mirrored from this one.
     */
    public void link(AzAnimator<?, T> other) {
        this.linkedAnimators.add(other);
    }

    /** Runs the action on each linked animator. */
    public void forEachLinkedAnimator(Consumer<AzAnimator<?, T>> action) {
        this.linkedAnimators.forEach(action);
    }

    /**
     * Runs one frame: lets the update hooks decide, advances every controller to the game time, and builds
     * the frame's pose.
     *
     * @param animatable the object being animated
     * @param partialTicks interpolation between the previous and current game tick
     * @return the frame's pose
     */
    public AzPose<T> animate(T animatable, float partialTicks) {
        // Registration waits for the first frame: a subclass's own fields, such as its resolver,
        // are not yet set while the constructor runs.
        if (!this.registered) {
            this.registered = true;
            registerControllers(this.controllers);
            registerPoseModifiers(this.poseModifiers);
        }

        // A new context only when a different object (by identity) is animated; controllers find
        // the animation file through it.
        if (this.context == null || this.context.animatable() != animatable)
            this.context = new AzAnimationContext<>(animatable);

        // Hooks run before the controllers advance, so a sequence they start is sampled in this
        // same frame.
        for (AzAnimatorUpdateHook<T> hook : this.updateHooks)
            hook.beforeControllers(animatable, partialTicks);

        // Game ticks, never the wall clock, so the same ticks always give the same pose.
        double time = TickClock.ticks() + partialTicks;

        // Every controller advances, even one at weight 0, so its time and fade keep going.
        for (AzAnimationController<T> controller : this.controllers.all())
            controller.update(time);

        AzPose<T> pose = new AzPose<>(animatable, partialTicks, this.controllers.all());
        // Modifiers see the already blended pose, so they apply whatever the controllers play.
        this.poseModifiers.apply(pose);

        return pose;
    }
}
