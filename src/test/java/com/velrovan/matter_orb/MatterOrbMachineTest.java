/*
 * Drives a started game through scripted text commands and checks the printed output for the
 * machine blocks: the recycler with its bound containers and modes, the suppressor that keeps
 * drops loose, the wrench's bind modes and the range screen. Each test builds its world either
 * with recycler() or with Game.start in a fresh JUnit temporary folder, and closes the game
 * through try-with-resources. Output is checked with has() for substrings and count() for how
 * often a fragment occurs.
 */
package com.velrovan.matter_orb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MatterOrbMachineTest {
    /**
     * Drops of the form "n c 0" as in the player tests' orb helper, here 60 stacks of one
     * cobblestone each; this is why the suppressor tests count 60 loose single items.
     */
    private static final String DROPS = "/matterorb testdrops minecraft:cobblestone 60 1 0";

    // A recycler placed from its item at 5 64 5, a chest at 7 64 5, the held wrench (slot 1) selecting the recycler.
    private static Game recycler(Path dir) {
        Game game = Game.start(dir);
        // The recycler item is used on the stone at 5 63 5 and the block ends up one above at 5 64
        // 5, the position every test then addresses.
        game.run("give matterorb:matter_orb_recycler", "give matterorb:matter_orb_wrench", "setblock 5 63 5 minecraft:stone",
                "useon 5 63 5", "setblock 7 64 5 minecraft:chest", "hold 1", "useon 5 64 5");
        return game;
    }

    private static int count(String text, String part) {
        // Split with limit -1 keeps trailing empty pieces, so a fragment at the very end still
        // counts: "a,b," split on "," gives 3 pieces, hence 2 hits. The part is a regular
        // expression, so its dots match any character.
        return text.split(part, -1).length - 1;
    }

    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part);
        }
    }

    @Test
    void recyclerExportsAndDisassembles(@TempDir Path dir) {
        try (Game game = recycler(dir)) {
            // The player stands on the orb: the recycler controls it, the chest gets it all.
            String out = game.run("useon 7 64 5", "tp 4.5 64 5.5", DROPS, "tick 40", "inv", "block 7 64 5", "block 5 64 5");
            // An inventory line would end in "cobblestone" and a newline, so its absence shows
            // that the player received none of the drops.
            assertFalse(out.contains("cobblestone\n"), out);
            has(out, "{Slot:0b,count:60,id:\"minecraft:cobblestone\"}", "X:7,Y:64,Z:5}],Mode:\"EXPORT\"");
            // The item in slot 4, used while sneaking on the recycler, switches its mode; the
            // player then leaves, so the 60 new drops are expected back as one stack of 60 where
            // they fell.
            out = game.run("hold 4", "sneak on", "useon 5 64 5", "sneak off", DROPS, "tp 30 64 30", "tick 5", "entities 30");
            has(out, "[Action bar] Recycler mode: Disassemble", "60 minecraft:cobblestone at 4.50 64.00 5.50");
        }
    }

    @Test
    void wrenchBindsClearsAndRenders(@TempDir Path dir) {
        try (Game game = recycler(dir)) {
            String out = game.run("setblock 7 64 7 minecraft:chest", "setblock 9 64 9 minecraft:chest", "useon 7 64 5",
                    "sneak on", "scroll 1", "sneak off", "useon 7 64 7", "render");
            // The blue box spans 4 to 7 on each axis, a range of 3 around the recycler at 5 64 5
            // (from 5-1 to 5+2); each bound chest gets a one-block green box, and the unbound
            // chest at 9 64 9 gets none.
            has(out, "[Action bar] Wrench bind mode: Multiple", "Added the container at 7, 64, 7",
                    "box (4,63,4)-(7,66,7) colour 0.2,0.8,1,1\nbox (7,64,5)-(8,65,6) colour 0.3,1,0.3,1\nbox (7,64,7)-(8,65,8)");
            // A third sneak-scroll gives Remove mode; using it on 7 64 5 unbinds that chest,
            // leaving only 7 64 7 in the recycler's list.
            out = game.run("sneak on", "scroll 1", "sneak off", "useon 7 64 5", "block 5 64 5");
            has(out, "Wrench bind mode: Remove", "[{Dimension:\"minecraft:overworld\",X:7,Y:64,Z:7}],");
            // In Area mode the corners 6 64 4 and 10 64 10 enclose all three chests (7 64 5, 7 64
            // 7 and 9 64 9), so the render shows three green boxes.
            out = game.run("sneak on", "scroll 1", "sneak off", "useon 6 64 4", "useon 10 64 10", "render");
            has(out, "Wrench bind mode: Area", "to 3 containers");
            assertEquals(3, count(out, "colour 0.3,1,0.3,1"));
            out = game.run("sneak on", "useon 5 64 5", "render");
            // A sneaking use on the recycler is expected to clear every binding, so the render
            // that follows shows only the blue range box.
            assertTrue(out.endsWith("recycler at 5, 64, 5\n> render\nbox (4,63,4)-(7,66,7) colour 0.2,0.8,1,1\n"));
        }
    }

    @Test
    void suppressorKeepsDropsLooseAndConfirmsBreaks(@TempDir Path dir) {
        try (Game game = Game.start(dir)) {
            String out = game.run("setblock 20 64 20 matterorb:matter_orb_suppressor", "tp 20.5 64 20.5", DROPS, "tp 40 64 40",
                    "tick 40", "entities 30");
            // With the suppressor beside the drops, all 60 single cobblestones are still separate
            // entities at the drop point after 40 ticks.
            assertEquals(60, count(out, "1 minecraft:cobblestone at 20.50 64.00 20.50"));
            // Asked at the first break, again in the same tick, again after 200 ticks; confirmed a tick later.
            out = game.run("setblock 21 64 20 minecraft:chest", "fill 21 64 20 minecraft:stone 64 27", "tp 26.5 64 26.5",
                    "break 21 64 20", "break 21 64 20", "tick 201", "break 21 64 20", "block 21 64 20", "tick",
                    "break 21 64 20", "tick", "block 21 64 20", "entities 10");
            assertEquals(3, count(out, "Break it again within 10 seconds to confirm."));
            has(out, "> block 21 64 20\nminecraft:chest {Items:[", "> block 21 64 20\nminecraft:air\n");
            // The confirmed break spills all 27 chest slots, each filled by the fill command with
            // 64 stone, as 27 separate stacks.
            assertEquals(27, count(out, "64 minecraft:stone at "));
        }
    }

    @Test
    void rangeScreenSetsRange(@TempDir Path dir) {
        try (Game game = Game.start(dir)) {
            String out = game.run("setblock 20 64 20 matterorb:matter_orb_suppressor", "tp 22.5 64 22.5", "useon 20 64 20",
                    "screen", "click 270 80", "block 20 64 20", "key 69");
            has(out, "Matter Orb Suppressor Range", "\"Size per axis: 3 to 15 blocks\"", "\"X: 3\"", "\"Z: 3\"",
                    "text \"+\" at (271,77)", "{RangeX:4,RangeY:3,RangeZ:3}", "Screen closed");
            // One wider to the east: drops at 22.5 (an orb with the 3-wide box) stay loose.
            out = game.run("tp 22.5 64 20.5", DROPS, "tp 40 64 40", "tick 40", "entities 30");
            assertEquals(60, count(out, "1 minecraft:cobblestone at 22.50"));
        }
    }

    @Test
    void wrenchMistakesAndLimit(@TempDir Path dir) {
        try (Game game = recycler(dir)) {
            // Lays 257 chests in rows of 17 from 10 64 10: chest i sits at x = 10 + i % 17 and z =
            // 10 + i / 17, so the last one (i = 256) is at 11 64 25, inside the area 10 64 10 to
            // 26 64 25 used below.
            game.run(IntStream.range(0, 257).mapToObj(i -> "setblock " + (10 + i % 17) + " 64 " + (10 + i / 17) + " minecraft:chest")
                    .toArray(String[]::new));
            // Sneak-scrolling changes the bind mode, while an unsneaked scroll only moves the
            // hotbar selection; 257 chests against the limit of 256 make the area bind stop at
            // 256, and the later single add is refused.
            String out = game.run("useon 5 63 5", "sneak on", "scroll -1", "sneak off", "useon 10 64 10", "useon 26 64 25",
                    "sneak on", "scroll -1", "scroll -1", "sneak off", "useon 7 64 5", "scroll 1");
            has(out, "That block is not a container", "to 256 containers",
                    "at most 256 bound containers", "> scroll 1\nHotbar slot 0 selected");
            // A chest in the nether at the same coordinates is rejected as being in another
            // dimension; once the recycler is broken, the wrench reports its selection as gone.
            out = game.run("hold 1", "dim nether", "setblock 7 64 5 minecraft:chest", "useon 7 64 5", "dim overworld",
                    "break 5 64 5", "useon 7 64 5");
            has(out, "is in another dimension", "is no longer there");
        }
    }

    @Test
    void rangeClampedAndGuarded(@TempDir Path dir) {
        try (Game game = recycler(dir)) {
            game.run("hold 4", "useon 5 64 5", "click 150 80");
            // Fourteen presses of the X "+" starting from 3 would reach 17; the value is expected
            // to stop at 15, the top of the 3 to 15 range the screen states.
            String out = game.run(IntStream.range(0, 14).mapToObj(i -> "click 270 80").toArray(String[]::new));
            // A chest held opens the screen too; the first Y "+" comes from 8.1 blocks away.
            out += game.run("block 5 64 5", "key 256", "give minecraft:chest", "hold 0", "tp 13.6 64 5.5", "useon 5 64 5",
                    "click 270 106", "block 5 64 5", "tp 13.4 64 5.5", "click 270 106", "block 5 64 5");
            has(out, "Screen closed: Matter Orb Recycler Range", "Screen opened", "RangeX:15,RangeY:3,RangeZ:3}\n> tp 13.4");
            assertTrue(out.endsWith("RangeX:15,RangeY:5,RangeZ:3}\n"), out);
            game.run("close");
        }
    }
}
