/*
 * Carries the state shared across one UDF serialization pass: one instance of each file store, the
 * file index whose offsets are computed from those stores, the schema version, and an entity
 * registry keyed by id. Code that needs an entity not yet present can register a callback under
 * its id. addEntity runs and clears those callbacks once an entity with that id is added.
 * areAllCallbacksHandled reports whether any callback is still waiting.
 */
package com.garderio.printengine.udf.serialization;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.serialization.filestores.AppDataStore;
import com.garderio.printengine.udf.serialization.filestores.DataStore;
import com.garderio.printengine.udf.serialization.filestores.DesignStore;
import com.garderio.printengine.udf.serialization.filestores.LabelStore;
import com.garderio.printengine.udf.serialization.filestores.ObjectStore;
import com.garderio.printengine.udf.serialization.filestores.PagePropertiesStore;
import com.garderio.printengine.udf.serialization.filestores.RegionStore;
import com.garderio.printengine.udf.serialization.filestores.SubWizardStore;
import com.garderio.printengine.udf.serialization.filestores.WiremarkStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class UdfSerializationContext {
    /**
     * These are raw maps: entities maps an entity id to its EntityBase, and pendingCallbacks maps
     * an id to a List of Runnable. The casts in the methods below rely on only those types being
     * stored.
     */
    public final HashMap entities = new HashMap();
    public final HashMap pendingCallbacks = new HashMap();
    public final FileIndex fileIndex = new FileIndex();
    public final DesignStore designStore = new DesignStore();
    public final RegionStore regionStore = new RegionStore();
    public final LabelStore labelStore = new LabelStore();
    public final WiremarkStore wiremarkStore = new WiremarkStore();
    public final PagePropertiesStore pagePropertiesStore = new PagePropertiesStore();
    public final SubWizardStore subWizardStore = new SubWizardStore();
    public final ObjectStore objectStore = new ObjectStore();
    public final DataStore dataStore = new DataStore();
    public final AppDataStore appDataStore = new AppDataStore();
    public int udfSchemaVersion;

    /**
     * A second entity with the same id replaces the first. Callbacks run in registration order
     * after the entity is in the map, so each one can fetch it with getEntity. They are then
     * removed so they do not run again.
     */
    public void addEntity(EntityBase entity_) {
        this.entities.put(entity_.getId(), entity_);
        if (this.pendingCallbacks.containsKey(entity_.getId())) {
            for (Runnable callback : (List<Runnable>) this.pendingCallbacks.get(entity_.getId())) {
                callback.run();
            }
            this.pendingCallbacks.remove(entity_.getId());
        }
    }

    /**
     * True only when every callback passed to registerCallback has since been run by addEntity.
     */
    public boolean areAllCallbacksHandled() {
        return this.pendingCallbacks.isEmpty();
    }

    public AppDataStore getAppDataStore() {
        return appDataStore;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public DesignStore getDesignStore() {
        return designStore;
    }

    public EntityBase getEntity(UUID entityId) {
        if (!this.entities.containsKey(entityId)) {
            return null;
        }
        return (EntityBase) this.entities.get(entityId);
    }

    public FileIndex getFileIndex() {
        return fileIndex;
    }

    public SubWizardStore getLabelInfoFor110BlockStore() {
        return subWizardStore;
    }

    public LabelStore getLabelStore() {
        return labelStore;
    }

    public ObjectStore getObjectStore() {
        return objectStore;
    }

    public PagePropertiesStore getPagePropertiesStore() {
        return pagePropertiesStore;
    }

    public RegionStore getRegionStore() {
        return regionStore;
    }

    public int getUdfSchemaVersion() {
        return udfSchemaVersion;
    }

    public WiremarkStore getWiremarkStore() {
        return wiremarkStore;
    }

    /**
     * This does not look in entities, so a callback registered for an id that was already added
     * stays pending until addEntity is called again with that id.
     */
    public void registerCallback(UUID guid_, Runnable callback_) {
        if (this.pendingCallbacks.containsKey(guid_)) {
            ((List<Runnable>) this.pendingCallbacks.get(guid_)).add(callback_);
        } else {
            List<Runnable> liCallbacks = new ArrayList<>();
            liCallbacks.add(callback_);
            this.pendingCallbacks.put(guid_, liCallbacks);
        }
    }

    public void setUdfSchemaVersion(int value) {
        this.udfSchemaVersion = value;
    }

    public void writeChildEntity(EntityBase entity) throws IOException {
        this.objectStore.writeChildEntity(entity);
    }
}
