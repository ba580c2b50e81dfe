// Stand-in for FML's IConfigSpec: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;

// A config's shape: checks and corrects a file's contents and receives the loaded config.
public interface IConfigSpec {
    boolean isEmpty();

    boolean isCorrect(UnmodifiableCommentedConfig config);

    // Sets every missing, unreadable or out-of-range value right; prints each change.
    void correct(CommentedConfig config);

    // The loaded config, or null when it is unloaded.
    void acceptConfig(ILoadedConfig config);

    interface ILoadedConfig {
        CommentedConfig config();

        // Writes the config to its file.
        void save();
    }
}
