// Stand-in for Minecraft's CommandBuildContext: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/** What command arguments may look up while the commands are built; the stand-in's registries are all built in. */
public interface CommandBuildContext extends HolderLookup.Provider {
}
