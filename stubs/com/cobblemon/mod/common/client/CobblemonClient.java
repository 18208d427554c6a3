// Stand-in for Cobblemon's client: the battle the player is in, none unless a test starts one.
package com.cobblemon.mod.common.client;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();
    private Object battle;

    private CobblemonClient() {
    }

    public Object getBattle() { return battle; }
    public void setBattle(Object battle) { this.battle = battle; }
}
