package mod.azure.azurelib.common.render.block;

import java.util.function.Function;
import java.util.function.Supplier;

import mod.azure.azurelib.common.animation.impl.AzBlockAnimator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * What an {@link AzBlockEntityRenderer} draws: each block entity's model and texture, the animator it
 * makes for each block entity, and the scale.
 *
 * @param <T> the block entity type
 */
public final class AzBlockEntityRendererConfig<T extends BlockEntity> {

    private final Function<T, ResourceLocation> modelLocation;
    private final Function<T, ResourceLocation> textureLocation;
    /**
     * Called once per block entity, on its first lookup, so it must return a new animator each
     * time rather than a shared one.
     */
    private final Supplier<? extends AzBlockAnimator<T>> animatorProvider;
    private final float scaleWidth;
    private final float scaleHeight;

    /**
     * Copies the builder's settings, so changing the builder after build leaves this config
     * unchanged.
     */
    private AzBlockEntityRendererConfig(Builder<T> builder) {
        this.modelLocation = builder.modelLocation;
        this.textureLocation = builder.textureLocation;
        this.animatorProvider = builder.animatorProvider;
        this.scaleWidth = builder.scaleWidth;
        this.scaleHeight = builder.scaleHeight;
    }

    /** Starts a config from where each block entity's model and texture are. */
    public static <T extends BlockEntity> Builder<T> builder(Function<T, ResourceLocation> model,
            Function<T, ResourceLocation> texture) {
        return new Builder<>(model, texture);
    }

    /**
     * Evaluated for the block entity on every render, so the model can depend on that block
     * entity's state.
     */
    ResourceLocation modelLocation(T blockEntity) {
        return this.modelLocation.apply(blockEntity);
    }

    ResourceLocation textureLocation(T blockEntity) {
        return this.textureLocation.apply(blockEntity);
    }

    AzBlockAnimator<T> createAnimator() {
        return this.animatorProvider.get();
    }

    float scaleWidth() {
        return this.scaleWidth;
    }

    float scaleHeight() {
        return this.scaleHeight;
    }

    /** Settings of a new {@link AzBlockEntityRendererConfig}; the scale is 1 unless set. */
    public static final class Builder<T extends BlockEntity> {

        private final Function<T, ResourceLocation> modelLocation;
        private final Function<T, ResourceLocation> textureLocation;
        private Supplier<? extends AzBlockAnimator<T>> animatorProvider;
        /**
         * Unscaled unless setScale is called.
         */
        private float scaleWidth = 1.0F;
        private float scaleHeight = 1.0F;

        private Builder(Function<T, ResourceLocation> modelLocation, Function<T, ResourceLocation> textureLocation) {
            this.modelLocation = modelLocation;
            this.textureLocation = textureLocation;
        }

        /** Makes the animator of each block entity, once per block entity. */
        public Builder<T> setAnimatorProvider(Supplier<? extends AzBlockAnimator<T>> animatorProvider) {
            this.animatorProvider = animatorProvider;
            return this;
        }

        /**
         * Width and height are separate factors and reach draw exactly as given.
         */
        public Builder<T> setScale(float width, float height) {
            this.scaleWidth = width;
            this.scaleHeight = height;
            return this;
        }

        public AzBlockEntityRendererConfig<T> build() {
            return new AzBlockEntityRendererConfig<>(this);
        }
    }
}
