package labelcontent;

import java.util.ArrayList;

/**
 * The entities taken off a deleted label, each in a holder.
 */
public class DeletedLabelEntities {
    public final ArrayList<EntityHolder> entities = new ArrayList<>();
}
