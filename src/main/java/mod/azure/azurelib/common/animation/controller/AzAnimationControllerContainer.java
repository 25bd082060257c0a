package mod.azure.azurelib.common.animation.controller;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * An animator's controllers by name, in the order they were added; the first is the base the others
 * layer onto.
 *
 * @param <T> the animatable type
 */
public final class AzAnimationControllerContainer<T> {

    /**
     * Insertion order decides blending order; the first controller is the base.
     */
    private final Map<String, AzAnimationController<T>> controllers = new LinkedHashMap<>();

    /** Adds the controller under its name. */
    public void add(AzAnimationController<T> controller) {
        // A second controller of the same name replaces the first but keeps the first's place in
        // the order.
        this.controllers.put(controller.name(), controller);
    }

    /** The controller of that name, or {@code null}. */
    @Nullable
    public AzAnimationController<T> get(String name) {
        return this.controllers.get(name);
    }

    /** Every controller, in the order added. */
    public Collection<AzAnimationController<T>> all() {
        // A read-only view: it shows later additions and cannot be changed through.
        return Collections.unmodifiableCollection(this.controllers.values());
    }
}
