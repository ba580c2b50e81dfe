/*
 * Defines the mod's common configuration spec and turns it into the effective values the rest of
 * the mod reads. Each resolving getter first calls preset(). That call rewrites the old trigger
 * default of 24 to 48. When any exposed capacity/performance field differs from its built-in
 * default, it also saves the preset as CUSTOM and answers CUSTOM. A getter for an exposed field
 * then returns the configured number under CUSTOM and the selected preset's number otherwise;
 * unexposed fields come only from the enum, and several getters return fixed constants. The
 * promotingPreset flag keeps the two write-back paths from re-entering each other.
 */
package com.velrovan.matter_orb;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    public enum PlayerDropCaptureMode {
        OFF,
        NEAR_ORB,
        SNEAK_NEAR_ORB,
        INTENTIONAL,
        THRESHOLD,
        ALWAYS
    }

    /**
     * Bundles numbers that change together, with columns in constructor order: trigger, scan
     * radius, scan interval, absorb batch, stored stacks, stored items, stored bytes, transfer per
     * tick. Only trigger, radius, stored items and transfer have config fields; the other four
     * change only by switching preset.
     */
    public enum Preset {
        CUSTOM("Manual values. Any edited capacity/performance field switches the effective preset to CUSTOM.", 48, 8.0, 10, 1024, 2048, 9_210_000_000_000_000_000L, 8 * 1024 * 1024, 128),
        SAFE("Low spike preset for servers: smaller radius, slower scans, lower per-scan work, and smaller storage records.", 48, 3.5, 30, 512, 256, 1_000_000_000_000_000L, 1024 * 1024, 64),
        BALANCED("Balanced preset: moderate radius, scan cadence, storage limits, and player transfer speed.", 48, 4.0, 20, 1024, 512, 9_210_000_000_000_000_000L, 2 * 1024 * 1024, 128),
        PERFORMANCE("Fast cleanup preset: larger radius, faster scans, bigger batches, and faster inventory transfer.", 48, 5.0, 10, 4096, 1024, 9_210_000_000_000_000_000L, 4 * 1024 * 1024, 512),
        EMERGENCY("Storage-accident preset: wide scan radius and high unique-entry/NBT limits for AE/RS/Sophisticated Storage accidents.", 48, 8.0, 10, 1024, 2048, 9_210_000_000_000_000_000L, 8 * 1024 * 1024, 128);

        /**
         * Trigger default found in older config files; isManualPresetValue counts it as unedited,
         * and normalizeLegacyDefaults rewrites it to 48 on disk.
         */
        private static final int LEGACY_DEFAULT_TRIGGER_ITEM_ENTITIES = 24;
        private static final int DEFAULT_TRIGGER_ITEM_ENTITIES = 48;
        private static final double DEFAULT_SCAN_RADIUS = 4.0D;

        private final String description;
        private final int triggerItemEntities;
        private final double scanRadius;
        private final int scanInterval;
        private final int maxAbsorbEntitiesPerScan;
        private final int maxStoredStacks;
        private final long maxStoredItems;
        private final int maxStoredBytes;
        private final int transferItemsPerTick;

        Preset(String description, int triggerItemEntities, double scanRadius, int scanInterval, int maxAbsorbEntitiesPerScan, int maxStoredStacks, long maxStoredItems, int maxStoredBytes, int transferItemsPerTick) {
            this.description = description;
            this.triggerItemEntities = triggerItemEntities;
            this.scanRadius = scanRadius;
            this.scanInterval = scanInterval;
            this.maxAbsorbEntitiesPerScan = maxAbsorbEntitiesPerScan;
            this.maxStoredStacks = maxStoredStacks;
            this.maxStoredItems = maxStoredItems;
            this.maxStoredBytes = maxStoredBytes;
            this.transferItemsPerTick = transferItemsPerTick;
        }

        String description() {
            return this.description;
        }

        int triggerItemEntities() {
            return this.triggerItemEntities;
        }

        double scanRadius() {
            return this.scanRadius;
        }

        int scanInterval() {
            return this.scanInterval;
        }

        int maxAbsorbEntitiesPerScan() {
            return this.maxAbsorbEntitiesPerScan;
        }

        int maxStoredStacks() {
            return this.maxStoredStacks;
        }

        long maxStoredItems() {
            return this.maxStoredItems;
        }

        int maxStoredBytes() {
            return this.maxStoredBytes;
        }

        int transferItemsPerTick() {
            return this.transferItemsPerTick;
        }
    }

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Master switch for Matter Orb dropped-item compression.")
            .define("enabled", true);

    public static final ModConfigSpec.EnumValue<Preset> PRESET = BUILDER
            .comment("Capacity/performance preset. EMERGENCY is the default for maximum accident protection. Edited capacity/performance values switch the effective preset to CUSTOM.")
            .defineEnum("preset", Preset.EMERGENCY);

    /**
     * A file value of 48 (current default) or 24 (legacy default) counts as unedited and does not
     * force CUSTOM.
     */
    public static final ModConfigSpec.IntValue TRIGGER_ITEM_ENTITIES = BUILDER
            .comment("A new Matter Orb is created when at least this many loose item entities are found in range.")
            .defineInRange("triggerItemEntities", Preset.DEFAULT_TRIGGER_ITEM_ENTITIES, 2, 512);

    /**
     * Any non-zero value counts as a manual edit in hasManualPresetValues and flips the preset to
     * CUSTOM, even though temporaryTriggerItemEntities() reads it without consulting the preset.
     */
    public static final ModConfigSpec.IntValue TEMPORARY_TRIGGER_ITEM_ENTITIES = BUILDER
            .comment("Loose unstackable item entities needed to form a Temporary Matter Orb. 0 follows triggerItemEntities.")
            .defineInRange("temporaryTriggerItemEntities", 0, 0, 512);

    /**
     * Compared exactly with Double.compare against 4.0, so 4.0 keeps the preset's radius while
     * 4.01 switches to CUSTOM.
     */
    public static final ModConfigSpec.DoubleValue SCAN_RADIUS = BUILDER
            .comment("Radius used to find loose item entities around drops and Matter Orbs. This is a radius, not width: 4 means about 4 blocks outward from the center, roughly 9 blocks across.")
            .defineInRange("scanRadius", Preset.DEFAULT_SCAN_RADIUS, 1.0D, 16.0D);

    /**
     * Its default 128 is the marker hasManualPresetValues and transferItemsPerTick() compare
     * against, so on SAFE a file still at 128 yields SAFE's 64.
     */
    public static final ModConfigSpec.IntValue TRANSFER_ITEMS_PER_TICK = BUILDER
            .comment("Base output speed per tick. Matter Orbs ramp up automatically when the target has enough space.")
            .defineInRange("transferItemsPerTick", 128, 1, 4096);

    public static final ModConfigSpec.IntValue PLAYER_TRANSFER_RADIUS = BUILDER
            .comment("Maximum block gap from the Matter Orb collision box for automatic output to players. 0 requires direct collision; 1 allows up to one block of space.")
            .defineInRange("playerTransferRadius", 0, 0, 16);

    public static final ModConfigSpec.BooleanValue CONTAINER_EXPORT = BUILDER
            .comment("Matter Orbs try to export into nearby item containers before transferring items to players.")
            .define("containerExport", false);

    /**
     * Defaults to EMERGENCY's item limit, which doubles as the unedited marker checked by
     * hasManualPresetValues.
     */
    public static final ModConfigSpec.LongValue MAX_STORED_ITEMS = BUILDER
            .comment("Maximum total virtual item count held by one Matter Orb.")
            .defineInRange("maxStoredItems", Preset.EMERGENCY.maxStoredItems(), 1L, Long.MAX_VALUE);

    /**
     * At 20 ticks per second, 18,000 ticks is 15 minutes and the upper bound 12,096,000 is seven
     * days.
     */
    public static final ModConfigSpec.IntValue ORB_EXPIRY_TICKS = BUILDER
            .comment("Ticks before an inactive Matter Orb is deleted. Defaults to 15 minutes; 0 disables automatic expiry.")
            .defineInRange("orbExpiryTicks", 18_000, 0, 12_096_000);

    public static final ModConfigSpec.EnumValue<PlayerDropCaptureMode> PLAYER_DROP_CAPTURE_MODE = BUILDER
            .comment("Controls when player-tossed drops may enter Matter Orbs. OFF protects tossed drops. NEAR_ORB lets tossed drops enter existing nearby orbs. SNEAK_NEAR_ORB only lets crouch-tossed drops enter existing nearby orbs. INTENTIONAL also lets crouch-tossed batches create new orbs. THRESHOLD waits 30 seconds before storing drops near an existing orb, and otherwise captures after the type-specific threshold. ALWAYS treats tossed drops like normal world drops.")
            .defineEnum("playerDropCaptureMode", PlayerDropCaptureMode.THRESHOLD);

    public static final ModConfigSpec.BooleanValue CAPTURE_PLAYER_DEATH_DROPS = BUILDER
            .comment("Directly captures all player death drops into Matter Orbs. This is independent of playerDropCaptureMode.")
            .define("capturePlayerDeathDrops", true);

    public static final ModConfigSpec.BooleanValue DEBUG = BUILDER
            .comment("Prints detailed Matter Orb diagnostics to the log.")
            .define("debug", false);

    /**
     * Must stay below every define, because static fields initialise in textual order and the spec
     * is built from what the builder holds at this point.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Example: PRESET = SAFE with scanRadius = 6.0 makes hasManualPresetValues true, so the file
     * is saved with CUSTOM and CUSTOM is returned, even when that save is skipped or fails.
     */
    static Preset preset() {
        Preset selected = PRESET.get();
        // Runs before the manual-value check so a legacy trigger of 24 is migrated while the
        // preset is still non-CUSTOM.
        normalizeLegacyDefaults(selected);
        if (selected != Preset.CUSTOM && hasManualPresetValues()) {
            promotePresetToCustom(selected);
            return Preset.CUSTOM;
        }
        return selected;
    }

    /**
     * Example: on SAFE a file value of 48 or 24 returns SAFE's 48; a value of 60 makes preset()
     * answer CUSTOM and 60 comes back.
     */
    static int triggerItemEntities() {
        Preset preset = preset();
        int configured = TRIGGER_ITEM_ENTITIES.get();
        return useManualValue(preset, configured, Preset.DEFAULT_TRIGGER_ITEM_ENTITIES, Preset.LEGACY_DEFAULT_TRIGGER_ITEM_ENTITIES) ? configured : preset.triggerItemEntities();
    }

    /**
     * Temporary-eligible drops get the temporary trigger unchanged; for other drops the doubling
     * below turns a trigger of 48 into 96.
     */
    static int playerDropTriggerItemEntities(boolean temporaryEligible) {
        int trigger = orbTriggerItemEntities(temporaryEligible);
        if (temporaryEligible) {
            return trigger;
        }
        // Player drops need twice the normal trigger; clamp to avoid int overflow.
        return trigger > Integer.MAX_VALUE / 2 ? Integer.MAX_VALUE : trigger * 2;
    }

    /**
     * Zero means follow the normal trigger, so with the default 0 on SAFE this returns 48; any
     * value from 1 to 512 is used directly, whatever the preset.
     */
    static int temporaryTriggerItemEntities() {
        int configured = TEMPORARY_TRIGGER_ITEM_ENTITIES.get();
        return configured > 0 ? configured : triggerItemEntities();
    }

    static boolean temporaryTriggerFollowsNormal() {
        return TEMPORARY_TRIGGER_ITEM_ENTITIES.get() == 0;
    }

    static int orbTriggerItemEntities(boolean temporaryEligible) {
        return temporaryEligible ? temporaryTriggerItemEntities() : triggerItemEntities();
    }

    /**
     * A file radius of exactly 4.0 defers to the preset, so BALANCED yields 4.0 and EMERGENCY 8.0;
     * any other value forces CUSTOM and is returned as configured.
     */
    static double scanRadius() {
        Preset preset = preset();
        double configured = SCAN_RADIUS.get();
        return useManualValue(preset, configured, Preset.DEFAULT_SCAN_RADIUS) ? configured : preset.scanRadius();
    }

    /**
     * These four getters have no config field and read only the effective preset, so editing any
     * exposed field also moves them to CUSTOM's numbers, such as scan interval 10 and 2048 stored
     * stacks.
     */
    static int scanInterval() {
        return preset().scanInterval();
    }

    static int maxAbsorbEntitiesPerScan() {
        return preset().maxAbsorbEntitiesPerScan();
    }

    static int maxStoredStacks() {
        return preset().maxStoredStacks();
    }

    /**
     * A file value equal to EMERGENCY's limit counts as unedited, so SAFE then returns its own
     * smaller limit.
     */
    static long maxStoredItems() {
        Preset preset = preset();
        long configured = MAX_STORED_ITEMS.get();
        return useManualValue(preset, configured, Preset.EMERGENCY.maxStoredItems()) ? configured : preset.maxStoredItems();
    }

    static int maxStoredBytes() {
        return preset().maxStoredBytes();
    }

    static int transferItemsPerTick() {
        Preset preset = preset();
        int configured = TRANSFER_ITEMS_PER_TICK.get();
        // The long literal selects the long overload and the int is widened, so a file value of
        // 128 matches and the preset's rate is used, for example 512 under PERFORMANCE.
        return useManualValue(preset, configured, 128L) ? configured : preset.transferItemsPerTick();
    }

    /**
     * Fixed at true and not backed by a config entry, like the other constant getters that follow.
     */
    static boolean protectDelayedPlayerDrops() {
        return true;
    }

    static PlayerDropCaptureMode playerDropCaptureMode() {
        return PLAYER_DROP_CAPTURE_MODE.get();
    }

    static boolean capturePlayerDeathDrops() {
        return CAPTURE_PLAYER_DEATH_DROPS.get();
    }

    static boolean earlyCaptureDrops() {
        return true;
    }

    static boolean adaptiveOutput() {
        return true;
    }

    static int maxAdaptiveOutputItemsPerTick() {
        // 64 * 1024 * 1024 is 67,108,864, well inside int range.
        return 64 * 1024 * 1024;
    }

    static int adaptiveOutputGrowthFactor() {
        return 8;
    }

    static int containerExportItemsPerTick() {
        // Never below 256: on SAFE with the transfer rate at 64 this gives 256, while
        // PERFORMANCE's 512 stays 512.
        return Math.max(256, transferItemsPerTick());
    }

    static int emptyOrbGraceTicks() {
        return 100;
    }

    static int disassembleConfirmItems() {
        return 64;
    }

    static double orbExpiryPlayerRadius() {
        return 16.0D;
    }

    static int playerTransferRadius() {
        return PLAYER_TRANSFER_RADIUS.get();
    }

    static double containerExportRadius() {
        return 1.5D;
    }

    static int playerDropTransferDelay() {
        return 100;
    }

    static int directContainerCaptureCooldownTicks() {
        return 600;
    }

    /**
     * Under CUSTOM the configured value always wins; otherwise it wins only when it matches
     * neither the default nor any legacy default.
     */
    private static boolean useManualValue(Preset preset, int configured, int defaultValue, int... legacyDefaultValues) {
        return preset == Preset.CUSTOM || isManualPresetValue(configured, defaultValue, legacyDefaultValues);
    }

    private static boolean useManualValue(Preset preset, long configured, long defaultValue) {
        return preset == Preset.CUSTOM || configured != defaultValue;
    }

    private static boolean useManualValue(Preset preset, double configured, double defaultValue) {
        return preset == Preset.CUSTOM || Double.compare(configured, defaultValue) != 0;
    }

    /**
     * True when any exposed field differs from its built-in default; these markers must match the
     * defaults the getters above compare against, or a preset would flip to CUSTOM or hide an
     * edit.
     */
    private static boolean hasManualPresetValues() {
        return isManualPresetValue(
                TRIGGER_ITEM_ENTITIES.get(),
                Preset.DEFAULT_TRIGGER_ITEM_ENTITIES,
                Preset.LEGACY_DEFAULT_TRIGGER_ITEM_ENTITIES)
                || TEMPORARY_TRIGGER_ITEM_ENTITIES.get() != 0
                || Double.compare(SCAN_RADIUS.get(), Preset.DEFAULT_SCAN_RADIUS) != 0
                || MAX_STORED_ITEMS.get() != Preset.EMERGENCY.maxStoredItems()
                || TRANSFER_ITEMS_PER_TICK.get() != 128;
    }

    /**
     * Example with default 48 and legacy 24: configured 48 or 24 gives false, 30 gives true; with
     * no legacy values only the default is checked.
     */
    private static boolean isManualPresetValue(int configured, int defaultValue, int... legacyDefaultValues) {
        if (configured == defaultValue) {
            return false;
        }
        for (int legacyDefaultValue : legacyDefaultValues) {
            if (configured == legacyDefaultValue) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set while either write-back path calls set and save, so normalizeLegacyDefaults and
     * promotePresetToCustom return early if entered while a write is in progress.
     */
    private static boolean promotingPreset;

    private static void normalizeLegacyDefaults(Preset selected) {
        // Skips before the spec is loaded and under CUSTOM, where a 24 is returned as configured
        // and so is left alone.
        if (selected == Preset.CUSTOM || TRIGGER_ITEM_ENTITIES.get() != Preset.LEGACY_DEFAULT_TRIGGER_ITEM_ENTITIES || promotingPreset || !SPEC.isLoaded()) {
            return;
        }

        promotingPreset = true;
        try {
            TRIGGER_ITEM_ENTITIES.set(Preset.DEFAULT_TRIGGER_ITEM_ENTITIES);
            SPEC.save();
            MatterOrb.LOGGER.info("Matter Orb triggerItemEntities default was migrated from {} to {}.", Preset.LEGACY_DEFAULT_TRIGGER_ITEM_ENTITIES, Preset.DEFAULT_TRIGGER_ITEM_ENTITIES);
        } catch (IllegalStateException exception) {
            MatterOrb.LOGGER.warn("Matter Orb triggerItemEntities is using the new effective default {}, but the config file could not be migrated yet.", Preset.DEFAULT_TRIGGER_ITEM_ENTITIES, exception);
        } finally {
            promotingPreset = false;
        }
    }

    private static void promotePresetToCustom(Preset previousPreset) {
        if (promotingPreset || !SPEC.isLoaded()) {
            return;
        }

        promotingPreset = true;
        try {
            PRESET.set(Preset.CUSTOM);
            SPEC.save();
            MatterOrb.LOGGER.info("Matter Orb config preset changed from {} to CUSTOM because a manual capacity/performance value was modified.", previousPreset);
        } catch (IllegalStateException exception) {
            MatterOrb.LOGGER.warn("Matter Orb config is using CUSTOM effective values, but preset could not be saved as CUSTOM yet.", exception);
        } finally {
            promotingPreset = false;
        }
    }
}
