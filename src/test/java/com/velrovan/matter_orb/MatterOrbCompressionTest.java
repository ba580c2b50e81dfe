/*
 * Plays worlds through Game and the console to check how loose drops turn into Matter Orbs, what
 * the orbs store, how the glow colour tracks remaining time, when orbs expire, and how they rise
 * from below the world. Each test starts a fresh world in its own temporary directory, sometimes
 * with config lines, and spawns drops with "/matterorb testdrops". It then moves the player away,
 * ticks, and searches the "entities" listing for substrings such as the stored-count data and the
 * glow colour.
 */
package com.velrovan.matter_orb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drops become Matter Orbs, orbs absorb, glow, expire, climb out of the void; /matterorb testdrops.
class MatterOrbCompressionTest {
    /**
     * JUnit supplies a fresh directory for each test, so no world or config carries over between
     * tests.
     */
    @TempDir
    Path dir;

    // Runs the lines, then lists the entities within 120 blocks (the player steps away first: touching an orb empties it).
    private static String seen(Game game, String... lines) {
        // The output of the given lines is discarded; only the entity listing that follows is
        // returned.
        game.run(lines);
        return game.run("entities 120");
    }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part + " in " + out);
        }
    }

    @Test
    void stackableDropsBecomeOneOrb() {
        try (Game game = Game.start(dir)) {
            String out = seen(game, "/matterorb testdrops minecraft:cobblestone 60", "tp 20.5 64 0.5", "tick 2");
            // 60 full stacks of cobblestone give 60 × 64 = 3840 stored items in a single entry.
            assertHas(out, "1 matterorb:matter_orb {EntryCount:1,", "StoredCount:3840L", "glowing aqua");
            assertFalse(out.contains("minecraft:cobblestone at"), out);
            // With the player moved close, the orb's glow changes to green.
            assertHas(seen(game, "tp 5.5 64 0.5", "tick"), "glowing green");
        }
    }

    @Test
    void unstackableDropsBecomeTemporaryOrb() {
        try (Game game = Game.start(dir)) {
            String out = seen(game, "/matterorb testdrops unstackable 60", "tp 20.5 64 0.5", "tick 2");
            assertHas(out, "1 matterorb:temporary_matter_orb {EntryCount:14,", "StoredCount:60L", "glowing light_purple");
            // Two lines: the "> entities 120" echo and the orb, so no loose item is left.
            assertEquals(2, out.lines().count(), out);
            // The orb is still present 2 + 5998 = 6000 ticks after spawning, even with the player
            // close, and is gone one tick later.
            assertHas(seen(game, "tp 5.5 64 0.5", "tick 5998"), "temporary_matter_orb");
            assertFalse(seen(game, "tick").contains("matterorb:"));
        }
    }

    @Test
    void orbAbsorbsDropsAndExpiresUnlessAPlayerIsNear() {
        try (Game game = Game.start(dir, "orbExpiryTicks = 200")) {
            // The first cobblestone orb is left about 100 blocks from the player. The dirt orb
            // forms beside the player, and 10 later cobblestone stacks are expected to join it.
            game.run("/matterorb testdrops minecraft:cobblestone 60", "tp 100.5 64 0.5", "/matterorb testdrops minecraft:dirt 60",
                    "tp 102.5 64 0.5", "tick 2", "/matterorb testdrops minecraft:cobblestone 10");
            String out = seen(game, "tick 199");
            // 60 dirt stacks plus 10 cobblestone stacks give 3840 + 640 = 4480 in two entries;
            // after 201 ticks the unattended first orb has passed its 200-tick limit.
            assertHas(out, "1 matterorb:matter_orb {EntryCount:2,", "StoredCount:4480L", "glowing green");
            assertEquals(2, out.lines().count(), out);
        }
    }

    @Test
    void testdropsSpawnsEachForm() {
        try (Game game = Game.start(dir)) {
            assertHas(game.run("tp 300.5 64 0.5", "/matterorb testdrops unstackable damaged 60 1.0 3"),
                    "Spawned 60 damaged unstackable item entities of 3 types");
            // 60 damaged unstackable items become 60 separate entries.
            assertHas(seen(game, "tp 330.5 64 0.5", "tick 2"), "temporary_matter_orb {EntryCount:60,", "StoredCount:60L");
            assertHas(game.run("tp 500.5 64 0.5", "/matterorb testdrops mixed 100 16 1.0 8"),
                    "Spawned 100 mixed item entities of 8 types (1600 items)");
            // 100 entities of 16 items each make the 1600 stored across 8 types, as the spawn
            // message reports.
            assertHas(seen(game, "tp 530.5 64 0.5", "tick 2"), "matterorb:matter_orb {EntryCount:8,", "StoredCount:1600L");
        }
    }

    @Test
    void triggerCountsForNormalAndTemporaryOrbs() {
        try (Game game = Game.start(dir)) {
            // Each case lists testdrops arguments, the expected number of loose non-orb entities,
            // and text that must appear (empty always matches): 47 drops stay loose and 48 all
            // form one orb.
            String[][] cases = {{"minecraft:dirt 47", "47", ""}, {"minecraft:dirt 48", "0", "matterorb:matter_orb"},
                    {"unstackable 47", "47", ""}, {"unstackable 48", "0", "matterorb:temporary_matter_orb"}};
            for (int i = 0; i < cases.length; i++) {
                // Cases are 400 blocks apart, beyond the 120-block listing, so earlier cases never
                // show up in later ones.
                double x = 1000.5 + 400 * i;
                String out = seen(game, "tp " + x + " 64 0.5", "/matterorb testdrops " + cases[i][0], "tp " + (x + 30) + " 64 0.5", "tick 20");
                // Entity lines start with "#", which leaves out the echo lines starting with ">".
                long loose = out.lines().filter(line -> line.startsWith("#") && !line.contains("matterorb:")).count();
                assertEquals(cases[i][1], String.valueOf(loose), cases[i][0] + ": " + out);
                assertHas(out, cases[i][2]);
            }
        }
    }

    @Test
    void expiryGlowStepsFromAquaToRedThenTheOrbIsGone() {
        try (Game game = Game.start(dir, "orbExpiryTicks = 200")) {
            game.run("/matterorb testdrops minecraft:cobblestone 60", "tp 100.5 64 0.5");
            // Tick counts add up from the spawn: aqua at 50, yellow at 60, gold at 120, red at 170
            // and white at 199; the "\n" makes sure the colour is the end of the line.
            String[][] steps = {{"50", "aqua"}, {"10", "yellow"}, {"60", "gold"}, {"50", "red"}, {"29", "white"}};
            for (String[] step : steps) {
                assertHas(seen(game, "tick " + step[0]), "glowing " + step[1] + "\n");
            }
            // At tick 200 the glow is red again, and at 201 the orb is gone.
            assertHas(seen(game, "tick"), "glowing red\n");
            assertFalse(seen(game, "tick").contains("matter_orb"));
        }
    }

    @Test
    void expiryPausesWithinSixteenBlocks() {
        try (Game game = Game.start(dir, "orbExpiryTicks = 200")) {
            game.run("/matterorb testdrops minecraft:dirt 60 64 0", "tp 16.5 64 0.5");
            // The orb at x 0.5 with the player at 16.5 is 16 blocks away; it survives 250 ticks
            // with a 200-tick limit and glows green.
            assertHas(seen(game, "tick 250"), "at 0.50 64.00 0.50 glowing green");
            // One block farther away, it survives 198 more ticks and expires on the next one.
            assertHas(seen(game, "tp 17.5 64 0.5", "tick 198"), "matterorb:matter_orb");
            assertFalse(seen(game, "tick").contains("matter_orb"));
            game.run("/matterorb testdrops minecraft:dirt 60 64 0", "tp 16.5 64 0.5", "tick 50", "tp 40.5 64 0.5", "tick 150", "tp 16.5 64 0.5", "tick 2");
            // The second orb has 150 + 60 = 210 ticks away from the player, over the 200 limit,
            // although the player came back in between.
            assertFalse(seen(game, "tp 40.5 64 0.5", "tick 60").contains("matter_orb"), "away time still counts after a player returns");
        }
    }

    @Test
    void orbClimbsOutOfTheVoidAndStays() {
        try (Game game = Game.start(dir)) {
            game.run("tp 0.5 -80 0.5", "/matterorb testdrops minecraft:cobblestone 60", "tp 20.5 -80 0.5");
            // Dropped at y -80, the orb rises to -51.90 within 300 ticks and is still there 100
            // ticks later.
            assertHas(seen(game, "tick 300"), "StoredCount:3840L", " -51.90 ");
            assertHas(seen(game, "tick 100"), " -51.90 ");
            // Moved up afterwards, as water or a piston would, the orb stays where it is put.
            ItemEntity orb = game.player().level().getEntitiesOfClass(ItemEntity.class, game.player().getBoundingBox().inflate(40), entity -> true).getFirst();
            orb.setPos(orb.getX(), -40.0D, orb.getZ());
            assertHas(seen(game, "tick 20"), " -40.00 ");
        }
    }

    @Test
    void testdropsArgumentErrorsSpawnNothing() {
        try (Game game = Game.start(dir)) {
            assertHas(game.run("/matterorb testdrops minecraft:cobblestone 0", "/matterorb testdrops minecraft:nonsense 5"),
                    "[Chat] Integer must not be less than 1, found 0\n[Chat] ...bblestone 0<--[HERE]\n",
                    "[Chat] Unknown item 'minecraft:nonsense'\n[Chat] ...testdrops minecraft:nonsense 5<--[HERE]\n");
            // Both commands fail and spawn nothing, so after 30 ticks the listing prints only its
            // echo line.
            assertEquals("> entities 120\n", seen(game, "tick 30"));
        }
    }
}
