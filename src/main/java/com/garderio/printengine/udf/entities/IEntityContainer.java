package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.EntityCollection;

/**
 * An entity that holds other entities.
 */
public interface IEntityContainer {

    EntityCollection getLabelEntities();

    void addLabelEntity(EntityBase entity);

    boolean removeLabelEntity(EntityBase entity);
}
