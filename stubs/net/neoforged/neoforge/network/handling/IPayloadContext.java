// Stand-in for NeoForge's IPayloadContext: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The player who sent the payload (the server player for serverbound payloads).
    Player player();

    // Runs the task on the main thread: here at once.
    CompletableFuture<Void> enqueueWork(Runnable task);
}
