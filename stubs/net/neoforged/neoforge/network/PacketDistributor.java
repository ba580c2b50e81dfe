// Stand-in for NeoForge's PacketDistributor: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Handles each serverbound payload synchronously on the integrated server, round-tripping it
 * through its registered codec before calling the handler with the server player.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    // The client sends payloads to the integrated server: encoded, decoded and handled there with the server player.
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.current();
        if (server == null) {
            throw new IllegalStateException("Cannot send serverbound payloads when not connected to a server");
        }
        deliver(server, payload);
        for (CustomPacketPayload other : payloads) {
            deliver(server, other);
        }
    }

    private static void deliver(MinecraftServer server, CustomPacketPayload payload) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.getRegistration(payload.type().id());
        if (registration == null || !registration.serverbound()) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered to be sent to the server");
        }
        handle(registration, payload, server);
    }

    private static <T extends CustomPacketPayload> void handle(NetworkRegistry.Registration<T> registration, CustomPacketPayload payload, MinecraftServer server) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(server.registryAccess());
        T sent = cast(payload);
        registration.codec().encode(buf, sent);
        T received = registration.codec().decode(buf);
        registration.handler().handle(received, new Context(server.getPlayer()));
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object payload) {
        return (T) payload;
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
