// Stand-in for Minecraft's Abilities: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable;
    // Creative mode's infinite materials.
    public boolean instabuild;

    public void addSaveData(CompoundTag tag) {
        CompoundTag abilities = new CompoundTag();
        abilities.putBoolean("invulnerable", invulnerable);
        abilities.putBoolean("instabuild", instabuild);
        tag.put("abilities", abilities);
    }

    public void loadSaveData(CompoundTag tag) {
        if (tag.contains("abilities")) {
            CompoundTag abilities = tag.getCompound("abilities");
            invulnerable = abilities.getBoolean("invulnerable");
            instabuild = abilities.getBoolean("instabuild");
        }
    }
}
