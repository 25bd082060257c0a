package mod.azure.azurelib.common.animation.primitive;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.Nullable;

/** The animations of one animation file, by name. */
public final class AzBakedAnimations {

    private final Map<String, AzBakedAnimation> animations = new HashMap<>();

    /** Reads the file's {@code "animations"} object. */
    public AzBakedAnimations(JsonObject file) {
        // Every animation is parsed up front, so a single malformed entry makes the whole
        // constructor throw.
        for (Map.Entry<String, JsonElement> entry : file.getAsJsonObject("animations").entrySet())
            this.animations.put(entry.getKey(), new AzBakedAnimation(entry.getValue().getAsJsonObject()));
    }

    /** The animation of that name, or {@code null} when the file has none. */
    @Nullable
    public AzBakedAnimation getAnimation(String name) {
        return this.animations.get(name);
    }
}
