// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.inventory.ItemStack;

/** A world that keeps what is dropped into it and records particles shown. */
public class World {
    /** An item lying in the world. */
    public record Drop(ItemStack item, Location location) {
    }

    private final String name;
    private final List<Drop> drops = new CopyOnWriteArrayList<>();
    private final List<String> particles = new CopyOnWriteArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        // Paper offsets a natural drop randomly; this keeps copies at the exact spot.
        drops.add(new Drop(item.clone(), location.clone()));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        particles.add(count + " " + particle + " at " + location);
    }

    /** Host side: the items lying in this world. */
    public List<Drop> drops() {
        return drops;
    }

    /** Host side: the particles shown so far. */
    public List<String> particles() {
        return particles;
    }
}
