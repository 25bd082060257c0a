package mod.azure.azurelib.common.animation.impl;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorConfig;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * An animator for block entities. A renderer keeps one per block entity, keyed by the block entity
 * itself.
 *
 * @param <T> the block entity type
 */
public abstract class AzBlockAnimator<T extends BlockEntity> extends AzAnimator<T, T> {

    /**
     * Abstract, so each block entity type supplies its own subclass, made by the renderer config's
     * animator provider.
     */
    protected AzBlockAnimator(AzAnimatorConfig config) {
        super(config);
    }
}
