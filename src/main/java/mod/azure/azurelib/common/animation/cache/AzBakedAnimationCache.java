package mod.azure.azurelib.common.animation.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonParser;

import mod.azure.azurelib.common.animation.primitive.AzBakedAnimations;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** The animation files read so far, each read once from the classpath. */
public final class AzBakedAnimationCache {

    /**
     * One cache for the whole process; entries are never evicted.
     */
    private static final AzBakedAnimationCache INSTANCE = new AzBakedAnimationCache();

    /** A missing file is kept as empty, so it is looked for only once. */
    private final Map<ResourceLocation, Optional<AzBakedAnimations>> animations = new ConcurrentHashMap<>();

    private AzBakedAnimationCache() {
    }

    public static AzBakedAnimationCache getInstance() {
        return INSTANCE;
    }

    /** The animations of the file at that location, or {@code null} when there is no such file. */
    @Nullable
    public AzBakedAnimations getNullable(ResourceLocation location) {
        // The file is read at most once per location. A read that throws leaves no entry, so it is
        // tried again on the next call.
        return this.animations.computeIfAbsent(location, AzBakedAnimationCache::read).orElse(null);
    }

    private static Optional<AzBakedAnimations> read(ResourceLocation location) {
        // Assets lie on the classpath as the game lays them out: assets/<namespace>/<path>.
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        InputStream stream = AzBakedAnimationCache.class.getClassLoader().getResourceAsStream(path);
        if (stream == null)
            return Optional.empty();

        // Always UTF-8, whatever the platform default; the try closes the reader and with it the
        // stream.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            // Malformed JSON, or a top level that is not an object, throws an unchecked exception,
            // and nothing is cached.
            return Optional.of(new AzBakedAnimations(JsonParser.parseReader(reader).getAsJsonObject()));
        } catch (IOException e) {
            // computeIfAbsent's function cannot throw a checked exception.
            throw new UncheckedIOException(e);
        }
    }
}
