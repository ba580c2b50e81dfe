// Stand-in for Jade's runtime: it calls the plugins as Jade does and prints the tooltip Jade would show for an entity.
package snownee.jade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.callback.JadeTooltipCollectedCallback;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.impl.Tooltip;
import snownee.jade.impl.ui.BoxElement;

/**
 * Collects plugin registrations in static lists and, on show, builds an entity's tooltip: matching
 * data providers fill one tag in the same call, component providers and callbacks get an accessor
 * carrying it, and the lines go to standard output.
 */
public final class JadeHost {
    private static final List<Registered<IServerDataProvider<EntityAccessor>>> DATA_PROVIDERS = new ArrayList<>();
    private static final List<Registered<IEntityComponentProvider>> COMPONENT_PROVIDERS = new ArrayList<>();
    private static final List<JadeTooltipCollectedCallback> CALLBACKS = new ArrayList<>();
    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };

    private JadeHost() {
    }

    // Jade registers its plugins once, while the game loads.
    public static void addPlugin(IWailaPlugin plugin) {
        plugin.register(new IWailaCommonRegistration() {
            @Override
            public void registerEntityDataProvider(IServerDataProvider<EntityAccessor> dataProvider, Class<? extends Entity> entityClass) {
                DATA_PROVIDERS.add(new Registered<>(dataProvider, entityClass));
            }
        });
        plugin.registerClient(new IWailaClientRegistration() {
            @Override
            public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entityClass) {
                COMPONENT_PROVIDERS.add(new Registered<>(provider, entityClass));
            }

            @Override
            public void addTooltipCollectedCallback(JadeTooltipCollectedCallback callback) {
                CALLBACKS.add(callback);
            }
        });
    }

    // The player looks at the entity (details: holding Jade's "show details" key).
    public static void show(Entity entity, boolean details) {
        Minecraft minecraft = Minecraft.getInstance();
        Accessor client = new Accessor(entity, minecraft.level, minecraft.player, details, new CompoundTag());

        List<IServerDataProvider<EntityAccessor>> requested = new ArrayList<>();
        for (Registered<IServerDataProvider<EntityAccessor>> registered : DATA_PROVIDERS) {
            if (registered.entityClass().isInstance(entity) && registered.provider().shouldRequestData(client)) {
                requested.add(registered.provider());
            }
        }
        if (!requested.isEmpty()) {
            MinecraftServer server = MinecraftServer.current();
            CompoundTag data = new CompoundTag();
            // Server data is gathered directly in this call with the server's player, rather than
            // requested across the network as Jade does.
            Accessor onServer = new Accessor(entity, entity.level(), server == null ? null : server.getPlayer(), details, data);
            for (IServerDataProvider<EntityAccessor> provider : requested) {
                provider.appendServerData(data, onServer);
            }
            client = new Accessor(entity, minecraft.level, minecraft.player, details, data);
        }

        Tooltip tooltip = new Tooltip();
        // The item name and count line is added here by the host, ahead of every plugin.
        if (entity instanceof ItemEntity itemEntity) {
            ItemStack stack = itemEntity.getItem();
            tooltip.add(Component.literal(stack.getHoverName().getString() + " x" + stack.getCount()), JadeIds.MC_ITEM_TOOLTIP);
        }
        for (Registered<IEntityComponentProvider> registered : COMPONENT_PROVIDERS) {
            if (registered.entityClass().isInstance(entity)) {
                registered.provider().appendTooltip(tooltip, client, CONFIG);
            }
        }
        BoxElement root = new BoxElement(tooltip);
        for (JadeTooltipCollectedCallback callback : CALLBACKS) {
            callback.onTooltipCollected(root, client);
        }

        System.out.println("[Jade]" + (details ? " (details)" : ""));
        if (tooltip.isEmpty()) {
            System.out.println("  (nothing to show)");
        }
        for (String line : tooltip.lineMessages()) {
            System.out.println("  " + line);
        }
    }

    private record Registered<P>(P provider, Class<? extends Entity> entityClass) {
    }

    private record Accessor(Entity entity, Level level, Player player, boolean details, CompoundTag data) implements EntityAccessor {
        @Override
        public Entity getEntity() {
            return entity;
        }

        @Override
        public Level getLevel() {
            return level;
        }

        @Override
        public Player getPlayer() {
            return player;
        }

        @Override
        public CompoundTag getServerData() {
            return data;
        }

        @Override
        public boolean showDetails() {
            return details;
        }
    }
}
