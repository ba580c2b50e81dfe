// Stand-in for Minecraft's client: only what the Matter Orb mod and the stand-in game use,
// plus the host's client actions (frame, mouse wheel, screen printing, clicks, keys, Shift, tooltips).
package net.minecraft.client;

import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final int WINDOW_WIDTH = 427;
    private static final int WINDOW_HEIGHT = 240;
    private static final int HOTBAR_SIZE = 9;
    private static final Minecraft instance = new Minecraft();

    // Stand-in host: whether the console holds Shift (Screen.hasShiftDown()).
    public static boolean shiftDown;

    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null) {
            old.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, WINDOW_WIDTH, WINDOW_HEIGHT);
            System.out.println("Screen opened: " + screen.getTitle().getString());
        } else if (old != null) {
            System.out.println("Screen closed: " + old.getTitle().getString());
        }
    }

    // Stand-in host: one frame of the world, the camera at the player's eyes; each stage posts RenderLevelStageEvent.
    public void renderFrame() {
        if (level == null || player == null) {
            System.out.println("No world to render");
            return;
        }
        Camera camera = gameRenderer.getMainCamera();
        camera.setPosition(player.getEyePosition());
        PoseStack poseStack = new PoseStack();
        List<RenderLevelStageEvent.Stage> stages = List.of(
                RenderLevelStageEvent.Stage.AFTER_SKY,
                RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                RenderLevelStageEvent.Stage.AFTER_WEATHER,
                RenderLevelStageEvent.Stage.AFTER_LEVEL);
        for (RenderLevelStageEvent.Stage stage : stages) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, camera));
        }
        renderBuffers.bufferSource().endBatch();
    }

    // Stand-in host: the mouse wheel, as the game's MouseHandler; not taken by a listener, it moves the hotbar selection.
    public void scroll(double delta) {
        if (player == null || delta == 0.0D) {
            return;
        }
        if (screen != null) {
            System.out.println("The open screen takes the mouse wheel");
            return;
        }
        InputEvent.MouseScrollingEvent event = new InputEvent.MouseScrollingEvent(
                0.0D, delta, WINDOW_WIDTH / 2.0D, WINDOW_HEIGHT / 2.0D, false, false, false);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        Inventory inventory = player.getInventory();
        inventory.selected = Math.floorMod(inventory.selected - (int) Math.signum(delta), HOTBAR_SIZE);
        System.out.println("Hotbar slot " + inventory.selected + " selected");
    }

    // Stand-in host: prints the open screen as it draws itself.
    public void printScreen() {
        if (screen == null) {
            System.out.println("No screen open");
            return;
        }
        System.out.println("Screen: " + screen.getTitle().getString() + " (" + screen.width + "x" + screen.height
                + (screen.isPauseScreen() ? ", pauses the game" : "") + ")");
        screen.render(new GuiGraphics("  "), -1, -1, 0.0F);
    }

    // Stand-in host: a left click on the open screen.
    public void click(double x, double y) {
        if (screen == null) {
            System.out.println("No screen open");
            return;
        }
        Optional<GuiEventListener> target = screen.getChildAt(x, y);
        String what = target.map(child -> child instanceof AbstractWidget widget
                ? "\"" + widget.getMessage().getString() + "\"" : child.toString()).orElse("nothing there");
        System.out.println("Click at (" + fmt(x) + "," + fmt(y) + "): " + what);
        screen.mouseClicked(x, y, 0);
    }

    // Stand-in host: a key press on the open screen (GLFW key code; 256 is Escape).
    public void key(int keyCode) {
        if (screen == null) {
            System.out.println("No screen open");
            return;
        }
        if (!screen.keyPressed(keyCode, 0, 0)) {
            System.out.println("Key " + keyCode + ": nothing happens");
        }
    }

    // Stand-in host: the tooltip of a stack, as the game builds it (Screen.getTooltipFromItem) and draws it.
    public void tooltip(ItemStack stack) {
        if (stack.isEmpty()) {
            System.out.println("No item");
            return;
        }
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.of(level), player, TooltipFlag.NORMAL);
        new GuiGraphics("").renderTooltip(font, lines, stack.getItem().getTooltipImage(stack), 0, 0);
    }

    private static String fmt(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }
}
