/*
 * Checks the config builders for entities, items and blocks. It covers the conventional asset
 * paths each kind derives from its id and the fixed order of the state list. It checks which
 * mistakes are refused at the call and which at build, and the movement test behind walking. The
 * tests build configs only and check what they report; no animator runs.
 */
package mod.azure.azurelib.common.simple;

import static mod.azure.azurelib.common.simple.TestChest.ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Supplier;

import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class AzSimpleConfigTest {

    @Test
    void eachBuilderGivesTheConventionalPathsOfItsKind() {
        // All three kinds come from the same id, so only the kind's folder can tell their paths
        // apart.
        List<AzSimpleConfig<?>> configs = List.of(AzSimpleConfig.entity(ID).build(), AzSimpleConfig.item(ID).build(),
                AzSimpleConfig.block(ID).build());

        for (AzSimpleConfig<?> config : configs)
            assertPaths(config, config.kind().folder());
    }

    private static <T> void assertPaths(AzSimpleConfig<T> config, String folder) {
        // Null is passed as the animatable, since these paths follow from the id and folder alone,
        // e.g. test:geo/block/chest.geo.json.
        assertEquals("test:geo/" + folder + "/chest.geo.json", config.modelLocation(null).toString());
        assertEquals("test:textures/" + folder + "/chest.png", config.textureLocation(null).toString());
        assertEquals("test:animations/" + folder + "/chest.animation.json", config.animationLocation(null).toString());
    }

    @Test
    void statesComeInConventionOrder() {
        // The states are declared in a different order from the one expected, which shows that
        // build sorts them by convention: death, then custom conditions, then walk, then idle.
        AzSimpleConfig<Entity> entity = AzSimpleConfig.entity(ID).idle("idle").walk("walk")
                .when(e -> true, "custom").death("death").build();
        assertEquals(List.of("death", "custom", "walk", "idle"), names(entity));
        // The first state is death, and its condition holds for an entity whose isAlive returns
        // false.
        assertTrue(entity.states().get(0).condition().test(new Entity() {
            @Override
            public boolean isAlive() {
                return false;
            }
        }));

        // Items and blocks have no walk or death, so only the custom state comes before idle.
        AzSimpleConfig<ItemStack> item = AzSimpleConfig.item(ID).idle("idle").when(stack -> true, "custom").build();
        assertEquals(List.of("custom", "idle"), names(item));
        assertEquals(List.of("custom", "idle"), names(AzSimpleConfig.<TestChest>block(ID).idle("idle")
                .when(chest -> true, "custom").build()));
    }

    @Test
    void buildRefusesTheMistakesItChecks() {
        // A blank animation name and NO_PRIORITY given as a priority fail at the call that takes
        // them, without reaching build.
        List<Supplier<?>> badArguments = List.of(
                () -> AzSimpleConfig.block(ID).idle(" "),
                () -> AzSimpleConfig.block(ID).when(chest -> true, "open", AzPlayBehaviors.LOOP, AzSimpleConfig.NO_PRIORITY),
                () -> AzSimpleConfig.block(ID).animation("attack", a -> a.priority(AzSimpleConfig.NO_PRIORITY)));
        // These fail only at build: a layer named twice, a layer using the base controller's name,
        // an always-on layer with no animation, and an animation sent to an undeclared layer.
        List<Supplier<?>> badDeclarations = List.of(
                () -> AzSimpleConfig.block(ID).layer("arms").endLayer().layer("arms").endLayer().build(),
                () -> AzSimpleConfig.block(ID).layer("base_controller").endLayer().build(),
                () -> AzSimpleConfig.block(ID).layer("arms").always().endLayer().build(),
                () -> AzSimpleConfig.block(ID).animation("wave", a -> a.layer("arms")).build());

        badArguments.forEach(mistake -> assertThrows(IllegalArgumentException.class, mistake::get));
        badDeclarations.forEach(mistake -> assertThrows(IllegalStateException.class, mistake::get));
    }

    @Test
    void livingEntitiesWalkByWalkSpeedOthersByHorizontalMovement() {
        LivingEntity living = new LivingEntity() {
        };
        // For living entities, walk speed decides: 0.2 counts as moving under the default
        // threshold, and 0.1 does not.
        living.walkAnimation.setSpeed(0.2F);
        assertTrue(AzSimpleConfig.isMoving(living, AzSimpleConfig.DEFAULT_MOVEMENT_THRESHOLD));
        living.walkAnimation.setSpeed(0.1F);
        assertFalse(AzSimpleConfig.isMoving(living, AzSimpleConfig.DEFAULT_MOVEMENT_THRESHOLD));

        // Other entities compare position against the start of the tick: x 0.02 from xo 0 is
        // moving, but from xo 0.015 (a 0.005 step) it is not.
        Entity moved = new Entity() {
            {
                this.x = 0.02;
            }
        };
        assertTrue(AzSimpleConfig.isMoving(moved, AzSimpleConfig.DEFAULT_MOVEMENT_THRESHOLD));
        moved.xo = 0.015;
        assertFalse(AzSimpleConfig.isMoving(moved, AzSimpleConfig.DEFAULT_MOVEMENT_THRESHOLD));
    }

    private static List<String> names(AzSimpleConfig<?> config) {
        // The state names come out in list order, which is the order in which they are checked.
        return config.states().stream().map(AzSimpleConfig.State::animation).toList();
    }
}
