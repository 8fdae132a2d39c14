package com.garderio.printengine.udf;

import com.garderio.printengine.Types.AndroidImageCache;
import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This represents a designer design.
 *
 */
public class Design implements IUdfSerializable, Cloneable {
    /**
     * Version of UDF Schema written by this class.
     */
    public static final int UdfSchemaVersion_2 = 61;

    public static final short UpdateHeaderUDFVersion = 54;

    /**
     * The data scheme for the design.
     */
    public final HashMap<UUID, UdfDataScheme> dataSchemes;
    /**
     * The application data.
     */
    public HashMap<UUID, ApplicationData> appData;
    /**
     * Other data schemes kept with the design.
     */
    public final HashMap<UUID, UdfDataScheme> otherDataSchemes;
    /**
     * The regions associated.
     */
    public RegionCollection regions;
    /**
     * The template layout associated.
     */
    public RegionCollection templateRegions;

    /**
     * Empty until a thumbnail is set; serialize writes it as is.
     */
    public ByteBuffer thumbnailView = ByteBuffer.allocate(0);
    /**
     * Always UdfSchemaVersion_2; deserialize records the version it reads in the context, not
     * here.
     */
    public final int udfSchemaVersion;

    /**
     * Initializes a new instance of the Design class.
     */
    public Design() {
        udfSchemaVersion = UdfSchemaVersion_2;
        this.dataSchemes = new HashMap();
        this.otherDataSchemes = new HashMap<>();
        this.regions = new RegionCollection();
        // Both collections get this design as owner; clone repeats this for its copied regions.
        this.regions.setOwnerDesign(this);

        // Set the template layouts.
        this.templateRegions = new RegionCollection();
        this.templateRegions.setOwnerDesign(this);

        this.appData = new HashMap<>();
    }

    /**
     * Adds an image to the image cache if it is not already there and the stream is not empty.
     *
     * @param imageName   - The name of the image.
     * @param imageStream - The image data.
     */
    public void AddImage(String imageName, ByteArrayOutputStream imageStream) {
        // The cache is shared across designs and keyed by name. The first image stored under a
        // name stays, later streams with that name are ignored, and an empty stream adds nothing.
        if (!AndroidImageCache.getInstance().HasImage(imageName)) {
            if (imageStream.size() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(imageStream.toByteArray());
                BitmapImage image = new BitmapImage();
                image.LoadBitmap(bais);
                AndroidImageCache.getInstance().AddImage(imageName, image);
            }
        }
    }

    public Region FirstSide() {
        return this.regions.get(0);
    }

    /**
     * Adds a (UdfDataScheme) data scheme to the design.
     *
     * @param dataScheme the data scheme
     */
    public void addDataScheme(final UdfDataScheme dataScheme) {
        // The first scheme with a given id wins; a later one with the same id is dropped rather
        // than replacing it.
        if (!this.hasDataScheme(dataScheme.getSchemeId())) {
            this.dataSchemes.put(dataScheme.getSchemeId(), dataScheme);
        }
    }

    /**
     * Creates a clone of the design.
     *
     * @return A new design.
     */
    @Override
    public Design clone() {
        // Empty label regions are left out; template regions are always cloned with their empty
        // ones kept.
        return clone(false);
    }

    /**
     * Creates a clone of the design.
     *
     * @param includeEmptyRegions whether or not to include templateRegions with no data.
     * @return A new design.
     */
    public Design clone(boolean includeEmptyRegions) {
        Design newDesign = new Design();
        // The clone shares the thumbnail bytes through a read-only view, rewound so it reads from
        // the start. The cast to Buffer calls Buffer.position(int), not the ByteBuffer override
        // added in Java 9 that older runtimes lack.
        ByteBuffer thumbnail = getThumbnailView().asReadOnlyBuffer();
        ((Buffer) thumbnail).position(0);
        newDesign.setThumbnailView(thumbnail);

        // Schemes are shared by reference, not copied, so changing a scheme affects both designs.
        for (Map.Entry<UUID, UdfDataScheme> item : this.otherDataSchemes.entrySet()) {
            newDesign.otherDataSchemes.put(item.getKey(), item.getValue());
        }

        for (Map.Entry<UUID, UdfDataScheme> item : this.dataSchemes.entrySet()) {
            newDesign.dataSchemes.put(item.getKey(), item.getValue());
        }

        if (this.getRegions() != null) {
            newDesign.setRegions(this.getRegions().clone(includeEmptyRegions));

            // Without this, the copied regions would still name the original design as owner.
            for (Region region : newDesign.getRegions()) {
                region.setOwnerDesign(newDesign);
            }
        }

        if (this.getTemplateRegions() != null) {
            // The id loop below pairs regions and entities by index, so every template region must
            // be kept in its original order; true keeps the empty ones.
            newDesign.setTemplateRegions(this.getTemplateRegions().clone(true));

            for (Region region : newDesign.getTemplateRegions()) {
                region.setOwnerDesign(newDesign);
            }

            /*
             *  Keep the ids of the template regions and their entities in the clone.
             */
            for (int i = 0; i < this.getTemplateRegions().size(); i++) {
                Region newDesignRegion = newDesign.getTemplateRegions().elementAt(i);
                Region currentDesignRegion = this.getTemplateRegions().elementAt(i);
                newDesignRegion.setId(currentDesignRegion.getId());

                // Assumes each cloned template region holds the same number of entities, in the
                // same order, as its source.
                for (int j = 0; j < currentDesignRegion.getLabelEntities().size(); j++) {
                    newDesignRegion.getLabelEntities().elementAt(j)
                        .setId(currentDesignRegion.getLabelEntities().elementAt(j).getId());
                }
            }

        }

        // Setting the appData
        newDesign.appData = new HashMap<>();
        // Application data entries are also shared by reference.
        for (Map.Entry<UUID, ApplicationData> key : this.appData.entrySet()) {
            newDesign.appData.put(key.getKey(), key.getValue());
        }

        return newDesign;
    }

