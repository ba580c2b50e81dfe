/*
 * Checks what happens when a container full of stacks is broken. The contents can go straight into
 * one orb, spill as usual below the trigger, or stay in place when orbs cannot hold them; the
 * tests also check how an orb fills a chest next to it. Every test starts with a trigger of 20
 * item entities plus its own config lines. It builds chests with setblock and fill, breaks them as
 * the player, and counts substrings of the "block" and "entities" output.
 */
package com.velrovan.matter_orb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MatterOrbContainerTest {
    private static final String TRIGGER = "triggerItemEntities = 20";
    /**
     * The form a full cobblestone slot takes in the chest data printed by "block"; counting it
     * counts full slots.
     */
    private static final String FULL_STACK = "count:64,id:\"minecraft:cobblestone\"";

    @Test
    void brokenChestGoesStraightIntoOneOrb(@TempDir Path dir) {
        List<BlockEntity> looted = new ArrayList<>();
        Consumer<BlockDropsEvent> loot = event -> looted.add(event.getBlockEntity());
        // The listener goes on the global event bus, which outlives the world, so the finally
        // block must remove it or it would keep recording in later tests.
        NeoForge.EVENT_BUS.addListener(BlockDropsEvent.class, loot);
        try (Game game = Game.start(dir, TRIGGER)) {
            String out = game.run("setblock 10 64 10 minecraft:chest", "fill 10 64 10 minecraft:cobblestone 64 27",
                    "break 10 64 10", "block 10 64 10", "entities");
            assertTrue(out.contains("minecraft:air\n"));
            assertTrue(looted.getFirst() instanceof ChestBlockEntity, "the chest's drops are worked out with its block entity");
            // 27 slots × 64 = 1728 cobblestone, captured into one orb with no loose cobblestone
            // left.
            assertEquals(1, count(out, "matterorb:matter_orb {EntryCount:1,StoredCount:1728L"));
            assertFalse(out.contains("cobblestone at"));
            out = game.run("tick", "entities");
            // One tick later the chest item itself joins the orb: 1728 + 1 = 1729.
            assertTrue(out.contains("StoredCount:1729L"), "the chest's own drop joins the orb");
            assertFalse(out.contains("minecraft:chest at"));
        } finally {
            NeoForge.EVENT_BUS.unregister(loot);
        }
    }

    @Test
    void orbFillsAdjacentChestBeforeHandingToPlayers(@TempDir Path dir) {
        try (Game game = Game.start(dir, TRIGGER, "containerExport = true")) {
            // The 60 spawned stacks form a 3840 orb near the origin, and the chest goes directly
            // below it at y 63.
            game.run("/matterorb testdrops minecraft:cobblestone 60", "tp 30 64 30", "tick 2", "setblock 0 63 0 minecraft:chest");
            String out = game.run("tick 20", "entities 40", "block 0 63 0");
            // 27 full stacks (1728) moved into the chest, leaving 3840 − 1728 = 2112 in the orb.
            assertTrue(out.contains("StoredCount:2112L"));
            assertEquals(27, count(out, FULL_STACK));
            out = game.run("tp 0.5 64 0.5", "tick", "inv", "entities", "block 0 63 0");
            // Standing on the orb gives the player the items, while the full chest stays at 27
            // stacks.
            assertTrue(out.contains("slot 0*: 64 minecraft:cobblestone"), "a full chest leaves the player next");
            assertFalse(out.contains("StoredCount:2112L"));
            assertEquals(27, count(out, FULL_STACK));
        }
    }

    @Test
    void triggerDecidesCaptureOrSpill(@TempDir Path dir) {
        try (Game game = Game.start(dir, TRIGGER, "temporaryTriggerItemEntities = 5")) {
            // 10 stacks are below the trigger: the chest and its stacks spill as the game does.
            String out = game.run("setblock 10 64 10 minecraft:chest", "fill 10 64 10 minecraft:cobblestone 64 10",
                    "break 10 64 10", "tick", "entities");
            // 10 stacks are below the trigger of 20, so ten loose stacks and the chest item
            // appear.
            assertEquals(10, count(out, "64 minecraft:cobblestone at"));
            assertEquals(1, count(out, "1 minecraft:chest at"));
            assertFalse(out.contains("matter_orb"));
            // 27 swords: one temporary orb; 4 swords stay below the temporary trigger and spill.
            out = game.run("tp 30 64 30", "setblock 30 64 30 minecraft:chest", "fill 30 64 30 minecraft:diamond_sword 1 27",
                    "break 30 64 30", "setblock 40 64 30 minecraft:chest", "fill 40 64 30 minecraft:diamond_sword 1 4",
                    "break 40 64 30", "tick", "entities 12");
            // 27 swords give one temporary orb, while the 4 from the second chest are below the
            // temporary trigger of 5 and stay loose.
            assertEquals(1, count(out, "StoredCount:27L"));
            assertEquals(4, count(out, "1 minecraft:diamond_sword at"));
            // 5 swords reach the temporary trigger and carry 7 stacks along into a normal orb of their own.
            out = game.run("tp 60 64 60", "setblock 60 64 60 minecraft:chest", "fill 60 64 60 minecraft:diamond_sword 1 12",
                    "fill 60 64 60 minecraft:cobblestone 64 7", "break 60 64 60", "entities 3");
            assertEquals(1, count(out, "temporary_matter_orb"));
            assertTrue(out.contains("StoredCount:5L"));
            assertTrue(out.contains("StoredCount:448L"));
        }
    }

    @Test
    void refusedWhenOrbsCannotHoldItAndNothingIsLost(@TempDir Path dir) {
        try (Game game = Game.start(dir, TRIGGER, "maxStoredItems = 100")) {
            String out = logged(game, "setblock 10 64 10 minecraft:chest", "fill 10 64 10 minecraft:cobblestone 64 27",
                    "break 10 64 10", "break 10 64 10", "tick", "block 10 64 10", "entities");
            // Both attempts to break the chest are refused, and each shows the action-bar message,
            // while only one warning is logged.
            assertEquals(2, count(out, "[Action bar] This container's contents could not be safely stored in Matter Orbs"));
            assertEquals(1, count(out, "Prevented unsafe direct capture"), "one log warning");
            // The chest survives with all 27 full stacks, since 1728 items exceed the 100-item
            // limit.
            assertEquals(27, count(out, FULL_STACK), "chest and contents stay");
            assertFalse(out.contains("matterorb:") || out.contains("cobblestone at"));
            // The stored-item limit does not bind temporary orbs.
            out = game.run("setblock 20 64 20 minecraft:chest", "fill 20 64 20 minecraft:diamond_sword 1 27", "break 20 64 20", "entities");
            // The same limit does not stop 27 swords from going into a temporary orb.
            assertTrue(out.contains("StoredCount:27L"));
        }
    }

    @Test
    void ordinaryBlocksAndEmptyChestsBreakAsUsual(@TempDir Path dir) {
        try (Game game = Game.start(dir, TRIGGER)) {
            String out = game.run("setblock 5 64 5 minecraft:stone", "setblock 5 64 6 minecraft:chest", "break 5 64 5",
                    "break 5 64 6", "tick", "block 5 64 5", "block 5 64 6", "entities");
            // The stone and the empty chest both become air, leave one chest item, and print no
            // message.
            assertEquals(2, count(out, "minecraft:air\n"));
            assertEquals(1, count(out, "1 minecraft:chest at"));
            assertFalse(out.contains("[Action bar]") || out.contains("matter_orb"));
        }
    }

    // Runs lines with the log (System.err, where the mod's logger writes) captured with what they printed.
    private static String logged(Game game, String... lines) {
        // System.err is put back in finally even when a line throws, and the log text comes after
        // the console output in the result.
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            return game.run(lines) + buffer.toString(StandardCharsets.UTF_8);
        } finally {
            System.setErr(err);
        }
    }

    private static int count(String text, String part) {
        // Pattern.quote makes part literal, and the -1 limit keeps trailing empty pieces, so a
        // match at the very end still counts: "a,b," split on "," gives three pieces, so two
        // matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
