/*
 * Serves as the mod's entry point: it declares deferred registers for items, blocks, block entity
 * types and a creative tab, fills them with holders, and its constructor attaches them to the mod
 * event bus. Holders exist from class initialisation, but their suppliers run only when the
 * registries fire, which is why the block items, tab and block entity types may call get() on
 * other holders inside lambdas. The constructor also registers game-bus handlers, the common
 * config and, on the client, client-side listeners and config. debug() is the shared diagnostic
 * logger gated by Config.DEBUG.
 */
package com.velrovan.matter_orb;

import com.mojang.logging.LogUtils;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(MatterOrb.MODID)
public class MatterOrb {
    public static final String MODID = "matterorb";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Both orb items use MatterOrbItem with a stack size of 1; in this file only their registry
     * names differ.
     */
    public static final DeferredItem<Item> MATTER_ORB = ITEMS.registerItem(
            "matter_orb",
            MatterOrbItem::new,
            new Item.Properties().stacksTo(1)
    );

    public static final DeferredItem<Item> TEMPORARY_MATTER_ORB = ITEMS.registerItem(
            "temporary_matter_orb",
            MatterOrbItem::new,
            new Item.Properties().stacksTo(1)
    );

    /**
     * The three tool items differ only in the tooltip translation key handed to
     * MatterOrbTooltipItem.
     */
    public static final DeferredItem<Item> MATTER_ORB_PICKER = ITEMS.registerItem(
            "matter_orb_picker",
            properties -> new MatterOrbTooltipItem(properties, "tooltip.matterorb.item.picker"),
            new Item.Properties().stacksTo(1)
    );

    public static final DeferredItem<Item> MATTER_ORB_DESTROYER = ITEMS.registerItem(
            "matter_orb_destroyer",
            properties -> new MatterOrbTooltipItem(properties, "tooltip.matterorb.item.destroyer"),
            new Item.Properties().stacksTo(1)
    );

    public static final DeferredItem<Item> MATTER_ORB_DISASSEMBLER = ITEMS.registerItem(
            "matter_orb_disassembler",
            properties -> new MatterOrbTooltipItem(properties, "tooltip.matterorb.item.disassembler"),
            new Item.Properties().stacksTo(1)
    );

    public static final DeferredItem<Item> MATTER_ORB_WRENCH = ITEMS.registerItem(
            "matter_orb_wrench",
            MatterOrbWrenchItem::new,
            new Item.Properties().stacksTo(1)
    );

    /**
     * requiresCorrectToolForDrops means breaking it without a suitable tool yields no drop;
     * strength 2.0 sets both hardness and blast resistance.
     */
    public static final DeferredBlock<MatterOrbRecyclerBlock> MATTER_ORB_RECYCLER = BLOCKS.registerBlock(
            "matter_orb_recycler",
            MatterOrbRecyclerBlock::new,
            BlockBehaviour.Properties.of().strength(2.0F).requiresCorrectToolForDrops().sound(SoundType.METAL)
    );

    public static final DeferredBlock<MatterOrbSuppressorBlock> MATTER_ORB_SUPPRESSOR = BLOCKS.registerBlock(
            "matter_orb_suppressor",
            MatterOrbSuppressorBlock::new,
            BlockBehaviour.Properties.of().strength(2.0F).requiresCorrectToolForDrops().sound(SoundType.STONE)
    );

    /**
     * Shares its registry name with the block; calling MATTER_ORB_RECYCLER.get() works because
     * this lambda runs during item registration, after blocks are registered.
     * useBlockDescriptionPrefix makes the item take the block's name.
     */
    public static final DeferredItem<Item> MATTER_ORB_RECYCLER_ITEM = ITEMS.registerItem(
            "matter_orb_recycler",
            properties -> new MatterOrbTooltipBlockItem(MATTER_ORB_RECYCLER.get(), properties.useBlockDescriptionPrefix(), "tooltip.matterorb.block.recycler"),
            new Item.Properties().useBlockDescriptionPrefix()
    );

    public static final DeferredItem<Item> MATTER_ORB_SUPPRESSOR_ITEM = ITEMS.registerItem(
            "matter_orb_suppressor",
            properties -> new MatterOrbTooltipBlockItem(MATTER_ORB_SUPPRESSOR.get(), properties.useBlockDescriptionPrefix(), "tooltip.matterorb.block.suppressor"),
            new Item.Properties().useBlockDescriptionPrefix()
    );

    /**
     * The icon supplier and display lambda run lazily, so they read item holders after
     * registration; items appear in the order accepted below, with block items last.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MATTER_ORB_TAB = CREATIVE_MODE_TABS.register(
            "matter_orb",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.matterorb"))
                    .icon(() -> new ItemStack(MATTER_ORB.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(MATTER_ORB.get());
                        output.accept(TEMPORARY_MATTER_ORB.get());
                        output.accept(MATTER_ORB_PICKER.get());
                        output.accept(MATTER_ORB_DESTROYER.get());
                        output.accept(MATTER_ORB_DISASSEMBLER.get());
                        output.accept(MATTER_ORB_WRENCH.get());
                        output.accept(MATTER_ORB_RECYCLER_ITEM.get());
                        output.accept(MATTER_ORB_SUPPRESSOR_ITEM.get());
                    })
                    .build()
    );

    /**
     * Each block entity type is valid only for the single block in its set, which is resolved when
     * the type's supplier runs.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MatterOrbRecyclerBlockEntity>> MATTER_ORB_RECYCLER_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register(
            "matter_orb_recycler",
            () -> new BlockEntityType<>(MatterOrbRecyclerBlockEntity::new, Set.of(MATTER_ORB_RECYCLER.get()))
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MatterOrbSuppressorBlockEntity>> MATTER_ORB_SUPPRESSOR_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register(
            "matter_orb_suppressor",
            () -> new BlockEntityType<>(MatterOrbSuppressorBlockEntity::new, Set.of(MATTER_ORB_SUPPRESSOR.get()))
    );

    /**
     * The deferred registers are attached here, in the constructor, so they are on the mod bus
     * before it fires registry events.
     */
    public MatterOrb(IEventBus modEventBus, ModContainer modContainer) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        // Instances are registered rather than classes, so their non-static event handler methods
        // are the ones subscribed.
        NeoForge.EVENT_BUS.register(new MatterOrbEvents());
        NeoForge.EVENT_BUS.register(new MatterOrbCommands());
        // COMMON type: one spec shared by both sides, read through the getters in Config.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Client-side classes are reached only inside this branch, so they run only on the
        // physical client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MatterOrbClient.registerRuntimeListeners();
            MatterOrbClientConfig.register(modContainer);
        }
    }

    /**
     * Drops the message unless Config.DEBUG is on, then logs at SLF4J debug level with a prefix;
     * args fill {} placeholders, and the logger's own level must also admit debug output.
     */
    static void debug(String message, Object... args) {
        if (Config.DEBUG.get()) {
            LOGGER.debug("[Matter Orb] " + message, args);
        }
    }
}
