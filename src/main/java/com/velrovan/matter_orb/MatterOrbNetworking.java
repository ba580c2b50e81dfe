/*
 * Registers two client-to-server packets and applies them on the server thread. The wrench packet
 * carries a scroll step that cycles the bind mode of a wrench held in either hand while the player
 * sneaks, and the server answers with an action-bar message. The range packet carries a block
 * position and three sizes. The sizes are set on the block entity there if it is a
 * MatterOrbRangeHolder and the sender is close enough. MatterOrbRangeScreen sends the range
 * packet, and each payload's CODEC writes its fields in the order the record lists them.
 */
package com.velrovan.matter_orb;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "matterorb")
public final class MatterOrbNetworking {
    private MatterOrbNetworking() {
    }

    @SubscribeEvent
    public static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // The string passed to registrar is this channel's version, which NeoForge compares
        // between client and server when they connect.
        event.registrar("1")
                .playToServer(
                        WrenchBindModeScrollPayload.TYPE,
                        WrenchBindModeScrollPayload.CODEC,
                        MatterOrbNetworking::handleWrenchBindModeScroll
                )
                .playToServer(
                        MachineRangeUpdatePayload.TYPE,
                        MachineRangeUpdatePayload.CODEC,
                        MatterOrbNetworking::handleMachineRangeUpdate
                );
    }

    private static void handleWrenchBindModeScroll(WrenchBindModeScrollPayload payload, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread instead of the network thread, so
        // player, item and level state are read and changed there.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // The main hand is taken when it holds a wrench; otherwise the offhand is taken and
            // checked on the next line. Nothing happens if neither hand holds a wrench or the
            // player is not sneaking.
            ItemStack wrench = serverPlayer.getMainHandItem().is(MatterOrb.MATTER_ORB_WRENCH.get())
                    ? serverPlayer.getMainHandItem()
                    : serverPlayer.getOffhandItem();
            if (wrench.is(MatterOrb.MATTER_ORB_WRENCH.get()) && serverPlayer.isShiftKeyDown()) {
                MatterOrbWrenchItem.cycleBindMode(wrench, payload.step());
                // Passing true shows the message on the action bar rather than in chat.
                serverPlayer.displayClientMessage(
                        Component.translatable("message.matterorb.wrench.mode_changed", MatterOrbWrenchItem.getBindMode(wrench).getDisplayName()),
                        true
                );
            }
        });
    }

    private static void handleMachineRangeUpdate(MachineRangeUpdatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // Only accept updates from players within 8 blocks of a loaded position.
            BlockPos pos = payload.pos();
            // Distance is measured to the block's centre and compared squared, so 64 stands for 8
            // blocks; a player 9 blocks away (81) is ignored.
            if (serverPlayer.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > 64.0D
                    || !serverPlayer.level().isLoaded(pos)) {
                return;
            }

            var blockEntity = serverPlayer.level().getBlockEntity(pos);
            // Any block entity that implements MatterOrbRangeHolder is accepted, and the sizes
            // reach setRange exactly as sent. MatterOrbRanges.centeredBox clamps them whenever the
            // box is built.
            if (blockEntity instanceof MatterOrbRangeHolder rangeHolder) {
                rangeHolder.setRange(payload.x(), payload.y(), payload.z());
            }
        });
    }

    /**
     * The step travels as a VarInt, and its sign and size go straight to cycleBindMode.
     */
    public record WrenchBindModeScrollPayload(int step) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<WrenchBindModeScrollPayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("matterorb", "wrench_bind_mode_scroll")
        );
        public static final StreamCodec<RegistryFriendlyByteBuf, WrenchBindModeScrollPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                WrenchBindModeScrollPayload::step,
                WrenchBindModeScrollPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The position uses BlockPos's own codec, and the three sizes travel as VarInts in the order
     * x, y, z.
     */
    public record MachineRangeUpdatePayload(BlockPos pos, int x, int y, int z) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<MachineRangeUpdatePayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("matterorb", "machine_range_update")
        );
        public static final StreamCodec<RegistryFriendlyByteBuf, MachineRangeUpdatePayload> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC,
                MachineRangeUpdatePayload::pos,
                ByteBufCodecs.VAR_INT,
                MachineRangeUpdatePayload::x,
                ByteBufCodecs.VAR_INT,
                MachineRangeUpdatePayload::y,
                ByteBufCodecs.VAR_INT,
                MachineRangeUpdatePayload::z,
                MachineRangeUpdatePayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
