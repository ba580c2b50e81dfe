// Stand-in for Minecraft's (integrated) MinecraftServer: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// One player's integrated server: the overworld and the nether, one scoreboard, one command dispatcher, a game
// directory holding config/ and world/. The world: world/level.dat (the player), world/level_data.dat and
// world/DIM-1/level_data.dat (blocks, block entities, entities), each level's data/<name>.dat (SavedData).
public class MinecraftServer {
    public static final String PLAYER_NAME = "Dev";
    private static MinecraftServer current;
    private final Path gameDir;
    private final Path worldDir;
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private Commands commands;
    private ServerPlayer player;
    private ClientLevel clientLevel;
    private LocalPlayer localPlayer;
    private boolean stopped;

    private MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        this.worldDir = gameDir.resolve("world");
    }

    // Loads the mod and its configs, creates (or reads) the world, registers commands, puts the player in it and
    // connects the client (Minecraft.getInstance().level / .player).
    public static MinecraftServer start(Path gameDir) {
        ModLoader.load();
        ModLoader.loadConfigs(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir);
        current = server;
        server.levels.put(Level.OVERWORLD, new ServerLevel(server, Level.OVERWORLD, server.worldDir));
        server.levels.put(Level.NETHER, new ServerLevel(server, Level.NETHER, server.worldDir.resolve("DIM-1")));
        Map<ServerLevel, CompoundTag> saved = new LinkedHashMap<>();
        for (ServerLevel level : server.levels.values()) {
            Path file = level.getLevelDir().resolve("level_data.dat");
            if (Files.exists(file)) {
                CompoundTag tag = read(file);
                level.loadBlocks(tag);
                saved.put(level, tag);
            }
        }
        for (Map.Entry<ServerLevel, CompoundTag> entry : saved.entrySet()) {
            entry.getKey().loadEntities(entry.getValue());
        }
        CommandBuildContext context = Commands.createValidationContext(server.registryAccess);
        server.commands = new Commands(Commands.CommandSelection.INTEGRATED, context);
        // Only RegisterCommandsEvent is posted while starting; NeoForge's server also posts the
        // server lifecycle events and a LevelEvent.Load for each level, which mods never receive
        // from this stub.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands.getDispatcher(), Commands.CommandSelection.INTEGRATED, context));
        server.placePlayer();
        server.connectClient();
        return server;
    }

    public static MinecraftServer current() {
        return current;
    }

    private void placePlayer() {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, PLAYER_NAME);
        Path file = worldDir.resolve("level.dat");
        CompoundTag playerTag = Files.exists(file) ? read(file).getCompound("Data").getCompound("Player") : new CompoundTag();
        ServerLevel level = overworld();
        if (playerTag.contains("Dimension")) {
            ServerLevel savedLevel = getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(playerTag.getString("Dimension"))));
            level = savedLevel != null ? savedLevel : level;
        }
        player = new ServerPlayer(this, level, profile);
        if (playerTag.isEmpty()) {
            player.setPos(0.5, 64.0, 0.5);
        } else {
            player.load(playerTag);
        }
        level.addNewPlayer(player);
    }

    // The client joins the player's level: a fresh ClientLevel holding the level's blocks, and the LocalPlayer in it.
    public void connectClient() {
        ServerLevel level = player.serverLevel();
        clientLevel = new ClientLevel(level.dimension(), registryAccess);
        clientLevel.setGameTime(level.getGameTime());
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = clientLevel;
        level.sendChunksTo(clientLevel);
        if (localPlayer == null) {
            localPlayer = new LocalPlayer(clientLevel, player);
        } else {
            localPlayer.setLevel(clientLevel);
        }
        clientLevel.addEntityWithoutEvent(localPlayer);
        localPlayer.copyFrom(player);
        minecraft.player = localPlayer;
    }

    // One tick: each level's tick, then ServerTickEvent.Post.
    public void tick() {
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        // No ServerTickEvent.Pre is posted; NeoForge's server posts Pre before the levels tick and
        // Post after them.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        if (clientLevel != null) {
            clientLevel.setGameTime(player.level().getGameTime());
        }
        player.syncClient();
    }

    // Writes the world: each level's blocks and entities, the player, and every dirty SavedData.
    public void saveAll() {
        try {
            for (ServerLevel level : levels.values()) {
                Files.createDirectories(level.getLevelDir());
                NbtIo.writeCompressed(level.saveLevel(), level.getLevelDir().resolve("level_data.dat"));
                level.getDataStorage().save();
            }
            CompoundTag playerTag = player.saveWithoutId(new CompoundTag());
            playerTag.putString("Dimension", player.level().dimension().location().toString());
            CompoundTag data = new CompoundTag();
            data.putString("LevelName", "world");
            data.putLong("Time", overworld().getGameTime());
            data.put("Player", playerTag);
            CompoundTag root = new CompoundTag();
            root.put("Data", data);
            NbtIo.writeCompressed(root, worldDir.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save the world in " + worldDir, e);
        }
        System.out.println("Saved the game");
    }

    // Saves, then unloads each level (LevelEvent.Unload); the server is no longer current.
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        saveAll();
        for (ServerLevel level : levels.values()) {
            // Only LevelEvent.Unload is posted on the way down; NeoForge's server also posts
            // ServerStoppingEvent and ServerStoppedEvent.
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            level.unload();
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == clientLevel) {
            minecraft.level = null;
            minecraft.player = null;
            // Leaving the world closes the open screen and releases the keys, as Minecraft.disconnect does.
            minecraft.screen = null;
            Minecraft.shiftDown = false;
        }
        if (current == this) {
            current = null;
        }
    }

    private static CompoundTag read(Path file) {
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    // Stand-in host: the one player.
    public ServerPlayer getPlayer() {
        return player;
    }

    public ClientLevel getClientLevel() {
        return clientLevel;
    }

    public LocalPlayer getLocalPlayer() {
        return localPlayer;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Path getGameDir() {
        return gameDir;
    }

}
