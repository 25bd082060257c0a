package mod.azure.azurelib.common.animation.pose;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The pose modifiers an animator runs over each frame's pose, lowest priority first, ties in the order
 * added.
 *
 * @param <T> the animatable type
 */
public final class AzPoseModifierRegistry<T> {

    private final Map<String, Entry> entries = new LinkedHashMap<>();

    /** The entries in running order, sorted again only after an add or a priority change. */
    @Nullable
    private List<Entry> ordered;

    /** Adds the modifier at priority 0; an id added again replaces the earlier modifier in its place. */
    public Entry add(String id, AzPoseModifier<T> modifier) {
        // A replaced id gets a fresh entry, so any priority set on the old one is lost and drops
        // back to 0.
        Entry entry = new Entry(modifier);
        this.entries.put(id, entry);
        // Dropping the cached order makes the next apply rebuild and re-sort it.
        this.ordered = null;
        return entry;
    }

    /** Runs every modifier over the pose. */
    public void apply(AzPose<T> pose) {
        // Sorting happens on the first apply after a change, not on every frame.
        if (this.ordered == null) {
            this.ordered = new ArrayList<>(this.entries.values());
            // List.sort is stable, so equal priorities keep the order added.
            this.ordered.sort(Comparator.comparingInt(entry -> entry.priority));
        }

        for (Entry entry : this.ordered)
            entry.modifier.apply(pose);
    }

    /** One added modifier. */
    public final class Entry {

        private final AzPoseModifier<T> modifier;
        private int priority;

        private Entry(AzPoseModifier<T> modifier) {
            this.modifier = modifier;
        }

        /** Sets when the modifier runs: lower priorities first. */
        public Entry priority(int priority) {
            this.priority = priority;
            // Clears the owning registry's cache, because a new priority can change the running
            // order.
            AzPoseModifierRegistry.this.ordered = null;
            return this;
        }
    }
}
