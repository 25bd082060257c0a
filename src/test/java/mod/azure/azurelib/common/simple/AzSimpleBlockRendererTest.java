/*
 * Drives one renderer with two chests for twenty ticks and collects what reaches the drawing
 * callback. It checks that each chest gets its own cached animator. It also checks that the last
 * frame of each chest carries the configured model, texture, scale and pose.
 */
package mod.azure.azurelib.common.simple;

import static mod.azure.azurelib.common.simple.TestChest.ID;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;

import net.minecraft.client.TickClock;
import net.minecraft.client.renderer.MultiBufferSource;

import org.junit.jupiter.api.Test;

class AzSimpleBlockRendererTest {

    @Test
    void eachBlockEntityKeepsItsOwnAnimatorAndReachesTheDrawing() {
        // The condition sends the open chest to "open" and holds its last frame, while the closed
        // chest stays on idle; the 2 by 3 scale goes into every draw.
        var renderer = new AzSimpleBlockRenderer<TestChest>(AzSimpleConfig.<TestChest>block(ID).idle("idle")
                .when(chest -> chest.open, "open", AzPlayBehaviors.HOLD_ON_LAST_FRAME).scale(2.0F, 3.0F));
        TestChest closed = new TestChest();
        TestChest open = new TestChest();
        open.open = true;

        List<String> drawn = new ArrayList<>();
        List<Map<String, float[]>> poses = new ArrayList<>();
        // Each draw is recorded as text and its bone map is kept, in the order the draws arrive,
        // so the two lists share indices.
        MultiBufferSource drawing = (model, texture, scaleWidth, scaleHeight, bones) -> {
            drawn.add(model + " " + texture + " " + scaleWidth + "x" + scaleHeight + " " + bones.keySet());
            poses.add(bones);
        };

        // Each tick renders the closed chest and then the open one, giving 40 draws; indices 38
        // and 39 are the final tick's closed and open chest.
        for (int tick = 0; tick < 20; tick++) {
            TickClock.tick();
            renderer.render(closed, 0.0F, drawing);
            renderer.render(open, 0.0F, drawing);
        }

        // Asking twice for the same chest returns the same animator, and the other chest gets a
        // different one, so their poses stay apart.
        assertSame(renderer.animator(closed), renderer.animator(closed));
        assertNotSame(renderer.animator(closed), renderer.animator(open));
        assertEquals("test:geo/block/chest.geo.json test:textures/block/chest.png 2.0x3.0 [body, head]", drawn.get(38));
        assertEquals("test:geo/block/chest.geo.json test:textures/block/chest.png 2.0x3.0 [lid]", drawn.get(39));
        // The nine values are rotation, position and scale: the idle body turns 10 degrees on y,
        // and the held lid rests at -90 on x.
        assertArrayEquals(new float[] { 0, 10, 0, 0, 0, 0, 1, 1, 1 }, poses.get(38).get("body"));
        assertArrayEquals(new float[] { -90, 0, 0, 0, 0, 0, 1, 1, 1 }, poses.get(39).get("lid"));
    }
}
