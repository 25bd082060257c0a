package mod.azure.azurelib.common.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.animation.AzAnimationContext;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorUpdateHook;
import mod.azure.azurelib.common.animation.cache.AzBakedAnimationCache;
import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.controller.AzAnimationControllerBuilder;
import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.action.AzAction;
import mod.azure.azurelib.common.animation.dispatch.command.action.impl.controller.AzControllerCancelAction;
import mod.azure.azurelib.common.animation.dispatch.command.action.impl.controller.AzControllerPlayAnimationSequenceAction;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequence;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequenceBuilder;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehavior;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;
import mod.azure.azurelib.common.animation.pose.AzPoseModifierRegistry;
import mod.azure.azurelib.common.animation.primitive.AzBakedAnimations;
import mod.azure.azurelib.common.animation.property.AzAnimationStageProperties;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Drives a small, declarative animation set from an {@link AzSimpleConfig} instead of hand-written
 * {@code if/else} chains.
 *
 * <p>The <b>base</b> channel follows the config's {@link AzSimpleConfig.State}s, evaluated top-down
 * with the first matching condition winning; when nothing matches it leaves the current animation in
 * place. Each layer is a separate controller: automatic layers play while their condition holds and
 * fade in and out, while other layers are played explicitly through {@link AzSimplePlayAction}s.
 *
 * <p>The resolver only registers controllers, pose modifiers and an update hook, and exposes the
 * underlying controllers so other code can keep working alongside it.
 */
public final class AzSimpleAnimationResolver<T> implements AzAnimatorUpdateHook<T> {

    /** Who drives a controller this tick. */
    public enum Owner {
        /** Nothing is playing on the controller. */
        INACTIVE,
        /** The resolver started it from base state or layer conditions. */
        AUTOMATIC,
        /** A {@link AzSimplePlayAction} started it; held under its {@link AzSimpleInterruptPolicy}. */
        TRIGGERED,
        /** Someone else drives the controller. */
        EXTERNAL,
        /** A layer fading out; cancelled once its fade completes. */
        RELEASING
    }

    private final AzAnimator<?, T> animator;
    private final AzSimpleConfig<T> config;

    /** One {@link AzAnimationSequence} per base state, built once instead of every tick. */
    private final AzAnimationSequence[] stateSequences;

    /**
     * The insertion order is the base first, then layers in config order. Layer names and
     * "base_controller" share one namespace.
     */
    private final Map<String, Channel<T>> channelsByName = new LinkedHashMap<>();
    private final List<Channel<T>> layers = new ArrayList<>();

    /** Animation name -> layer name, for {@link AzSimplePlayAction}s that omit the target layer. */
    private final Map<String, String> layerByAnimation = new HashMap<>();
    @Nullable
    private Channel<T> base;

    /**
     * Builds a resolver for the given animator and simple configuration.
     *
     * @param animator the animator providing the controllers and animation cache access
     * @param config the declarative configuration to resolve
     */
    public AzSimpleAnimationResolver(AzAnimator<?, T> animator, AzSimpleConfig<T> config) {
        this.animator = animator;
        this.config = config;

        // The indices of stateSequences match config.states() one to one.
        List<AzSimpleConfig.State<T>> states = config.states();
        this.stateSequences = new AzAnimationSequence[states.size()];
        for (int i = 0; i < stateSequences.length; i++) {
            AzSimpleConfig.State<T> state = states.get(i);

            // A transition of -1 and a speed of 0.0 leave the stage defaults, so a base state's
            // sequence depends only on its animation and behavior.
            this.stateSequences[i] = sequence(state.animation(), state.behavior(), -1, 0.0);
        }
    }

    /**
     * The resolver's internal view of one controller.
     *
     * <p>{@code owned} is the sequence the channel started itself and {@code wantsOn} tracks whether
     * an automatic layer's condition currently holds. If the controller then reports a different
     * sequence, someone else has taken over.
     */
    private static final class Channel<A> {

        private final String name;
        private final AzAnimationController<A> controller;

        /** Null for the base controller; non-null for layers. */
        @Nullable
        private final AzSimpleConfig.Layer<A> layer;

        /** The automatic layer's sequence, or null when this channel never plays one. */
        @Nullable
        private final AzAnimationSequence automaticSequence;

