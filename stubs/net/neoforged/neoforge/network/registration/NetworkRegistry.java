// Stand-in for NeoForge's NetworkRegistry: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// Every payload registered through a PayloadRegistrar, by payload id.
public class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new HashMap<>();

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version, boolean serverbound) {
    }

    static void register(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.putIfAbsent(id, registration) != null) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
    }

    public static Registration<?> getRegistration(ResourceLocation id) {
        return PAYLOADS.get(id);
    }
}
