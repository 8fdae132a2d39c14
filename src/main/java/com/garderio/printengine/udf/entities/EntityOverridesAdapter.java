/*
 * Stores per-label Y position overrides as double dynamic properties on the wrapped entity, one
 * key per label index.
 */
package com.garderio.printengine.udf.entities;

public class EntityOverridesAdapter {
    public final EntityWithDynamicProperties entity;

    public boolean containsYPosition(int labelIndex) {
        // For label index 3 the key is "YPositionForLabel3"; all three methods build the same key.
        String propertyName = String.format("YPositionForLabel%d", labelIndex);
        return entity.containsDoublePropertyKey(propertyName);
    }
    public double getYPosition(int labelIndex) {
        String propertyName = String.format("YPositionForLabel%d", labelIndex);
        return entity.getDoubleProperty(propertyName);
    }
    public void setYPosition(int labelIndex, double value) {
        String propertyName = String.format("YPositionForLabel%d", labelIndex);
        entity.setProperty(propertyName, value);
    }


    public EntityOverridesAdapter(EntityWithDynamicProperties entityOverridesPrototype) {
        entity = entityOverridesPrototype;
    }
}