        private Owner owner = Owner.INACTIVE;

        /** The sequence this channel started itself, used to spot an intervening takeover. */
        @Nullable
        private AzAnimationSequence owned;

        /**
         * Priority and policy describe the current triggered action and are overwritten by each
         * successful play.
         */
        private int priority;
        private AzSimpleInterruptPolicy policy = AzSimpleInterruptPolicy.ALWAYS;

        /** Whether an automatic layer's condition currently holds. */
        private boolean wantsOn;

        private Channel(String name, AzAnimationController<A> controller, @Nullable AzSimpleConfig.Layer<A> layer) {
            this.name = name;
            this.controller = controller;
            this.layer = layer;

            // Only an automatic layer with an animation gets a sequence. An automatic layer with
            // no animation still counts as automatic but never starts.
            this.automaticSequence = layer != null && layer.automatic() && layer.animation() != null
                    ? sequence(layer.animation(), layer.behavior(), -1, 0.0)
                    : null;
        }

        private boolean isAutomaticLayer() {
            return this.layer != null && this.layer.automatic();
        }

        /** Whether the channel holds its automatic sequence, the one linked animators play too. */
        private boolean ownsAutomaticSequence() {
            return this.automaticSequence != null && this.automaticSequence.equals(this.owned);
        }

        /** The weight this channel fades in to; full weight for the base controller. */
        private float targetWeight() {
            return this.layer != null ? this.layer.weight() : 1.0f;
        }

        /** The channel's configured fade length, or zero for a channel that never fades. */
        private int fadeTicks() {
            return this.layer != null ? this.layer.fadeTicks() : 0;
        }

        private void setOwner(Owner owner, @Nullable AzAnimationSequence sequence) {
            this.owner = owner;
            this.owned = sequence;
        }
    }

    /**
     * Registers the controllers described by {@link #config()} and subscribes to the animator so they
     * update each tick. Call this from {@link AzAnimator#registerControllers} before any layer is
     * used.
     *
     * @param container the controller container handed to {@code registerControllers}
     */
    public void registerControllers(AzAnimationControllerContainer<T> container) {
        AzAnimationControllerBuilder<T> baseBuilder = AzAnimationController
                .builder(this.animator, "base_controller")
                .setAnimationSpeed(this.config.animationSpeed());

        // A negative transition length keeps the builder's default.
        if (this.config.transitionLength() >= 0)
            baseBuilder.setTransitionLength(this.config.transitionLength());

        AzAnimationController<T> baseController = baseBuilder.build();

        container.add(baseController);

        this.base = new Channel<>("base_controller", baseController, null);
        this.channelsByName.put("base_controller", this.base);

        for (AzSimpleConfig.Layer<T> layer : this.config.layers()) {
            // Automatic layers are built at weight 0 and only become visible through the fade in
            // updateLayer. Explicit layers sit at their configured weight.
            AzAnimationControllerBuilder<T> builder = AzAnimationController
                    .builder(this.animator, layer.name())
                    .setBoneMask(layer.boneMask())
                    .setBlendMode(layer.blendMode())
                    .setWeight(layer.automatic() ? 0.0 : layer.weight());

            if (layer.transitionLength() >= 0)
                builder.setTransitionLength(layer.transitionLength());

            // A speed of zero or below keeps the builder's default speed.
            if (layer.speed() > 0.0)
                builder.setAnimationSpeed(layer.speed());

            AzAnimationController<T> controller = builder.build();

            container.add(controller);

            Channel<T> channel = new Channel<>(layer.name(), controller, layer);

            this.channelsByName.put(layer.name(), channel);
            this.layers.add(channel);

            // putIfAbsent means the first explicit layer declaring an animation receives its
            // untargeted plays.
            if (!layer.automatic() && layer.animation() != null)
                this.layerByAnimation.putIfAbsent(layer.animation(), layer.name());
        }

        // The hook is added last, once every channel exists. beforeControllers returns early while
        // base is null.
        this.animator.addUpdateHook(this);
    }

