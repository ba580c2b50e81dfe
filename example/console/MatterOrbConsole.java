/*
 * Reads text lines and carries each one out against a running server, printing what it sees to
 * standard output. main starts the server in a game directory, which is the first argument or
 * "run". It then feeds standard-input lines to execute until input ends or "quit" arrives, and
 * stops the server. execute echoes each line. Lines starting with "/" go to the command dispatcher
 * as the player, and any other line is split into words for verb. verb drives the player, the
 * world, or the client's screens, tooltips and overlays. Any RuntimeException a verb or its
 * parsing helpers throw becomes a usage message, so one bad line never ends the session.
 */
package console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dev.emi.emi.EmiHost;
import mezz.jei.JeiHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import snownee.jade.JadeHost;

// The console a person plays the stand-in game with: it does the host's part (STANDIN.md "The console").
public final class MatterOrbConsole {
    /**
     * Printed together with the failing exception's message, so a mistyped verb or a missing or
     * unparsable argument shows the whole verb list and then the cause.
     */
    private static final String USAGE = "Verbs: /command, tick [n], tp x y z, look x y z, dim overworld|nether, sneak|creative|shift on|off, "
            + "give item [count], hold slot, inv, drop [all], die, mobdrops item count stacks, setblock x y z block, "
            + "fill x y z item count [slots], break x y z, block x y z, useon x y z [face], use, interact id, entities [radius], "
            + "tooltip, tab, scroll delta, render, screen, click x y, key code, close, jade id [details], jei, emi, config, save, quit";

    /**
     * The one server every verb acts on; its player is looked up again on each line through
     * player() rather than kept.
     */
    private final MinecraftServer server;

    public MatterOrbConsole(Path gameDir) {
        this.server = MinecraftServer.start(gameDir);
    }

