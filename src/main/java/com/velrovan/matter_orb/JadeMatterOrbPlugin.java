/*
 * Adds Jade tooltip lines for matter orb item entities. On the server, appendServerData packs the
 * orb's totals, transfer delay, temporary flag, expiry state and a capped preview list into a
 * CompoundTag under the string keys below. On the client, appendTooltip reads the same keys back
 * to build a summary line, optional delay and expiry lines, item icon rows and a "more" line. For
 * orbs, the client callback also strips Jade's default item tooltip. Both sides filter through
 * isMatterOrb, and the key names must stay identical between the writer and the reader.
 */
package com.velrovan.matter_orb;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

@WailaPlugin("matterorb")
public class JadeMatterOrbPlugin implements IWailaPlugin {
    static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("matterorb", "matter_orb");

    @Override
    public void register(IWailaCommonRegistration registration) {
        // Registered for every ItemEntity; each provider method returns early unless the entity is
        // a matter orb.
        registration.registerEntityDataProvider(MatterOrbProvider.INSTANCE, ItemEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(MatterOrbProvider.INSTANCE, ItemEntity.class);
        // Runs after all tooltip lines are collected, so removing the vanilla item element here
        // leaves only this plugin's lines on orbs.
        registration.addTooltipCollectedCallback((tooltip, accessor) -> {
            if (accessor instanceof EntityAccessor entityAccessor && MatterOrbProvider.isMatterOrb(entityAccessor)) {
                tooltip.getTooltip().remove(JadeIds.MC_ITEM_TOOLTIP);
            }
        });
    }

    /**
     * A single enum constant serves as both the client component and the server data provider, so
     * both registrations share INSTANCE and one UID.
     */
    private enum MatterOrbProvider implements IEntityComponentProvider, IServerDataProvider<EntityAccessor> {
        INSTANCE;

        private static final String STORED_COUNT_KEY = "StoredCount";
        private static final String ENTRY_COUNT_KEY = "EntryCount";
        private static final String PREVIEW_KEY = "Preview";
        private static final String TEMPORARY_KEY = "Temporary";
        private static final String EXPIRY_ENABLED_KEY = "ExpiryEnabled";
        private static final String EXPIRY_REMAINING_TICKS_KEY = "ExpiryRemainingTicks";
        private static final String EXPIRY_PROTECTED_KEY = "ExpiryProtected";
        private static final String TRANSFER_DELAY_TICKS_KEY = "TransferDelayTicks";
        private static final String ITEM_KEY = "Item";
        private static final String COUNT_KEY = "Count";
        /**
         * NBT type id of compound tags, passed to getList so the preview list is read as compound
         * entries.
         */
        private static final int TAG_COMPOUND = 10;
        /**
         * Six icons in the compact view and 45 in detail mode, which at nine icons per row gives
         * at most five rows.
         */
        private static final int PREVIEW_LIMIT = 6;
        private static final int DETAIL_PREVIEW_LIMIT = 45;
        private static final int ICONS_PER_ROW = 9;

        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            if (!isMatterOrb(accessor)) {
                return;
            }

            CompoundTag data = accessor.getServerData();
            // Detail mode prints counts in full; otherwise they go through
            // MatterOrbItem.formatQuantity.
            boolean exactCounts = accessor.showDetails();
            // Absent keys read as false or zero, which is how optional entries such as the
            // transfer delay and expiry keys switch their lines off.
            boolean temporary = data.getBoolean(TEMPORARY_KEY);
            tooltip.add(Component.translatable(
                    temporary ? "jade.matterorb.temporary_summary" : "jade.matterorb.summary",
                    formatCount(data.getLong(STORED_COUNT_KEY), exactCounts),
                    formatCount(data.getInt(ENTRY_COUNT_KEY), exactCounts)
            ).withStyle(temporary ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA));
            long transferDelayTicks = data.getLong(TRANSFER_DELAY_TICKS_KEY);
            if (transferDelayTicks > 0L) {
                tooltip.add(Component.translatable(
                        "jade.matterorb.transfer_delay",
                        formatTicks(transferDelayTicks)
                ).withStyle(ChatFormatting.GOLD));
            }

            // The server writes the expiry keys only when a lifetime applies and the orb holds
            // items.
            if (data.getBoolean(EXPIRY_ENABLED_KEY)) {
                long remainingTicks = data.getLong(EXPIRY_REMAINING_TICKS_KEY);
                String remaining = formatTicks(remainingTicks);
                if (data.getBoolean(EXPIRY_PROTECTED_KEY)) {
                    tooltip.add(Component.translatable("jade.matterorb.expiry_protected", remaining)
                            .withStyle(ChatFormatting.GREEN));
                } else {
                    tooltip.add(Component.translatable("jade.matterorb.expiry_remaining", remaining)
                            .withStyle(ChatFormatting.YELLOW));
                }
            }

            List<IElement> icons = new ArrayList<>();
            // The client applies the limit again while reading; a non-compound entry ends the loop
            // early.
            int visibleLimit = accessor.showDetails() ? DETAIL_PREVIEW_LIMIT : PREVIEW_LIMIT;
            for (Tag tag : data.getList(PREVIEW_KEY, TAG_COMPOUND)) {
                if (!(tag instanceof CompoundTag entry) || icons.size() >= visibleLimit) {
                    break;
                }

                // Ids that fail to parse are skipped and do not count toward the limit.
                ResourceLocation itemId = ResourceLocation.tryParse(entry.getString(ITEM_KEY));
                if (itemId == null) {
                    continue;
                }

                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(itemId));
                // A registry lookup that yields an empty stack, such as air, adds no icon.
                if (!stack.isEmpty()) {
                    icons.add(IElementHelper.get().item(stack, 1.0F, formatCount(entry.getLong(COUNT_KEY), exactCounts)));
                }
            }

            if (!icons.isEmpty()) {
                addIconRows(tooltip, icons);
            }

            // Uses the size of the sent preview list, not the number of icons drawn, so skipped
            // entries are not added to the remainder. Example: 50 entries with 45 previewed shows
            // 5 more.
            int shownEntries = data.getList(PREVIEW_KEY, TAG_COMPOUND).size();
            int entryCount = data.getInt(ENTRY_COUNT_KEY);
            if (accessor.showDetails() && entryCount > shownEntries) {
                tooltip.add(Component.translatable(
                        "jade.matterorb.more",
                        formatCount(entryCount - shownEntries, exactCounts)
                ).withStyle(ChatFormatting.DARK_GRAY));
            }
        }

