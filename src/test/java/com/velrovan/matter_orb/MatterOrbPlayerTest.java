/*
 * Covers how orbs deal with players: filling a touching player's inventory, forming orbs from
 * tossed, death and mob drops, the capture-mode settings, and the picker, destroyer and
 * disassembler tools. Helpers build an orb while the player waits away (orb), toss whole stacks
 * (toss) and read output with count and has; orbId pulls an orb's entity number from a listing.
 * Each test starts a game in the JUnit temporary folder, some with config lines passed to
 * Game.start.
 */
package com.velrovan.matter_orb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Players and orbs.
class MatterOrbPlayerTest {
    /**
     * FULL gives 2304 stone, that is 36 × 64, enough to fill every one of the 36 slots the tests
     * expect a player to hold.
     */
    static final String ORB = "matterorb:matter_orb {", STACK = "64 minecraft:cobblestone at", FULL = "give minecraft:stone 2304";
    static final String[] CREATIVE_TOSS = {FULL, "creative on", "drop all", "give minecraft:stone 64", "tick 60", "entities"};
    @TempDir
    Path dir;

    // An orb of n stacks of c cobblestone at x 64 0.5, made while the player waits 20 blocks away.
    static void orb(Game g, double x, int n, int c) {
        g.run("tp " + x + " 64 0.5", "/matterorb testdrops minecraft:cobblestone " + n + " " + c + " 0", "tp 20 64 20", "tick 40");
    }

    static void toss(Game g, int n) {
        for (int i = 0; i < n; i++) {
            g.run("give minecraft:cobblestone 64", "drop all");
        }
    }

    static int count(String out, String text) {
        // Pattern.quote makes the text literal, so dots and braces in it match only themselves.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    static void has(String out, String... texts) {
        for (String text : texts) {
            assertTrue(out.contains(text), text);
        }
    }

    static String orbId(Game g) {
        // (?s) lets .* cross lines, and because it is greedy the last listed matter orb wins; if
        // no orb is listed, nothing matches and the whole listing comes back unchanged.
        return g.run("entities 30").replaceAll("(?s).*#(\\d+) 1 matterorb:matter_orb \\{.*", "$1");
    }

    @Test
    void touchingPlayerIsFilledAndOrbKeepsTheRest() {
        try (Game g = Game.start(dir)) {
            orb(g, 0.5, 60, 64);
            // The orb holds 60 × 64 = 3840; the player takes 36 full stacks (2304), so 3840 − 2304
            // = 1536 stays in the orb.
            assertEquals(36, count(g.run("tp 0.5 64 0.5", "tick 5", "inv"), "64 minecraft:cobblestone\n"));
            has(g.run("tick 20", "entities"), "StoredCount:1536L");
        }
    }

    @Test
    void thresholdTossesMakeAnOrbAtTwiceTheTrigger() {
        try (Game g = Game.start(dir)) {
            toss(g, 60);
            // Sixty tossed stacks stay loose; with 40 more the total is 100, past twice the
            // trigger of 48 (96), and all 100 × 64 = 6400 end up in one orb.
            assertEquals(60, count(g.run("tp 30 64 30", "tick 200", "entities 40"), STACK));
            g.run("tp 0.5 64 0.5");
            toss(g, 40);
            has(g.run("tp 30 64 30", "tick 200", "entities 40"), "StoredCount:6400L");
        }
    }

    @Test
    void creativeFullInventoryKeepsTossedStack() {
        try (Game g = Game.start(dir)) {
            // In creative mode with a full inventory, the tossed stack is expected to remain a
            // loose entity just above the player.
            has(g.run(CREATIVE_TOSS), "64 minecraft:stone at 0.50 65.32 0.50");
        }
    }

    @Test
    void deathDropsGoIntoOneOrb() {
        try (Game g = Game.start(dir)) {
            has(g.run(FULL, "die", "entities"), "StoredCount:2304L");
        }
    }

    @Test
    void mobDropsAreCaptured() {
        try (Game g = Game.start(dir)) {
            has(g.run("mobdrops minecraft:coal 64 60", "entities"), "StoredCount:3840L");
        }
    }

    @Test
    void pickerTakesOrbAndTossingItBackMerges() {
        try (Game g = Game.start(dir)) {
            orb(g, 0.5, 50, 10);
            orb(g, 10.5, 60, 10);
            // The first use, made without looking at the orb, finds nothing; after looking at it,
            // the picker takes the 50 × 10 = 500 orb into slot 1.
            has(g.run("tp 4 64 0.5", "give matterorb:matter_orb_picker", "use", "look 0.5 64 0.5", "use", "inv"),
                    "No Matter Orb in sight\n> look", "Picked up the Matter Orb", "slot 1: 1 " + ORB, "StoredCount:500L");
            assertFalse(g.run("entities 5").contains(ORB));
            has(g.run("hold 1", "drop", "entities 5"), "StoredCount:500L");
            // Near the 60 × 10 = 600 orb, the dropped 500 orb merges into one holding 1100.
            has(g.run("tp 4 64 8", "tick 20", "entities 20"), "StoredCount:1100L");
        }
    }

