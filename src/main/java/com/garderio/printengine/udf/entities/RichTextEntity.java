/*
 * Models a text shape whose content is a RichTextDocument, together with layout flags, margins,
 * auto-size limits, an optional hint document and an optional binding to one cell of a data
 * scheme. Most fields are read and written through accessors that synchronize on a shared lock
 * object, so one entity can be touched from several threads. assigneFields copies state onto
 * another instance, and clone builds on it. deserialize reads fields in a fixed order gated by
 * schema version, while serialize writes the full newest layout with no version checks, so the two
 * must change together. A few values live in the inherited dynamic property bag instead of fields.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Thickness;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.enumerations.WeedingType;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.UUID;

/**
 * Represents rich text
 *
 */
public class RichTextEntity extends EntityWithDynamicProperties implements IDataBoundEntity
{
    /**
     * Compared with the parent zone container's last original text line in isWiremarkGenerated.
     */
    public int lineNumber;
    public boolean wrapText;
    public boolean canVerticallyAutoSizeWithWrap;
    public boolean fixedSize;
    public boolean autoFit;
    public boolean autoNumbered;
    public boolean underline6And9;
    public boolean disabledMultiLine;
    public boolean preservedOnEmptyText;
    public boolean readOnly;
    public boolean trimVerticalMargins;

    public TextMetrics textMetrics;
    public boolean collapse;
    public double marginLeft;
    public double marginTop;
    public double marginRight;
    public double marginBottom;
    public double heightAdjustment;

    /**
     * Field for storing associated data scheme id
     */
    public UUID dataSchemeId;

    /**
     * Column number in dataScheme
     */
    public int dataColumn;

    /**
     * Row number in dataScheme
     */
    public int dataRow;

    /**
     * Index of column format mapped to entity
     */
    public int columnFormatIndex;
    public boolean unique;
    public boolean verticalInputEnabled;

    /**
     * Weeding mode
     */
    public WeedingType weeding;
    /**
     * Starts as an empty document, so setForeColor, serialize and deserialize have a document to
     * work on before any value is assigned; deserialize fills this instance in place.
     */
    public RichTextDocument value = new RichTextDocument();
    /**
     * Null means there is no hint; serialize then writes a false presence flag and no document.
     */
    public RichTextDocument hintText = null;
    public double expandCondensePercentage = 100.0;
    public double minAutoSizeDoubleHeightWithWrap = 0.0;
    /**
     * With Double.MAX_VALUE as the default, the upper bound places no practical limit until a
     * stored value replaces it.
     */
    public double maxAutoSizeDoubleHeightWithWrap = Double.MAX_VALUE;
    /**
     * Starts as a zero-sized rectangle, so the equals check in isVisuallyEquivalent has a non-null
     * value to compare.
     */
    public Rect textJustificationBounds = new Rect(0, 0, 0, 0);
    public VerticalAlignment verticalAlignment = VerticalAlignment.Center;
    public int maxFontSize = 3500;

    /**
     * Monitor used by the synchronized accessors; intrinsic locks are reentrant, so a synchronized
     * method may call another accessor while holding it.
     */
    public final Object lock = new Object();

    /**
     * Initializes a new instance of the RichTextEntity class
     */
    public RichTextEntity()
    {
        super();

        setTypeId(EntityType.RichTextEntity);
        setShapeTypeId(EntityType.RichTextEntity);
        // The unbound defaults: isDataBound treats this scheme id as unbound, and -1 marks a
        // column and row that are not set.
        setDataSchemeId(new UUID(0L, 0L));
        setDataColumn(-1);
        setDataRow(-1);
        setUnique(false);
    }

    // region Properties

    public int getLineNumber()
    {
        synchronized (lock) { return lineNumber; }
    }

    public void setLineNumber(int value)
    {
        synchronized (lock) { this.lineNumber = value;}
    }

    public RichTextDocument getValue()
    {
        synchronized (lock) { return value; }
    }

    public void setValue(RichTextDocument value)
    {
        // Compares references, not contents, so assigning an equal but distinct document still
        // replaces the stored one.
        synchronized (lock) {
            if (this.value != value) {
                this.value = value;
            }
        }
    }

