// Stand-in for Minecraft's PlayerTeam: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;
    private Team.Visibility nameTagVisibility = Team.Visibility.ALWAYS;
    private Team.CollisionRule collisionRule = Team.CollisionRule.ALWAYS;

    /**
     * The scoreboard argument is dropped, so the setters below do not tell it about changes, as
     * the game's PlayerTeam does.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Collection<String> getPlayers() {
        return players;
    }

    @Override
    public ChatFormatting getColor() {
        return color;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }

    @Override
    public Team.Visibility getNameTagVisibility() {
        return nameTagVisibility;
    }

    public void setNameTagVisibility(Team.Visibility visibility) {
        this.nameTagVisibility = visibility;
    }

    @Override
    public Team.CollisionRule getCollisionRule() {
        return collisionRule;
    }

    public void setCollisionRule(Team.CollisionRule rule) {
        this.collisionRule = rule;
    }
}
