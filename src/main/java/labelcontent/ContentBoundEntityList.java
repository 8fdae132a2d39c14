/*
 * Keeps one LabelContent bound to every entity held in an EntityCollection. Entities inserted or
 * set into a slot get addContent with that content, and entities that are removed, replaced or
 * cleared get removeContent. The content is fixed at construction and may not be null. Null
 * elements are stored but are never bound or unbound.
 */
package labelcontent;

import com.garderio.printengine.udf.EntityCollection;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.entities.EntityBase;

public final class ContentBoundEntityList extends EntityCollection {
    /**
     * Content attached to each non-null element for as long as it sits in the list.
     */
    public final LabelContent _content;

    @Override
    public final void setElementAt(EntityBase entity, int index) {

        synchronized (this) {
            // we have to remove the content from the existing
            // item in the collection if it exists.
            EntityBase prevEntity = elementAt(index);

            super.setElementAt(entity, index);

            // and update the new item
            if (entity != null) {
                entity.addContent(_content);
            }

            if (prevEntity != null) {
                prevEntity.removeContent(_content);
            }
        }
    }

    public ContentBoundEntityList(LabelContent content) {
        if (content == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }

        _content = content;
    }

    @Override
    public final void clear() {
        // unbind the content from all items
        for (EntityBase entity : this) {
            if (entity != null) {
                entity.removeContent(_content);
            }
        }

        super.clear();
    }

    @Override
    public final void insertElementAt(EntityBase entity, int index) {
        // Holds the inherited lock so the stored element and its binding change together.
        synchronized (lock) {
            super.insertElementAt(entity, index);

            if (entity != null) {
                entity.addContent(_content);
            }
        }
    }

    @Override
    public final void removeElementAt(int index) {
        synchronized (lock) {
            EntityBase entity = elementAt(index);
            super.removeElementAt(index);

            if (entity != null) {
                entity.removeContent(_content);
            }
        }
    }
}
