/*
 * Resolves the villager "happy" particle once at class load, trying HAPPY_VILLAGER and then
 * VILLAGER_HAPPY.
 */
package ru.garvilin.utils;

import org.bukkit.Particle;

public class ParticleUtil {

    private static final Particle SWITCH_PARTICLE;

    static {
        Particle p = null;
        try {
            p = Particle.valueOf("HAPPY_VILLAGER");
        } catch (IllegalArgumentException e1) {
            try {
                p = Particle.valueOf("VILLAGER_HAPPY");
            } catch (IllegalArgumentException e2) {
                // neither name exists; stays null
            }
        }
        SWITCH_PARTICLE = p;
    }

    /**
     * Returns null when neither name exists, so callers must check before spawning.
     */
    public static Particle getSwitchParticle() {
        return SWITCH_PARTICLE;
    }
}
