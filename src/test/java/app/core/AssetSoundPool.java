/*
 * A Robolectric shadow for SoundPool. It turns an asset file descriptor into that asset's path by
 * searching every asset for one starting at the same offset, then loads the sound by path. It
 * records each played sound's path in a static list that tests can read.
 */
package app.core;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Robolectric's SoundPool loads nothing from a file descriptor (its native load gives 0): this one
 * loads an app asset's descriptor as that asset's path, and keeps the paths played in order.
 */
@Implements(SoundPool.class)
public class AssetSoundPool extends ShadowSoundPool {
    /**
     * Static, so it collects plays from every pool instance; the copy-on-write list lets test code
     * read it while other threads add to it.
     */
    public static final List<String> played = new CopyOnWriteArrayList<>();
    private final Map<Integer, String> paths = new ConcurrentHashMap<>();

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        // Only the descriptor's start offset is compared, searching from the asset root; if no
        // asset starts there, 0 is returned as a failed load.
        String path = assetAt(RuntimeEnvironment.getApplication().getAssets(), "", afd.getStartOffset());
        if (path == null) return 0;
        int id = load(path, priority);
        paths.put(id, path);
        return id;
    }

    @Implementation
    @Override
    protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerId) {
        // Sounds not loaded through an asset descriptor are recorded as "id" followed by their
        // number.
        played.add(paths.getOrDefault(soundId, "id " + soundId));
        return super._play(soundId, leftVolume, rightVolume, priority, loop, rate, playerId);
    }

    static String assetAt(AssetManager assets, String dir, long offset) {
        try {
            // An entry whose openFd throws is treated as a directory and searched recursively; a
            // failed listing ends the search with null.
            for (String name : assets.list(dir)) {
                String path = dir.isEmpty() ? name : dir + "/" + name;
                try (AssetFileDescriptor one = assets.openFd(path)) {
                    if (one.getStartOffset() == offset) return path;
                } catch (IOException notAFile) {
                    String inner = assetAt(assets, path, offset);
                    if (inner != null) return inner;
                }
            }
        } catch (IOException e) {
        }
        return null;
    }
}
