/*
 * Registers a /matterorb command tree on the server: an info subcommand that prints the current
 * configuration and storage limits as styled chat lines, and admin-only testdrops subcommands that
 * scatter many item entities around the caller for load testing. Each testdrops form parses its
 * arguments, with shorter forms filling in defaults (64 items per stack, spread 1.0, every type),
 * then loops creating stacks and hands each one to a shared spawn helper. That helper times entity
 * construction and world insertion separately through a profiler created per command, which logs
 * only when the debug option is on. The info output goes through a send helper that pairs a
 * translated label with a value rendered as a component.
 */
package com.velrovan.matter_orb;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class MatterOrbCommands {
    /**
     * Checked by requiresAdmin and applied only to the testdrops branch, so info stays open to
     * every command source.
     */
    private static final int ADMIN_PERMISSION_LEVEL = 2;
    /**
     * Stackable items for the mixed test; spawn loops pick them round-robin by index modulo the
     * used type count, so types 5 with 12 entities gives items 0,1,2,3,4,0,1,2,3,4,0,1. Its length
     * is both the upper bound of the types argument and the default when types is omitted.
     */
    private static final Item[] MIXED_TEST_ITEMS = {
        Items.COBBLESTONE, Items.DIRT, Items.COARSE_DIRT, Items.GRAVEL, Items.SAND,
        Items.OAK_LOG, Items.SPRUCE_LOG, Items.BIRCH_LOG, Items.STONE, Items.GRANITE,
        Items.DIORITE, Items.ANDESITE, Items.DEEPSLATE, Items.COBBLED_DEEPSLATE, Items.TUFF,
        Items.CALCITE, Items.NETHERRACK, Items.BASALT, Items.BLACKSTONE, Items.END_STONE,
        Items.COAL, Items.IRON_INGOT, Items.COPPER_INGOT, Items.GOLD_INGOT, Items.REDSTONE,
        Items.LAPIS_LAZULI, Items.EMERALD, Items.DIAMOND, Items.WHEAT, Items.CARROT,
        Items.POTATO, Items.APPLE
    };
    /**
     * Non-stackable items for the unstackable tests, chosen round-robin the same way; the damaged
     * variant gives each damageable one a different damage value.
     */
    private static final Item[] UNSTACKABLE_TEST_ITEMS = {
        Items.DIAMOND_SWORD, Items.DIAMOND_PICKAXE, Items.DIAMOND_AXE,
        Items.DIAMOND_SHOVEL, Items.DIAMOND_HOE, Items.BOW, Items.CROSSBOW,
        Items.TRIDENT, Items.SHIELD, Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE,
        Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS, Items.ELYTRA
    };

    /**
     * An instance method, so an object of this class, not just the class, has to be registered on
     * the event bus for the commands to appear.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    private static void register(
        CommandDispatcher<CommandSourceStack> dispatcher,
        CommandBuildContext buildContext
    ) {
        // Every executes node forwards to one spawn method, with omitted trailing arguments
        // replaced by defaults, so changing a default means editing each shorter form. The
        // requires on testdrops covers all of its children. Bounds enforced by the parser:
        // entities 1 to 100000, count 1 to 99, spread 0 to 32, types 1 to the list length. The
        // item argument is a sibling of the unstackable and mixed literals, and damaged is a
        // sibling of the entities argument.
        dispatcher.register(Commands.literal("matterorb")
            .then(Commands.literal("info")
                .executes(context -> sendInfo(context.getSource())))
            .then(Commands.literal("testdrops")
                .requires(MatterOrbCommands::requiresAdmin)
                .then(Commands.literal("unstackable")
                    .then(Commands.literal("damaged")
                        .then(Commands.argument("entities", IntegerArgumentType.integer(1, 100000))
                            .executes(context -> spawnDamagedUnstackableTestDrops(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "entities"),
                                1.0D,
                                UNSTACKABLE_TEST_ITEMS.length
                            ))
                            .then(Commands.argument("spread", DoubleArgumentType.doubleArg(0.0D, 32.0D))
                                .executes(context -> spawnDamagedUnstackableTestDrops(
                                    context.getSource(),
                                    IntegerArgumentType.getInteger(context, "entities"),
                                    DoubleArgumentType.getDouble(context, "spread"),
                                    UNSTACKABLE_TEST_ITEMS.length
                                ))
                                .then(Commands.argument("types", IntegerArgumentType.integer(1, UNSTACKABLE_TEST_ITEMS.length))
                                    .executes(context -> spawnDamagedUnstackableTestDrops(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "entities"),
                                        DoubleArgumentType.getDouble(context, "spread"),
                                        IntegerArgumentType.getInteger(context, "types")
                                    ))
                                )
                            )
                        )
                    )
                    .then(Commands.argument("entities", IntegerArgumentType.integer(1, 100000))
                        .executes(context -> spawnUnstackableTestDrops(
                            context.getSource(),
                            IntegerArgumentType.getInteger(context, "entities"),
                            1.0D,
                            UNSTACKABLE_TEST_ITEMS.length
                        ))
                        .then(Commands.argument("spread", DoubleArgumentType.doubleArg(0.0D, 32.0D))
                            .executes(context -> spawnUnstackableTestDrops(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "entities"),
                                DoubleArgumentType.getDouble(context, "spread"),
                                UNSTACKABLE_TEST_ITEMS.length
                            ))
                            .then(Commands.argument("types", IntegerArgumentType.integer(1, UNSTACKABLE_TEST_ITEMS.length))
                                .executes(context -> spawnUnstackableTestDrops(
                                    context.getSource(),
                                    IntegerArgumentType.getInteger(context, "entities"),
                                    DoubleArgumentType.getDouble(context, "spread"),
                                    IntegerArgumentType.getInteger(context, "types")
                                ))
                            )
                        )
                    )
                )
                .then(Commands.literal("mixed")
                    .then(Commands.argument("entities", IntegerArgumentType.integer(1, 100000))
                        .executes(context -> spawnMixedTestDrops(
                            context.getSource(),
                            IntegerArgumentType.getInteger(context, "entities"),
                            64,
                            1.0D,
                            MIXED_TEST_ITEMS.length
                        ))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 99))
                            .executes(context -> spawnMixedTestDrops(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "entities"),
                                IntegerArgumentType.getInteger(context, "count"),
                                1.0D,
                                MIXED_TEST_ITEMS.length
                            ))
                            .then(Commands.argument("spread", DoubleArgumentType.doubleArg(0.0D, 32.0D))
                                .executes(context -> spawnMixedTestDrops(
                                    context.getSource(),
                                    IntegerArgumentType.getInteger(context, "entities"),
                                    IntegerArgumentType.getInteger(context, "count"),
                                    DoubleArgumentType.getDouble(context, "spread"),
                                    MIXED_TEST_ITEMS.length
                                ))
                                .then(Commands.argument("types", IntegerArgumentType.integer(1, MIXED_TEST_ITEMS.length))
                                    .executes(context -> spawnMixedTestDrops(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "entities"),
                                        IntegerArgumentType.getInteger(context, "count"),
                                        DoubleArgumentType.getDouble(context, "spread"),
                                        IntegerArgumentType.getInteger(context, "types")
                                    ))
                                )
                            )
                        )
                    )
                )
                .then(Commands.argument("item", ItemArgument.item(buildContext))
                    .then(Commands.argument("entities", IntegerArgumentType.integer(1, 100000))
                        .executes(context -> spawnTestDrops(
                            context.getSource(),
                            ItemArgument.getItem(context, "item"),
                            IntegerArgumentType.getInteger(context, "entities"),
                            64,
                            1.0D
                        ))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 99))
                            .executes(context -> spawnTestDrops(
                                context.getSource(),
                                ItemArgument.getItem(context, "item"),
                                IntegerArgumentType.getInteger(context, "entities"),
                                IntegerArgumentType.getInteger(context, "count"),
                                1.0D
                            ))
                            .then(Commands.argument("spread", DoubleArgumentType.doubleArg(0.0D, 32.0D))
                                .executes(context -> spawnTestDrops(
                                    context.getSource(),
                                    ItemArgument.getItem(context, "item"),
                                    IntegerArgumentType.getInteger(context, "entities"),
                                    IntegerArgumentType.getInteger(context, "count"),
                                    DoubleArgumentType.getDouble(context, "spread")
                                ))
                            )
                        )
                    )
                )
            )
        );
    }

    /**
     * Used as the predicate for the testdrops node, so sources below the admin level never see or
     * run those subcommands.
     */
    private static boolean requiresAdmin(CommandSourceStack source) {
        return source.hasPermission(ADMIN_PERMISSION_LEVEL);
    }

    /**
     * Reads every value from Config and the storage constants at call time, so the output reflects
     * settings as they are when the command runs. Lines go out in five sections (basic, output,
     * storage, player drops, debug), and the return value of 1 is the command's success count.
     */
    private static int sendInfo(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("command.matterorb.info.title")
            .withStyle(ChatFormatting.AQUA), false);

        // Read once so the preset line and its description key are built from the same value.
        Config.Preset preset = Config.preset();
        sectionTitle(source, "basic");
        send(source, "enabled", Config.ENABLED.get());
        send(source, "preset", preset);
        // The description key is built from the enum name lower-cased with Locale.ROOT, so the key
        // does not change with the server's default locale.
        send(source, "presetDescription",
            Component.translatable("matterorb.configuration.preset." + preset.name().toLowerCase(Locale.ROOT)
                + ".description"));
        send(source, "triggerItemEntities", Config.triggerItemEntities());
        // When the temporary trigger follows the normal one, the value is wrapped in a translated
        // follows_normal message; otherwise the raw number is shown.
        send(source, "temporaryTriggerItemEntities",
            Config.temporaryTriggerFollowsNormal()
                ? Component.translatable("command.matterorb.info.follows_normal",
                    Config.temporaryTriggerItemEntities())
                : Config.temporaryTriggerItemEntities());
        send(source, "scanRadius", Config.scanRadius());

        sectionTitle(source, "output");
        send(source, "transferItemsPerTick",
            Component.translatable("command.matterorb.info.items", Config.transferItemsPerTick()));
        send(source, "playerTransferRadius",
            Component.translatable("command.matterorb.info.blocks", Config.playerTransferRadius()));
        send(source, "maxAdaptiveOutputItemsPerTick",
            Component.translatable("command.matterorb.info.items", Config.maxAdaptiveOutputItemsPerTick()));
        send(source, "containerExport", Config.CONTAINER_EXPORT.get());

        sectionTitle(source, "storage");
        // formatItems shows the shortened quantity with the exact count beside it.
        send(source, "maxStoredItems", formatItems(Config.maxStoredItems()));
        send(source, "maxStoredStacks", Config.maxStoredStacks());
        // formatBytes picks B, KiB or MiB by size and keeps the exact byte count in parentheses
        // for the larger units.
        send(source, "maxStoredBytes", formatBytes(Config.maxStoredBytes()));
        send(source, "orbExpiryTicks", Component.translatable("command.matterorb.info.ticks",
            Config.ORB_EXPIRY_TICKS.get()));
        // These two come from fixed MatterOrbStorage constants, not from Config, so changing the
        // configuration does not change them.
        send(source, "temporaryOrbMaxItems",
            Component.translatable("command.matterorb.info.items", MatterOrbStorage.TEMPORARY_ORB_MAX_ITEMS));
        send(source, "temporaryOrbExpiryTicks", Component.translatable("command.matterorb.info.ticks",
            MatterOrbStorage.TEMPORARY_ORB_EXPIRY_TICKS));

        sectionTitle(source, "player_drops");
        send(source, "capturePlayerDeathDrops", Config.capturePlayerDeathDrops());
        send(source, "playerDropCaptureMode", playerDropModeComponent(Config.playerDropCaptureMode()));
        send(source, "playerDropCaptureModeDescription",
            Component.translatable("command.matterorb.info.playerDropCaptureMode."
                + modeKey(Config.playerDropCaptureMode())));
        // Lists every capture mode after the current one's description, marking which one is
        // active.
        sendPlayerDropModes(source, Config.playerDropCaptureMode());

        sectionTitle(source, "debug");
        send(source, "debug", Config.DEBUG.get());
        return 1;
    }

    /**
     * Builds a fresh stack for each entity so no two item entities share one ItemStack. The
     * command result is the number of entities spawned.
     */
    private static int spawnTestDrops(
        CommandSourceStack source,
        ItemInput item,
        int entities,
        int count,
        double spread
    ) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        Vec3 center = source.getPosition();

        DropSpawnProfiler profiler = new DropSpawnProfiler();
        for (int index = 0; index < entities; index++) {
            // Oversized stacks are disallowed here, so a count above the item's stack limit is
            // rejected as a command error; that is the source of the declared
            // CommandSyntaxException.
            ItemStack stack = item.createItemStack(count, false);
            spawnItemEntity(level, center, stack, spread, profiler);
        }
        // Logged before the chat message so the measured time covers only the spawn loop and
        // setup.
        profiler.log("item", entities);

        // The multiplication is done in long and clamped to int; with current bounds the largest
        // is 100000 × 99 = 9,900,000, well under Integer.MAX_VALUE.
        int total = (int) Math.min(Integer.MAX_VALUE, (long) entities * count);
        // Passing true also broadcasts the feedback to other operators and the server log, unlike
        // the info lines.
        source.sendSuccess(() -> Component.translatable("command.matterorb.testdrops.spawned",
            entities,
            Component.translatable("command.matterorb.info.items", total)).withStyle(ChatFormatting.GREEN), true);
        return entities;
    }

    /**
     * Same round-robin spawn as the unstackable test, but each stack receives a damage value
     * derived from its index so stacks of one item type differ. types must be at least 1, because
     * it becomes the modulo divisor; the argument's lower bound and the defaults guarantee this.
     */
    private static int spawnDamagedUnstackableTestDrops(
        CommandSourceStack source,
        int entities,
        double spread,
        int types
    ) {
        ServerLevel level = source.getLevel();
        Vec3 center = source.getPosition();
        // Clamped so a types value above the list length cannot index past the array.
        int usedTypes = Math.min(types, UNSTACKABLE_TEST_ITEMS.length);

        DropSpawnProfiler profiler = new DropSpawnProfiler();
        for (int index = 0; index < entities; index++) {
            ItemStack stack = new ItemStack(UNSTACKABLE_TEST_ITEMS[index % usedTypes]);
            applyVaryingDamage(stack, index);
            spawnItemEntity(level, center, stack, spread, profiler);
        }
        profiler.log("damaged unstackable", entities);

        source.sendSuccess(() -> Component.translatable("command.matterorb.testdrops.damaged_unstackable_spawned",
            entities, usedTypes).withStyle(ChatFormatting.GREEN), true);
        return entities;
    }

    /**
     * Spawns one undamaged non-stackable item per entity, cycling through the first usedTypes
     * entries of the list.
     */
    private static int spawnUnstackableTestDrops(
        CommandSourceStack source,
        int entities,
        double spread,
        int types
    ) {
        ServerLevel level = source.getLevel();
        Vec3 center = source.getPosition();
        int usedTypes = Math.min(types, UNSTACKABLE_TEST_ITEMS.length);

        DropSpawnProfiler profiler = new DropSpawnProfiler();
        for (int index = 0; index < entities; index++) {
            ItemStack stack = new ItemStack(UNSTACKABLE_TEST_ITEMS[index % usedTypes]);
            spawnItemEntity(level, center, stack, spread, profiler);
        }
        profiler.log("unstackable", entities);

        source.sendSuccess(() -> Component.translatable("command.matterorb.testdrops.unstackable_spawned",
            entities, usedTypes).withStyle(ChatFormatting.GREEN), true);
        return entities;
    }

    /**
     * Each entity carries count items of one type, picked round-robin from the first usedTypes
     * entries, so a batch mixes several types at a fixed stack size.
     */
    private static int spawnMixedTestDrops(
        CommandSourceStack source,
        int entities,
        int count,
        double spread,
        int types
    ) {
        ServerLevel level = source.getLevel();
        Vec3 center = source.getPosition();
        int usedTypes = Math.min(types, MIXED_TEST_ITEMS.length);

        DropSpawnProfiler profiler = new DropSpawnProfiler();
        for (int index = 0; index < entities; index++) {
            ItemStack stack = new ItemStack(MIXED_TEST_ITEMS[index % usedTypes], count);
            spawnItemEntity(level, center, stack, spread, profiler);
        }
        profiler.log("mixed", entities);

        int total = (int) Math.min(Integer.MAX_VALUE, (long) entities * count);
        source.sendSuccess(() -> Component.translatable("command.matterorb.testdrops.mixed_spawned",
            entities, usedTypes, Component.translatable("command.matterorb.info.items", total))
            .withStyle(ChatFormatting.GREEN), true);
        return entities;
    }

    /**
     * Places the entity at the caller's height with random horizontal offsets, then adds it to the
     * level. Construction and addFreshEntity are timed separately so the debug log can show which
     * step dominates.
     */
    private static void spawnItemEntity(
        ServerLevel level,
        Vec3 center,
        ItemStack stack,
        double spread,
        DropSpawnProfiler profiler
    ) {
        long createStarted = System.nanoTime();
        double x = center.x + randomOffset(level, spread);
        double y = center.y;
        double z = center.z + randomOffset(level, spread);
        ItemEntity itemEntity = new ItemEntity(level, x, y, z, stack);
        // 40 ticks keeps the caller standing at the center from collecting the drops as soon as
        // they appear.
        itemEntity.setPickUpDelay(40);
        profiler.recordCreate(System.nanoTime() - createStarted);

        long addStarted = System.nanoTime();
        level.addFreshEntity(itemEntity);
        profiler.recordAdd(System.nanoTime() - addStarted);
    }

    /**
     * Gives damageable stacks a damage in 1 to maxDamage − 1, so none is undamaged and none sits
     * at full wear. With maxDamage 100 the modulus is 99: index 0 gives 1, index 3 gives 1 + 111
     * mod 99 = 13. floorMod keeps the remainder non-negative. For maxDamage 1 the final min yields
     * 0, leaving the stack undamaged; non-damageable stacks are left unchanged.
     */
    private static void applyVaryingDamage(ItemStack stack, int index) {
        if (!stack.isDamageableItem()) {
            return;
        }
        int maxDamage = Math.max(1, stack.getMaxDamage());
        int damage = 1 + Math.floorMod(index * 37, Math.max(1, maxDamage - 1));
        stack.setDamageValue(Math.min(damage, maxDamage - 1));
    }

    /**
     * nextDouble is in [0, 1), so the offset lies in [−spread/2, spread/2); spread 4 gives −2 up
     * to just under 2. A zero spread returns early and leaves the level's random generator unused.
     */
    private static double randomOffset(ServerLevel level, double spread) {
        if (spread <= 0.0D) {
            return 0.0D;
        }
        return (level.random.nextDouble() - 0.5D) * spread;
    }

    /**
     * One profiler per command invocation; startedAt is set at construction, so the total also
     * includes loop and stack-building time that the create and add counters leave out.
     */
    private static final class DropSpawnProfiler {
        private final long startedAt = System.nanoTime();
        private long createNanos;
        private long addNanos;

        private void recordCreate(long nanos) {
            createNanos += nanos;
        }

        private void recordAdd(long nanos) {
            addNanos += nanos;
        }

        /**
         * Returns at once unless debug is on, so timing is always collected but only reported in
         * debug mode.
         */
        private void log(String type, int entities) {
            if (!Config.DEBUG.get()) {
                return;
            }

            long totalNanos = System.nanoTime() - startedAt;
            MatterOrb.debug(
                "Test drop command created {} {} item entities in {} ms: entity construction {} ms, addFreshEntity {} ms.",
                entities,
                type,
                nanosToMillis(totalNanos),
                nanosToMillis(createNanos),
                nanosToMillis(addNanos)
            );
        }

        // Milliseconds rounded to one decimal place.
        private static double nanosToMillis(long nanos) {
            // Dividing by 100,000 gives tenths of a millisecond; 1,234,567 ns becomes 12.34567,
            // rounds to 12, and divides to 1.2 ms.
            return Math.round(nanos / 100_000.0D) / 10.0D;
        }
    }

    /**
     * The gold style sits on the appended translated child, while the empty literal root stays
     * unstyled.
     */
    private static void sectionTitle(CommandSourceStack source, String name) {
        source.sendSuccess(() -> Component.literal("")
            .append(Component.translatable("command.matterorb.info.section." + name)
                .withStyle(ChatFormatting.GOLD)), false);
    }

    /**
     * Prints one line per enum constant. The current mode gets a "  * " prefix, aqua text and a
     * green marker; the others get four spaces and grey text, so names line up in both cases.
     * current and mode are fresh per iteration, which lets each lambda capture them.
     */
    private static void sendPlayerDropModes(CommandSourceStack source, Config.PlayerDropCaptureMode currentMode) {
        source.sendSuccess(() -> Component.translatable("command.matterorb.info.playerDropCaptureMode.available")
            .withStyle(ChatFormatting.YELLOW), false);
        for (Config.PlayerDropCaptureMode mode : Config.PlayerDropCaptureMode.values()) {
            boolean current = mode == currentMode;
            source.sendSuccess(() -> Component.literal(current ? "  * " : "    ")
                .withStyle(current ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY)
                .append(playerDropModeComponent(mode).copy().withStyle(current ? ChatFormatting.AQUA : ChatFormatting.GRAY))
                .append(current
                    ? Component.translatable("command.matterorb.info.current_marker").withStyle(ChatFormatting.GREEN)
                    : Component.empty())
                .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.translatable("command.matterorb.info.playerDropCaptureMode."
                    + modeKey(mode)).withStyle(current ? ChatFormatting.WHITE : ChatFormatting.GRAY)), false);
        }
    }

    /**
     * Components are used as given; any other value goes through String.valueOf, so null prints as
     * "null". The value is copied before styling because withStyle changes the component in place,
     * and a caller's component must not come back recoloured. Labels are looked up under
     * matterorb.configuration plus the given name.
     */
    private static void send(CommandSourceStack source, String name, Object value) {
        Component valueComponent = value instanceof Component component
            ? component
            : Component.literal(String.valueOf(value));
        source.sendSuccess(() -> Component.literal("- ").withStyle(ChatFormatting.DARK_GRAY)
            .append(Component.translatable("matterorb.configuration." + name).withStyle(ChatFormatting.YELLOW))
            .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
            .append(valueComponent.copy().withStyle(ChatFormatting.WHITE)), false);
    }

    /**
     * Shows the translated mode name followed by the raw enum constant in grey parentheses, so the
     * value used in configuration is visible next to its label.
     */
    private static Component playerDropModeComponent(Config.PlayerDropCaptureMode mode) {
        return Component.translatable("matterorb.configuration.playerDropCaptureMode." + modeKey(mode))
            .append(Component.literal(" (" + mode.name() + ")").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Lower-cases with Locale.ROOT so the key is the same whatever the server's default locale is.
     */
    private static String modeKey(Config.PlayerDropCaptureMode mode) {
        return mode.name().toLowerCase(Locale.ROOT);
    }

    /**
     * 1023 gives "1023 B"; 1536 gives "1.5 KiB (1536 B)"; 3,145,728 gives "3.00 MiB (3145728 B)".
     * Locale.ROOT makes the decimal separator a dot on every server.
     */
    private static String formatBytes(int bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double kib = bytes / 1024.0D;
        if (kib < 1024.0D) {
            return String.format(Locale.ROOT, "%.1f KiB (%d B)", kib, bytes);
        }
        double mib = kib / 1024.0D;
        return String.format(Locale.ROOT, "%.2f MiB (%d B)", mib, bytes);
    }

    /**
     * Pairs MatterOrbItem's shortened quantity with the exact count, so large limits stay readable
     * without losing precision.
     */
    private static String formatItems(long items) {
        return String.format(Locale.ROOT, "%s (%d)", MatterOrbItem.formatQuantity(items), items);
    }
}