        @Override
        public void appendServerData(CompoundTag data, EntityAccessor accessor) {
            if (!isMatterOrb(accessor)) {
                return;
            }

            // The cast holds because isMatterOrb already required an ItemEntity.
            ItemEntity itemEntity = (ItemEntity) accessor.getEntity();
            long storedCount = MatterOrbStorage.getStoredCount(itemEntity);
            int entryCount = MatterOrbStorage.getEntryCount(itemEntity);
            // Detail mode asks for every entry up to 45, so 3 entries give 3 and 100 give 45; the
            // compact view always asks for 6.
            int previewLimit = accessor.showDetails() ? Math.min(entryCount, DETAIL_PREVIEW_LIMIT) : PREVIEW_LIMIT;
            List<MatterOrbSavedData.StoredStack> previewStacks = MatterOrbStorage.readStoredContents(itemEntity, previewLimit);

            data.putLong(STORED_COUNT_KEY, storedCount);
            data.putInt(ENTRY_COUNT_KEY, entryCount);

            // Written only when positive, so a missing key means no delay line.
            long transferDelayTicks = MatterOrbStorage.getAutomaticTransferDelayTicks(itemEntity);
            if (transferDelayTicks > 0L) {
                data.putLong(TRANSFER_DELAY_TICKS_KEY, transferDelayTicks);
            }

            boolean temporaryOrb = MatterOrbStorage.isTemporaryMatterOrb(itemEntity);
            data.putBoolean(TEMPORARY_KEY, temporaryOrb);

            // Temporary orbs use a fixed lifetime instead of the configured one
            int expiryTicks = temporaryOrb ? MatterOrbStorage.TEMPORARY_ORB_EXPIRY_TICKS : Config.ORB_EXPIRY_TICKS.get();
            // A zero or negative lifetime, or an empty orb, sends no expiry keys at all.
            if (expiryTicks > 0 && storedCount > 0L) {
                data.putBoolean(EXPIRY_ENABLED_KEY, true);
                data.putLong(EXPIRY_REMAINING_TICKS_KEY, MatterOrbStorage.getTicksUntilExpiry(itemEntity, expiryTicks));
                // Only non-temporary orbs can be protected, and only by nearby players.
                data.putBoolean(EXPIRY_PROTECTED_KEY, !temporaryOrb && isExpiryProtected(itemEntity));
            }

            ListTag preview = new ListTag();
            for (MatterOrbSavedData.StoredStack entry : previewStacks) {
                CompoundTag previewEntry = new CompoundTag();
                // Only the registry id and count are sent; the client rebuilds a default stack
                // from the id.
                previewEntry.putString(ITEM_KEY, BuiltInRegistries.ITEM.getKey(entry.stack().getItem()).toString());
                previewEntry.putLong(COUNT_KEY, entry.count());
                preview.add(previewEntry);
            }

            data.put(PREVIEW_KEY, preview);
        }

