package mod.azure.azurelib.common.animation.controller;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import mod.azure.azurelib.common.animation.AzAnimationContext;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.cache.AzBakedAnimationCache;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequence;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehavior;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;
import mod.azure.azurelib.common.animation.pose.AzPoseBone;
import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;
import mod.azure.azurelib.common.animation.primitive.AzBakedAnimations;
import mod.azure.azurelib.common.animation.property.AzAnimationStageProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Plays one {@link AzAnimationSequence} at a time, stage after stage, and samples it each frame into
 * the bones it hands to the animator's pose.
 *
 * @param <T> the animatable type
 */
public final class AzAnimationController<T> {

    /**
     * Gives the context and the animation file that play and update look animations up in.
     */
    private final AzAnimator<?, T> animator;
    private final String name;
    private final double animationSpeed;
    private final int transitionLength;
    private final AzBoneMask boneMask;
    private final AzBlendMode blendMode;

    private double weight;
    private boolean fading;
    private double fadeFrom;
    private double fadeTarget;
    private int fadeTicks;
    /**
     * NaN until the first update after fadeWeight, so the fade counts from that frame.
     */
    private double fadeStart;

    @Nullable
    private AzAnimationSequence currentSequence;
    @Nullable
    private AzDispatchSide dispatchSide;
    /**
     * Only startStage sets it, always to an index below the stage count.
     */
    private int stageIndex;
    /** When the current stage began, in game ticks; NaN until the next frame starts it. */
    private double stageStart;
    private boolean finished;

    /** The bones of the last frame, and those the current stage eases in from. */
    private Map<String, AzPoseBone> pose = Map.of();
    /**
     * Taken from the last frame's bones when a stage starts.
     */
    private Map<String, AzPoseBone> transitionFrom = Map.of();

    AzAnimationController(AzAnimationControllerBuilder<T> builder) {
        this.animator = builder.animator;
        this.name = builder.name;
        this.animationSpeed = builder.animationSpeed;
        this.transitionLength = builder.transitionLength;
        this.boneMask = builder.boneMask;
        this.blendMode = builder.blendMode;
        this.weight = builder.weight;
    }

    /** Starts the settings of a controller of that name on the animator. */
    public static <T> AzAnimationControllerBuilder<T> builder(AzAnimator<?, T> animator, String name) {
        return new AzAnimationControllerBuilder<>(animator, name);
    }

    public String name() {
        return this.name;
    }

    public AzBoneMask boneMask() {
        return this.boneMask;
    }

    public AzBlendMode blendMode() {
        return this.blendMode;
    }

    /** The sequence this controller plays, or {@code null} when it plays none. */
    @Nullable
    public AzAnimationSequence currentSequence() {
        return this.currentSequence;
    }

    /** The side that dispatched the current sequence, or {@code null} when none plays. */
    @Nullable
    public AzDispatchSide dispatchSide() {
        return this.dispatchSide;
    }

    /** Whether the last stage, played once, has run its length. Loops and held stages never finish. */
    public boolean hasAnimationFinished() {
        return this.finished;
    }

    /** The bones of the last frame, as this controller alone poses them. */
    public Map<String, AzPoseBone> pose() {
        return this.pose;
    }

    public double weight() {
        return this.weight;
    }

    /** Sets the weight at once, ending any fade. */
    public void setWeight(double weight) {
        this.weight = weight;
        // Without this, a running fade would overwrite the weight on the next update.
        this.fading = false;
    }

    /** Moves the weight linearly to the target over that many game ticks; 0 ticks sets it at once. */
    public void fadeWeight(double target, int ticks) {
        // Also keeps the update's division by fadeTicks from dividing by zero.
        if (ticks <= 0) {
            setWeight(target);
            return;
        }

        this.fading = true;
        // Fades from the current weight, even mid-fade: 0.4 to 1 over 4 ticks gives 0.55 after 1
        // tick.
        this.fadeFrom = this.weight;
        this.fadeTarget = target;
        this.fadeTicks = ticks;
        this.fadeStart = Double.NaN;
    }

    public boolean isFadingWeight() {
        return this.fading;
    }

    /**
     * Plays the sequence from its beginning, or continues it when it is already current. A sequence naming
     * an animation the animator's animation file lacks is declined, and what played goes on.
     */
    public void play(AzAnimationSequence sequence, AzDispatchSide side) {
        // The sequence class does not override equals, so only the very same instance continues;
        // an equal-looking new one restarts.
        if (!sequence.equals(this.currentSequence)) {
            AzBakedAnimations animations = animations();
            // Before the animator's first frame there is no context, so every play is declined,
            // side included.
            if (animations == null)
                return;

            // Every stage is checked before anything changes, so a partly missing sequence never
            // replaces what plays.
            for (AzAnimationSequence.Stage stage : sequence.stages()) {
                if (animations.getAnimation(stage.animation()) == null)
                    return;
            }

            this.currentSequence = sequence;
            this.finished = false;
            startStage(0);
        }

        // The side is recorded even when the current sequence just continues.
        this.dispatchSide = side;
    }

