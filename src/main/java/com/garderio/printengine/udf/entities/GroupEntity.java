package com.garderio.printengine.udf.entities;

import com.garderio.printengine.common.MyRunnable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Entities grouped so that they move together. The members stay entities of the label (their
 * inGroup flag is set); the group keeps references to them. Its body lists the members like a
 * zone container does: an i32 count, then each member's id, with the member's own record
 * written to the object store as a child record.
 */
public class GroupEntity extends EntityWithDynamicProperties {
    public final ArrayList<EntityBase> entityList = new ArrayList<>();

    public GroupEntity() {
        setTypeId(EntityType.GroupEntity);
        setShapeTypeId(EntityType.GroupEntity);
    }

    public Iterable<EntityBase> getEntityList() {
        return entityList;
    }

    /**
     * The copy shares the member entities with this group.
     */
    @Override
    public GroupEntity clone() {
        GroupEntity clone = (GroupEntity) super.clone();
        clone.entityList.addAll(entityList);
        return clone;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        super.serialize(writer, context);

        writer.writeUdfInt(entityList.size());
        for (EntityBase entity : entityList) {
            writer.writeUdfGuid(entity.getId());
            context.writeChildEntity(entity);
        }
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);

        entityList.clear();
        int count = reader.readUdfInt();
        for (int i = 0; i < count; i++) {
            final UUID memberId = reader.readUdfGuid();
            EntityBase member = context.getEntity(memberId);
            if (member != null) {
                entityList.add(member);
            } else {
                // the member is read later; add it once it is
                context.registerCallback(memberId, new MyRunnable<UdfSerializationContext>(context) {
                    @Override
                    public void run() {
                        entityList.add(getTarget().getEntity(memberId));
                    }
                });
            }
        }
    }
}
