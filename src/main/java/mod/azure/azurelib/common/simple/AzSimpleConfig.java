package mod.azure.azurelib.common.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import mod.azure.azurelib.common.animation.AzAnimatorConfig;
import mod.azure.azurelib.common.animation.controller.AzBlendMode;
import mod.azure.azurelib.common.animation.controller.AzBoneMask;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehavior;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;
import mod.azure.azurelib.common.animation.pose.AzPoseBone;
import mod.azure.azurelib.common.animation.pose.AzPoseModifier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The complete declarative description of a {@link AzSimpleAnimatable}: assets, states, actions, layers and pose
 * modifiers. Instances are immutable and produced by the {@link Builder} subclasses.
 *
 * @param <T> the animatable object type (an {@link Entity} subtype, {@link ItemStack}, or {@link BlockEntity} subtype)
 */
public final class AzSimpleConfig<T> {

    /**
     * Sentinel priority meaning "no priority": a state with this priority never interrupts a playing action.
     */
    public static final int NO_PRIORITY = Integer.MIN_VALUE;

    /** Default walk threshold on a living entity's walk animation speed. */
    public static final float DEFAULT_MOVEMENT_THRESHOLD = 0.15F;

    /** Minimum squared horizontal movement (blocks/tick) for non-living entities to count as moving. */
    private static final double NON_LIVING_MOVEMENT_SQR = 1.0E-4;

    /** The kind of animatable this config describes. */
    public enum Kind {
        ENTITY("entity"), ITEM("item"), BLOCK("block");

        private final String folder;

        Kind(String folder) {
            this.folder = folder;
        }

        public String folder() {
            return folder;
        }
    }

    /**
     * One state: play {@link #animation} while {@link #condition} holds, starting with {@link #behavior}. The
     * {@link #priority} decides whether the state may interrupt a playing action ({@link #NO_PRIORITY} means: never).
     */
    public static final class State<T> {

        private final String animation;
        private final Predicate<T> condition;
        private final AzPlayBehavior behavior;
        private final int priority;

        public State(String animation, Predicate<T> condition, AzPlayBehavior behavior, int priority) {
            this.animation = animation;
            this.condition = condition;
            this.behavior = behavior;
            this.priority = priority;
        }

        public String animation() {
            return this.animation;
        }

        public Predicate<T> condition() {
            return this.condition;
        }

        public AzPlayBehavior behavior() {
            return this.behavior;
        }

        public int priority() {
            return this.priority;
        }

        public boolean interruptsActions() {
            // Only the sentinel value means "never"; any other value, even a very negative one,
            // lets the state compete by priority.
            return this.priority != NO_PRIORITY;
        }
    }

    /**
     * Per play request configuration for a one-shot animation: priority, {@link AzSimpleInterruptPolicy}, target
     * layer, transition and speed.
     */
    public static final class Action {

        private final String animation;
        private final boolean hold;
        private final int priority;
        private final AzSimpleInterruptPolicy interruptPolicy;
        @Nullable
        private final String layer;
        private final int transitionLength;
        private final double speed;

        public Action(String animation, boolean hold, int priority, AzSimpleInterruptPolicy interruptPolicy,
                @Nullable String layer, int transitionLength, double speed) {
            this.animation = animation;
            this.hold = hold;
            this.priority = priority;
            this.interruptPolicy = interruptPolicy;
            this.layer = layer;
            this.transitionLength = transitionLength;
            this.speed = speed;
        }

        public String animation() {
            return this.animation;
        }

        /** Whether the finished action holds its last frame instead of letting the states take over. */
        public boolean hold() {
            return this.hold;
        }

        public int priority() {
            return this.priority;
        }

        public AzSimpleInterruptPolicy interruptPolicy() {
            return this.interruptPolicy;
        }

        /** Named layer that plays this animation instead of a base action, or {@code null}. */
        @Nullable
        public String layer() {
            return this.layer;
        }

        /** Transition length override, or {@code -1} for the config default. */
        public int transitionLength() {
            return this.transitionLength;
        }

        /** Speed multiplier override, {@code 0} meaning the config default. */
        public double speed() {
            return this.speed;
        }

        /** The implicit action for animations without declared settings: priority 0, always interruptible. */
        public static Action defaults(String animation) {
            // -1 and 0.0 are the "use config default" sentinels for transition length and speed.
            return new Action(animation, false, 0, AzSimpleInterruptPolicy.ALWAYS, null, -1, 0.0D);
        }
    }

