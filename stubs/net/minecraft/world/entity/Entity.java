// Stand-in for Minecraft's Entity: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.capabilities.EntityCapability;

/**
 * Holds an entity's position, rotation, flags, removal reason and NeoForge persistent data, and
 * writes and reads them as NBT through saveWithoutId and load, with the addAdditionalSaveData and
 * readAdditionalSaveData hooks for subclasses; unlike the game it keeps no previous position or
 * rotation, no synced data and no fire, air or fall state.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public int tickCount;
    public boolean noPhysics;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean glowingTag;
    private boolean shiftKeyDown;
    private Entity.RemovalReason removalReason;
    private CompoundTag persistentData;

    // The game passes an EntityType holding the dimensions; the stand-in passes them directly.
    protected Entity(Level level, float width, float height, float eyeHeight) {
        this.level = level;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public PlayerTeam getTeam() {
        return level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public Component getName() {
        // The class's simple name stands in for the name here, where the game gives the custom
        // name if one is set, else the entity type's description.
        return Component.literal(getClass().getSimpleName());
    }

    // Position and movement

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getEyeY() {
        return position.y + eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(getX(), getY(), getZ());
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public AABB getBoundingBox() {
        double half = width / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + height, getZ() + half);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity entity) {
        return distanceToSqr(entity.position());
    }

    public double distanceToSqr(Vec3 vec) {
        return distanceToSqr(vec.x, vec.y, vec.z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getViewVector(float partialTicks) {
        // partialTicks is ignored and the current rotation is used; the game interpolates between
        // the previous and current rotation when partialTicks is not 1.
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    // The game's lookAt(EntityAnchorArgument.Anchor.EYES, target): turns the eyes toward the point.
    public void lookAt(Vec3 target) {
        Vec3 eye = getEyePosition();
        double dx = target.x - eye.x;
        double dy = target.y - eye.y;
        double dz = target.z - eye.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(wrapDegrees((float) (-(Math.atan2(dy, horizontal) * (180F / Math.PI)))));
        setYRot(wrapDegrees((float) (Math.atan2(dz, dx) * (180F / Math.PI)) - 90.0F));
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    // Flags

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }

    public void setGlowingTag(boolean glowingTag) {
        this.glowingTag = glowingTag;
    }

    public boolean isCurrentlyGlowing() {
        return glowingTag;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    // NeoForge's persistent data (saved under "NeoForgeData").
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // Removal

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void discard() {
        remove(Entity.RemovalReason.DISCARDED);
    }

    public void remove(Entity.RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(Entity.RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (level != null) {
            level.onEntityRemoved(this);
        }
    }

    public void unsetRemoved() {
        removalReason = null;
    }

    // Ticking: nothing falls; only entities without gravity follow their delta movement.

    public void tick() {
        if (isNoGravity() && !deltaMovement.equals(Vec3.ZERO)) {
            setPos(getX() + deltaMovement.x, getY() + deltaMovement.y, getZ() + deltaMovement.z);
        }
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // NeoForge's IEntityExtension.getCapability: plain entities answer nothing.
    public <T, C> T getCapability(EntityCapability<T, C> capability, C context) {
        // Always null in this stub, whereas the game returns what a provider registered for this
        // entity type and capability gives.
        return null;
    }

    // Saving

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only these keys are written; the game's save also writes keys such as Fire, Air,
        // FallDistance and OnGround.
        tag.put("Pos", doubleList(getX(), getY(), getZ()));
        tag.put("Motion", doubleList(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("Invulnerable", invulnerable);
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (glowingTag) {
            tag.putBoolean("Glowing", true);
        }
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        setPos(number(pos, 0), number(pos, 1), number(pos, 2));
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        setDeltaMovement(new Vec3(number(motion, 0), number(motion, 1), number(motion, 2)));
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        setYRot((float) number(rotation, 0));
        setXRot((float) number(rotation, 1));
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        invulnerable = tag.getBoolean("Invulnerable");
        noGravity = tag.getBoolean("NoGravity");
        glowingTag = tag.getBoolean("Glowing");
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) {
            persistentData = tag.getCompound("NeoForgeData").copy();
        }
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    private static ListTag doubleList(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    private static double number(ListTag list, int index) {
        return index < list.size() && list.get(index) instanceof NumericTag number ? number.getAsDouble() : 0.0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
