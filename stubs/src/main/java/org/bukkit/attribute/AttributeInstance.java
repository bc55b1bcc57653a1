// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.attribute;

/** An attribute's value on an entity; there are no modifiers, so the value is the base value. */
public class AttributeInstance {
    private volatile double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    public double getValue() {
        return baseValue;
    }
}
