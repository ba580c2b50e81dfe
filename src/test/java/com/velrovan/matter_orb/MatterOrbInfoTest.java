/*
 * Checks that /matterorb info prints each settings section and the EMERGENCY preset figures as
 * whole chat lines, and that the written config holds an orb expiry of 18000 ticks.
 */
package com.velrovan.matter_orb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MatterOrbInfoTest {
    @Test
    void infoShowsSectionsAndPreset(@TempDir Path dir) {
        try (Game game = Game.start(dir)) {
            String out = game.run("/matterorb info");
            for (String line : new String[] {"Basic", "Output", "Storage", "Player drops", "Debug", "- Preset: EMERGENCY",
                    "- Trigger item entities: 48", "- Scan radius: 8.0"}) {
                // Each expected line must appear whole, after "[Chat] " and before a newline, so a
                // longer line that merely starts the same way would not pass.
                assertTrue(out.contains("[Chat] " + line + "\n"), line);
            }
            assertTrue(game.config().contains("orbExpiryTicks = 18000"));
        }
    }
}