    public static void main(String[] args) throws IOException {
        // With no argument the game directory is "run", resolved against the working directory.
        MatterOrbConsole console = new MatterOrbConsole(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Short-circuit order matters: a line is read first and then executed, and once execute
        // returns false for "quit" no further input is read.
        while ((line = in.readLine()) != null && console.execute(line)) {
        }
        // Reached on end of input and on quit alike; an IOException from reading propagates out of
        // main before this line.
        console.server.stop();
    }

    public MinecraftServer server() {
        return server;
    }

    // Runs one line; false once the player quits.
    public boolean execute(String line) {
        line = line.strip();
        // Blank lines and lines starting with "#" are skipped without echo, so scripts can carry
        // comments.
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        // Echoing first makes the output show each input line just before whatever it printed; the
        // tests count on this, for example expecting exactly "> entities 120\n" when nothing else
        // is printed.
        System.out.println("> " + line);
        if (line.startsWith("/")) {
            // The command runs with the player's command source, so its permissions and chat
            // feedback are the player's. Errors are reported by the command system, not by the
            // usage message, and no client sync follows.
            server.getCommands().performPrefixedCommand(player().createCommandSourceStack(), line.substring(1));
            return true;
        }
        // Splits on runs of whitespace and keeps the verb at index 0, so every verb reads its
        // arguments from index 1 on.
        String[] words = line.split("\\s+");
        try {
            return verb(words[0], words);
        } catch (RuntimeException e) {
            // Covers unknown verbs, NumberFormatException from parsing, and
            // ArrayIndexOutOfBoundsException when an argument is missing; the exception's message
            // is appended in parentheses.
            System.out.println("Usage: " + USAGE + " (" + e.getMessage() + ")");
            return true;
        }
    }

    /**
     * Returns false only for "quit"; every other verb that completes ends with a client sync and
     * true.
     */
    private boolean verb(String verb, String[] a) {
        ServerPlayer player = player();
        Minecraft minecraft = Minecraft.getInstance();
        switch (verb) {
            case "tick" -> {
                // "tick" with no count runs one tick; a count of zero or less runs none.
                int ticks = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tick();
                }
            }
            case "tp" -> player.teleportTo(player.serverLevel(), d(a, 1), d(a, 2), d(a, 3));
            case "look" -> player.lookAt(new Vec3(d(a, 1), d(a, 2), d(a, 3)));
            // Changes only the level; the player keeps the same x, y and z coordinates in the new
            // dimension.
            case "dim" -> player.teleportTo(server.getLevel(switch (a[1]) {
                case "overworld" -> Level.OVERWORLD;
                case "nether" -> Level.NETHER;
                default -> throw new IllegalArgumentException("unknown dimension " + a[1]);
            }), player.getX(), player.getY(), player.getZ());
            case "sneak" -> player.setShiftKeyDown(on(a));
            case "creative" -> player.getAbilities().instabuild = on(a);
            // Sets a static client flag rather than anything on the player, which is why "shift
            // on" changes what "tooltip" prints.
            case "shift" -> Minecraft.shiftDown = on(a);
            case "give" -> {
                Item item = item(a[1]);
                int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                // Splits the count into stacks no larger than the item's default max stack size;
                // with a max of 64, "give minecraft:cobblestone 150" makes stacks of 64, 64 and
                // 22.
                while (count > 0) {
                    ItemStack stack = new ItemStack(item, Math.min(count, item.getDefaultMaxStackSize()));
                    count -= stack.getCount();
                    if (!player.getInventory().add(stack)) {
                        // count already has this stack subtracted, so the report adds back what is
                        // left in this stack; if the second 64 of 150 is refused, it reports 64 +
                        // 22 = 86 not given.
                        System.out.println("Inventory full: " + (stack.getCount() + count) + " not given");
                        break;
                    }
                }
                player.syncClient();
            }
            case "hold" -> {
                int slot = Integer.parseInt(a[1]);
                // Only the nine hotbar slots can be selected.
                if (slot < 0 || slot > 8) {
                    throw new IllegalArgumentException("slot 0-8");
                }
                player.getInventory().selected = slot;
            }
            case "inv" -> {
                for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                    ItemStack stack = player.getInventory().getItem(slot);
                    if (!stack.isEmpty()) {
                        // A "*" marks the selected slot, as in "slot 0*: 64
                        // minecraft:cobblestone".
                        System.out.println("slot " + slot + (slot == player.getInventory().selected ? "*" : "") + ": " + describe(stack));
                    }
                }
            }
            // Drops the whole held stack only when the second word is exactly "all"; otherwise it
            // drops a single item.
            case "drop" -> player.drop(a.length > 1 && a[1].equals("all"));
            case "die" -> player.die();
            case "mobdrops" -> {
                Item item = item(a[1]);
                int count = Integer.parseInt(a[2]);
                List<ItemStack> drops = new ArrayList<>();
                // a[3] is the number of stacks and a[2] the count in each, so "mobdrops
                // minecraft:dirt 64 3" yields three stacks of 64 from a mob placed at the player's
                // position.
                for (int i = Integer.parseInt(a[3]); i > 0; i--) {
                    drops.add(new ItemStack(item, count));
                }
                LivingEntity mob = new LivingEntity(player.level());
                mob.setPos(player.getX(), player.getY(), player.getZ());
                mob.die(drops);
            }
            case "setblock" -> {
                // The position comes from a[1] to a[3] and the block id from a[4]; an unknown id
                // is rejected before anything is placed.
                ResourceLocation location = ResourceLocation.parse(a[4]);
                if (!BuiltInRegistries.BLOCK.containsKey(location)) {
                    throw new IllegalArgumentException("unknown block " + a[4]);
                }
                Block block = BuiltInRegistries.BLOCK.getValue(location);
                player.level().setBlock(pos(a, 1), block.defaultBlockState(), 3);
            }
            case "fill" -> {
                // The block entity at the position must implement Container; air, or a block
                // without one, fails with a usage message.
                if (!(player.level().getBlockEntity(pos(a, 1)) instanceof Container container)) {
                    throw new IllegalArgumentException("no container there");
                }
                // Defaults to one slot and is capped at the container's size, so asking for 30
                // slots of a 27-slot chest fills 27. Slots are filled from 0 and overwritten, each
                // with a fresh stack.
                int slots = Math.min(a.length > 6 ? Integer.parseInt(a[6]) : 1, container.getContainerSize());
                for (int slot = 0; slot < slots; slot++) {
                    container.setItem(slot, new ItemStack(item(a[4]), Integer.parseInt(a[5])));
                }
            }
            case "break" -> player.gameMode.destroyBlock(pos(a, 1));
            case "block" -> {
                BlockPos pos = pos(a, 1);
                BlockEntity blockEntity = player.level().getBlockEntity(pos);
                // Prints the block id and, when there is a block entity, its saved data without
                // metadata; a chest's contents show up there, and a broken block prints
                // "minecraft:air".
                System.out.println(BuiltInRegistries.BLOCK.getKey(player.level().getBlockState(pos).getBlock())
                        + (blockEntity == null ? "" : " " + blockEntity.saveWithoutMetadata(server.registryAccess())));
            }
            // The clicked face defaults to UP when no fifth word is given.
            case "useon" -> player.gameMode.useItemOn(pos(a, 1), a.length > 4 ? Direction.byName(a[4]) : Direction.UP);
            case "use" -> player.gameMode.useItem();
            case "interact" -> player.interactOn(entity(player, a[1]));
            // The search radius defaults to 32 blocks.
            case "entities" -> entities(player, a.length > 1 ? Double.parseDouble(a[1]) : 32.0D);
            case "tooltip" -> minecraft.tooltip(player.getMainHandItem());
            case "tab" -> {
                for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                    System.out.println(tab.getDisplayName().getString() + ":");
                    tab.getDisplayItems().forEach(stack -> System.out.println("  " + describe(stack)));
                }
            }
            case "scroll" -> minecraft.scroll(Double.parseDouble(a[1]));
            case "render" -> minecraft.renderFrame();
            case "screen" -> minecraft.printScreen();
            case "click" -> minecraft.click(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            case "key" -> minecraft.key(Integer.parseInt(a[1]));
            case "close" -> minecraft.setScreen(null);
            case "jade" -> JadeHost.show(entity(player, a[1]), a.length > 2 && a[2].equals("details"));
            case "jei" -> JeiHost.show();
            case "emi" -> EmiHost.show();
            case "config" -> {
                // orElseThrow raises NoSuchElementException when no config screen factory is
                // registered, which execute reports as a usage message.
                minecraft.setScreen(ModLoader.container().getCustomExtension(IConfigScreenFactory.class)
                        .orElseThrow().createScreen(ModLoader.container(), null));
                minecraft.printScreen();
            }
            case "save" -> server.saveAll();
            case "quit" -> {
                return false;
            }
            default -> throw new IllegalArgumentException("unknown verb " + verb);
        }
        // Syncs after every verb so the client side reflects server-side changes before the next
        // line reads them.
        player.syncClient();
        return true;
    }

    private void entities(ServerPlayer player, double radius) {
        // inflate grows the player's box by the radius on every side, so the search area is a box
        // and its corners reach farther than the radius.
        AABB box = player.getBoundingBox().inflate(radius);
        // The player itself is never listed.
        for (Entity entity : player.level().getEntitiesOfClass(Entity.class, box, entity -> entity != player)) {
            StringBuilder text = new StringBuilder("#" + entity.getId() + " ");
            if (entity instanceof ItemEntity itemEntity) {
                text.append(describe(itemEntity.getItem()));
            } else {
                text.append(entity.getName().getString());
            }
            // Locale.ROOT keeps the decimal point a dot whatever the system locale is, giving text
            // like " at 0.50 64.00 0.50".
            text.append(String.format(Locale.ROOT, " at %.2f %.2f %.2f", entity.getX(), entity.getY(), entity.getZ()));
            PlayerTeam team = entity.getTeam();
            if (entity.isCurrentlyGlowing()) {
                // An entity with no team glows "white"; otherwise the team's colour name is
                // printed.
                text.append(" glowing ").append(team == null ? "white" : team.getColor().getName());
            }
            System.out.println(text);
        }
    }

    private static String describe(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Count, registry id, damage when damaged, then the custom data tag if present, as in "1
        // matterorb:matter_orb {EntryCount:1,...}".
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem())
                + (stack.isDamaged() ? " damage " + stack.getDamageValue() : "") + (data == null ? "" : " " + data.copyTag());
    }

    private ServerPlayer player() {
        return server.getPlayer();
    }

    private static Entity entity(ServerPlayer player, String id) {
        // The id is the numeric entity id printed by "entities" after "#"; a non-number throws
        // NumberFormatException.
        Entity entity = player.level().getEntity(Integer.parseInt(id));
        if (entity == null) {
            throw new IllegalArgumentException("no entity " + id);
        }
        return entity;
    }

    private static Item item(String id) {
        // An id without a namespace is parsed into the minecraft namespace, so "dirt" and
        // "minecraft:dirt" name the same item.
        ResourceLocation location = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(location)) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        return BuiltInRegistries.ITEM.getValue(location);
    }

    private static boolean on(String[] a) {
        // Only the exact words "on" and "off" are accepted.
        return switch (a[1]) {
            case "on" -> true;
            case "off" -> false;
            default -> throw new IllegalArgumentException("on|off");
        };
    }

    private static double d(String[] a, int index) {
        return Double.parseDouble(a[index]);
    }

    private static BlockPos pos(String[] a, int index) {
        // Reads three consecutive integers from index on; with index 1, "break 10 64 10" gives x
        // 10, y 64, z 10.
        return new BlockPos(Integer.parseInt(a[index]), Integer.parseInt(a[index + 1]), Integer.parseInt(a[index + 2]));
    }
}