        @Override
        public boolean shouldRequestData(EntityAccessor accessor) {
            return isMatterOrb(accessor);
        }

        @Override
        public ResourceLocation getUid() {
            return UID;
        }

        private static boolean isMatterOrb(EntityAccessor accessor) {
            return accessor.getEntity() instanceof ItemEntity itemEntity && MatterOrbStorage.isMatterOrb(itemEntity);
        }

        /**
         * Inflates the bounding box by the radius on every axis, giving a box-shaped area, and
         * looks for any non-spectator player inside it. A radius of zero or less turns protection
         * off.
         */
        private static boolean isExpiryProtected(ItemEntity orb) {
            double radius = Config.orbExpiryPlayerRadius();
            if (radius <= 0.0D) {
                return false;
            }

            AABB box = orb.getBoundingBox().inflate(radius);
            return !orb.level().getEntitiesOfClass(Player.class, box, player -> !player.isSpectator()).isEmpty();
        }

        /**
         * Rounds up to whole seconds at 20 ticks per second, then drops the smallest unit once
         * hours appear. Examples: 21 ticks gives 2s, 1250 ticks gives 63s or "1m 3s", and 73220
         * ticks gives 3661s or "1h 1m".
         */
        private static String formatTicks(long ticks) {
            if (ticks <= 0L) {
                return "0s";
            }

            long seconds = Math.max(1L, (ticks + 19L) / 20L);
            if (seconds < 60L) {
                return seconds + "s";
            }

            long minutes = seconds / 60L;
            long remainingSeconds = seconds % 60L;
            if (minutes < 60L) {
                return remainingSeconds == 0L ? minutes + "m" : minutes + "m " + remainingSeconds + "s";
            }

            long hours = minutes / 60L;
            long remainingMinutes = minutes % 60L;
            return remainingMinutes == 0L ? hours + "h" : hours + "h " + remainingMinutes + "m";
        }

        private static String formatCount(long count, boolean exact) {
            return exact ? Long.toString(count) : MatterOrbItem.formatQuantity(count);
        }

        /**
         * Adds one tooltip line per slice of nine icons, so 20 icons become rows of 9, 9 and 2.
         */
        private static void addIconRows(ITooltip tooltip, List<IElement> icons) {
            for (int index = 0; index < icons.size(); index += ICONS_PER_ROW) {
                tooltip.add(icons.subList(index, Math.min(index + ICONS_PER_ROW, icons.size())));
            }
        }

    }
}