    /**
     * Adds the configured pose modifiers to the given registry.
     *
     * @param modifiers the pose modifier registry
     */
    public void registerPoseModifiers(AzPoseModifierRegistry<T> modifiers) {
        // Each modifier is registered with its configured priority.
        for (AzSimpleConfig.PoseEntry<T> entry : this.config.poseModifiers()) {
            modifiers.add(entry.id(), entry.modifier())
                    .priority(entry.priority());
        }
    }

    /** @return the configuration this resolver was built from */
    public AzSimpleConfig<T> config() {
        return this.config;
    }

    /** @return the resolved base controller, or {@code null} until {@link #registerControllers} runs */
    @Nullable
    public AzAnimationController<T> baseController() {
        return this.base == null ? null : this.base.controller;
    }

    /**
     * Access to the underlying {@link AzAnimationController} for a layer. Returns {@code null} for the
     * base controller or an unknown name.
     *
     * @param name the layer name from the config
     */
    @Nullable
    public AzAnimationController<T> layerController(String name) {
        Channel<T> channel = this.channelsByName.get(name);

        // The base is reachable through baseController, not by name here.
        return channel == null || channel == this.base ? null : channel.controller;
    }

    /**
     * Reports who currently drives the controller, first reconciling with any change made outside the
     * resolver (a takeover by another driver, or a sequence that finished). Returns {@code null} for
     * an unknown controller name.
     *
     * @param controllerName {@code "base_controller"} or a layer name
     */
    @Nullable
    public Owner owner(String controllerName) {
        Channel<T> channel = this.channelsByName.get(controllerName);
        if (channel == null)
            return null;

        // Querying the owner can change it, because it reconciles first.
        sync(channel);

        return channel.owner;
    }

    /**
     * Whether the base controller is currently driven by a triggered action.
     *
     * @return {@code true} when a {@link AzSimplePlayAction} owns the base controller
     * @see #owner(String)
     */
    public boolean isPlayingTriggeredAnimation() {
        return owner("base_controller") == Owner.TRIGGERED;
    }

    /** Detects takeovers and finished sequences, restoring a layer's weight on a takeover. */
    private void sync(Channel<T> channel) {
        AzAnimationController<T> controller = channel.controller;
        AzAnimationSequence current = controller.currentSequence();

        // An empty or finished controller frees the channel whoever owned it, so a one-shot
        // trigger ends here.
        if (current == null || controller.hasAnimationFinished()) {
            channel.setOwner(Owner.INACTIVE, null);
            return;
        }

        // The controller still carries the channel's own sequence, so owner stays as it is,
        // including RELEASING and TRIGGERED.
        if (channel.owned != null && channel.owned.equals(current))
            return;

        // A controller the resolver thought it owned now carries someone else's sequence.
        // Reseed a released layer's weight before handing it over, so the layer cannot remain
        // faded to zero under its new owner.
        Owner previous = channel.owner;

        // Any foreign sequence becomes EXTERNAL, even on an INACTIVE channel whose owned is null.
        channel.setOwner(Owner.EXTERNAL, null);

        // The weight is restored only if the layer was releasing or was an automatic layer whose
        // condition is off. Either one may have faded to zero and would stay invisible under the
        // new driver.
        if (channel.layer != null && (previous == Owner.RELEASING
                || channel.isAutomaticLayer() && !channel.wantsOn))
            controller.setWeight(channel.targetWeight());
    }

    /**
     * Plays a sequence on a channel, returning {@code false} if the controller did not take it up.
     */
    private boolean start(Channel<T> channel, Owner owner, AzAnimationSequence sequence,
        AzDispatchSide side, boolean cancelFirst, boolean linked) {
        // Cancelling first lets a sequence that is already current start again from its beginning.
        if (cancelFirst)
            send(new AzControllerCancelAction(channel.name), side, linked);

        send(new AzControllerPlayAnimationSequenceAction(channel.name, sequence), side, linked);

        AzAnimationController<T> controller = channel.controller;

        // The controller can silently decline the play. Don't let the channel claim an animation it
        // does not have, or nothing else would ever pick it up.
        if (!sequence.equals(controller.currentSequence()) || controller.hasAnimationFinished())
            return false;

        channel.setOwner(owner, sequence);

        return true;
    }

    private void cancel(Channel<T> channel, AzDispatchSide side, boolean linked) {
        send(new AzControllerCancelAction(channel.name), side, linked);
        channel.setOwner(Owner.INACTIVE, null);
    }

