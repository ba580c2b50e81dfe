/*
 * Defines an item that always renders with the enchantment glint, cannot go inside container
 * items, and builds its tooltip from what MatterOrbStorage reports for the stack. The text lines
 * show either an empty notice or a total with a shortened quantity. While Shift is held they also
 * count the entries the preview leaves out, and the preview stacks themselves become a
 * MatterOrbTooltip image. formatQuantity shortens a long count with K, M, G, T, P or E, and
 * formatUnit picks how many decimals to keep.
 */
package com.velrovan.matter_orb;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class MatterOrbItem extends Item {
    public MatterOrbItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canFitInsideContainerItems() {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        boolean temporary = MatterOrbStorage.isTemporaryMatterOrb(stack);
        long totalCount = MatterOrbStorage.getStoredCount(stack);
        // A count of zero or less is treated as empty, so only the empty line and the hint are
        // added, with no summary or overflow line.
        if (totalCount <= 0L) {
            tooltipComponents.add(Component.translatable(temporary ? "tooltip.matterorb.temporary_empty" : "tooltip.matterorb.empty")
                    .withStyle(temporary ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
            tooltipComponents.add(Component.translatable(temporary
                            ? "tooltip.matterorb.item.temporary_hint"
                            : "tooltip.matterorb.item.orb_hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        // While Shift is held the summary turns gray; otherwise its colour sets a temporary orb
        // (light purple) apart from a normal one (aqua).
        tooltipComponents.add(Component.translatable(temporary ? "tooltip.matterorb.temporary_summary" : "tooltip.matterorb.summary", formatQuantity(totalCount))
                .withStyle(tooltipFlag.hasShiftDown() ? ChatFormatting.GRAY : (temporary ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA)));

        if (tooltipFlag.hasShiftDown()) {
            int entryCount = MatterOrbStorage.getEntryCount(stack);
            int shownEntries = MatterOrbStorage.readPreviewForDisplay(stack).size();
            // Only the entries the preview leaves out are counted, so 12 entries with 9 previewed
            // adds a line for 3.
            if (entryCount > shownEntries) {
                tooltipComponents.add(Component.translatable("tooltip.matterorb.more", formatQuantity(entryCount - shownEntries))
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        }

        tooltipComponents.add(Component.translatable(temporary ? "tooltip.matterorb.item.temporary_hint" : "tooltip.matterorb.item.orb_hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        List<ItemStack> preview = MatterOrbStorage.readPreviewForDisplay(stack);
        // An empty preview returns no image, leaving only the text lines.
        if (preview.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new MatterOrbTooltip(preview));
    }

    /**
     * Values under 1000 print unchanged, and so do negative ones. Each further factor of 1000
     * moves to the next suffix, and E covers everything from 10^18 up to Long.MAX_VALUE.
     */
    static String formatQuantity(long quantity) {
        if (quantity < 1_000L) {
            return Long.toString(quantity);
        }
        if (quantity < 1_000_000L) {
            return formatUnit(quantity, 1_000L, "K");
        }
        if (quantity < 1_000_000_000L) {
            return formatUnit(quantity, 1_000_000L, "M");
        }
        if (quantity < 1_000_000_000_000L) {
            return formatUnit(quantity, 1_000_000_000L, "G");
        }
        if (quantity < 1_000_000_000_000_000L) {
            return formatUnit(quantity, 1_000_000_000_000L, "T");
        }
        if (quantity < 1_000_000_000_000_000_000L) {
            return formatUnit(quantity, 1_000_000_000_000_000L, "P");
        }
        return formatUnit(quantity, 1_000_000_000_000_000_000L, "E");
    }

    private static String formatUnit(long quantity, long divisor, String suffix) {
        // Exact multiples drop the fraction, so 2000 gives 2K. Otherwise a value under 10 keeps
        // two decimals (1234 gives 1.23K), one under 100 keeps one (12345 gives 12.3K), and from
        // 100 up none are kept (123456 gives 123K). Trimming strips zeroes left by rounding, so
        // 1500 becomes 1.50K and then 1.5K. Rounding can also reach the next step, so 999999
        // prints as 1000K.
        double scaled = (double) quantity / divisor;
        if (quantity % divisor == 0L) {
            return String.format(Locale.ROOT, "%.0f%s", scaled, suffix);
        }
        if (scaled < 10.0D) {
            return trimTrailingZeroes(String.format(Locale.ROOT, "%.2f%s", scaled, suffix));
        }
        if (scaled < 100.0D) {
            return trimTrailingZeroes(String.format(Locale.ROOT, "%.1f%s", scaled, suffix));
        }
        return String.format(Locale.ROOT, "%.0f%s", scaled, suffix);
    }

    // Drops trailing zeroes of the fraction right before the suffix, and the point if nothing is left.
    private static String trimTrailingZeroes(String value) {
        return value.replaceAll("\\.?0+(?=\\D*$)", "");
    }
}