    /** Stops the current sequence; the bones it posed are gone from the next frame. */
    public void cancel() {
        // The pose is not cleared here; the next update empties it.
        this.currentSequence = null;
        this.dispatchSide = null;
        this.finished = false;
    }

    private void startStage(int index) {
        this.stageIndex = index;
        // NaN so the stage's clock starts at the next update, not at the time of the play call.
        this.stageStart = Double.NaN;
        // The stage eases in from the bones the controller had, even if a cancel came in between.
        this.transitionFrom = this.pose;
    }

    @Nullable
    private AzBakedAnimations animations() {
        // Null before the animator's first frame.
        AzAnimationContext<T> context = this.animator.context();
        return context == null ? null
                : AzBakedAnimationCache.getInstance().getNullable(this.animator.getAnimationLocation(context.animatable()));
    }

    /** Advances the weight and the current stage to the given game time and samples the frame's bones. */
    public void update(double time) {
        if (this.fading) {
            if (Double.isNaN(this.fadeStart))
                this.fadeStart = time;

            // With 4 fade ticks, 2 ticks in gives a progress of 0.5.
            double progress = (time - this.fadeStart) / this.fadeTicks;
            this.fading = progress < 1.0D;
            // Once progress reaches 1 the weight lands exactly on the target and the fade ends.
            this.weight = this.fading ? this.fadeFrom + (this.fadeTarget - this.fadeFrom) * progress : this.fadeTarget;
        }

        // A finished sequence stays current but samples nothing.
        AzBakedAnimations animations = this.currentSequence == null || this.finished ? null : animations();
        AzAnimationSequence.Stage stage = animations == null ? null : this.currentSequence.stages().get(this.stageIndex);
        AzBakedAnimation animation = stage == null ? null : animations.getAnimation(stage.animation());

        // With nothing playing, a finished sequence or a file that lacks the animation, no bones are posed.
        if (animation == null) {
            this.pose = Map.of();
            return;
        }

        if (Double.isNaN(this.stageStart))
            this.stageStart = time;

        AzAnimationStageProperties properties = stage.properties();
        // A stage speed of 0 or less falls back to the controller's speed.
        double speed = properties.animationSpeed() > 0.0D ? properties.animationSpeed() : this.animationSpeed;
        // 10 ticks into a stage at speed 2 samples animation tick 20.
        double tick = (time - this.stageStart) * speed;
        double length = animation.length();
        AzPlayBehavior behavior = properties.playBehavior();
        boolean ended = false;

        if (behavior == AzPlayBehaviors.LOOP) {
            // A length of 20 turns tick 45 into 5; a zero length stays at 0, avoiding the NaN of a
            // remainder by 0.
            tick = length > 0.0D ? tick % length : 0.0D;
        } else if (tick >= length) {
            tick = length;
            ended = behavior == AzPlayBehaviors.PLAY_ONCE;
        }

        Map<String, AzPoseBone> sampled = animation.sample(tick);
        // A stage value of 0 turns easing off; a negative one falls back to the controller's.
        int transition = properties.transitionLength() >= 0 ? properties.transitionLength() : this.transitionLength;
        // The transition runs on game ticks, whatever the stage's speed.
        double progress = transition > 0 ? (time - this.stageStart) / transition : 1.0D;
        // With a 4-tick transition, 1 tick in eases a quarter of the way.
        this.pose = progress < 1.0D ? ease(this.transitionFrom, sampled, (float) progress) : sampled;

        if (ended) {
            // The ended stage shows its last frame this once; the next stage starts on the next frame.
            if (this.stageIndex + 1 < this.currentSequence.stages().size())
                startStage(this.stageIndex + 1);
            else
                this.finished = true;
        }
    }

    /** The bones part of the way from one pose to the next; a bone missing on one side is at rest there. */
    private static Map<String, AzPoseBone> ease(Map<String, AzPoseBone> from, Map<String, AzPoseBone> to, float progress) {
        // The union of both bone sets: the old pose's order first, then bones new to the target.
        Set<String> names = new LinkedHashSet<>(from.keySet());
        names.addAll(to.keySet());
        Map<String, AzPoseBone> eased = new LinkedHashMap<>();

        for (String bone : names) {
            eased.put(bone, new AzPoseBone().blend(from.getOrDefault(bone, new AzPoseBone()), 1.0F, AzBlendMode.OVERRIDE)
                    .blend(to.getOrDefault(bone, new AzPoseBone()), progress, AzBlendMode.OVERRIDE));
        }

        return eased;
    }
}