    private void send(AzAction action, AzDispatchSide side, boolean linked) {
        // The action runs on this animator first, then on each linked animator when linked is set.
        action.handle(side, this.animator);

        if (linked)
            this.animator.forEachLinkedAnimator(other -> action.handle(side, other));
    }

    @Override
    public void beforeControllers(T animatable, float partialTicks) {
        // Nothing runs until registerControllers has set base, or while there is no animatable.
        if (this.base == null || animatable == null)
            return;

        updateBase(animatable);

        // The base runs first, then the layers in config order, each syncing before it decides.
        for (int i = 0, n = this.layers.size(); i < n; i++)
            updateLayer(animatable, this.layers.get(i));
    }

    private void updateBase(T animatable) {
        Channel<T> channel = this.base;

        sync(channel);

        int index = resolveState(animatable);
        // When no state matches, the current animation stays, whoever owns it.
        if (index < 0)
            return;

        AzSimpleConfig.State<T> state = this.config.states().get(index);
        AzAnimationSequence sequence = this.stateSequences[index];

        switch (channel.owner) {
            case INACTIVE -> startState(animatable, channel, state, sequence, false);

            // AUTOMATIC with the same resolved sequence does nothing, so the running loop is not
            // restarted each tick. RELEASING falls through to default.
            case AUTOMATIC -> {
                // Only restart when the resolved state changed.
                if (!sequence.equals(channel.owned))
                    startState(animatable, channel, state, sequence, false);
            }

            case TRIGGERED -> {
                // A state without interruptsActions never preempts a triggered action. One with it
                // must still pass the action's policy against its own priority.
                if (!state.interruptsActions())
                    return;

                if (channel.policy.allows(channel.priority, state.priority()))
                    startState(animatable, channel, state, sequence, true);
            }

            // An external driver owns the channel; only states that interrupt actions take it back.
            case EXTERNAL -> {
                // An EXTERNAL owner has no priority or policy, so any interrupting state takes the
                // channel back.
                if (state.interruptsActions())
                    startState(animatable, channel, state, sequence, true);
            }

            default -> {
            }
        }
    }

    private void startState(T animatable, Channel<T> channel, AzSimpleConfig.State<T> state,
        AzAnimationSequence sequence, boolean interrupting) {
        if (!hasAnimation(animatable, state.animation()))
            return;

        // Automatic base plays always run on the client side and are mirrored to linked animators.
        // Interrupting plays cancel first.
        start(channel, Owner.AUTOMATIC, sequence, AzDispatchSide.CLIENT, interrupting, true);
    }

    private int resolveState(T animatable) {
        List<AzSimpleConfig.State<T>> states = this.config.states();

        for (int i = 0, n = states.size(); i < n; i++) {
            if (states.get(i).condition().test(animatable))
                return i;
        }

        return -1;
    }

    private void updateLayer(T animatable, Channel<T> channel) {
        sync(channel);

        AzAnimationController<T> controller = channel.controller;
        AzSimpleConfig.Layer<T> layer = channel.layer;

        // Only automatic layers drive their own condition; other layers take explicit plays.
        if (layer != null && layer.automatic()) {
            Predicate<T> condition = layer.condition();
            // A null condition means the automatic layer is always on.
            boolean on = condition == null || condition.test(animatable);

            // wantsOn changes only on a transition, so a fade is started once per edge and not
            // every tick.
            if (on && !channel.wantsOn) {
                channel.wantsOn = true;

                // A channel whose condition falls and re-arms inside its own fade keeps the same
                // sequence the whole time, so sync cannot treat it as a takeover; carry the fade
                // back up instead of leaving the layer stranded at its reduced weight.
                if (channel.owner == Owner.RELEASING && channel.ownsAutomaticSequence()) {
                    // The owned sequence is kept, so sync still recognises it and does not report
                    // a takeover.
                    channel.owner = Owner.AUTOMATIC;
                    controller.fadeWeight(channel.targetWeight(), channel.fadeTicks());
                }
            } else if (!on && channel.wantsOn) {
                channel.wantsOn = false;

                // Only a layer the resolver started itself is faded out here.
                if (channel.owner == Owner.AUTOMATIC) {
                    channel.owner = Owner.RELEASING;
                    controller.fadeWeight(0.0, channel.fadeTicks());
                }
            }

            // If the layer should be on but is not running, start it from zero weight and fade in.
            if (channel.wantsOn && channel.owner == Owner.INACTIVE && hasAnimation(animatable, layer.animation())) {
                // The weight is reset to 0 only after the play was taken up, so the fade always
                // starts from nothing, even if an earlier release left some weight.
                if (start(channel, Owner.AUTOMATIC, channel.automaticSequence, AzDispatchSide.CLIENT, false, true)) {
                    controller.setWeight(0.0);
                    controller.fadeWeight(channel.targetWeight(), channel.fadeTicks());
                }
            }
        }

        // Once a release has fully faded out, free the channel. Only the automatic sequence was
        // played on linked animators too; a stopped manual play's cancel stays on this one.
        if (channel.owner == Owner.RELEASING && !controller.isFadingWeight())
            cancel(channel, AzDispatchSide.CLIENT, channel.ownsAutomaticSequence());
    }

