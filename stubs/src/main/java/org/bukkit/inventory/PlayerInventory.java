// Stand-in for the Paper API (not the real Bukkit): 36 storage slots (0-8 the hotbar, the main
// hand in slot 0), 4 armor slots and the off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {

    private ItemStack[] contents = new ItemStack[36];
    private ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;

    public ItemStack[] getContents() { return contents.clone(); }
    public void setContents(ItemStack[] items) { contents = copy(items, 36); }
    public ItemStack[] getArmorContents() { return armor.clone(); }
    public void setArmorContents(ItemStack[] items) { armor = copy(items, 4); }

    public ItemStack getItem(int slot) { return contents[slot]; }
    public void setItem(int slot, ItemStack item) { contents[slot] = item; }

    /** Never null: an empty hand holds AIR. */
    public ItemStack getItemInMainHand() { return orAir(contents[0]); }
    public void setItemInMainHand(ItemStack item) { contents[0] = item; }
    public ItemStack getItemInOffHand() { return orAir(offHand); }
    public void setItemInOffHand(ItemStack item) { offHand = item; }

    public void clear() {
        contents = new ItemStack[36];
        armor = new ItemStack[4];
        offHand = null;
    }

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }

    private static ItemStack[] copy(ItemStack[] items, int size) {
        ItemStack[] out = new ItemStack[size];
        System.arraycopy(items, 0, out, 0, Math.min(size, items.length));
        return out;
    }
}
