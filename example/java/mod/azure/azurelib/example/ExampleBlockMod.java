package mod.azure.azurelib.example;

import java.util.Locale;
import java.util.Map;

import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequence;
import mod.azure.azurelib.common.simple.AzSimpleAnimationResolver;
import mod.azure.azurelib.common.simple.AzSimpleBlockAnimator;
import mod.azure.azurelib.common.simple.AzSimpleBlockRenderer;
import mod.azure.azurelib.common.simple.AzSimpleConfig;
import mod.azure.azurelib.common.simple.AzSimpleInterruptPolicy;
import mod.azure.azurelib.common.simple.AzSimplePlayAction;

import net.minecraft.client.TickClock;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Plays the game's part and a mod's part for two windmill blocks: the mod declares their animations and
 * the renderer, and the game ticks its clock, renders both each tick and hands them actions. Prints what
 * each windmill plays, who owns each controller, the layer's weight and what reaches the drawing.
 */
public final class ExampleBlockMod {

    /** The mod's block entity: its blades spin while it is windy. */
    static final class Windmill extends BlockEntity {

        /**
         * Printed beside each line of output; nothing else reads it.
         */
        final String name;
        /**
         * Read by the declaration's `when` conditions, which decide 'spin' and the 'creak' layer.
         */
        boolean windy;

        Windmill(String name) {
            this.name = name;
        }
    }

    /** The mod's declaration, from which the renderer takes its animator, model, texture and scale. */
    static final AzSimpleConfig.BlockBuilder<Windmill> WINDMILL = AzSimpleConfig
            .<Windmill>block(ResourceLocation.fromNamespaceAndPath("example", "windmill"))
            .idle("idle")
            .when(windmill -> windmill.windy, "spin")
            .layer("creak").animation("creak").when(windmill -> windmill.windy).bones("frame").additive().fade(4).endLayer()
            .animation("brake", action -> action.priority(5).interrupt(AzSimpleInterruptPolicy.HIGHER_PRIORITY))
            // Lifts the blades off the hub by half a pixel, whatever plays.
            .boneTransform("blades", (windmill, bone, partialTicks) -> bone.position()[1] += 0.5F);

    /**
     * Only holds the declaration and the entry point; never instantiated.
     */
    private ExampleBlockMod() {
    }

    public static void main(String[] args) {
        AzSimpleBlockRenderer<Windmill> renderer = new AzSimpleBlockRenderer<>(WINDMILL);
        Windmill north = new Windmill("north");
        Windmill south = new Windmill("south");

        // The clock ticks before anything is played or rendered, so each tick's actions and
        // drawings see the new game time.
        for (int tick = 1; tick <= 20; tick++) {
            TickClock.tick();

            if (tick == 3) {
                System.out.println("-- the wind rises at the south windmill");
                south.windy = true;
            }
            if (tick == 8) {
                System.out.println("-- the server brakes the north windmill, a client brakes the south one");
                // The same play from two sides; each controller that takes it records that side as
                // its dispatch side.
                AzSimplePlayAction.play("brake").handle(AzDispatchSide.SERVER, renderer.animator(north));
                AzSimplePlayAction.play("brake").handle(AzDispatchSide.CLIENT, renderer.animator(south));
                System.out.println("-- a client loops 'spin' on the north windmill, which the server's brake keeps");
                // Only what the controller decides reaches the print: the side of a sequence it
                // keeps is updated even when it continues.
                AzSimplePlayAction.loop("spin").handle(AzDispatchSide.CLIENT, renderer.animator(north));
                System.out.println("-- a client plays 'explode', which the file lacks");
                // A controller declines a sequence naming an animation the file lacks, and what it
                // played goes on.
                AzSimplePlayAction.play("explode").handle(AzDispatchSide.CLIENT, renderer.animator(south));
            }
            if (tick == 15) {
                System.out.println("-- the wind drops at the south windmill");
                south.windy = false;
            }

            // Both windmills are drawn every tick, north first, so each tick prints two blocks of
            // lines.
            for (Windmill windmill : new Windmill[] { north, south }) {
                // Partial ticks are 0, so every drawing falls on a whole game tick.
                renderer.render(windmill, 0.0F, drawing(tick, windmill, renderer));
            }
        }
    }

    /** The game's drawing for one windmill: prints the state of its controllers and what it receives. */
    private static MultiBufferSource drawing(int tick, Windmill windmill, AzSimpleBlockRenderer<Windmill> renderer) {
        // The simple renderer's animators are simple animators.
        AzSimpleAnimationResolver<Windmill> resolver = ((AzSimpleBlockAnimator<Windmill>) renderer.animator(windmill))
                .simple();

        // Called with what the renderer draws; it only prints, so nothing is drawn on screen.
        return (model, texture, scaleWidth, scaleHeight, bones) -> {
            // The controllers exist from the animator's first frame, which runs before the drawing.
            AzAnimationController<Windmill> creak = resolver.layerController("creak");
            // Locale.ROOT keeps the decimal point a '.' whatever the machine's locale.
            System.out.printf(Locale.ROOT, "tick %2d %-5s base: %-5s %-9s | creak: %-5s %-9s weight %.2f%n", tick,
                    windmill.name, playing(resolver.baseController()), resolver.owner("base_controller"),
                    playing(creak), resolver.owner("creak"), creak.weight());
            System.out.printf(Locale.ROOT, "        drawn %s with %s at %.1fx%.1f:%s%n", model, texture, scaleWidth,
                    scaleHeight, describe(bones));
        };
    }

    /**
     * "-" when nothing plays. Otherwise the first stage's animation, even while a later stage
     * plays.
     */
    private static String playing(AzAnimationController<Windmill> controller) {
        AzAnimationSequence sequence = controller.currentSequence();
        return sequence == null ? "-" : sequence.stages().get(0).animation();
    }

    /**
     * Each bone's nine values are rotation, position and scale, three each, in that order.
     */
    private static String describe(Map<String, float[]> bones) {
        StringBuilder text = new StringBuilder();
        bones.forEach((name, t) -> text.append(String.format(Locale.ROOT,
                " %s rot(%.1f %.1f %.1f) pos(%.1f %.1f %.1f) scale(%.1f %.1f %.1f)", name, t[0], t[1], t[2], t[3], t[4],
                t[5], t[6], t[7], t[8])));
        // The leading space lets the text follow the colon directly.
        return text.length() == 0 ? " no bones" : text.toString();
    }
}
