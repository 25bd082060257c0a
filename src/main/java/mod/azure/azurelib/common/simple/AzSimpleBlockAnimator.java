package mod.azure.azurelib.common.simple;

import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.impl.AzBlockAnimator;
import mod.azure.azurelib.common.animation.pose.AzPoseModifierRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.NotNull;

/**
 * A block-entity animator driven by an {@link AzSimpleConfig}. Its controllers and pose modifiers
 * come from an {@link AzSimpleAnimationResolver}, and {@link AzSimplePlayAction}s are handed to it.
 *
 * @see AzSimpleConfig.BlockBuilder
 * @see AzSimpleBlockRenderer
 */
public class AzSimpleBlockAnimator<T extends BlockEntity> extends AzBlockAnimator<T>
        implements AzSimpleAnimatorHandle {

    private final AzSimpleConfig<T> simpleConfig;
    private final AzSimpleAnimationResolver<T> resolver;

    public AzSimpleBlockAnimator(AzSimpleConfig<T> simpleConfig) {
        // The animator config must reach the superclass before the resolver is created around this
        // animator.
        super(simpleConfig.animatorConfig());

        this.simpleConfig = simpleConfig;
        // The constructor only builds state sequences; controllers come later, in
        // registerControllers.
        this.resolver = new AzSimpleAnimationResolver<>(this, simpleConfig);
    }

    @Override
    public final void registerControllers(AzAnimationControllerContainer<T> animationControllerContainer) {
        // This is final, so the declared base and layer controllers are always registered, and
        // before anything a subclass adds.
        this.resolver.registerControllers(animationControllerContainer);
        this.registerAdditionalControllers(animationControllerContainer);
    }

    /**
     * Hook for controllers beyond the declared ones. Does nothing by default.
     */
    protected void registerAdditionalControllers(AzAnimationControllerContainer<T> animationControllerContainer) {
    }

    @Override
    protected void registerPoseModifiers(AzPoseModifierRegistry<T> modifiers) {
        this.resolver.registerPoseModifiers(modifiers);
    }

    @Override
    @NotNull
    public ResourceLocation getAnimationLocation(T animatable) {
        // The resolver reads this same location when checking that an animation exists, so it can
        // vary per block entity.
        return this.simpleConfig.animationLocation(animatable);
    }

    @Override
    public void handleSimpleAction(AzDispatchSide originSide, AzSimplePlayAction action) {
        this.resolver.handle(originSide, action);
    }

    /**
     * The declarative resolver driving this animator's controllers.
     */
    public AzSimpleAnimationResolver<T> simple() {
        return this.resolver;
    }
}
