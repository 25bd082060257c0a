/*
 * Exercises the simple animation resolver through its public behavior: which animation the base
 * controller or a named layer plays, and which owner it reports, as the chest's open flag changes,
 * play and stop actions arrive from the client or the server, and frames run. The tests cover
 * state selection and fallback, triggered actions that end or hold, looping and stopping,
 * interrupt policies and priorities, server precedence, linked animators, layer weight fades,
 * takeover by another driver and one-time warnings for missing assets. Each test builds its own
 * animator from a fresh config.
 */
package mod.azure.azurelib.common.simple;

import static mod.azure.azurelib.common.simple.TestChest.BASE;
import static mod.azure.azurelib.common.simple.TestChest.ID;
import static mod.azure.azurelib.common.simple.TestChest.animator;
import static mod.azure.azurelib.common.simple.TestChest.playing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.action.impl.controller.AzControllerPlayAnimationSequenceAction;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequenceBuilder;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;
import mod.azure.azurelib.common.simple.AzSimpleAnimationResolver.Owner;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class AzSimpleAnimationResolverTest {

    /**
     * JUnit makes a new test instance per test method by default, so no test sees another test's
     * open flag.
     */
    private final TestChest chest = new TestChest();

    @Test
    void firstMatchingStatePlaysAndRestartsOnlyWhenTheStateChanges() {
        // While the chest is closed the open state does not match, so the idle fallback plays and
        // the resolver owns the base controller as AUTOMATIC.
        var animator = animator(AzSimpleConfig.<TestChest>block(ID)
                .when(chest -> chest.open, "open", AzPlayBehaviors.HOLD_ON_LAST_FRAME)
                .idle("idle"));
        this.chest.run(animator, 3);
        assertEquals("idle", playing(animator, BASE));
        assertEquals(Owner.AUTOMATIC, animator.simple().owner(BASE));

        this.chest.open = true;
        // Five ticks into the ten-tick lid swing from 0 to -90 degrees: halfway, linearly.
        assertEquals(-45.0F, this.chest.run(animator, 6).bone("lid").rotation()[0], 1.0E-4F);
        // Not restarted each tick, and held on its last frame without finishing.
        assertEquals(-90.0F, this.chest.run(animator, 20).bone("lid").rotation()[0], 1.0E-4F);
        // Twenty more runs past the end still report unfinished, which is why the states never
        // restart it.
        assertFalse(animator.simple().baseController().hasAnimationFinished());
    }

    @Test
    void withNoStateMatchingTheCurrentAnimationStays() {
        // No idle is declared here, so while nothing matches, nothing plays at all.
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).when(chest -> chest.open, "open"));
        this.chest.run(animator, 1);
        assertNull(playing(animator, BASE));

        this.chest.open = true;
        this.chest.run(animator, 1);
        this.chest.open = false;
        // With no state matching and no idle to fall back on, the last state's animation is left
        // playing.
        this.chest.run(animator, 5);
        assertEquals("open", playing(animator, BASE));
    }

    @Test
    void playedActionEndsAndTheStatesTakeOver() {
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle"));
        this.chest.run(animator, 1);

        // A triggered action takes the base controller away from the states until it ends.
        AzSimplePlayAction.play("attack").handle(AzDispatchSide.SERVER, animator);
        assertEquals("attack", playing(animator, BASE));
        assertTrue(animator.simple().isPlayingTriggeredAnimation());

        // Ten ticks long: on its eleventh frame it shows its end, on the next the idle state takes over.
        this.chest.run(animator, 11);
        assertEquals("attack", playing(animator, BASE));
        this.chest.run(animator, 1);
        assertEquals("idle", playing(animator, BASE));
        // Once the action ends, the triggered flag clears along with the controller's return to
        // the states.
        assertFalse(animator.simple().isPlayingTriggeredAnimation());
    }

    @Test
    void heldActionKeepsItsLastFrame() {
        // hold() turns a PLAY of this animation into holding its last frame rather than finishing.
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle").animation("open", a -> a.hold()));
        this.chest.run(animator, 1);
        AzSimplePlayAction.play("open").handle(AzDispatchSide.CLIENT, animator);

        // After thirty runs the lid sits at the swing's final value of -90 degrees, and the action
        // still owns the controller because a held stage never finishes.
        assertEquals(-90.0F, this.chest.run(animator, 30).bone("lid").rotation()[0], 1.0E-4F);
        assertEquals(Owner.TRIGGERED, animator.simple().owner(BASE));
    }

    @Test
    void loopsUntilStoppedOnItsControllerOrEverywhere() {
        // The arms layer declares wave at half weight; attack is declared on no layer, so it goes
        // to the base controller.
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle")
                .layer("arms").animation("wave").weight(0.5F).endLayer());
        this.chest.run(animator, 1);

        AzSimplePlayAction.loop("attack").handle(AzDispatchSide.CLIENT, animator);
        // Without a named controller, the layer declaring the animation plays it, at its own weight.
        AzSimplePlayAction.loop("wave").handle(AzDispatchSide.CLIENT, animator);
        this.chest.run(animator, 30);
        assertEquals("attack", playing(animator, BASE));
        assertEquals("wave", playing(animator, "arms"));
        assertEquals(0.5D, animator.simple().layerController("arms").weight());

        // A stop aimed at one controller clears only that layer and leaves the base playing
        // attack.
        AzSimplePlayAction.stop().on("arms").handle(AzDispatchSide.CLIENT, animator);
        assertNull(playing(animator, "arms"));
        assertEquals("attack", playing(animator, BASE));

        // A stop with no controller clears every controller; one run later the idle fallback holds
        // the base again.
        AzSimplePlayAction.stop().handle(AzDispatchSide.CLIENT, animator);
        this.chest.run(animator, 1);
        assertEquals("idle", playing(animator, BASE));
    }

    @Test
    void higherPriorityPolicyLetsOnlyAHigherActionOrStateThrough() {
        // The open state has priority 10 while attack has 5 and only lets a strictly higher
        // priority interrupt it.
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle")
                .when(chest -> chest.open, "open", AzPlayBehaviors.LOOP, 10)
                .animation("attack", a -> a.priority(5).interrupt(AzSimpleInterruptPolicy.HIGHER_PRIORITY))
                .animation("wave", a -> a.priority(5)));
        this.chest.run(animator, 1);
        AzSimplePlayAction.play("attack").handle(AzDispatchSide.CLIENT, animator);

        // wave also has priority 5, which is not strictly higher than attack's 5, so it is
        // refused.
        AzSimplePlayAction.play("wave").handle(AzDispatchSide.CLIENT, animator);
        assertEquals("attack", playing(animator, BASE));

        // The open state's 10 beats 5, so a state can interrupt the action and ownership returns
        // to AUTOMATIC.
        this.chest.open = true;
        this.chest.run(animator, 1);
        assertEquals("open", playing(animator, BASE));
        assertEquals(Owner.AUTOMATIC, animator.simple().owner(BASE));
    }

    @Test
    void uninterruptibleActionHoldsAgainstActionsAndStates() {
        // Even a state at Integer.MAX_VALUE cannot break into an uninterruptible action.
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle")
                .when(chest -> chest.open, "open", AzPlayBehaviors.LOOP, Integer.MAX_VALUE)
                .animation("attack", a -> a.uninterruptible()));
        this.chest.run(animator, 1);
        AzSimplePlayAction.play("attack").handle(AzDispatchSide.CLIENT, animator);
        this.chest.open = true;

        AzSimplePlayAction.play("wave").handle(AzDispatchSide.CLIENT, animator);
        // Five runs in, neither the wave action nor the matching open state has displaced attack.
        this.chest.run(animator, 5);
        assertEquals("attack", playing(animator, BASE));

        // Fifteen runs in all passes attack's ten-tick length, so it ends and the matching open
        // state takes over.
        this.chest.run(animator, 10);
        assertEquals("open", playing(animator, BASE));
    }

    @Test
    void clientCannotOverrideWhatTheServerPlays() {
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle"));
        this.chest.run(animator, 1);
        // The server dispatches a loop, which never finishes, so the controller stays marked as
        // server-driven.
        AzSimplePlayAction.loop("attack").handle(AzDispatchSide.SERVER, animator);

        // Both the client play and the client stop are blocked while the server's sequence still
        // plays.
        AzSimplePlayAction.play("wave").handle(AzDispatchSide.CLIENT, animator);
        AzSimplePlayAction.stop().handle(AzDispatchSide.CLIENT, animator);
        assertEquals("attack", playing(animator, BASE));

        // A play from the server itself is not blocked and replaces the loop.
        AzSimplePlayAction.play("wave").handle(AzDispatchSide.SERVER, animator);
        assertEquals("wave", playing(animator, BASE));
    }

    @Test
    void automaticPlaysReachLinkedAnimatorsAndTriggeredOnesDoNot() {
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle"));
        // The linked animator declares no idle of its own; the idle it shows must come from the
        // animator it is linked to.
        var firstPerson = animator(AzSimpleConfig.block(ID));
        animator.link(firstPerson);
        this.chest.run(firstPerson, 1);
        this.chest.run(animator, 1);
        assertEquals("idle", playing(firstPerson, BASE));

        // A triggered action plays only on the animator that received it, so the linked one keeps
        // its idle.
        AzSimplePlayAction.play("attack").handle(AzDispatchSide.CLIENT, animator);
        assertEquals("attack", playing(animator, BASE));
        assertEquals("idle", playing(firstPerson, BASE));
    }

    @Test
    void automaticLayerFadesInOutAndBackUp() {
        // fade(4) spreads the 0.5 weight over steps of 0.125: three runs after opening reach 0.25,
        // two more reach 0.5.
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle")
                .layer("wave").animation("wave").when(chest -> chest.open).weight(0.5F).fade(4).endLayer());
        this.chest.run(animator, 1);
        AzAnimationController<TestChest> layer = animator.simple().layerController("wave");
        assertEquals(Owner.INACTIVE, animator.simple().owner("wave"));

        this.chest.open = true;
        this.chest.run(animator, 3);
        assertEquals(0.25D, layer.weight(), 1.0E-9);
        this.chest.run(animator, 2);
        assertEquals(0.5D, layer.weight(), 1.0E-9);
        assertEquals(Owner.AUTOMATIC, animator.simple().owner("wave"));

        this.chest.open = false;
        // Closing starts a fade down; three runs take the weight from 0.5 back to 0.25 while the
        // owner reads RELEASING.
        this.chest.run(animator, 3);
        assertEquals(0.25D, layer.weight(), 1.0E-9);
        assertEquals(Owner.RELEASING, animator.simple().owner("wave"));

        // Re-armed mid-fade: it fades back up from where it was, without restarting.
        this.chest.open = true;
        this.chest.run(animator, 5);
        assertEquals(0.5D, layer.weight(), 1.0E-9);
        assertEquals(Owner.AUTOMATIC, animator.simple().owner("wave"));

        // Faded out fully, the layer is freed.
        this.chest.open = false;
        // Six runs are enough to fade all the way from 0.5 to zero, after which the owner is
        // INACTIVE and the layer has no sequence.
        this.chest.run(animator, 6);
        assertEquals(Owner.INACTIVE, animator.simple().owner("wave"));
        assertNull(layer.currentSequence());
    }

    @Test
    void controllerTakenOverByAnotherDriverIsExternal() {
        var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle"));
        this.chest.run(animator, 1);

        // Plays a sequence straight through a controller action rather than through a simple play
        // action.
        new AzControllerPlayAnimationSequenceAction(BASE, new AzAnimationSequenceBuilder()
                .queue("wave", properties -> properties.withPlayBehavior(AzPlayBehaviors.LOOP)).build())
                .handle(AzDispatchSide.CLIENT, animator);
        this.chest.run(animator, 3);
        // The resolver reports the base as EXTERNAL and its idle state does not replace the
        // looping wave.
        assertEquals(Owner.EXTERNAL, animator.simple().owner(BASE));
        assertEquals("wave", playing(animator, BASE));
    }

    @Test
    void missingAssetsPlayNothingAndWarnOnce() {
        // Standard error is captured so that the warnings can be counted, and it is restored in
        // the finally block even when an assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // This location names an animation file that does not exist, so even the idle state
            // has nothing to play.
            var noFile = animator(AzSimpleConfig.<TestChest>block(ResourceLocation.fromNamespaceAndPath("test", "none"))
                    .idle("idle"));
            this.chest.run(noFile, 2);
            assertNull(playing(noFile, BASE));

            var animator = animator(AzSimpleConfig.<TestChest>block(ID).idle("idle").animation("missing"));
            this.chest.run(animator, 1);
            AzSimplePlayAction.play("attack").handle(AzDispatchSide.CLIENT, animator);
            // Each bad request is made twice, so the counts of one below show that every warning
            // is printed only once.
            for (int i = 0; i < 2; i++) {
                AzSimplePlayAction.play("missing").handle(AzDispatchSide.CLIENT, animator);
                AzSimplePlayAction.play("idle").on("nolayer").handle(AzDispatchSide.CLIENT, animator);
            }
            // Neither the missing animation nor the unknown layer disturbs the attack already
            // playing.
            assertEquals("attack", playing(animator, BASE));
        } finally {
            System.setErr(err);
        }

        String warnings = log.toString();
        assertEquals(1, count(warnings, "animation file test:animations/block/none.animation.json was not found"));
        assertEquals(1, count(warnings, "animation 'missing' was not found"));
        assertEquals(1, count(warnings, "no layer named 'nolayer'"));
    }

    /**
     * Counts occurrences by splitting; the limit of -1 keeps trailing empty pieces, e.g. "a x b x"
     * split on "x" gives three pieces, so 3 - 1 = 2.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