    /** Plays (or stops) the action named by the packet. */
    public void handle(AzDispatchSide originSide, AzSimplePlayAction action) {
        if (this.base == null)
            return;

        if (action.mode() == AzSimplePlayMode.STOP)
            stop(originSide, action);
        else
            play(originSide, action);
    }

    private void play(AzDispatchSide originSide, AzSimplePlayAction action) {
        AzAnimationContext<T> context = this.animator.context();
        // Without a context or an animatable, hasAnimation cannot run, so the play is dropped
        // after the target check.
        T animatable = context == null ? null : context.animatable();

        String name = action.animationName();
        AzSimpleConfig.Action settings = this.config.action(name);

        String target = targetFor(action, settings);
        Channel<T> channel = this.channelsByName.get(target);

        if (channel == null) {
            // The warning is keyed by target name, so each missing layer is reported once.
            warnOnce("layer:" + target, "AzSimple: no layer named '{}' to play '{}' on", target, name);

            return;
        }

        // Validate before anything else: a missing animation must not disturb the running action.
        if (animatable == null || !hasAnimation(animatable, name))
            return;

        sync(channel);

        // Priority is checked only against a triggered owner. AUTOMATIC, EXTERNAL and INACTIVE
        // channels are always taken.
        if (channel.owner == Owner.TRIGGERED && !channel.policy.allows(channel.priority, settings.priority()))
            return;

        // The check comes after validation and before any owner, priority or weight change.
        if (AzSimplePlayAction.isBlockedByServer(originSide, channel.controller))
            return;

        // LOOP mode always loops. Otherwise hold chooses between holding the last frame and
        // playing once.
        AzPlayBehavior behavior = action.mode() == AzSimplePlayMode.LOOP
                ? AzPlayBehaviors.LOOP
                : settings.hold() ? AzPlayBehaviors.HOLD_ON_LAST_FRAME : AzPlayBehaviors.PLAY_ONCE;

        // The action's own transition and speed go into the sequence key, so different settings
        // for the same animation are separate sequences.
        AzAnimationSequence sequence = sequence(name, behavior, settings.transitionLength(), settings.speed());

        // A sequence that is already current is cancelled first so it plays again from the start.
        boolean alreadyRunning = sequence.equals(channel.controller.currentSequence());

        // An already running loop is simply adopted.
        if (alreadyRunning && behavior == AzPlayBehaviors.LOOP) {
            // The loop is adopted without a restart. Its priority and policy are still recorded
            // below.
            channel.setOwner(Owner.TRIGGERED, sequence);
        } else if (!start(channel, Owner.TRIGGERED, sequence, originSide, alreadyRunning, false)) {
            return;
        }

        // Priority and policy are stored only after the play took effect, so a declined play
        // leaves the previous action's rules in place.
        channel.priority = settings.priority();
        channel.policy = settings.interruptPolicy();

        // A released layer may still be fading out; play it at once at its own target weight.
        if (channel.layer != null)
            channel.controller.setWeight(channel.targetWeight());
    }

