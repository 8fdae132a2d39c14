/*
 * Wraps one EntityBase in a final field fixed at construction; null is accepted.
 */
package labelcontent;

import com.garderio.printengine.udf.entities.EntityBase;

/**
 * Holds a label entity.
 */
public final class EntityHolder {
    public final EntityBase _entity;

    public EntityHolder(EntityBase entity) {
        _entity = entity;
    }
}
