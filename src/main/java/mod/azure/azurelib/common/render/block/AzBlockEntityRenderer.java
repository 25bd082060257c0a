package mod.azure.azurelib.common.render.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import mod.azure.azurelib.common.animation.impl.AzBlockAnimator;
import mod.azure.azurelib.common.animation.pose.AzPose;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The game's renderer of one block entity type: each frame it runs each block entity's own animator and
 * hands the model, texture, scale and the frame's pose to the game's drawing.
 *
 * @param <T> the block entity type
 */
public class AzBlockEntityRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {

    private final AzBlockEntityRendererConfig<T> config;

    /** Each block entity keeps its own animator, so its controllers and time are its own. */
    private final Map<T, AzBlockAnimator<T>> animators = new HashMap<>();

    public AzBlockEntityRenderer(AzBlockEntityRendererConfig<T> config) {
        this.config = config;
    }

    /** The block entity's animator, made on first use; hand it actions to play. */
    public AzBlockAnimator<T> animator(T blockEntity) {
        // One animator per block entity, so two block entities of the same type animate
        // independently.
        return this.animators.computeIfAbsent(blockEntity, ignored -> this.config.createAnimator());
    }

    @Override
    public void render(T blockEntity, float partialTick, MultiBufferSource bufferSource) {
        // The animator runs before the bones are read, so the drawn pose belongs to this frame;
        // partialTick is passed through unchanged.
        AzPose<T> pose = animator(blockEntity).animate(blockEntity, partialTick);
        // Keeps the pose's bone order.
        Map<String, float[]> bones = new LinkedHashMap<>();

        pose.bones().forEach((name, bone) -> {
            // Flattened as rotation x, y, z at 0–2, position at 3–5 and scale at 6–8; this is the
            // layout handed to draw.
            float[] transform = new float[9];
            System.arraycopy(bone.rotation(), 0, transform, 0, 3);
            System.arraycopy(bone.position(), 0, transform, 3, 3);
            System.arraycopy(bone.scale(), 0, transform, 6, 3);
            bones.put(name, transform);
        });

        bufferSource.draw(this.config.modelLocation(blockEntity), this.config.textureLocation(blockEntity),
                this.config.scaleWidth(), this.config.scaleHeight(), bones);
    }
}
