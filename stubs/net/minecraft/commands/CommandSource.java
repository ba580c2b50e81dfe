// Stand-in for Minecraft's CommandSource: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);

    /**
     * Minecraft declares these three without a body; this stub makes each default to true.
     */
    default boolean acceptsSuccess() {
        return true;
    }

    default boolean acceptsFailure() {
        return true;
    }

    default boolean shouldInformAdmins() {
        return true;
    }
}