    private void stop(AzDispatchSide originSide, AzSimplePlayAction action) {
        if (action.hasController()) {
            Channel<T> channel = this.channelsByName.get(action.controllerName());
            if (channel != null)
                stop(originSide, channel);

            return;
        }

        // With no controller named, the base and every layer are stopped. An unknown controller
        // name stops nothing.
        stop(originSide, this.base);

        for (Channel<T> layer : this.layers)
            stop(originSide, layer);
    }

    private void stop(AzDispatchSide originSide, Channel<T> channel) {
        sync(channel);

        // Automatic channels are not manual plays; cancelling them would fight the resolver.
        if (channel.owner != Owner.TRIGGERED && channel.owner != Owner.EXTERNAL)
            return;

        // Only TRIGGERED or EXTERNAL channels get here. AUTOMATIC, RELEASING and INACTIVE ones are
        // left alone.
        AzAnimationController<T> controller = channel.controller;

        if (AzSimplePlayAction.isBlockedByServer(originSide, controller))
            return;

        // Layers release into a fade rather than cutting, when their config asks for one.
        if (channel.layer != null && channel.fadeTicks() > 0 && controller.weight() > 0.0) {
            // Owning the current sequence keeps sync from reading the release as a takeover, and
            // updateLayer cancels it once the fade ends.
            channel.setOwner(Owner.RELEASING, controller.currentSequence());
            controller.fadeWeight(0.0, channel.fadeTicks());

            return;
        }

        // The cancel is not linked; triggered plays and stops reach only this animator.
        cancel(channel, originSide, false);
    }

    private String targetFor(AzSimplePlayAction action, AzSimpleConfig.Action settings) {
        if (action.hasController())
            return action.controllerName();

        if (settings.layer() != null)
            return settings.layer();

        // The target comes from an explicit controller first, then the action's configured layer,
        // then the animation's layer mapping, then the base.
        return this.layerByAnimation.getOrDefault(action.animationName(), "base_controller");
    }

    /** Checks that the animation file and name exist, warning once per missing entry. */
    private boolean hasAnimation(T animatable, @Nullable String name) {
        // A null name is treated as absent without a lookup or a warning.
        if (name == null)
            return false;

        ResourceLocation location = this.animator.getAnimationLocation(animatable);
        // A missing file warns once per location and makes every animation in it count as absent.
        AzBakedAnimations animations = AzBakedAnimationCache.getInstance().getNullable(location);

        if (animations == null) {
            warnOnce("file:" + location, "AzSimple: animation file {} was not found", location);

            return false;
        }

        if (animations.getAnimation(name) == null) {
            warnOnce("anim:" + location + "#" + name, "AzSimple: animation '{}' was not found in {}", name, location);

            return false;
        }

        return true;
    }

    /**
     * Static, so each missing file, animation or layer is logged once across all resolvers, not
     * once per instance.
     */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private static void warnOnce(String key, String message, Object... args) {
        if (WARNED.add(key))
            AzureLib.LOGGER.warn(message, args);
    }

    // One sequence instance per distinct animation and settings, shared by base states and layers.
    private static final Map<String, AzAnimationSequence> SEQUENCES = new ConcurrentHashMap<>();

    // A negative transition length or a non-positive speed leaves the stage's default in place.
    static AzAnimationSequence sequence(String name, AzPlayBehavior behavior, int transitionLength, double speed) {
        // Every argument goes into the key, separated by newlines, so equal arguments always
        // return the same instance and the equals checks against currentSequence() line up.
        // Example: ("idle", LOOP, -1, 0.0) gives the key "idle\nLOOP\n-1\n0.0".
        String key = name + '\n' + behavior.name() + '\n' + transitionLength + '\n' + speed;

        // Entries are only ever added, so the cache keeps one sequence for every distinct name,
        // behavior, transition and speed it has seen.
        return SEQUENCES.computeIfAbsent(key, ignored -> new AzAnimationSequenceBuilder()
                .queue(name, properties -> {
                    AzAnimationStageProperties stage = properties.withPlayBehavior(behavior);

                    // A negative transition length keeps the stage's default; zero is applied as
                    // given.
                    if (transitionLength >= 0)
                        stage = stage.withTransitionLength(transitionLength);

                    // A speed of zero or below keeps the stage's default speed.
                    if (speed > 0.0)
                        stage = stage.withAnimationSpeed(speed);

                    return stage;
                })
                .build());
    }
}
