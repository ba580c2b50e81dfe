/*
 * Client-side wiring for the matter orb mod: it registers a tooltip renderer that draws the items
 * of a MatterOrbTooltip as a grid with quantity labels, adds three runtime handlers to the game
 * event bus, and opens a range-editing screen for range-holding block entities. The grid shows up
 * to six items in three columns, or every item in eight columns while Shift is held. Height, width
 * and drawing all read that same Shift state.
 */
package com.velrovan.matter_orb;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = "matterorb", value = Dist.CLIENT)
public final class MatterOrbClient {

    private MatterOrbClient() {
    }

    @SubscribeEvent
    public static void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        event.register(MatterOrbTooltip.class, MatterOrbClientTooltip::new);
    }

    /**
     * These handlers go on the NeoForge game bus by explicit calls, separately from the annotated
     * tooltip registration above.
     */
    static void registerRuntimeListeners() {
        NeoForge.EVENT_BUS.addListener(MatterOrbClientEvents::onRenderLevelStage);
        NeoForge.EVENT_BUS.addListener(MatterOrbClientEvents::onMouseScrolling);
        NeoForge.EVENT_BUS.addListener(MatterOrbClientEvents::onRightClickBlock);
    }

    /**
     * Returns silently when no level is loaded or the block entity at pos is not a
     * MatterOrbRangeHolder; the screen starts from the holder's current ranges.
     */
    static void openRangeScreen(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
        if (blockEntity instanceof MatterOrbRangeHolder rangeHolder) {
            // Recycler block entities get the recycler title; any other range holder falls back to
            // the suppressor title.
            Component title = Component.translatable(blockEntity instanceof MatterOrbRecyclerBlockEntity
                    ? "screen.matterorb.range.recycler"
                    : "screen.matterorb.range.suppressor");
            minecraft.setScreen(new MatterOrbRangeScreen(
                    title,
                    pos,
                    rangeHolder.getRangeX(),
                    rangeHolder.getRangeY(),
                    rangeHolder.getRangeZ()));
        }
    }

    private static final class MatterOrbClientTooltip implements ClientTooltipComponent {
        private static final int COLUMNS = 3;
        private static final int EXPANDED_COLUMNS = 8;
        private static final int SLOT_WIDTH = 30;
        private static final int SLOT_HEIGHT = 20;
        private static final int COUNT_COLOR = 0xFFFFE680;

        private final MatterOrbTooltip tooltip;

        private MatterOrbClientTooltip(MatterOrbTooltip tooltip) {
            this.tooltip = tooltip;
        }

        @Override
        public int getHeight(Font font) {
            int itemCount = visibleItemCount();
            int columnCount = columnCount();
            // Ceiling division into rows: 4 items in 3 columns give (4+2)/3 = 2 rows, so 40
            // pixels; an empty list gives 0.
            return ((itemCount + columnCount - 1) / columnCount) * SLOT_HEIGHT;
        }

        @Override
        public int getWidth(Font font) {
            // Only filled columns count, so 2 items without Shift give 60 pixels, not 90.
            return Math.min(columnCount(), visibleItemCount()) * SLOT_WIDTH;
        }

        @Override
        public void renderImage(Font font, int x, int y, int width, int height, GuiGraphics graphics) {
            int visibleCount = visibleItemCount();
            int columnCount = columnCount();
            for (int index = 0; index < visibleCount; index++) {
                ItemStack stack = tooltip.items().get(index);
                // Row-major placement: index 4 with 3 columns lands in column 1, row 1, offset
                // (30, 20).
                int slotX = x + (index % columnCount) * SLOT_WIDTH;
                int slotY = y + (index / columnCount) * SLOT_HEIGHT;
                String quantity = MatterOrbItem.formatQuantity(stack.getCount());

                graphics.renderItem(stack, slotX + 2, slotY + 2, index);

                graphics.pose().pushPose();
                // Raising z by 200 draws the count above the item model just rendered; push and
                // pop keep the shift from affecting later slots.
                graphics.pose().translate(0.0F, 0.0F, 200.0F);
                // Right-aligned in the slot with a 1-pixel margin and placed in the lower half.
                graphics.drawString(font, quantity, slotX + SLOT_WIDTH - font.width(quantity) - 1, slotY + 10, COUNT_COLOR, true);
                graphics.pose().popPose();
            }
        }

        private int visibleItemCount() {
            return Screen.hasShiftDown() ? tooltip.items().size() : Math.min(6, tooltip.items().size());
        }

        private int columnCount() {
            return Screen.hasShiftDown() ? EXPANDED_COLUMNS : COLUMNS;
        }
    }
}