    public RichTextDocument getHintText()
    {
        synchronized (lock) { return hintText; }
    }

    public void setHintText(RichTextDocument value)
    {
        synchronized (lock) {
            if (this.hintText != value) {
                this.hintText = value;
            }
        }
    }

    public WeedingType getWeeding()
    {
        synchronized (lock) { return weeding; }
    }

    public void setWeeding(WeedingType value)
    {
        synchronized (lock) { this.weeding = value; }
    }

    public boolean isVerticalInputEnabled()
    {
        synchronized (lock) { return verticalInputEnabled; }
    }

    public void setVerticalInputEnabled(boolean value)
    {
        synchronized (lock) { this.verticalInputEnabled = value; }
    }

    public boolean isWrapText()
    {
        synchronized (lock) { return wrapText; }
    }

    public void setWrapedText(boolean value)
    {
        synchronized (lock) { this.wrapText = value; }
    }

    public boolean canVerticallyAutoSizeWithWrap()
    {
        synchronized (lock) { return canVerticallyAutoSizeWithWrap; }
    }

    public void setCanVerticallyAutoSizeWithWrap(boolean value)
    {
        synchronized (lock) { this.canVerticallyAutoSizeWithWrap = value; }
    }

    public boolean isAutoFit()
    {
        synchronized (lock) { return this.autoFit; }
    }

    public void setAutoFit(boolean value)
    {
        synchronized (lock) { this.autoFit = value; }
    }

    public boolean isAutoNumbered()
    {
        synchronized (lock) { return this.autoNumbered; }
    }

    public void setAutoNumbered(boolean value)
    {
        synchronized (lock) { this.autoNumbered = value; }
    }

    public boolean isUnderline6And9()
    {
        synchronized (lock) { return this.underline6And9; }
    }

    public void setUnderline6And9(boolean value)
    {
        synchronized (lock) { this.underline6And9 = value; }
    }

    public boolean isDisabledMultiLine()
    {
        synchronized (lock) { return this.disabledMultiLine; }
    }

    public void setDisabledMultiLine(boolean value)
    {
        synchronized (lock) { this.disabledMultiLine = value; }
    }

    public boolean isPreservedOnEmptyText()
    {
        synchronized (lock) { return this.preservedOnEmptyText; }
    }

    public void setPreservedOnEmptyText(boolean value)
    {
        synchronized (lock) { this.preservedOnEmptyText = value; }
    }

    public Rect getTextJustificationBounds()
    {
        synchronized (lock) { return this.textJustificationBounds; }
    }

    public void setTextJustificationBounds(Rect value)
    {
        synchronized (lock) { this.textJustificationBounds = value; }
    }

    public double getMinAutoSizeDoubleHeightWithWrap()
    {
        synchronized (lock) { return this.minAutoSizeDoubleHeightWithWrap; }
    }

    public void setMinAutoSizeDoubleHeightWithWrap(double value)
    {
        synchronized (lock) { this.minAutoSizeDoubleHeightWithWrap = value; }
    }

    public double getMaxAutoSizeDoubleHeightWithWrap()
    {
        synchronized (lock) { return this.maxAutoSizeDoubleHeightWithWrap; }
    }

    public void setMaxAutoSizeDoubleHeightWithWrap(double value)
    {
        synchronized (lock) { this.maxAutoSizeDoubleHeightWithWrap = value; }
    }

    public double getExpandCondensePercentage()
    {
        synchronized (lock) { return this.expandCondensePercentage; }
    }

    public void setExpandCondensePercentage(double value)
    {
        synchronized (lock) { this.expandCondensePercentage  = value; }
    }

    public TextMetrics getTextMetrixs()
    {
        synchronized (lock) { return this.textMetrics; }
    }

    public void setTextMetrixs(TextMetrics value)
    {
        synchronized (lock) { this.textMetrics = value; }
    }

    public boolean isReadOnly()
    {
        synchronized (lock) { return this.readOnly; }
    }

