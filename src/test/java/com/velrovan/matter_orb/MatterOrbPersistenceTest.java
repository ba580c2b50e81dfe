/*
 * Checks what the mod writes to disk and reads back from it: the commented config file and its
 * presets, orbs, machine blocks and a carried orb item across a restart, and the storage file
 * shared by overworld and nether orbs. Tests change the config through edit(), which rewrites one
 * whole line, and then restart the game so the file is read again. The last test reads and
 * rewrites the NBT storage file directly between two game runs.
 */
package com.velrovan.matter_orb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

class MatterOrbPersistenceTest {
    @Test
    void configFileListsEveryValueWithCommentAndPresetsSetFigures(@TempDir Path dir) {
        try (Game game = Game.start(dir)) {
            has(game.run("/matterorb info"), "- Preset: EMERGENCY\n");
            // (?m) makes ^ match at each line start; a key counts as commented only if a "#" line
            // with at least 12 characters after the "#" opens the block, optionally followed by
            // more "#" lines, directly above "key = ". Group 2 is the key name.
            List<String> commented = Pattern.compile("(?m)^#.{12,}\n(#.*\n)*(\\w+) = ").matcher(game.config()).results().map(r -> r.group(2)).toList();
            // The keys must appear in exactly this order; a key lacking such a comment drops out
            // of the list and fails the comparison.
            assertEquals(List.of(("enabled preset triggerItemEntities temporaryTriggerItemEntities scanRadius transferItemsPerTick playerTransferRadius "
                    + "containerExport maxStoredItems orbExpiryTicks playerDropCaptureMode capturePlayerDeathDrops debug").split(" ")), commented);
            edit(game, "preset = \"EMERGENCY\"", "preset = \"SAFE\"");
            game.restart();
            // The SAFE preset is expected to bring its own figures: a scan radius of 3.5 and at
            // most 256 stored kinds.
            has(game.run("/matterorb info"), "- Preset: SAFE\n", "- Scan radius: 3.5\n", "- Max stored kinds: 256\n");
        }
    }

    @Test
    void orbsTheirContentsBlocksAndInventoryOrbSurviveRestart(@TempDir Path dir) {
        try (Game game = Game.start(dir)) {
            game.run("/matterorb testdrops minecraft:cobblestone 50", "tp 20 64 20", "tick 40", "tp 0.5 64 10.5", "/matterorb testdrops unstackable 50",
                    "tp 0.5 64 -10.5", "/matterorb testdrops minecraft:dirt 48 1", "tp 20 64 20", "tick 40",
                    "setblock 5 64 5 matterorb:matter_orb_recycler", "setblock 7 64 5 minecraft:chest", "setblock 5 64 8 matterorb:matter_orb_suppressor",
                    "tp 6 65 6", "useon 5 64 5", "click 270 80", "click 270 106", "close", "sneak on", "useon 5 64 5", "sneak off", "useon 5 64 8",
                    "click 270 132", "close", "give matterorb:matter_orb_wrench", "give matterorb:matter_orb_picker", "useon 5 64 5",
                    "sneak on", "useon 7 64 5", "sneak off", "hold 1", "tp 0.5 64 -12");
            game.run("interact " + id(game.run("entities 3"), "matter_orb"), "tp 20 64 20");
            String before = game.run("entities 40", "block 5 64 5", "block 5 64 8", "inv");
            // The recycler's clicks at rows 80 and 106 raise X and Y from 3 to 4, and the
            // suppressor's click at row 132 raises Z, giving the two range tags; 3200 is 50 stacks
            // of 64 cobblestone.
            has(before, "StoredCount:3200L", "orb {EntryCount:14", "DISASSEMBLE\",RangeX:4,RangeY:4,RangeZ:3", "X:7,Y:64,Z:5",
                    "{RangeX:3,RangeY:3,RangeZ:4}", ": 1 matterorb:matter_orb {");
            game.restart();
            game.run("tick 1");
            String after = game.run("entities 40", "block 5 64 5", "block 5 64 8", "inv");
            // Entity numbers such as "#12 " are removed first, so the comparison covers only the
            // listed state and not which number each entity got.
            assertEquals(before.replaceAll("#\\d+ ", ""), after.replaceAll("#\\d+ ", ""));
            has(game.run("jade " + id(after, "temporary_matter_orb")), "Temporary Matter Orb: 50 items, 14 kinds");
            // Dropping the carried orb from slot 2 and waiting 120 ticks must put its 48 dirt back
            // into that slot, showing the item kept its contents through the restart.
            has(game.run("hold 2", "drop", "tick 120", "inv"), "slot 2*: 48 minecraft:dirt\n");
        }
    }

