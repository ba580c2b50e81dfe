// Stand-in for Minecraft's ClientLevel: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

// The client's copy of a level: blocks and block entities as the server sent them (ServerLevel.sendBlockUpdated).
public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;
    private final Scoreboard scoreboard = new Scoreboard();

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, 0L);
        this.registryAccess = registryAccess;
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    // The client's clock follows the server's time packets.
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    @Override
    public String toString() {
        return "ClientLevel[" + dimension().location() + "]";
    }
}
