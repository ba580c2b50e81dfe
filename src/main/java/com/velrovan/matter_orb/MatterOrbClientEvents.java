/*
 * Client-side input and rendering hooks for the Matter Orb blocks and wrench. A plain right-click
 * on any block entity that implements MatterOrbRangeHolder opens its range screen. A sneaking
 * mouse-wheel turn while holding the wrench goes to the server as a single step of the bind mode.
 * While the wrench is held, a render pass draws the wrench's stored selections as line boxes.
 * heldWrench finds the wrench, checking the main hand first, and the scroll and render handlers do
 * nothing without one.
 */
package com.velrovan.matter_orb;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

final class MatterOrbClientEvents {
    private MatterOrbClientEvents() {
    }

    // A plain click on a recycler or suppressor opens its range screen; MatterOrbEvents guards the same clicks on the server.
    static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event also fires on the logical server, and the screen exists only on the client, so
        // the server side returns untouched.
        if (!event.getLevel().isClientSide()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        // Sneaking, the wrench and the three orb tools each keep their own click behaviour, so the
        // range screen must not take those clicks.
        if (event.getEntity().isShiftKeyDown() || stack.is(MatterOrb.MATTER_ORB_WRENCH.get()) || isOrbTool(stack)) {
            return;
        }

        if (event.getLevel().getBlockEntity(event.getPos()) instanceof MatterOrbRangeHolder) {
            MatterOrbClient.openRangeScreen(event.getPos());
            // Cancelling with SUCCESS ends the interaction here, so the block and item use that
            // would normally follow do not also run.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    // Sneak + mouse wheel with the wrench cycles its bind mode instead of the hotbar slot.
    static void onMouseScrolling(InputEvent.MouseScrollingEvent event) {
        Player player = Minecraft.getInstance().player;
        // A zero vertical delta is dropped because the ternary below would otherwise turn it into
        // a step of -1.
        if (player == null || !player.isShiftKeyDown() || heldWrench(player).isEmpty() || event.getScrollDeltaY() == 0.0D) {
            return;
        }

        // Only the sign is sent, so a delta of 3.0 becomes 1 and -0.5 becomes -1, and one wheel
        // notch always moves exactly one mode.
        PacketDistributor.sendToServer(new MatterOrbNetworking.WrenchBindModeScrollPayload(event.getScrollDeltaY() > 0.0D ? 1 : -1));
        // Cancelling stops the wheel from also moving the hotbar selection.
        event.setCanceled(true);
    }

    // While the wrench is held: the selected recycler's range (cyan), its bound containers (green) and the first area corner (magenta).
    static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event is posted once per render stage, so drawing at a single stage keeps each box
        // from being drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null) {
            return;
        }

        ItemStack wrench = heldWrench(minecraft.player);
        if (wrench.isEmpty()) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        VertexConsumer lines = minecraft.renderBuffers().bufferSource().getBuffer(RenderType.lines());
        pose.pushPose();
        // The boxes use world coordinates, so the pose is shifted by the negative camera position;
        // popPose below undoes this for later renderers.
        pose.translate(-camera.x, -camera.y, -camera.z);

        // Each stored position carries its dimension, and entries from another dimension are
        // skipped because the same coordinates would point somewhere else in this level.
        MatterOrbWrenchItem.getSelectedRecycler(wrench)
                .filter(selection -> selection.dimension().equals(level.dimension()))
                .ifPresent(selection -> {
                    // If the block there is not loaded or is no longer a recycler, nothing is
                    // drawn for this selection.
                    if (level.getBlockEntity(selection.pos()) instanceof MatterOrbRecyclerBlockEntity recycler) {
                        ShapeRenderer.renderLineBox(pose, lines, recycler.getRangeBox(), 0.2F, 0.8F, 1.0F, 1.0F);
                        for (MatterOrbRecyclerBlockEntity.BoundContainer bound : recycler.getBoundContainers()) {
                            if (bound.dimension().equals(level.dimension())) {
                                ShapeRenderer.renderLineBox(pose, lines, new AABB(bound.pos()), 0.3F, 1.0F, 0.3F, 1.0F);
                            }
                        }
                    }
                });
        MatterOrbWrenchItem.getFirstCorner(wrench)
                .filter(corner -> corner.dimension().equals(level.dimension()))
                .ifPresent(corner -> ShapeRenderer.renderLineBox(pose, lines, new AABB(corner.pos()), 1.0F, 0.3F, 1.0F, 1.0F));

        pose.popPose();
    }

    /**
     * When both hands hold a wrench, the main hand wins; ItemStack.EMPTY means no wrench, and
     * callers test for it with isEmpty.
     */
    private static ItemStack heldWrench(Player player) {
        if (player.getMainHandItem().is(MatterOrb.MATTER_ORB_WRENCH.get())) {
            return player.getMainHandItem();
        }
        return player.getOffhandItem().is(MatterOrb.MATTER_ORB_WRENCH.get()) ? player.getOffhandItem() : ItemStack.EMPTY;
    }

    private static boolean isOrbTool(ItemStack stack) {
        return stack.is(MatterOrb.MATTER_ORB_PICKER.get())
                || stack.is(MatterOrb.MATTER_ORB_DESTROYER.get())
                || stack.is(MatterOrb.MATTER_ORB_DISASSEMBLER.get());
    }
}