    /**
     * A named animation layer on top of the base controller, with its own bone mask, blend mode, weight, fade and play
     * behavior. A non-automatic layer is only played by actions targeting it; an automatic layer plays while its
     * {@link #condition} holds, or always without one.
     */
    public static final class Layer<T> {

        private final String name;
        @Nullable
        private final String animation;
        @Nullable
        private final Predicate<T> condition;
        private final boolean automatic;
        private final AzBoneMask boneMask;
        private final AzBlendMode blendMode;
        private final float weight;
        private final int fadeTicks;
        private final int transitionLength;
        private final double speed;
        private final AzPlayBehavior behavior;

        public Layer(String name, @Nullable String animation, @Nullable Predicate<T> condition, boolean automatic,
                AzBoneMask boneMask, AzBlendMode blendMode, float weight, int fadeTicks, int transitionLength,
                double speed, AzPlayBehavior behavior) {
            this.name = name;
            this.animation = animation;
            this.condition = condition;
            this.automatic = automatic;
            this.boneMask = boneMask;
            this.blendMode = blendMode;
            this.weight = weight;
            this.fadeTicks = fadeTicks;
            this.transitionLength = transitionLength;
            this.speed = speed;
            this.behavior = behavior;
        }

        public String name() {
            return this.name;
        }

        /** The animation this layer plays while active, or {@code null} if none was set (automatic layers need one). */
        @Nullable
        public String animation() {
            return this.animation;
        }

        @Nullable
        public Predicate<T> condition() {
            return this.condition;
        }

        public boolean automatic() {
            return this.automatic;
        }

        public AzBoneMask boneMask() {
            return this.boneMask;
        }

        public AzBlendMode blendMode() {
            return this.blendMode;
        }

        public float weight() {
            return this.weight;
        }

        public int fadeTicks() {
            return this.fadeTicks;
        }

        /** Transition length override, or {@code -1} for the default. */
        public int transitionLength() {
            return this.transitionLength;
        }

        /** Speed multiplier override, {@code 0} meaning the config default. */
        public double speed() {
            return this.speed;
        }

        public AzPlayBehavior behavior() {
            return this.behavior;
        }
    }

    /**
     * A named post-pass pose modifier with a priority. Ids generated by {@link Builder#boneTransform} start with
     * {@code az_simple_bone/}.
     */
    public static final class PoseEntry<T> {

        private final String id;
        private final AzPoseModifier<T> modifier;
        private final int priority;

        public PoseEntry(String id, AzPoseModifier<T> modifier, int priority) {
            this.id = id;
            this.modifier = modifier;
            this.priority = priority;
        }

        public String id() {
            return this.id;
        }

        public AzPoseModifier<T> modifier() {
            return this.modifier;
        }

        public int priority() {
            return this.priority;
        }
    }

    private final Kind kind;
    private final Function<T, ResourceLocation> modelLocation;
    private final Function<T, ResourceLocation> textureLocation;
    private final Function<T, ResourceLocation> animationLocation;
    private final List<State<T>> states;
    private final Map<String, Action> actions;
    private final List<Layer<T>> layers;
    private final List<PoseEntry<T>> poseModifiers;
    private final int transitionLength;
    private final double animationSpeed;
    private final AzAnimatorConfig animatorConfig;
    private final float shadowRadius;
    private final float scaleWidth;
    private final float scaleHeight;
    private final boolean newItemOffset;
    private final boolean separateFirstPersonAnimator;

    /**
     * Collections are copied so later builder calls cannot change a built config. The actions copy
     * goes through LinkedHashMap to keep declaration order, which Map.copyOf would not.
     */
    private AzSimpleConfig(Builder<T, ?> builder, List<State<T>> states) {
        this.kind = builder.kind;
        this.modelLocation = builder.modelLocation;
        this.textureLocation = builder.textureLocation;
        this.animationLocation = builder.animationLocation;
        // List.copyOf throws on null elements; the builders only add non-null states.
        this.states = List.copyOf(states);
        this.actions = Collections.unmodifiableMap(new LinkedHashMap<>(builder.actions));
        this.layers = List.copyOf(builder.layers);
        this.poseModifiers = List.copyOf(builder.poseModifiers);
        this.transitionLength = builder.transitionLength;
        this.animationSpeed = builder.animationSpeed;
        this.animatorConfig = builder.animatorConfig;
        this.shadowRadius = builder.shadowRadius;
        this.scaleWidth = builder.scaleWidth;
        this.scaleHeight = builder.scaleHeight;
        this.newItemOffset = builder.newItemOffset;
        this.separateFirstPersonAnimator = builder.separateFirstPersonAnimator;
    }

