/*
 * Client screen that edits a machine's three range sizes, with a minus and a plus button for each
 * axis. It keeps its own copy of the sizes and clamps every change into the MatterOrbRanges
 * limits. After each click it sends all three values with the position to the server, so every
 * packet carries the full state rather than a change. It draws no background, does not pause the
 * game, and closes on Done or the inventory key.
 */
package com.velrovan.matter_orb;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class MatterOrbRangeScreen extends Screen {
    private static final int ROW_HEIGHT = 26;

    private final BlockPos pos;
    private int rangeX;
    private int rangeY;
    private int rangeZ;

    public MatterOrbRangeScreen(Component title, BlockPos pos, int rangeX, int rangeY, int rangeZ) {
        super(title);
        // immutable() keeps the stored position fixed even if the caller passes a mutable one.
        this.pos = pos.immutable();
        // Starting values are clamped too, so a size of 20 from the caller shows as 15 and a size
        // of 1 shows as 3.
        this.rangeX = MatterOrbRanges.clampSize(rangeX);
        this.rangeY = MatterOrbRanges.clampSize(rangeY);
        this.rangeZ = MatterOrbRanges.clampSize(rangeZ);
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        // The layout is anchored 44 pixels above the vertical centre. render repeats the same
        // arithmetic, so the two must change together or the labels drift away from their buttons.
        int startY = this.height / 2 - 44;

        addAxisButtons(centerX, startY, Axis.X);
        addAxisButtons(centerX, startY + ROW_HEIGHT, Axis.Y);
        addAxisButtons(centerX, startY + ROW_HEIGHT * 2, Axis.Z);

        // The Done button sits 14 pixels below where a fourth row would start.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                .bounds(centerX - 50, startY + ROW_HEIGHT * 3 + 14, 100, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        int startY = this.height / 2 - 44;
        graphics.drawCenteredString(this.font, this.title, centerX, startY - 30, 0xFFFFFFFF);
        graphics.drawCenteredString(
                this.font,
                Component.translatable("screen.matterorb.range.limit", MatterOrbRanges.MIN_SIZE, MatterOrbRanges.MAX_SIZE),
                centerX,
                startY - 16,
                0xFFAAAAAA
        );

        drawAxisValue(graphics, centerX, startY, Axis.X, rangeX);
        drawAxisValue(graphics, centerX, startY + ROW_HEIGHT, Axis.Y, rangeY);
        drawAxisValue(graphics, centerX, startY + ROW_HEIGHT * 2, Axis.Z, rangeZ);
    }

    /**
     * The empty body means nothing is drawn behind the buttons and labels.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The inventory key closes the screen, as it closes inventories; the null check skips this
        // while minecraft is unset.
        if (this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void addAxisButtons(int centerX, int y, Axis axis) {
        // The minus and plus buttons sit 72 and 50 pixels from the centre, on either side of the
        // label drawn there. The y - 5 offset lines the 20-pixel-high buttons up with the text
        // row.
        this.addRenderableWidget(Button.builder(Component.literal("-"), button -> adjust(axis, -1))
                .bounds(centerX - 72, y - 5, 22, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("+"), button -> adjust(axis, 1))
                .bounds(centerX + 50, y - 5, 22, 20)
                .build());
    }

    private void drawAxisValue(GuiGraphics graphics, int centerX, int y, Axis axis, int value) {
        graphics.drawCenteredString(
                this.font,
                Component.translatable("screen.matterorb.range.axis." + axis.key, value),
                centerX,
                y,
                0xFFFFFFFF
        );
    }

    /**
     * Clamping holds at the limits, so at 15 a plus click leaves 15 but still sends a packet.
     */
    private void adjust(Axis axis, int step) {
        switch (axis) {
            case X -> rangeX = MatterOrbRanges.clampSize(rangeX + step);
            case Y -> rangeY = MatterOrbRanges.clampSize(rangeY + step);
            case Z -> rangeZ = MatterOrbRanges.clampSize(rangeZ + step);
        }

        PacketDistributor.sendToServer(new MatterOrbNetworking.MachineRangeUpdatePayload(pos, rangeX, rangeY, rangeZ));
    }

    /**
     * Each key ends the axis label's translation key, for example screen.matterorb.range.axis.x.
     */
    private enum Axis {
        X("x"),
        Y("y"),
        Z("z");

        private final String key;

        Axis(String key) {
            this.key = key;
        }
    }
}
