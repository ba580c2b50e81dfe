/*
 * Checks what players read: tooltips, tool texts, the creative tab, Jade overlays, JEI and EMI
 * categories, and the config screen, all printed by the console's client verbs. Every line goes
 * through run, which fails the test if a raw translation key shows up in the output. pickOrb
 * builds an orb from drops and puts it in the player's hand for the tooltip tests.
 */
package com.velrovan.matter_orb;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MatterOrbDisplayTest {
    @TempDir
    Path dir;

    // No raw key may be printed.
    private static String run(Game game, String... lines) {
        String out = game.run(lines);
        // A key such as "item.matterorb.matter_orb" matches the first alternative, while a
        // registry id like "matterorb:matter_orb" matches neither, because of its colon.
        assertFalse(Pattern.compile("\\w\\.matterorb\\b|\\bmatterorb\\.\\w+\\.").matcher(out).find(), out);
        return out;
    }

    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part);
        }
    }

    private static String id(String out, String what) {
        Matcher matcher = Pattern.compile("#(\\d+) " + what).matcher(out);
        // Returns "none" when nothing matches, and a later "interact none" or "jade none" then
        // fails in the console as a usage message.
        return matcher.find() ? matcher.group(1) : "none";
    }

    private static int count(String out, String part) {
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    // Drops form an orb while the player stands aside; the player picks it and holds it.
    private static void pickOrb(Game game, String spawn) {
        // The id of the first listed entity whose description starts with "1 matterorb:", which is
        // the orb.
        String orb = id(run(game, spawn, "tp 10 64 10", "tick 60", "entities 30"), "1 matterorb:");
        // The player faces the orb from about 2.5 blocks away, picks it with the picker, and
        // selects hotbar slot 1, where the test expects the orb to be.
        run(game, "give matterorb:matter_orb_picker", "tp 0.5 64 3", "look 0.25 64 0.5", "interact " + orb, "hold 1");
    }

    @Test
    void orbTooltip() {
        try (Game game = Game.start(dir)) {
            pickOrb(game, "/matterorb testdrops mixed 50 32 1 8");
            String out = run(game, "tooltip");
            // 50 entities × 32 items = 1600, shown as "1.6K".
            has(out, "Stores 1.6K items\nDrop it to release the orb.", "image 90x40", "oak_log at (62,54)\ntext \"192\"");
            // Without shift the tooltip draws 6 of the 8 kinds; with shift it draws all 8 and no
            // "more" line.
            assertTrue(count(out, "item minecraft:") == 6);
            out = run(game, "shift on", "tooltip");
            assertTrue(out.contains("birch_log at (212,34)") && count(out, "item minecraft:") == 8 && !out.contains("more"));
            has(run(game, "give matterorb:matter_orb", "hold 2", "tooltip"), "Matter Orb\nEmpty\nDrop it");
        }
    }

    @Test
    void toolTooltipsAndWrench() {
        try (Game game = Game.start(dir)) {
            String out = "";
            for (String item : "picker destroyer disassembler recycler suppressor wrench".split(" ")) {
                out += run(game, "give matterorb:matter_orb_" + item, "tooltip", "drop");
            }
            // Three of the six tools have a line telling the player to right-click a Matter Orb.
            assertTrue(count(out, "\nRight-click a Matter Orb to ") == 3);
            has(out, "\nExports the Matter Orbs", "\nStops Matter Orbs", "Bind mode: Single\nRight-click a Matter Orb Recycler");
            // The recycler is placed on top of 3 63 0, so it sits at 3 64 0, and the wrench
            // selects it there. Three sneaking scrolls change the bind mode to Area, and clicking
            // the chest sets the first corner.
            run(game, "give matterorb:matter_orb_wrench", "give matterorb:matter_orb_recycler", "hold 1", "useon 3 63 0", "hold 0",
                    "useon 3 64 0", "sneak on", "scroll 1", "scroll 1", "scroll 1", "setblock 5 64 5 minecraft:chest", "useon 5 64 5");
            has(run(game, "tooltip"), "Bind mode: Area\nSelected recycler: 3, 64, 0\nFirst corner: 5, 64, 5\n");
        }
    }

    @Test
    void creativeTab() {
        try (Game game = Game.start(dir)) {
            // replace turns the comma list into the lines "tab" prints, one "  1 matterorb:<id>"
            // per item.
            has(run(game, "tab"), ("Matter Orb:,matter_orb,temporary_matter_orb,matter_orb_picker,matter_orb_destroyer,"
                    + "matter_orb_disassembler,matter_orb_wrench,matter_orb_recycler,matter_orb_suppressor\n").replace(",", "\n  1 matterorb:"));
        }
    }

    @Test
    void jade() {
        try (Game game = Game.start(dir)) {
            String all = run(game, "/matterorb testdrops mixed 50 32 1 8", "tp 20 64 20", "/matterorb testdrops minecraft:cobblestone 1 5",
                    "tp 10 64 10", "tick 60", "entities 30"), orb = id(all, "1 matterorb:matter_orb");
            has(run(game, "jade " + orb, "jade " + orb + " details"), "[Jade]\n  Matter Orb: 1.6K items, 8 kinds\n  Expires in 15m (paused while a "
                    + "player is near)\n  [minecraft:cobblestone 224]", "[minecraft:oak_log 192]\n>", "1600 items, 8 kinds\n", "birch_log 192]\n");
            // A loose item shows only its name and count in Jade.
            assertTrue(run(game, "jade " + id(all, "5 minecraft:cobblestone")).endsWith("[Jade]\n  Cobblestone x5\n"));
        }
    }

    @Test
    void jei() {
        try (Game game = Game.start(dir)) {
            String out = run(game, "jei");
            has(out, "[JEI] category matterorb:compression \"Matter Orb Compression\" size 130x56", "sand x1, standard background\n"
                    + "    output slot at (108,20): matterorb:matter_orb x1", "steel x1, standard background\n    output slot at (108,20): matterorb:temp");
            assertTrue(count(out, "arrow at (82,21) size 24x17\n    text \"Many loose drops nearby\"") == 2 && count(out, "  info matterorb:") == 8);
        }
    }

    @Test
    void emi() {
        try (Game game = Game.start(dir)) {
            String out = run(game, "emi");
            has(out, "[EMI] category matterorb:compression \"Matter Orb Compression\"", "sand x1], outputs [matterorb:matter_orb x1]",
                    "steel x1], outputs [matterorb:temporary_matter_orb x1]");
            assertTrue(count(out, "arrow at (84,20)") == 2 && count(out, "\"Many loose drops") == 2 && count(out, "recipe matterorb:info/") == 8);
        }
    }

    @Test
    void configScreen() {
        try (Game game = Game.start(dir)) {
            String out = run(game, "config");
            // 13 entries appear at each of the two x positions used on the screen.
            assertTrue(count(out, "at (66,") == 13 && count(out, "at (273,") == 13);
            has(out, "\"Orb expiry\" at (66,155) colour #FFFFFFFF shadow\n  text \"18000\"");
        }
    }

    // Counts (plain, K, exact), "and N more", Jade's transfer delay and times.
    @Test
    void countAndTickFormats() {
        try (Game game = Game.start(dir, "orbExpiryTicks = 90000")) {
            pickOrb(game, "/matterorb testdrops unstackable damaged 600");
            assertFalse(run(game, "tooltip").contains("more"));
            String out = run(game, "shift on", "tooltip");
            // 600 damaged kinds: 512 drawn and 88 listed as more, so 512 + 88 = 600.
            assertTrue(out.contains("stores 600 items\n...and 88 more kinds\n") && count(out, "item minecraft:") == 512);
            String temporary = id(run(game, "drop", "tick", "entities 30"), "1 matterorb:temporary");
            // The temporary orb shows "Expires in 5m", which is 6000 ticks at 20 ticks a second.
            has(run(game, "jade " + temporary), "Output starts in 5s\n  Expires in 5m\n");
            // 125 × 99 = 12375 cobblestone, shown as "12.4K".
            out = run(game, "tp 40 64 40", "/matterorb testdrops minecraft:cobblestone 125 99", "tp 80 64 80", "tick 100", "entities 60");
            String orb = id(out, "1 matterorb:matter_orb");
            // 90000 ticks is 75 minutes at 20 ticks a second; after about 100 ticks have passed,
            // the rest is cut down to whole minutes, "1h 14m".
            has(run(game, "jade " + orb), ": 12.4K items, 1 kinds\n  Expires in 1h 14m\n  [minecraft:cobblestone 12.4K]\n");
            // The details view shows the exact 12375, and 100 ticks (5 s) later the temporary orb
            // shows "4m 55s".
            has(run(game, "jade " + orb + " details", "jade " + temporary), ": 12375 items, 1 kinds", "Expires in 4m 55s\n");
        }
    }
}
