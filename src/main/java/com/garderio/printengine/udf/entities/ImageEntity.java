/*
 * Holds an image shape in a print design: it records the sizing mode, source path, original size,
 * binding fields and a hash string, while the image itself is kept by the owner design under that
 * hash. load decodes new bytes to measure them, stores a copy and sets requireImageReload.
 * getBitmapImage later fetches the image from the owner design by hash and refreshes the original
 * size once. serialize always writes the current layout, while deserialize reads older layouts by
 * schema version and, for early schemas, hands inline bytes to the owner design. Binding fields
 * and the unique flag are read and written under lock.
 */
package com.garderio.printengine.udf.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.enumerations.SizingType;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageEntity extends EntityWithDynamicProperties
{
    public static boolean isValidFile(String fileName)
    {
        // matches() must cover the whole name: a non-empty run without dots, one dot, then a
        // listed extension, compared case-insensitively because (?i) is switched on inside the
        // group; "logo.PNG" passes, while "my.logo.png" and ".png" fail.
        return fileName.matches("[^.]+[.]((?i)bmp|jpg|wmf|png|jpeg|gif|emf|xaml)");
    }

    /**
     * Null throws; an empty array returns null without decoding; otherwise the result is whatever
     * BitmapFactory.decodeByteArray gives, which is null for bytes it cannot decode.
     */
    public static Bitmap validateImageData(byte[] value)
    {
        if (value == null)
            throw new IllegalArgumentException();
        if (value.length == 0)
            return null;
        return BitmapFactory.decodeByteArray(value, 0, value.length);
    }

    public SizingType sizeType = SizingType.AllowSizing;
    public String filePath = "";
    public String hashes;
    /**
     * Copy of the bytes last passed to load; serialize does not write it and keeps only hashes.
     */
    public byte[] imageData;
    public boolean monochromaticImage = true;
    public double originalBitmapHeight;
    public double originalBitmapWidth;
    public boolean loaded = false;
    /**
     * Set by load and cleared by getBitmapImage once it has recomputed the original size from the
     * stored image.
     */
    public boolean requireImageReload = false;
    /**
     * Guards the binding fields and unique through their accessors only; the other fields are
     * accessed without it, and load synchronizes on this instead.
     */
    public final Object lock = new Object();
    public boolean unique;
    public UUID dataSchemeId;
    public Integer dataColumn;
    public Integer dataRow;
    public Integer columnFormatIndex;

    public ImageEntity()
    {
        this.setTypeId(EntityType.ImageEntity);
        this.setShapeTypeId(EntityType.ImageEntity);

        this.setBackColor(Colors.WHITE);
        this.setForeColor(Colors.BLACK);
        this.setDataSchemeId(new UUID(0L, 0L));
        this.setDataColumn(-1);
        this.setDataRow(-1);
        this.setColumnFormatIndex(-1);
    }

    @Override
    public void assignFields(EntityBase entityBase) {
        super.assignFields(entityBase);
        // The cast throws ClassCastException for a target of another type; the null check only
        // skips the copy when entityBase itself is null.
        ImageEntity data = (ImageEntity)entityBase;

        if (data != null)
        {
            // setSizeType runs before the original size is copied, so with KeepOriginalSize the
            // target is resized from its own original width and height as they stand at that
            // moment.
            data.setSizeType(this.getSizeType());
            data.filePath = this.getFilePath();
            data.setMonochromaticImage(this.isMonochromaticImage());
            data.originalBitmapWidth = this.getOriginalBitmapWidth();
            data.originalBitmapHeight = this.getOriginalBitmapHeight();
            data.loaded = this.loaded;
            data.hashes = this.hashes;

            // Binding fields are copied only from a bound source, so an unbound source leaves the
            // target's binding fields untouched.
            if (isDatabound())
            {
                data.setDataSchemeId(this.getDataSchemeId());
                data.setDataColumn(this.getDataColumn());
                data.setDataRow(this.getDataRow());
                data.setColumnFormatIndex(this.getColumnFormatIndex());
            }
        }
    }

    @Override
    public ImageEntity clone()
    {
        ImageEntity clone = (ImageEntity)super.clone();
        assignFields(clone);

        return clone;
    }

    /**
     * The parent region and its owner design must already be set when the schema is 49 or older,
     * because the inline bytes are handed to them. sizeType is read as an ordinal, so an index
     * outside SizingType.values() throws.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException
    {
        // Deserialize base class properties first.
        super.deserialize(reader, context);

        // Read the simple properties back in the same order that they were serialized.
        this.sizeType = SizingType.values()[reader.readUdfInt()];
        this.filePath = reader.readUdfString();
        this.monochromaticImage = reader.readUdfBoolean();
        this.originalBitmapWidth = reader.readUdfDouble();
        this.originalBitmapHeight = reader.readUdfDouble();

        // Schema 49 and earlier store the image bytes inline, which go to the owner design under
        // a hash of those bytes. Later schemas store only the hash string. Binding fields exist
        // from 51 and the unique flag from 53.
        if (context.getUdfSchemaVersion() <= 49)
        {
            ByteArrayOutputStream stream = reader.readUdfMemoryStream();
            // nameUUIDFromBytes yields a name-based (type 3, MD5) UUID, so identical bytes always
            // produce the same hash string.
            this.hashes = UUID.nameUUIDFromBytes(stream.toByteArray()).toString();
            this.getParentRegion().getOwnerDesign().AddImage(this.hashes, stream);
        }
        else
            this.hashes = reader.readUdfString();

        // At schema 50 neither block runs, so the binding fields and unique keep their constructor
        // values: unbound, indices -1 and unique false.
        if (context.getUdfSchemaVersion() >= 51)
        {
            this.setDataSchemeId(reader.readUdfGuid());
            this.setDataColumn(reader.readUdfInt());
            this.setDataRow(reader.readUdfInt());
            this.setColumnFormatIndex(reader.readUdfInt());
        }

        if (context.getUdfSchemaVersion() >= 53)
            this.setUnique(reader.readUdfBoolean());
    }

    public BitmapImage getBitmapImage()
    {
        BitmapImage image = getParentRegion().getOwnerDesign().getBitmapImage(hashes);
        if (image != null && requireImageReload)
        {
            // Pixels are divided by dots per inch, so 600 pixels at 300 dpi gives 2.0; clearing
            // the flag means this runs only once after each load.
            originalBitmapHeight = image.PixelHeight() / image.DpiY();
            originalBitmapWidth = image.PixelWidth() / image.DpiX();
            requireImageReload = false;
        }
        return image;
    }

    public Integer getColumnFormatIndex() {
        synchronized (lock) {
            return columnFormatIndex;
        }
    }

    public Integer getDataColumn() {
        synchronized (lock) {
            return dataColumn;
        }
    }

    public Integer getDataRow() {
        synchronized (lock) {
            return dataRow;
        }
    }

    public UUID getDataSchemeId() {
        synchronized (lock) {
            return dataSchemeId;
        }
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getHashes()
    {
        return hashes;
    }



    public byte[] getImageData() {
        return this.imageData;
    }

    public double getOriginalBitmapHeight() {
        return this.originalBitmapHeight;
    }

    public double getOriginalBitmapWidth() {
        return this.originalBitmapWidth;
    }

    public SizingType getSizeType() {
        return this.sizeType;
    }

    public boolean isDatabound() {
        // Returns false for a null id and for the UUID of two zero longs that the constructor
        // assigns.
        return getDataSchemeId() != null && !getDataSchemeId().equals(new UUID(0L,0L));
    }

    public boolean isEmpty()
    {
        // Emptiness depends only on the owner design's store under hashes, not on imageData or
        // loaded.
        return !getParentRegion().getOwnerDesign().hasImage(hashes);
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isMonochromaticImage() {
        return this.monochromaticImage;
    }

    public boolean isRequireImageReload() {
        return requireImageReload;
    }

    public boolean isUnique() {
        synchronized (lock) {
            return unique;
        }
    }

    /**
     * Null throws. An empty array still sets filePath but leaves imageData, loaded and
     * requireImageReload unchanged. Undecodable bytes leave the original size as it was but are
     * still stored, and they mark the entity loaded.
     */
    public void load(byte[] imageData, String filePath) {
        synchronized(this)
        {
            if (imageData == null) {
                throw new IllegalArgumentException("imageData cannot be null");
            }

            Bitmap bitmap = validateImageData(imageData);

            if (bitmap != null) {
                // getDensity is the bitmap's dpi, so a height of 300 pixels at density 300 gives
                // 1.0; the cast keeps the division in floating point, and recycle frees the pixels
                // because only the dimensions are needed.
                this.originalBitmapHeight = (double) bitmap.getHeight() / bitmap.getDensity();
                this.originalBitmapWidth = (double) bitmap.getWidth() / bitmap.getDensity();
                bitmap.recycle();
            }

            this.filePath = filePath;
            if (imageData.length > 0) {
                // The array is cloned so later changes to the caller's array do not reach the
                // entity.
                this.imageData = imageData.clone();
                this.loaded = true;
                this.requireImageReload = true;
            }

        }
    }

    /**
     * Writes the fields in the order deserialize reads them at the current schema version.
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException
    {
        // Serialize base class properties first.
        super.serialize(writer, context);

        // Serialize the simple properties in order.
        writer.writeUdfInt(this.sizeType.ordinal());
        writer.writeUdfString(this.filePath);
        writer.writeUdfBoolean(this.monochromaticImage);
        writer.writeUdfDouble(this.originalBitmapWidth);
        writer.writeUdfDouble(this.originalBitmapHeight);
        writer.writeUdfString(this.hashes);
        // Binding fields and unique are written even when unbound, so a reader at schema 53 or
        // later always finds them in the stream.
        writer.writeUdfGuid(this.getDataSchemeId());
        writer.writeUdfInt(this.getDataColumn());
        writer.writeUdfInt(this.getDataRow());
        writer.writeUdfInt(this.getColumnFormatIndex());
        writer.writeUdfBoolean(this.isUnique());
    }

    /**
     * Fits the image's aspect ratio inside the current box and centres it along the spare axis;
     * the original width and height must be non-zero. For a 4 by 3 box and a 2 by 1 image, the
     * height 2 is under 3, so the width stays 4, the height becomes 2 and top moves down 0.5. For
     * a 2 by 3 box and a 1 by 2 image, the height 4 exceeds 3, so the height stays 3, the width
     * becomes 1.5 and left moves right 0.25.
     */
    public void setBoundsToFitImage()
    {
        // Position and size are read before any setter runs, because the centring offsets use the
        // old width and height.
        double top = this.getPosition().getY();
        double left = this.getPosition().getX();

        double height = getWidth() * this.getOriginalBitmapHeight() / this.getOriginalBitmapWidth();
        double width;

        if (height < this.getHeight())
        {
            width = getWidth();
            height = getWidth() * this.getOriginalBitmapHeight() / this.getOriginalBitmapWidth();
            top += (this.getHeight() - height) / 2;
        }
        else
        {
            height = getHeight();
            width = getHeight() * this.getOriginalBitmapWidth() / this.originalBitmapHeight;
            left += (this.getWidth() - width) / 2;
        }

        this.setWidth(width);
        this.setHeight(height);
        this.setPosition(new Point(left, top));
    }

    public void setColumnFormatIndex(Integer columnFormatIndex) {
        synchronized (lock) {
            this.columnFormatIndex = columnFormatIndex;
        }
    }

    public void setDataColumn(Integer dataColumn) {
        synchronized (lock) {
            this.dataColumn = dataColumn;
        }
    }

    public void setDataRow(Integer dataRow) {
        synchronized (lock) {
            this.dataRow = dataRow;
        }
    }

    public void setDataSchemeId(UUID dataSchemeId) {
        synchronized (lock) {
            this.dataSchemeId = dataSchemeId;
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMonochromaticImage(boolean monochromaticImage) {
        this.monochromaticImage = monochromaticImage;
    }

    /**
     * KeepOriginalSize resizes to the stored original size at once; any other type only records
     * the value.
     */
    public void setSizeType(SizingType value) {
        this.sizeType = value;
        if (this.sizeType == SizingType.KeepOriginalSize)
        {
            this.setHeight(this.originalBitmapHeight);
            this.setWidth(this.originalBitmapWidth);
        }
    }

    public void setUnique(boolean unique) {
        synchronized (lock) {
            this.unique = unique;
        }
    }
}
