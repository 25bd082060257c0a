package mod.azure.azurelib.common.animation.primitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import mod.azure.azurelib.common.animation.pose.AzPoseBone;

/**
 * One animation: its length and its bones' keyframes, in game ticks. Values between keyframes are
 * interpolated linearly, and held before the first and after the last.
 */
public final class AzBakedAnimation {

    private static final double TICKS_PER_SECOND = 20.0D;
    private static final String[] CHANNELS = { "rotation", "position", "scale" };

    private final double length;
    /** Per bone, the rotation, position and scale keyframes; null where the bone has none. */
    private final Map<String, Keyframes[]> bones = new LinkedHashMap<>();

    /**
     * Reads {@code {"animation_length": <seconds>, "bones": {"<bone>": {"rotation" | "position" | "scale":
     * [x, y, z] or {"<seconds>": [x, y, z], ...}}}}}.
     */
    AzBakedAnimation(JsonObject json) {
        // Converts seconds to ticks: an animation_length of 0.5 becomes 10 ticks.
        this.length = json.get("animation_length").getAsDouble() * TICKS_PER_SECOND;

        for (Map.Entry<String, JsonElement> bone : json.getAsJsonObject("bones").entrySet()) {
            JsonObject channels = bone.getValue().getAsJsonObject();
            Keyframes[] keyframes = new Keyframes[CHANNELS.length];

            for (int i = 0; i < CHANNELS.length; i++) {
                if (channels.has(CHANNELS[i]))
                    keyframes[i] = new Keyframes(channels.get(CHANNELS[i]));
            }

            this.bones.put(bone.getKey(), keyframes);
        }
    }

    /** The length in game ticks. */
    public double length() {
        return this.length;
    }

    /** Every bone the animation keys, posed at that tick. */
    public Map<String, AzPoseBone> sample(double tick) {
        // Bones are built fresh on each call, so callers may change them without affecting the
        // keyframes.
        Map<String, AzPoseBone> pose = new LinkedHashMap<>();

        this.bones.forEach((name, keyframes) -> {
            // Starts at rest, so a channel with no keyframes stays at rotation and position 0 and
            // scale 1.
            AzPoseBone bone = new AzPoseBone();
            float[][] channels = { bone.rotation(), bone.position(), bone.scale() };

            for (int i = 0; i < CHANNELS.length; i++) {
                if (keyframes[i] != null)
                    keyframes[i].sample(tick, channels[i]);
            }

            pose.put(name, bone);
        });

        return pose;
    }

    /** One channel's keyframes, sorted by time. */
    private static final class Keyframes {

        private final double[] ticks;
        private final float[][] values;

        private Keyframes(JsonElement json) {
            // A bare [x, y, z] is a single keyframe, held for the whole animation.
            TreeMap<Double, JsonArray> sorted = new TreeMap<>();
            if (json.isJsonArray()) {
                sorted.put(0.0D, json.getAsJsonArray());
            } else {
                // Keys are seconds given as strings. The TreeMap orders them by number, and a
                // repeated time such as "0.5" and "0.50" keeps the last value read.
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet())
                    sorted.put(Double.parseDouble(entry.getKey()) * TICKS_PER_SECOND, entry.getValue().getAsJsonArray());
            }

            this.ticks = new double[sorted.size()];
            this.values = new float[sorted.size()][3];
            int index = 0;

            for (Map.Entry<Double, JsonArray> entry : sorted.entrySet()) {
                this.ticks[index] = entry.getKey();
                // Only the first three array elements are read, as x, y and z.
                for (int axis = 0; axis < 3; axis++)
                    this.values[index][axis] = entry.getValue().get(axis).getAsFloat();
                index++;
            }
        }

        private void sample(double tick, float[] into) {
            int next = 0;
            // Stops at the first keyframe later than the tick, so a tick that lands exactly on a
            // keyframe takes that keyframe's value.
            while (next < this.ticks.length && this.ticks[next] <= tick)
                next++;

            // Before the first keyframe or after the last, the nearest one holds.
            if (next == 0 || next == this.ticks.length) {
                System.arraycopy(this.values[next == 0 ? 0 : next - 1], 0, into, 0, 3);
                return;
            }

            // Keyframe ticks are distinct TreeMap keys, so the divisor is never zero. With
            // keyframes 0 and -90 at ticks 0 and 10, sampling at tick 5 gives progress 0.5 and a
            // value of -45.
            float progress = (float) ((tick - this.ticks[next - 1]) / (this.ticks[next] - this.ticks[next - 1]));
            for (int axis = 0; axis < 3; axis++)
                into[axis] = this.values[next - 1][axis] + (this.values[next][axis] - this.values[next - 1][axis]) * progress;
        }
    }
}