    public void setReadOnly(boolean value)
    {
        synchronized (lock) { this.readOnly = value; }
    }

    public boolean isUnique()
    {
        synchronized (lock) { return unique; }
    }

    public void setUnique(boolean value)
    {
        synchronized (lock) { this.unique = value; }
    }

    public boolean isFixedSize()
    {
        synchronized (lock) { return this.fixedSize;}
    }

    public void setFixedSize(boolean value)
    {
        synchronized (lock) { this.fixedSize = value; }
    }

    public boolean isTrimVerticalMargins()
    {
        synchronized (lock) { return this.trimVerticalMargins;}
    }

    public void setTrimVerticalMargins(boolean value)
    {
        synchronized (lock) { this.trimVerticalMargins = value; }
    }

    public VerticalAlignment getVerticalAlignment()
    {
        synchronized (lock) { return this.verticalAlignment;}
    }

    public void setVerticalAlignment(VerticalAlignment value)
    {
        synchronized (lock) { this.verticalAlignment = value; }
    }

    public int getMaxFontSize()
    {
        synchronized (lock) { return this.maxFontSize;}
    }

    public void setMaxFontSize(int value)
    {
        synchronized (lock) { this.maxFontSize = value; }
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public Thickness getMargins() {
        // Builds a new Thickness on each call, so changing the returned object does not change the
        // entity; use setMargins to store new values.
        synchronized (lock) { return new Thickness(marginLeft, marginTop, marginRight, marginBottom); }
    }

    public void setMargins(Thickness margin) {
        // All four sides are written under one lock, so a concurrent getMargins sees either the
        // old set or the new set, never a mix.
        synchronized (lock) {
            this.marginLeft = margin.getLeft();
            this.marginTop = margin.getTop();
            this.marginRight = margin.getRight();
            this.marginBottom = margin.getBottom();
        }
    }

    public double getHeightAdjustment() {
        synchronized (lock) { return heightAdjustment; }
    }

    public void setHeightAdjustment(double heightAdjustment) {
        synchronized (lock) { this.heightAdjustment = heightAdjustment; }
    }

    public boolean isReverseColor(){
        // Reads from the dynamic property bag and falls back to false when the key was never set.
        return containsBooleanPropertyKey("IsReverseColor") ? getBoolProperty("IsReverseColor") : false;
    }

    public void setIsReverseColor(boolean reverseColor){
        setProperty("IsReverseColor", reverseColor);
    }

    public void setOriginalFontSizeForLinemodeAutosizeFont(double value){
        setProperty("OriginalFontSizeForLinemodeAutosizeFontKey", value);
    }

    public double getOriginalFontSizeForLinemodeAutosizeFont(){
        // Returns 0.0 when the key is absent, so a caller cannot tell an unset value from one
        // stored as zero.
        return containsDoublePropertyKey("OriginalFontSizeForLinemodeAutosizeFontKey") ? getDoubleProperty("OriginalFontSizeForLinemodeAutosizeFontKey") : 0.0;
    }

    public void setRenderedWidthInLinemode(double value){
        setProperty("RenderedWidthInLinemodeKey", value);
    }

    public double getRenderedWidthInLinemode(){
        // Same rule as the key above: an absent entry reads as 0.0.
        return containsDoublePropertyKey("RenderedWidthInLinemodeKey") ? getDoubleProperty("RenderedWidthInLinemodeKey") : 0.0;
    }


    // endregion

    /**
     * Assigns current object properties to specified destination instance
     *
     * @param destination Target instance for assignment
     */
    @Override
    public void assignFields(EntityBase destination)
    {
        // The single-argument form always copies the text document as well.
        this.assigneFields(destination, true);
    }

    /**
     * Copies base fields first through the superclass, then this type's fields; the cast throws
     * ClassCastException if the destination is not a RichTextEntity.
     */
    public void assigneFields(EntityBase destination, boolean assignoValue)
    {
        super.assignFields(destination);
        RichTextEntity destinationTyped = (RichTextEntity)destination;

        if (assignoValue)
        {
            try
            {
                // The document is cloned so the copy can edit its text without touching the
                // source's paragraphs and runs.
                destinationTyped.setValue(this.getValue().clone());
            }
            catch(CloneNotSupportedException ex)
            {
                // If the document cannot be cloned, the destination's value ends up null rather
                // than sharing the source document.
                destinationTyped.setValue(null);
            }
        }

        destinationTyped.setLineNumber(getLineNumber());
        destinationTyped.setExpandCondensePercentage(getExpandCondensePercentage());
        destinationTyped.setWrapedText(isWrapText());
        destinationTyped.setCanVerticallyAutoSizeWithWrap(canVerticallyAutoSizeWithWrap());
        destinationTyped.setMinAutoSizeDoubleHeightWithWrap(getMinAutoSizeDoubleHeightWithWrap());
        destinationTyped.setMaxAutoSizeDoubleHeightWithWrap(getMaxAutoSizeDoubleHeightWithWrap());
        destinationTyped.setAutoFit(isAutoFit());
        destinationTyped.setAutoNumbered(isAutoNumbered());
        destinationTyped.setFixedSize(isFixedSize());
        destinationTyped.setUnderline6And9(isUnderline6And9());
        destinationTyped.setDisabledMultiLine(isDisabledMultiLine());
        // The same Rect reference is stored on both entities.
        destinationTyped.setTextJustificationBounds(getTextJustificationBounds());
        destinationTyped.setVerticalAlignment(getVerticalAlignment());
        destinationTyped.setMaxFontSize(getMaxFontSize());
        destinationTyped.setReadOnly(isReadOnly());
        destinationTyped.setPreservedOnEmptyText(isPreservedOnEmptyText());
        destinationTyped.setTrimVerticalMargins(isTrimVerticalMargins());
        // The rotation anchor is set here explicitly as part of this type's copy.
        destinationTyped.setRotationAnchorPoint(getRotationAnchorPoint());

        // These fields are assigned directly, not through setters, so no lock is taken for them on
        // either side.
        destinationTyped.verticalInputEnabled = verticalInputEnabled;
        destinationTyped.collapse = collapse;
        destinationTyped.marginLeft = marginLeft;
        destinationTyped.marginRight = marginRight;
        destinationTyped.marginTop = marginTop;
        destinationTyped.marginBottom = marginBottom;
        destinationTyped.setHeightAdjustment(heightAdjustment);

        destinationTyped.setWeeding(weeding);
        // The hint document is stored by reference, so source and copy point to the same hint
        // instance.
        destinationTyped.setHintText(hintText);

        destinationTyped.setUnique(unique);

        // Binding fields are copied only when the source is bound; otherwise the destination keeps
        // whatever scheme id, column, row and format index it already held.
        if (isDataBound())
        {
            destinationTyped.setDataSchemeId(dataSchemeId);
            destinationTyped.setDataColumn(dataColumn);
            destinationTyped.setDataRow(dataRow);
            destinationTyped.setColumnFormatIndex(columnFormatIndex);
        }
    }

    /**
     * Creates new object as copy of this
     *
     * @return Cloned copy of this object
     */
    @Override
    public RichTextEntity clone()
    {
        // Starts from the superclass copy, then overwrites this type's fields, including a cloned
        // text document.
        RichTextEntity destinationTyped = (RichTextEntity)super.clone();
        assignFields(destinationTyped);

        return destinationTyped;
    }

    @Override
    public void setForeColor(Color value) {
        super.setForeColor(value);
        // Propagates the color to three levels: the document's default font, each paragraph's font
        // and each run's font, so every run shows the new color whatever font it overrode.
        getValue().getFont().setColor(value);

        for (RichTextParagraph paragraph : getValue().getParagraphs()) {
            paragraph.getFont().setColor(value);

            for (RichTextRun run : paragraph.getRuns()) {
                run.getFont().setColor(value);
            }
        }
    }

    @Override
    public void initialize()
    {
        super.initialize();
    }

    /**
     * Restores object state from supplied reader
     *
     * @param reader Source binary reader
     * @throws IOException Thrown if some I/O error encountered during parsing
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException
    {
        // Base-class data comes first in the stream; the order of every read below must mirror
        // serialize.
        super.deserialize(reader, context);

        value.deserialize(reader, context);
        // Presence flag written by serialize as hintText != null; when it is false, no hint
        // document follows and the field is left as it was.
        boolean hasHintText = reader.readUdfBoolean();
        if (hasHintText)
        {
            hintText = new RichTextDocument();
            hintText.deserialize(reader, context);
        }
        expandCondensePercentage = reader.readUdfDouble();
        lineNumber = reader.readUdfInt();
        wrapText = reader.readUdfBoolean();
        canVerticallyAutoSizeWithWrap = reader.readUdfBoolean();

        // Example: a stream at version 16 has no stored limits and takes the else branch; at
        // version 17 both doubles are read.
        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_16) // starts with version 17
        {
            minAutoSizeDoubleHeightWithWrap = reader.readUdfDouble();
            maxAutoSizeDoubleHeightWithWrap = reader.readUdfDouble();
        }
        else
        {
            // Both limits fall back to the current height, which the superclass read has already
            // set.
            minAutoSizeDoubleHeightWithWrap = getHeight();
            maxAutoSizeDoubleHeightWithWrap = getHeight();
        }

        autoFit = reader.readUdfBoolean();
        underline6And9 = reader.readUdfBoolean();
        disabledMultiLine = reader.readUdfBoolean();
        textJustificationBounds = reader.readUdfRect();
        // The stored int is an ordinal index, so reordering or inserting VerticalAlignment
        // constants would change how existing files load; an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        verticalAlignment = VerticalAlignment.values()[reader.readUdfInt()];
        maxFontSize = reader.readUdfInt();

        fixedSize = reader.readUdfBoolean();
        autoNumbered = reader.readUdfBoolean();
        preservedOnEmptyText = reader.readUdfBoolean();
        // For versions between V_11 and V_33, exclusive, one more boolean follows in the stream,
        // and it replaces the fixedSize value read just above.
        if (context.getUdfSchemaVersion() < UdfSchemaVersion.V_33 && context.getUdfSchemaVersion() > UdfSchemaVersion.V_11)
        {
            fixedSize = reader.readUdfBoolean();
        }
        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_29)
        {
            trimVerticalMargins = reader.readUdfBoolean();
        }
        // Older rotated shapes are given a center anchor; unrotated ones keep the anchor the base
        // class loaded.
        if (context.getUdfSchemaVersion() < UdfSchemaVersion.V_20 && this.getRotation() != 0)
        {
            setRotationAnchorPoint(PositionPoint.Center);
        }
        // The alignment was still read above to advance the stream, then it is replaced with Top
        // for files older than V_24.
        if (context.getUdfSchemaVersion() < UdfSchemaVersion.V_24)
        {
            verticalAlignment = VerticalAlignment.Top;
        }

        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_30) {
            collapse = reader.readUdfBoolean();
        }

        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_31) {
            marginLeft = reader.readUdfDouble();
            marginTop = reader.readUdfDouble();
            marginRight = reader.readUdfDouble();
            marginBottom = reader.readUdfDouble();
        }

        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_33) {
            heightAdjustment = reader.readUdfDouble();
        }

        // Unlike the strict comparisons above, this and the following checks include the named
        // version itself.
        if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_37)
        {
            setDataSchemeId(reader.readUdfGuid());
            setDataColumn(reader.readUdfInt());
            setDataRow(reader.readUdfInt());
        }

        if (context.getUdfSchemaVersion() >= 42)
        {
            columnFormatIndex = reader.readUdfInt();
        }

        if (context.getUdfSchemaVersion() >= 43) {
            verticalInputEnabled = reader.readUdfBoolean();
        }

        // a marker int precedes the weeding type ordinal; -1 means no weeding type stored
        if (context.getUdfSchemaVersion() >= 52 && reader.readUdfInt() != -1) {
            // Another ordinal lookup, with the same rule of stable enum order; weeding stays
            // unchanged when the marker is -1 or the version is older than 52.
            weeding = WeedingType.values()[reader.readUdfInt()];
        }

        // The last field in the stream; unique keeps its constructor default of false for older
        // versions.
        if (context.getUdfSchemaVersion() >= 53) {
            unique = reader.readUdfBoolean();
        }
    }

    /**
     * Stores current state of an object in specified binary writer
     *
     * @param writer Destination binary writer
     * @throws IOException If some I/O error occurs
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException
    {
        // Writes one layout only, matching the newest branch of every version check in
        // deserialize; a new field must be appended here and read behind a new version check
        // there.
        super.serialize(writer, context);

        // The text document has no presence flag, so value must not be null when serializing.
        value.serialize(writer, context);
        // Presence flag for the optional hint, read back by deserialize before it decides whether
        // to parse a document.
        writer.writeUdfBoolean(hintText != null);
        if (hintText != null)
        {
            hintText.serialize(writer, context);
        }
        writer.writeUdfDouble(expandCondensePercentage);
        writer.writeUdfInt(lineNumber);
        writer.writeUdfBoolean(wrapText);
        writer.writeUdfBoolean(canVerticallyAutoSizeWithWrap);
        writer.writeUdfDouble(minAutoSizeDoubleHeightWithWrap);
        writer.writeUdfDouble(maxAutoSizeDoubleHeightWithWrap);
        writer.writeUdfBoolean(autoFit);
        writer.writeUdfBoolean(underline6And9);
        writer.writeUdfBoolean(disabledMultiLine);
        writer.writeUdfRect(textJustificationBounds);
        // The enum is stored as its ordinal; deserialize indexes values() with it.
        writer.writeUdfInt(verticalAlignment.ordinal());
        writer.writeUdfInt(maxFontSize);
        writer.writeUdfBoolean(fixedSize);
        writer.writeUdfBoolean(autoNumbered);
        writer.writeUdfBoolean(preservedOnEmptyText);
        writer.writeUdfBoolean(trimVerticalMargins);

        writer.writeUdfBoolean(collapse);
        writer.writeUdfDouble(marginLeft);
        writer.writeUdfDouble(marginTop);
        writer.writeUdfDouble(marginRight);
        writer.writeUdfDouble(marginBottom);
        writer.writeUdfDouble(heightAdjustment);

        // Binding fields are written even when unbound, so the unbound defaults set in the
        // constructor are what get stored.
        writer.writeUdfGuid(getDataSchemeId());
        writer.writeUdfInt(getDataColumn());
        writer.writeUdfInt(getDataRow());
        writer.writeUdfInt(columnFormatIndex);
        writer.writeUdfBoolean(verticalInputEnabled);
        // the marker is -1 when no weeding type is stored, else the ordinal, which follows it
        writer.writeUdfInt(weeding == null ? -1 : weeding.ordinal());
        // Writes the ordinal a second time after the marker, matching the two int reads in
        // deserialize.
        if (weeding != null) {
            writer.writeUdfInt(weeding.ordinal());
        }
        writer.writeUdfBoolean(unique);
    }

    /**
     * Returns true if this particular shape can be data-bound, false otherwise
     */
    @Override
    public boolean supportsDataBinding()
    {
        return true;
    }

    /**
     * Returns true if current instance is data-bound, false otherwise
     * @return Boolean flag value
     */
    @Override
    public boolean isDataBound()
    {
        // Bound only when the scheme id is non-null and differs from the default id the
        // constructor assigns.
        return dataSchemeId != null && !dataSchemeId.equals(new UUID(0L, 0L));
    }

    /**
     * Returns value associated with current object as Object instance
     */
    public Object getValueAsObject()
    {
        synchronized (lock)
        {
            // Delegates to getValue while holding the same lock, which is safe because the lock is
            // reentrant.
            return getValue();
        }
    }

    /**
     * Sets value from supplied object
     */
    public void setValueAsObject(Object value)
    {
        // The cast throws ClassCastException for a non-document object; null passes the cast and
        // is stored as the value.
        synchronized (lock) { this.setValue((RichTextDocument)value); }
    }

    /**
     * Returns associated data scheme ID
     */
    @Override
    public UUID getDataSchemeId()
    {
        return dataSchemeId;
    }

    /**
     * Associates specified data scheme ID with a symbol
     *
     * @param value ID to associate with this symbol
     */
    @Override
    public void setDataSchemeId(UUID value)
    {
        this.dataSchemeId = value;
    }

    /**
     * Column number in dataScheme
     *
     * @return Column number in dataScheme
     */
    @Override
    public int getDataColumn()
    {
        return dataColumn;
    }

    /**
     * Column number in dataScheme
     *
     * @param value New column number
     */
    @Override
    public void setDataColumn(int value)
    {
        this.dataColumn = value;
    }

    @Override
    public int getDataRow()
    {
        return dataRow;
    }

    @Override
    public void setDataRow(int value)
    {
        this.dataRow = value;
    }

    /**
     * Index of column format mapped to entity
     */
    public int getColumnFormatIndex()
    {
        synchronized (lock) {
            return columnFormatIndex;
        }
    }

    public void setColumnFormatIndex(int value)
    {
        synchronized (lock) {
            this.columnFormatIndex = value;
        }
    }

    /**
     * Applies changed in a shape value to an associated object
     */
    @Override
    public void setValueToData()
    {
        // Unbound entities return at once and push nothing.
        if (!isDataBound()) return;

        // Writes the current document into the record identified by scheme id, column and row in
        // the design that owns the parent region.
        getParentRegion().getOwnerDesign().setRecordValue(getDataSchemeId(), getDataColumn(), getDataRow(), getValue());
    }

    /**
     * Applies changes in an associated object to shape's value
     */
    @Override
    public void setValueFromData(RichTextDocument value)
    {
        // Only replaces the local value; nothing is written back to the data source.
        this.setValue(value);
    }

    /// <summary>
    /// Determines if current entity is visually equivalent to the given one
    /// </summary>
    @Override
    public boolean isVisuallyEquivalent(EntityBase some)
    {
        // Base-class differences return false before the cast, so the cast runs only after the
        // superclass check has passed.
        if (!super.isVisuallyEquivalent(some)) return false;

        // Throws ClassCastException if the other entity passed the superclass check but is not a
        // RichTextEntity.
        RichTextEntity equiv = (RichTextEntity)some;

        // Text content, hint, vertical alignment, margins, max font size and binding are not
        // compared; two entities with different text can still count as equivalent.
        if (equiv.getLineNumber() != this.getLineNumber()) return false;
        if (equiv.getExpandCondensePercentage() != this.getExpandCondensePercentage()) return false;
        if (equiv.isWrapText() != this.isWrapText()) return false;
        if (equiv.canVerticallyAutoSizeWithWrap() != this.canVerticallyAutoSizeWithWrap()) return false;
        // Doubles are compared exactly, so limits of 10.0 and 10.0000001 count as different.
        if (equiv.getMinAutoSizeDoubleHeightWithWrap() != this.getMinAutoSizeDoubleHeightWithWrap()) return false;
        if (equiv.getMaxAutoSizeDoubleHeightWithWrap() != this.getMaxAutoSizeDoubleHeightWithWrap()) return false;
        if (equiv.isFixedSize() != this.isFixedSize()) return false;
        if (equiv.isAutoFit() != this.isAutoFit()) return false;
        if (equiv.isAutoNumbered() != this.isAutoNumbered()) return false;
        if (equiv.isUnderline6And9() != this.isUnderline6And9()) return false;
        if (equiv.isDisabledMultiLine() != this.isDisabledMultiLine()) return false;
        if (!equiv.getTextJustificationBounds().equals(this.getTextJustificationBounds())) return false;

        return true;
    }

    public boolean isWiremarkGenerated(){
        // The parent is cast to a zone container, so this throws ClassCastException if the entity
        // sits under any other parent type.
        ZoneContainerEntity zoneContainer = (ZoneContainerEntity)getParent();
        return zoneContainer != null && zoneContainer.isWiremark() && getLineNumber() > zoneContainer.getLineNumberOfLastOriginalText();
    }

}
