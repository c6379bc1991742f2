// Stand-in for the Paper API (not the real Bukkit): a material and an amount.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;

public class ItemStack implements Cloneable {

    /**
     * Type and amount are fixed at construction here, whereas Bukkit's ItemStack can change both
     * through setType and setAmount.
     */
    private final Material type;
    private final int amount;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }

    @Override
    public ItemStack clone() { return new ItemStack(type, amount); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack i && i.type == type && i.amount == amount;
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount); }

    @Override
    public String toString() { return amount == 1 ? type.name() : type.name() + " x" + amount; }
}
