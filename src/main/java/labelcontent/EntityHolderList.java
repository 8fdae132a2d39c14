package labelcontent;

import java.util.ArrayList;

/**
 * The holders LabelContentCollection.deleteLabel fills; holders is the same list as entities.
 */
public class EntityHolderList extends DeletedLabelEntities {
    public final ArrayList<EntityHolder> holders = entities;
}