    @Test
    void destroyerAsksForSecondUseAndSneakingDisassemblerDropsStacks() {
        try (Game g = Game.start(dir)) {
            orb(g, 0.5, 50, 10);
            String id = orbId(g);
            has(g.run("tp 3 64 0.5", "give matterorb:matter_orb_destroyer", "interact " + id), "[Chat] This Matter Orb stores 500 items");
            has(g.run("tick", "interact " + id), "[Action bar] Destroyed the Matter Orb and its 500 stored items");
            orb(g, 0.5, 50, 10);
            String out = g.run("tp 3 64 0.5", "give matterorb:matter_orb_disassembler", "hold 1", "sneak on", "look 0.5 64 0.5", "use", "entities 30");
            // Disassembling 500 items gives 7 full stacks (448) plus one stack of 52.
            has(out, "[Chat] Disassembled the Matter Orb into 500 items", "52 minecraft:cobblestone at");
            assertEquals(7, count(out, STACK));
            assertFalse(out.contains(ORB));
        }
    }

    @Test
    void captureModesAndDeathCaptureSwitch() {
        for (String mode : new String[] {"THRESHOLD", "OFF"}) {
            try (Game g = Game.start(dir.resolve(mode), "playerDropCaptureMode = \"" + mode + "\"")) {
                orb(g, 0.5, 50, 10);
                g.run("tp 3 64 0.5");
                toss(g, 10);
                // After 590 ticks, the 10 stacks tossed near the orb are still loose in both
                // modes.
                assertEquals(10, count(g.run("tp 20 64 20", "tick 590", "entities 30"), STACK));
                String out = g.run("tick 110", "entities 30");
                boolean off = mode.equals("OFF");
                assertEquals(off ? 10 : 0, count(out, STACK));
                // By tick 700, THRESHOLD has taken the 10 stacks into the orb (500 + 640 = 1140),
                // while OFF leaves them loose.
                has(out, off ? "StoredCount:500L" : "StoredCount:1140L");
            }
        }
        try (Game g = Game.start(dir.resolve("a"), "playerDropCaptureMode = \"ALWAYS\"")) {
            assertFalse(g.run(CREATIVE_TOSS).contains(" at "));
        }
        try (Game g = Game.start(dir.resolve("d"), "capturePlayerDeathDrops = false")) {
            // With death capture off, the full inventory falls as 36 separate stacks.
            assertEquals(36, count(g.run(FULL, "die", "tp 20 64 20", "tick 200", "entities 40"), "64 minecraft:stone at"));
        }
    }

    @Test
    void confirmationIsOneLaterUseWithinTwoHundredTicks() {
        try (Game g = Game.start(dir)) {
            orb(g, 0.5, 50, 10);
            String out = g.run("tp 3 64 0.5", "give matterorb:matter_orb_destroyer", "look 0.5 64 0.5", "use", "use", "entities 30", "tick 200", "use");
            // Of the three uses, two print the prompt and the orb still holds 500; a use 199 ticks
            // later destroys it.
            assertEquals(2, count(out, "Use the destroyer"));
            has(out, "StoredCount:500L");
            has(g.run("tick 199", "use"), "its 500 stored items");
            orb(g, 0.5, 50, 1);
            // A new orb of 50 single items is expected to be destroyed by a single use.
            has(g.run("tp 3 64 0.5", "use"), "its 50 stored items");
        }
    }

    @Test
    void transferRadiusGrowingLimitAndEmptyOrbRemoval() {
        try (Game g = Game.start(dir, "transferItemsPerTick = 1", "playerTransferRadius = 1")) {
            orb(g, 0.5, 50, 10);
            has(g.run("tp 2.5 64 0.5", "tick", "entities 5"), "StoredCount:500L");
            // Only within the radius of 1 does transfer start, and the first tick moves 9 items
            // (500 to 491) despite the limit of 1; the next tick takes the remaining 491.
            has(g.run("tp 1.5 64 0.5", "tick", "entities 5"), "StoredCount:491L");
            has(g.run("tick", "entities 5"), "StoredCount:0L");
            has(g.run("tick 99", "entities 5"), ORB);
            // The emptied orb is still listed 99 ticks on and is gone after 11 more.
            assertFalse(g.run("tick 11", "entities 5").contains(ORB));
        }
    }
}