    /**
     * Deserializes the Design using the stream provided.
     *
     * @param reader  - The binary reader instance
     * @param context - The serialization context
     */
    @Override
    public void deserialize(final UdfBinaryReader reader, final UdfSerializationContext context)
        throws IOException {

        // Later steps read the version from the context, so it must be set before anything else is
        // read.
        int udfSchemaVersion = reader.readUdfInt();
        context.setUdfSchemaVersion(udfSchemaVersion);
        // A thumbnail is only present after V_12.
        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_12) {
            ByteBuffer thumbnail = reader.readUdfByteBuffer();
            setThumbnailView(thumbnail);
        }

        // Cleared first so that a reload does not merge with earlier schemes; versions before V_37
        // end with none.
        this.dataSchemes.clear();
        if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_37) {
            int numberOfSchemes = reader.readUdfInt();

            for (int i = 0; i < numberOfSchemes; i++) {
                InputStream inputStream = reader.getBaseStream();

                DataInputStream memoryStream = new DataInputStream(inputStream);

                UdfDataScheme dataScheme;

                UUID dataSchemeId = reader.readUdfGuid();
                dataScheme = new UdfDataScheme(dataSchemeId);
                // Newer schemas store the scheme length before the scheme; it is not used.
                if (context.getUdfSchemaVersion() >= 57)
                    reader.readUdfLong();

                // Any exception while reading a scheme ends the whole load with
                // UnsupportedOperationException; schemes read before it stay in dataSchemes.
                try {
                    dataScheme.deserialize(reader, context);

                    this.dataSchemes.put(dataScheme.getSchemeId(), dataScheme);
                } catch (Exception e) {
                    throw new UnsupportedOperationException("Skipped schemes not implemented");
                }
            }

            // Now deserialize the images.
            if (context.getUdfSchemaVersion() >= 50) {
                // Images follow the schemes and are only present from version 50. A failed image
                // is printed and the loop goes on with the next one.
                int totalImages = reader.readUdfInt();
                for (int i = 0; i < totalImages; i++) {
                    String fileName = reader.readUdfString();
                    try {
                        AddImage(fileName, reader.readUdfMemoryStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Find the labelRegion that matches the specified id.
     *
     * @param id - the id to match.
     * @return The label region that matches.
     */
    public Region findRegion(final UUID id) {
        // Label regions are searched before template regions and the first match wins; null if no
        // id matches.
        for (Region labelRegion : this.getRegions()) {
            if (labelRegion.getId().equals(id)) {
                return labelRegion;
            }
        }

        /*
         * Also look in the template regions.
         */
        for (Region templateRegion : getTemplateRegions()) {
            if (templateRegion.getId().equals(id)) {
                return templateRegion;
            }
        }

        return null;
    }

    /**
     * Gets the application data stored with design.
     *
     * @return The application data, keyed by id.
     */
    public Map<UUID, ApplicationData> getAppData() {
        return appData;
    }

    public BitmapImage getBitmapImage(String imageName) {
        return AndroidImageCache.getInstance().GetImage(imageName);
    }

    public int getCurrentUdfSchemaVersion() {
        return this.udfSchemaVersion;
    }

    /**
     * Gets a specific data scheme based on the id.
     *
     * @param dataSchemeId - The id of the data scheme to return.
     * @return The data scheme, or null if there is none with that id.
     */
    public UdfDataScheme getDataScheme(final UUID dataSchemeId) {
        return this.dataSchemes.get(dataSchemeId);
    }

    /**
     * Returns the maximum number of labels in an individual template layout in this design.
     *
     * @return The largest label quantity of the template regions.
     */
    public int getMaxTemplateLayoutLabels() {
        // 0 when there are no template regions.
        int totalDesignLabels = 0;
        for (Region templateRegion : this.templateRegions) {
            int templateTotalLabels = templateRegion.getLabelContents().getLabelQty();
            if (templateTotalLabels > totalDesignLabels) {
                totalDesignLabels = templateTotalLabels;
            }
        }

        return totalDesignLabels;
    }

    /**
     * Gets the collection of labelRegions defined for the design.
     *
     * @value The labelRegions.
     */
    public RegionCollection getRegions() {
        return this.regions;
    }

    /**
     * Gets the collection of templateRegions defined for the design.
     *
     * @value The template regions.
     */
    public RegionCollection getTemplateRegions() {
        return this.templateRegions;
    }

    public ByteBuffer getThumbnailView() {
        return thumbnailView;
    }

    public boolean hasDataScheme(final UUID dataSchemeId) {
        return this.dataSchemes.containsKey(dataSchemeId);
    }

    public boolean hasImage(String imageName) {
        return AndroidImageCache.getInstance().HasImage(imageName);
    }

    /*
     Runs the post load of all label and template regions.
      */
    public void postLoad() {

        // Label regions are post-loaded before template regions.
        for (Region labelRegion : this.regions) {
            labelRegion.postLoad();
        }

        for (Region templateRegion : this.templateRegions) {
            templateRegion.postLoad();
        }
    }

    /**
     * Method to remove a data scheme from a design.
     *
     * @param dataSchemeId the data scheme id to remove from the design.
     */
    public void removeDataScheme(final UUID dataSchemeId) {
        UdfDataScheme dataScheme = this.dataSchemes.get(dataSchemeId);
        if (dataScheme != null) {
            this.dataSchemes.remove(dataScheme.getSchemeId());
        }
    }

    /**
     * Removes the data scheme if no entity of the label regions is bound to it.
     *
     * @param dataSchemeId the data scheme id
     */
    public void removeSchemeIfNotUsed(final UUID dataSchemeId) {
        // Only label regions are checked; bindings in template regions do not keep the scheme.
        boolean hasBinding = false;

        for (Region region : this.regions) {
            if (region.getDataAllBoundEntities(dataSchemeId).size() > 0) {
                hasBinding = true;
                break;
            }
        }

        if (!hasBinding) {
            this.removeDataScheme(dataSchemeId);
        }
    }

    /**
     * Serializes the Design to the stream provided.
     *
     * @param writer  - The binary writer instance
     * @param context - The serialization context
     */
    @Override
    public void serialize(final UdfBinaryWriter writer, final UdfSerializationContext context)
        throws IOException {
        // Always writes the current version, whatever version was read. The thumbnail is written
        // unconditionally, which the read side expects for versions above V_12.
        writer.writeUdfInt(Design.UdfSchemaVersion_2);
        writer.writeUdfByteBuffer(this.thumbnailView);

        int numOfSchemes = this.dataSchemes.size();
        writer.writeUdfInt(numOfSchemes + this.otherDataSchemes.size());

        // Written in HashMap order, so the scheme order in the output can differ between runs.
        // Each scheme is its id and its length (which the reader skips) before its body.
        ArrayList<UdfDataScheme> schemes = new ArrayList<>(this.dataSchemes.values());
        schemes.addAll(this.otherDataSchemes.values());
        for (UdfDataScheme dataScheme : schemes) {
            ByteArrayOutputStream schemeStream = new ByteArrayOutputStream();
            dataScheme.serialize(new UdfBinaryWriter(schemeStream), context);
            writer.writeUdfGuid(dataScheme.getSchemeId());
            writer.writeUdfLong(schemeStream.size());
            writer.write(schemeStream.toByteArray());
        }

        // The images are the loaded bytes of the image entities, once per name (their hashes).
        LinkedHashMap<String, byte[]> images = new LinkedHashMap<>();
        ArrayList<Region> allRegions = new ArrayList<>(this.regions);
        allRegions.addAll(this.templateRegions);
        for (Region region : allRegions) {
            for (EntityBase entity : region.getLabelEntities().getAllEntities()) {
                if (entity instanceof ImageEntity && ((ImageEntity) entity).getImageData() != null) {
                    images.putIfAbsent(((ImageEntity) entity).getHashes(), ((ImageEntity) entity).getImageData());
                }
            }
        }
        writer.writeUdfInt(images.size());
        for (Map.Entry<String, byte[]> image : images.entrySet()) {
            writer.writeUdfString(image.getKey());
            writer.writeUdfLong(image.getValue().length);
            writer.write(image.getValue());
        }
    }

    /**
     * An unknown scheme id is ignored without error.
     */
    public void setRecordValue(UUID dataSchemeId, int row, int column, RichTextDocument richTextValue) {
        UdfDataScheme dataScheme = this.getDataScheme(dataSchemeId);
        if (dataScheme == null) {
            return;
        }

        dataScheme.setRecordValue(row, column, richTextValue);
    }

    /**
     * Sets the collection of labelRegions defined for the design.
     *
     * @value The labelRegions.
     */
    public void setRegions(RegionCollection value) {
        this.regions = value;
    }

    /**
     * Sets the collection of template regions defined for the design.
     *
     * @value The templateRegions.
     */
    public void setTemplateRegions(final RegionCollection value) {
        this.templateRegions = value;
    }

    public void setThumbnailView(ByteBuffer thumbnailView) {
        this.thumbnailView = thumbnailView;
    }
}