    /**
     * Unchecked but sound for reading: every stored function and predicate accepts ? super T, so
     * any T can be passed. Callers must not put foreign-typed entries back into the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> AzSimpleConfig<T> narrow(AzSimpleConfig<? super T> config) {
        return (AzSimpleConfig<T>) config;
    }

    /** Starts an entity config whose assets default to the id's paths in the entity folders. */
    public static <T extends Entity> EntityBuilder<T> entity(ResourceLocation id) {
        return new EntityBuilder<>(id);
    }

    /** Starts an item config whose assets default to the id's paths in the item folders. */
    public static ItemBuilder item(ResourceLocation id) {
        return new ItemBuilder(id);
    }

    /** Starts a block config whose assets default to the id's paths in the block folders. */
    public static <T extends BlockEntity> BlockBuilder<T> block(ResourceLocation id) {
        return new BlockBuilder<>(id);
    }

    /** The {@code <namespace>:<prefix>/<kind folder>/<path><suffix>} asset path implied by the given id. */
    static ResourceLocation conventionPath(ResourceLocation id, Kind kind, String prefix, String suffix) {
        // For id "mymod:goblin", kind ENTITY, prefix "geo" and suffix ".geo.json" this gives
        // "mymod:geo/entity/goblin.geo.json". Nested id paths stay nested.
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                prefix + "/" + kind.folder() + "/" + id.getPath() + suffix);
    }

    /**
     * The default walk condition: walk animation speed above the threshold for living entities, real horizontal
     * movement otherwise.
     */
    public static boolean isMoving(Entity entity, float threshold) {
        // Living entities use the limb-swing speed, which also moves when pushed. Other entities
        // have no such value, so the position change since last tick is used instead.
        if (entity instanceof LivingEntity living) {
            return living.walkAnimation.speed() > threshold;
        }
        double dx = entity.getX() - entity.xo;
        double dz = entity.getZ() - entity.zo;
        // Vertical motion is ignored. The squared comparison avoids a square root: 1.0E-4 is a
        // distance of 0.01 blocks per tick, e.g. dx = 0.008 and dz = 0.007 give 0.000113, which
        // counts as moving.
        return dx * dx + dz * dz > NON_LIVING_MOVEMENT_SQR;
    }

    public Kind kind() {
        return this.kind;
    }

    public ResourceLocation modelLocation(T animatable) {
        return this.modelLocation.apply(animatable);
    }

    public ResourceLocation textureLocation(T animatable) {
        return this.textureLocation.apply(animatable);
    }

    public ResourceLocation animationLocation(T animatable) {
        return this.animationLocation.apply(animatable);
    }

    public List<State<T>> states() {
        return this.states;
    }

    public Map<String, Action> actions() {
        return this.actions;
    }

    /** The configured action, or the implicit default for an animation without declared settings. */
    public Action action(String animation) {
        Action action = this.actions.get(animation);
        // Undeclared names get a fresh default Action on every call instead of being cached; it is
        // not added to actions().
        return action != null ? action : Action.defaults(animation);
    }

    public List<Layer<T>> layers() {
        return this.layers;
    }

    public List<PoseEntry<T>> poseModifiers() {
        return this.poseModifiers;
    }

    /** The config-wide default transition length in ticks, or {@code -1} if unset. */
    public int transitionLength() {
        return this.transitionLength;
    }

    public double animationSpeed() {
        return this.animationSpeed;
    }

    public AzAnimatorConfig animatorConfig() {
        return this.animatorConfig;
    }

    public float shadowRadius() {
        return this.shadowRadius;
    }

    public float scaleWidth() {
        return this.scaleWidth;
    }

    public float scaleHeight() {
        return this.scaleHeight;
    }

    public boolean newItemOffset() {
        return this.newItemOffset;
    }

    public boolean separateFirstPersonAnimator() {
        return this.separateFirstPersonAnimator;
    }

    /**
     * Fluent builder shared by the kind-specific subclasses ({@link EntityBuilder}, {@link BlockBuilder},
     * {@link ItemBuilder}). Asset conventions, states, actions, layers, pose modifiers and validation live here.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T, B extends Builder<T, B>> {

        protected final Kind kind;
        private Function<T, ResourceLocation> modelLocation;
        private Function<T, ResourceLocation> textureLocation;
        private Function<T, ResourceLocation> animationLocation;
        protected @Nullable String idleAnimation;
        protected final List<State<T>> customStates = new ArrayList<>();
        private final Map<String, Action> actions = new LinkedHashMap<>();
        private final List<Layer<T>> layers = new ArrayList<>();
        private final List<PoseEntry<T>> poseModifiers = new ArrayList<>();
        private int transitionLength = -1;
        private double animationSpeed = 1.0D;
        private AzAnimatorConfig animatorConfig = AzAnimatorConfig.defaultConfig();
        protected float shadowRadius;
        protected float scaleWidth = 1.0F;
        protected float scaleHeight = 1.0F;
        protected boolean newItemOffset;
        protected boolean separateFirstPersonAnimator;

        protected Builder(Kind kind, ResourceLocation id) {
            Objects.requireNonNull(id, "id");
            this.kind = kind;
            // Defaults are computed once from the id and captured as constants, so every
            // animatable of this config gets the same three paths until an override replaces them.
            ResourceLocation model = conventionPath(id, kind, "geo", ".geo.json");
            ResourceLocation texture = conventionPath(id, kind, "textures", ".png");
            ResourceLocation animations = conventionPath(id, kind, "animations", ".animation.json");
            this.modelLocation = value -> model;
            this.textureLocation = value -> texture;
            this.animationLocation = value -> animations;
        }

        protected abstract B self();

        /** Validates the declaration and produces the finished config, including the kind's implicit fallback state. */
        public abstract AzSimpleConfig<T> build();

        /** Overrides the model asset path (default: {@code geo/<kind>/<path>.geo.json}). */
        public B model(ResourceLocation model) {
            Objects.requireNonNull(model, "model");
            this.modelLocation = value -> model;
            return self();
        }

        public B model(Function<? super T, ResourceLocation> model) {
            Objects.requireNonNull(model, "model");
            // Wrapping with a method reference turns Function<? super T, ...> into Function<T,
            // ...> without a cast.
            this.modelLocation = model::apply;
            return self();
        }

        /** Overrides the texture asset path (default: {@code textures/<kind>/<path>.png}). */
        public B texture(ResourceLocation texture) {
            Objects.requireNonNull(texture, "texture");
            this.textureLocation = value -> texture;
            return self();
        }

        public B texture(Function<? super T, ResourceLocation> texture) {
            Objects.requireNonNull(texture, "texture");
            this.textureLocation = texture::apply;
            return self();
        }

        /** Overrides the animation asset path (default: {@code animations/<kind>/<path>.animation.json}). */
        public B animations(ResourceLocation animations) {
            Objects.requireNonNull(animations, "animations");
            this.animationLocation = value -> animations;
            return self();
        }

        public B animations(Function<? super T, ResourceLocation> animations) {
            Objects.requireNonNull(animations, "animations");
            this.animationLocation = animations::apply;
            return self();
        }

        /**
         * The base fallback animation. It plays whenever no other declared state matches.
         */
        public B idle(String animation) {
            this.idleAnimation = requireName(animation);
            return self();
        }

        /**
         * Plays {@code animation} (looping, never interrupting actions) whenever the condition holds. States keep
         * their declaration order.
         */
        public B when(Predicate<? super T> condition, String animation) {
            return when(condition, animation, AzPlayBehaviors.LOOP);
        }

        public B when(Predicate<? super T> condition, String animation, AzPlayBehavior behavior) {
            return addState(condition, animation, behavior, NO_PRIORITY);
        }

        /**
         * Plays {@code animation} while the condition holds and lets the state interrupt a currently playing action,
         * depending on the priorities and the action's {@link ActionBuilder#interrupt policy}.
         */
        public B when(Predicate<? super T> condition, String animation, AzPlayBehavior behavior, int priority) {
            // Integer.MIN_VALUE marks a state that never interrupts actions, so it cannot be
            // passed as an explicit priority; use the three-argument when for that.
            if (priority == NO_PRIORITY) {
                throw new IllegalArgumentException(
                        "Priority " + NO_PRIORITY + " is reserved for 'no priority'");
            }
            return addState(condition, animation, behavior, priority);
        }

        protected B addState(Predicate<? super T> condition, String animation, AzPlayBehavior behavior, int priority) {
            Objects.requireNonNull(condition, "condition");
            Objects.requireNonNull(behavior, "behavior");
            // The method reference narrows Predicate<? super T> to Predicate<T> without an
            // unchecked cast; States then store one uniform type.
            Predicate<T> typed = condition::test;
            this.customStates.add(new State<>(requireName(animation), typed, behavior, priority));
            return self();
        }

        /** Default transition length for base controller swaps. */
        public B transition(int ticks) {
            // Negative values become 0 (instant), so -1 "use default" can only come from never
            // calling this.
            this.transitionLength = Math.max(0, ticks);
            return self();
        }

        /**
         * Global animation speed multiplier.
         */
        public B speed(double speed) {
            this.animationSpeed = speed;
            return self();
        }

        /**
         * Declares per play behavior for a one-shot animation (priority, interrupt policy, layer, transition).
         * Undeclared animations get {@link Action#defaults}.
         */
        public B animation(String animation, Consumer<ActionBuilder> settings) {
            ActionBuilder action = new ActionBuilder(requireName(animation));
            // The settings consumer runs right away, so the ActionBuilder should not be kept and
            // changed later; later changes do not reach the stored Action.
            settings.accept(action);
            // The map is keyed by the raw name; declaring the same animation twice keeps its first
            // insertion position but replaces its settings.
            this.actions.put(animation, action.build());
            return self();
        }

        /** Declares per play behavior for a one-shot animation with all defaults. */
        public B animation(String animation) {
            return animation(animation, action -> {});
        }

        /** Starts a named layer; close it with {@link LayerBuilder#endLayer()}. */
        public LayerBuilder<T, B> layer(String name) {
            return new LayerBuilder<>(self(), requireName(name));
        }

        /** Registers a named post-pass pose modifier (e.g. a procedural effect over the sampled pose). */
        public B pose(String id, AzPoseModifier<? super T> modifier) {
            return pose(id, modifier, 0);
        }

        @SuppressWarnings("unchecked")
        public B pose(String id, AzPoseModifier<? super T> modifier, int priority) {
            Objects.requireNonNull(modifier, "modifier");
            // The unchecked cast holds because a modifier for a supertype of T can accept any T.
            this.poseModifiers.add(new PoseEntry<>(requireName(id), (AzPoseModifier<T>) modifier, priority));
            return self();
        }

        /**
         * Adds a per bone transform callback as a pose modifier; it only runs if the bone exists.
         */
        public B boneTransform(String bone, AzSimpleBoneCallback<? super T> callback) {
            requireName(bone);
            Objects.requireNonNull(callback, "callback");
            AzPoseModifier<T> modifier = pose -> {
                AzPoseBone poseBone = pose.bone(bone);
                // The callback runs only for bones that exist in the sampled pose, so a misspelled
                // or missing bone is silently skipped instead of failing.
                if (poseBone.exists()) {
                    callback.apply(pose.animatable(), poseBone, pose.partialTick());
                }
            };
            // The current list size is appended so two transforms on the same bone get different
            // ids, e.g. "az_simple_bone/head/0" and "az_simple_bone/head/2" when another modifier
            // sits between them. Ids from pose() share the list and can still collide.
            this.poseModifiers.add(new PoseEntry<>("az_simple_bone/" + bone + "/" + this.poseModifiers.size(), modifier, 0));
            return self();
        }

        public B animatorConfig(AzAnimatorConfig config) {
            this.animatorConfig = Objects.requireNonNull(config, "animatorConfig");
            return self();
        }

        protected AzSimpleConfig<T> build(List<State<T>> allStates) {
            // Validation runs only at build time, so layers and actions may be declared in any
            // order.
            validate();
            return new AzSimpleConfig<>(this, allStates);
        }

        /** Custom states plus the idle fallback (if declared) — shared tail for item/block builds. */
        protected List<State<T>> defaultStates() {
            // Item and block configs get custom states in declaration order, then idle as the
            // catch-all; they have no death or walk convention.
            List<State<T>> states = new ArrayList<>(this.customStates);
            if (this.idleAnimation != null) {
                states.add(new State<>(this.idleAnimation, animatable -> true, AzPlayBehaviors.LOOP, NO_PRIORITY));
            }
            return states;
        }

        private void validate() {
            HashSet<String> names = new HashSet<>();
            // "base_controller" is seeded as taken, so a layer with that name fails as a
            // duplicate, while an action with layer("base_controller") passes the unknown-layer
            // check below.
            names.add("base_controller");
            for (Layer<T> layer : this.layers) {
                // Layer names must be unique; HashSet.add returns false on the second one, which
                // is reported together with the reserved-name case.
                if (!names.add(layer.name())) {
                    throw new IllegalStateException("Duplicate or reserved layer name '" + layer.name()
                            + "' (\"base_controller\" is used by the base controller)");
                }
                // An automatic layer has no action to supply its animation, so it must carry one
                // itself; a non-automatic layer may leave it null.
                if (layer.automatic() && layer.animation() == null) {
                    throw new IllegalStateException(
                            "Layer '" + layer.name() + "' plays by itself but has no animation");
                }
            }
            for (Action action : this.actions.values()) {
                // Actions are checked only after every layer name is collected, so an action may
                // be declared before the layer it targets.
                if (action.layer() != null && !names.contains(action.layer())) {
                    throw new IllegalStateException("Animation '" + action.animation() + "' targets unknown layer '"
                            + action.layer() + "'");
                }
            }
        }

        void addLayer(Layer<T> layer) {
            this.layers.add(layer);
        }

        static String requireName(String name) {
            // Null, empty and whitespace-only names are all rejected with the same message; the
            // name is returned unchanged, without trimming.
            if (name == null || name.isBlank()) {
                throw new IllegalArgumentException("Name must not be empty");
            }
            return name;
        }
    }

    /**
     * Entity builder: adds the walk/death convention and the scale/shadow scalars.
     */
    public static final class EntityBuilder<T extends Entity> extends Builder<T, EntityBuilder<T>> {

        private @Nullable String walkAnimation;
        private @Nullable String deathAnimation;
        private @Nullable Predicate<T> moving;
        private float movementThreshold = DEFAULT_MOVEMENT_THRESHOLD;

        EntityBuilder(ResourceLocation id) {
            super(Kind.ENTITY, id);
        }

        @Override
        protected EntityBuilder<T> self() {
            return this;
        }

        /**
         * The walk animation: plays looping while the entity is moving (see {@link #moving} and
         * {@link #movementThreshold}).
         */
        public EntityBuilder<T> walk(String animation) {
            this.walkAnimation = requireName(animation);
            return this;
        }

        /** The death animation: highest priority state, held on the last frame once the entity is dead. */
        public EntityBuilder<T> death(String animation) {
            this.deathAnimation = requireName(animation);
            return this;
        }

        /** Overrides the moving predicate of the walk convention (default: limb speed / position delta). */
        public EntityBuilder<T> moving(Predicate<? super T> moving) {
            Objects.requireNonNull(moving, "moving");
            this.moving = moving::test;
            return this;
        }

        /** Threshold on the default moving predicate (default: {@value AzSimpleConfig#DEFAULT_MOVEMENT_THRESHOLD}). */
        public EntityBuilder<T> movementThreshold(float threshold) {
            // Negative thresholds become 0, so the default walk test needs speed strictly above
            // zero.
            this.movementThreshold = Math.max(0.0F, threshold);
            return this;
        }

        /** Shadow radius (default: 0). */
        public EntityBuilder<T> shadow(float radius) {
            // A negative radius becomes 0, which is also the default.
            this.shadowRadius = Math.max(0.0F, radius);
            return this;
        }

        /** Uniform entity scale (default: 1). */
        public EntityBuilder<T> scale(float scale) {
            return scale(scale, scale);
        }

        /** Non-uniform entity scale (default: 1/1). */
        public EntityBuilder<T> scale(float widthScale, float heightScale) {
            // Scales are not clamped, unlike shadow and threshold; zero or negative values are
            // stored as given.
            this.scaleWidth = widthScale;
            this.scaleHeight = heightScale;
            return this;
        }

        @Override
        public AzSimpleConfig<T> build() {
            List<State<T>> all = new ArrayList<>();
            // Death goes first with priority Integer.MAX_VALUE, so in declaration order it is
            // checked before every custom state and can interrupt any action whose policy allows
            // it.
            if (this.deathAnimation != null) {
                all.add(new State<>(this.deathAnimation, entity -> !entity.isAlive(),
                        AzPlayBehaviors.HOLD_ON_LAST_FRAME, Integer.MAX_VALUE));
            }
            // Custom states sit between death and walk, so a matching custom state wins over
            // walking and idle but never over death.
            all.addAll(this.customStates);
            if (this.walkAnimation != null) {
                float threshold = this.movementThreshold;
                // The threshold is copied into a local so the lambda captures the value at build
                // time; a later movementThreshold call on this builder cannot change an already
                // built config.
                Predicate<T> moving = this.moving != null ? this.moving : entity -> isMoving(entity, threshold);
                all.add(new State<>(this.walkAnimation, moving, AzPlayBehaviors.LOOP, NO_PRIORITY));
            }
            // Idle is added last with an always-true condition, so it matches only when no earlier
            // state did. Without an idle animation the list can end with no catch-all state.
            if (this.idleAnimation != null) {
                all.add(new State<>(this.idleAnimation, entity -> true, AzPlayBehaviors.LOOP, NO_PRIORITY));
            }
            return build(all);
        }
    }

    /**
     * Item builder: adds the item rendering options.
     */
    public static final class ItemBuilder extends Builder<ItemStack, ItemBuilder> {

        ItemBuilder(ResourceLocation id) {
            super(Kind.ITEM, id);
        }

        @Override
        protected ItemBuilder self() {
            return this;
        }

        /** Whether to use the new item offset. */
        public ItemBuilder newOffset(boolean newOffset) {
            this.newItemOffset = newOffset;
            return this;
        }

        /** Splits a separate animator for first person arm animations. */
        public ItemBuilder separateFirstPersonAnimator() {
            this.separateFirstPersonAnimator = true;
            return this;
        }

        public ItemBuilder scale(float scale) {
            return scale(scale, scale);
        }

        public ItemBuilder scale(float widthScale, float heightScale) {
            this.scaleWidth = widthScale;
            this.scaleHeight = heightScale;
            return this;
        }

        @Override
        public AzSimpleConfig<ItemStack> build() {
            return build(defaultStates());
        }
    }

    /** Block builder: adds the scale scalars. */
    public static final class BlockBuilder<T extends BlockEntity> extends Builder<T, BlockBuilder<T>> {

        BlockBuilder(ResourceLocation id) {
            super(Kind.BLOCK, id);
        }

        @Override
        protected BlockBuilder<T> self() {
            return this;
        }

        public BlockBuilder<T> scale(float scale) {
            return scale(scale, scale);
        }

        public BlockBuilder<T> scale(float widthScale, float heightScale) {
            this.scaleWidth = widthScale;
            this.scaleHeight = heightScale;
            return this;
        }

        @Override
        public AzSimpleConfig<T> build() {
            return build(defaultStates());
        }
    }

    /** Fluent settings of one declared one-shot animation, shared by base-targeted and layer-targeted plays. */
    public static final class ActionBuilder {

        private final String animation;
        private boolean hold;
        private int priority;
        private AzSimpleInterruptPolicy interruptPolicy = AzSimpleInterruptPolicy.ALWAYS;
        private @Nullable String layer;
        private int transitionLength = -1;
        private double speed;

        ActionBuilder(String animation) {
            this.animation = animation;
        }

        /** Hold the last frame when the action finishes instead of letting the states take over. */
        public ActionBuilder hold() {
            this.hold = true;
            return this;
        }

        /** Priority compared against playing actions (default: 0). */
        public ActionBuilder priority(int priority) {
            // NO_PRIORITY is refused here as well, so action priorities never share the sentinel
            // that states use for "never interrupts".
            if (priority == NO_PRIORITY) {
                throw new IllegalArgumentException("Priority " + NO_PRIORITY + " is reserved");
            }
            this.priority = priority;
            return this;
        }

        /** Who may interrupt this running action (default: {@link AzSimpleInterruptPolicy#ALWAYS}). */
        public ActionBuilder interrupt(AzSimpleInterruptPolicy policy) {
            this.interruptPolicy = Objects.requireNonNull(policy, "policy");
            return this;
        }

        /** Shortcut for {@code interrupt(AzSimpleInterruptPolicy.NEVER)}. */
        public ActionBuilder uninterruptible() {
            return interrupt(AzSimpleInterruptPolicy.NEVER);
        }

        /** Let a named layer play this animation instead of a base action. */
        public ActionBuilder layer(String layer) {
            this.layer = Builder.requireName(layer);
            return this;
        }

        /** Transition length (ticks) when this action becomes the base controller. */
        public ActionBuilder transition(int ticks) {
            // Clamped to at least 0; the -1 "config default" stays in place only when transition()
            // is never called.
            this.transitionLength = Math.max(0, ticks);
            return this;
        }

        /** Speed multiplier for this action (0 = config default). */
        public ActionBuilder speed(double speed) {
            this.speed = speed;
            return this;
        }

        Action build() {
            return new Action(this.animation, this.hold, this.priority, this.interruptPolicy, this.layer,
                    this.transitionLength, this.speed);
        }
    }

    /**
     * Fluent settings of one named layer; {@link #endLayer()} returns to the parent builder.
     */
    public static final class LayerBuilder<T, B extends Builder<T, B>> {

        private final B parent;
        private final String name;
        private @Nullable String animation;
        private @Nullable Predicate<T> condition;
        private boolean automatic;
        private AzBoneMask boneMask = AzBoneMask.ALL;
        private AzBlendMode blendMode = AzBlendMode.OVERRIDE;
        private float weight = 1.0F;
        private int fadeTicks;
        private int transitionLength = -1;
        private double speed;
        private AzPlayBehavior behavior = AzPlayBehaviors.LOOP;

        LayerBuilder(B parent, String name) {
            this.parent = parent;
            this.name = name;
        }

        /** The animation this layer plays (required for action targeting; an automatic layer must have one too). */
        public LayerBuilder<T, B> animation(String animation) {
            this.animation = Builder.requireName(animation);
            return this;
        }

        /** Restrict the layer to the named bones. */
        public LayerBuilder<T, B> bones(String... bones) {
            // Bone masks do not stack: bones and exceptBones each replace the earlier mask.
            this.boneMask = AzBoneMask.only(bones);
            return this;
        }

        /** Exclude the named bones. */
        public LayerBuilder<T, B> exceptBones(String... bones) {
            this.boneMask = AzBoneMask.except(bones);
            return this;
        }

        /** Constant weight 0–1 (default: 1). */
        public LayerBuilder<T, B> weight(float weight) {
            // Weights outside the range are clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0.
            // Math.clamp with float arguments needs Java 21.
            this.weight = Math.clamp(weight, 0.0F, 1.0F);
            return this;
        }

        /** Add the layer offsets onto the pose beneath (default: override). */
        public LayerBuilder<T, B> additive() {
            this.blendMode = AzBlendMode.ADDITIVE;
            return this;
        }

        /** Replace the pose beneath, weighted by the layer weight (default). */
        public LayerBuilder<T, B> override() {
            this.blendMode = AzBlendMode.OVERRIDE;
            return this;
        }

        /** Fade length in ticks, used to fade the layer both in and out (default: 0 = instant). */
        public LayerBuilder<T, B> fade(int fadeTicks) {
            // Negative fade lengths become 0, meaning the layer appears at full weight at once.
            this.fadeTicks = Math.max(0, fadeTicks);
            return this;
        }

        /**
         * Make this an automatic layer that plays while the condition holds.
         */
        public LayerBuilder<T, B> when(Predicate<? super T> condition) {
            Objects.requireNonNull(condition, "condition");
            this.condition = condition::test;
            this.automatic = true;
            // Any earlier when() condition is replaced by always(), and a later when() after
            // always() sets a condition again; the last call wins.
            return this;
        }

        /**
         * Make this an automatic layer without a condition, so it always plays.
         */
        public LayerBuilder<T, B> always() {
            this.condition = null;
            this.automatic = true;
            return this;
        }

        public LayerBuilder<T, B> playBehavior(AzPlayBehavior behavior) {
            this.behavior = Objects.requireNonNull(behavior, "behavior");
            return this;
        }

        public LayerBuilder<T, B> transition(int ticks) {
            // Clamped to at least 0; -1 means default only while unset.
            this.transitionLength = Math.max(0, ticks);
            return this;
        }

        public LayerBuilder<T, B> speed(double speed) {
            this.speed = speed;
            return this;
        }

        /** Registers the layer and returns to the config builder. */
        public B endLayer() {
            // The layer is registered only here; a LayerBuilder dropped without endLayer() adds
            // nothing, and calling endLayer() twice adds the same name twice, which build() then
            // rejects.
            this.parent.addLayer(new Layer<>(this.name, this.animation, this.condition, this.automatic,
                    this.boneMask, this.blendMode, this.weight, this.fadeTicks, this.transitionLength, this.speed,
                    this.behavior));
            return this.parent;
        }
    }
}
