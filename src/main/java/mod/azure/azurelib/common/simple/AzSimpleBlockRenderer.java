package mod.azure.azurelib.common.simple;

import mod.azure.azurelib.common.render.block.AzBlockEntityRenderer;
import mod.azure.azurelib.common.render.block.AzBlockEntityRendererConfig;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * An {@link AzBlockEntityRenderer} driven by an {@link AzSimpleConfig}: it pairs the
 * {@link AzSimpleBlockAnimator} with the model and texture locations and scale from the same config.
 *
 * @see AzSimpleConfig.BlockBuilder
 * @see AzSimpleBlockAnimator
 */
public class AzSimpleBlockRenderer<T extends BlockEntity> extends AzBlockEntityRenderer<T> {

    /** The configuration this renderer was built from. */
    protected final AzSimpleConfig<T> simpleConfig;

    /**
     * Builds the renderer from a block builder, which produces the {@link AzSimpleConfig} it uses.
     */
    public AzSimpleBlockRenderer(AzSimpleConfig.BlockBuilder<? super T> builder) {
        // The builder accepts a supertype of T, and narrow presents its config as
        // AzSimpleConfig<T>.
        this(AzSimpleConfig.narrow(builder.build()));
    }

    /**
     * Builds the renderer from an already-constructed {@link AzSimpleConfig}, deriving the client
     * model/texture locations and animator from it.
     */
    protected AzSimpleBlockRenderer(AzSimpleConfig<T> simpleConfig) {
        // The renderer config is derived from the same simple config the renderer keeps.
        this(simpleConfig, rendererConfigBuilder(simpleConfig).build());
    }

    protected AzSimpleBlockRenderer(AzSimpleConfig<T> simpleConfig, AzBlockEntityRendererConfig<T> rendererConfig) {
        super(rendererConfig);
        this.simpleConfig = simpleConfig;
    }

    /**
     * The shared wiring from an {@link AzSimpleConfig} to a block-entity renderer builder — the
     * model/texture locations, an {@link AzSimpleBlockAnimator} and the scale. Subclasses can reuse
     * this to add further settings on top.
     */
    public static <T extends BlockEntity> AzBlockEntityRendererConfig.Builder<T> rendererConfigBuilder(
            AzSimpleConfig<T> config
    ) {
        // Model and texture are passed as method references, so the config is asked each time they
        // are invoked.
        return AzBlockEntityRendererConfig.<T>builder(
                                                      config::modelLocation,
                                                      config::textureLocation
        )
                .setAnimatorProvider(() -> new AzSimpleBlockAnimator<>(config))
                .setScale(config.scaleWidth(), config.scaleHeight());
    }

    /**
     * The configuration this renderer was built from.
     */
    public AzSimpleConfig<T> simpleConfig() {
        return this.simpleConfig;
    }
}
