// Stand-in for Cobblemon's MoveTemplate: a move's id, display name and damage category.
package com.cobblemon.mod.common.api.moves;

public class MoveTemplate {
    private final String name;
    private final String displayName;
    /**
     * Here the category is a plain string; Cobblemon's MoveTemplate gives a DamageCategory object.
     */
    private final String damageCategory;

    public MoveTemplate(String name, String displayName, String damageCategory) {
        this.name = name;
        this.displayName = displayName;
        this.damageCategory = damageCategory;
    }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
    public String getDamageCategory() { return damageCategory; }
    public Move create() { return new Move(this); }
}
