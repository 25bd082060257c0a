package mod.azure.azurelib.common.animation.pose;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pose modifiers an animator runs over each frame's pose, lowest priority first, ties in the order
 * added.
 *
 * @param <T> the animatable type
 */
public final class AzPoseModifierRegistry<T> {

    private final Map<String, Entry<T>> entries = new LinkedHashMap<>();

    /** Adds the modifier at priority 0; an id added again replaces the earlier modifier in its place. */
    public Entry<T> add(String id, AzPoseModifier<T> modifier) {
        Entry<T> entry = new Entry<>(modifier);
        this.entries.put(id, entry);
        return entry;
    }

    /** Runs every modifier over the pose. */
    public void apply(AzPose<T> pose) {
        List<Entry<T>> ordered = new ArrayList<>(this.entries.values());
        // List.sort is stable, so equal priorities keep the order added.
        ordered.sort(Comparator.comparingInt(entry -> entry.priority));

        for (Entry<T> entry : ordered)
            entry.modifier.apply(pose);
    }

    /** One added modifier. */
    public static final class Entry<T> {

        private final AzPoseModifier<T> modifier;
        private int priority;

        private Entry(AzPoseModifier<T> modifier) {
            this.modifier = modifier;
        }

        /** Sets when the modifier runs: lower priorities first. */
        public Entry<T> priority(int priority) {
            this.priority = priority;
            return this;
        }
    }
}