    @Test
    void presetRulesManualValueLegacyDefaultAndBadValue(@TempDir Path dir) {
        try (Game game = Game.start(dir)) {
            edit(game, "triggerItemEntities = 48", "triggerItemEntities = 20");
            game.restart();
            // Changing one preset value by hand turns the preset into CUSTOM, and the file is
            // rewritten to say so.
            has(game.run("/matterorb info"), "- Preset: CUSTOM\n", "- Trigger item entities: 20\n", "- Max stored kinds: 2048\n");
            has(game.config(), "preset = \"CUSTOM\"\n");
            // With the trigger at 20, the 25 stacks now form an orb holding 25 × 64 = 1600.
            has(game.run("/matterorb testdrops minecraft:cobblestone 25", "tp 20 64 20", "tick 40", "entities 40"), "matter_orb {EntryCount:1,", "StoredCount:1600L");
            edit(game, "preset = \"CUSTOM\"", "preset = \"EMERGENCY\"");
            edit(game, "triggerItemEntities = 20", "triggerItemEntities = 24");
            edit(game, "scanRadius = 4.0", "scanRadius = 99");
            game.restart();
            // Expected outcome: the trigger of 24 is read as 48, the radius of 99 is read and
            // written back as 16.0, and the preset still reports CUSTOM.
            has(game.run("/matterorb info"), "- Preset: CUSTOM\n", "- Trigger item entities: 48\n", "- Scan radius: 16.0\n");
            has(game.config(), "\ntriggerItemEntities = 48\n", "\nscanRadius = 16.0\n");
        }
    }

    @Test
    void netherOrbsUseOverworldStorageAndLegacyNetherStorageMergesOnce(@TempDir Path dir) throws Exception {
        Path shared = dir.resolve("world/data/matterorb_storage.dat");
        Path legacy = dir.resolve("world/DIM-1/data/matterorb_storage.dat");
        try (Game game = Game.start(dir)) {
            game.run("dim nether", "/matterorb testdrops minecraft:dirt 48 1", "tp 20 64 20", "tick 40");
        }
        // The nether orb was saved to the overworld's data folder, so no file exists under DIM-1
        // yet.
        assertFalse(Files.exists(legacy));
        // An older version kept the nether's orbs in the nether's own storage, without the newer lists.
        CompoundTag file = NbtIo.readCompressed(shared, NbtAccounter.unlimitedHeap());
        // Removing both lists makes the copy look like the older format, which had neither.
        file.getCompound("data").remove("MigratedDimensions");
        file.getCompound("data").remove("PendingRemovals");
        Files.createDirectories(legacy.getParent());
        NbtIo.writeCompressed(file, legacy);
        // With the shared file deleted, the only storage left is the copy under DIM-1.
        Files.delete(shared);
        try (Game game = Game.start(dir)) {
            has(game.run("jade " + id(game.run("entities 40"), "matter_orb")), "Matter Orb: 48 items, 1 kinds");
            has(game.run("tp 0.5 64 0.5", "tick 120", "inv"), ": 48 minecraft:dirt\n");
            game.restart();
            game.run("tick 1", "/matterorb testdrops minecraft:dirt 48 1", "tp 20 64 20", "tick 40");
        }
        CompoundTag data = NbtIo.readCompressed(shared, NbtAccounter.unlimitedHeap()).getCompound("data");
        // After two runs the nether is recorded once as migrated, and Orbs (a list of compound
        // tags, type 10) holds one orb: the newly made one, not a second merge of the legacy copy.
        assertEquals("[\"minecraft:the_nether\"]", data.get("MigratedDimensions").toString());
        assertEquals(1, data.getList("Orbs", 10).size());
    }

    private static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), part);
        }
    }

    private static void edit(Game game, String from, String to) {
        has(game.config(), from + "\n");
        // has() first fails the test if the exact line is missing, so an outdated expected value
        // cannot leave the file silently unchanged; the trailing newline makes the replacement
        // match a whole line.
        game.writeConfig(game.config().replace(from + "\n", to + "\n").split("\n"));
    }

    private static int id(String entities, String item) {
        // Returns the number of the first entity listed as "#n 1 matterorb:<item> "; the trailing
        // space keeps "matter_orb" from matching a longer name that starts the same way, and
        // orElseThrow fails the test when none is listed.
        return Integer.parseInt(Pattern.compile("#(\\d+) 1 matterorb:" + item + " ").matcher(entities).results().findFirst().orElseThrow().group(1));
    }
}
