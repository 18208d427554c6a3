// Stand-in for Minecraft's Player: a named player with a 36-slot inventory; messages to it print on the console.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final String name;
    private final List<ItemStack> inventory = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));

    public Player(Level level, String name) {
        super(level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getScoreboardName() { return name; }
    public List<ItemStack> getInventory() { return inventory; }
    /** Players here are always in survival mode. */
    public boolean isSpectator() { return false; }

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + name + (actionBar ? " · action bar] " : "] ") + message.getString());
    }

    /** Merges into matching stacks first, then fills empty slots; false when some of the stack is left. */
    public boolean addItem(ItemStack stack) {
        for (int pass = 0; pass < 2; pass++) {
            for (int slot = 0; slot < inventory.size() && !stack.isEmpty(); slot++) {
                ItemStack held = inventory.get(slot);
                if (pass == 1 && held.isEmpty()) {
                    inventory.set(slot, stack.copy());
                    stack.setCount(0);
                } else if (pass == 0 && !held.isEmpty() && held.getItem() == stack.getItem()) {
                    int moved = Math.min(stack.getCount(), held.getItem().getMaxStackSize() - held.getCount());
                    held.setCount(held.getCount() + moved);
                    stack.setCount(stack.getCount() - moved);
                }
            }
        }
        return stack.isEmpty();
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // Places a copy at the player's feet with no throw motion, while Minecraft spawns the item
        // at eye level and throws it.
        ItemEntity item = new ItemEntity(level(), stack.copy());
        item.setPos(position());
        level().addFreshEntity(item);
        return item;
    }
}
