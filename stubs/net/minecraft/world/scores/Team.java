// Stand-in for Minecraft's Team: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.scores;

import java.util.Collection;

import net.minecraft.ChatFormatting;

public abstract class Team {
    public abstract String getName();

    public abstract ChatFormatting getColor();

    public abstract Collection<String> getPlayers();

    public abstract Team.Visibility getNameTagVisibility();

    public abstract Team.CollisionRule getCollisionRule();

    public enum Visibility {
        ALWAYS,
        NEVER,
        HIDE_FOR_OTHER_TEAMS,
        HIDE_FOR_OWN_TEAM
    }

    public enum CollisionRule {
        ALWAYS,
        NEVER,
        PUSH_OTHER_TEAMS,
        PUSH_OWN_TEAM
    }
}
