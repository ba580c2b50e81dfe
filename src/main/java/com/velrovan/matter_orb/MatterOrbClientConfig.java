package com.velrovan.matter_orb;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

final class MatterOrbClientConfig {
    private MatterOrbClientConfig() {
    }

    // NeoForge's config screen lists the values with their "matterorb.configuration.<name>" labels.
    static void register(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
