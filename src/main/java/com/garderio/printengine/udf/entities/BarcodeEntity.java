package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.DynamicPropertyConstants;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.garderio.printengine.udf.enumerations.DmxErrorCorrection;
import com.garderio.printengine.udf.enumerations.DmxShape;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.QRErrorCorrection;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

///<summary>
/// A barcode based on a string or linked to reference data.
///</summary>
public class BarcodeEntity extends EntityWithDynamicProperties implements ISupportFont, IDataBoundEntity {
  public static final String DEFAULT_BARCODE_VALUE = "123";
  public UdfFont font;
  public String value;
  public BarcodeType barcodeType;
  public double density;
  public double ratio;
  public double xyRatio;
  public CheckDigitAlgorithm checkDigitAlgorithm;
  public PositionPoint humanReadableLocation;
  public QRErrorCorrection qrErrorCorrection;
  public DmxErrorCorrection dmxErrorCorrection;
  public DmxShape dmxShape;
  public int rows;
  public int columns;
  public int pdfSecurity;
  public boolean truncated;
  public boolean fitToFrame = false;
  public String template;


  public UUID dataSchemeId;
  public int dataColumn;
  public int dataRow;
  public boolean unique;
  public int columnFormatIndex;
  public Collection<UUID> humanReadableEntities = new ArrayList<UUID>();

  /**
   * Every accessor synchronizes on this object. The fields are public, so direct field access does
   * not take it.
   */
  public final Object lock = new Object();

  /**
   * Initializes a new instance of the BarcodeEntity class.
   */
  public BarcodeEntity() {

    // For BarcodeEntity the TypeID is the same as the ShapeTypeID.

    setTypeId(EntityType.BarcodeEntity);
    setShapeTypeId(EntityType.BarcodeEntity);


    // A zero UUID with column and row of -1 is the unbound state. isDataBound tests for it and
    // unbind restores it.
    this.setDataSchemeId(new UUID(0, 0));
    this.setDataColumn(-1);
    this.setDataRow(-1);
    this.setUnique(false);
  }

  @Override
  public void assignFields(EntityBase entity) {
    super.assignFields(entity);

    // The target must be a BarcodeEntity, otherwise this throws ClassCastException.
    BarcodeEntity bc = (BarcodeEntity) entity;

    // The font is cloned so the two entities do not share one font object. A null font, value or
    // template leaves the target's existing field unchanged.
    if (getFont() != null) {
      bc.setFont(getFont().clone());
    }

    if (getValue() != null) {
      bc.setValue(getValue());
    }

    bc.setBarcodeType(getBarcodeType());
    bc.setDensity(getDensity());
    bc.setRatio(getRatio());
    bc.setXYRatio(getXYRatio());
    bc.setCheckDigitAlgorithm(getCheckDigitAlgorithm());
    bc.setHumanReadableLocation(getHumanReadableLocation());
    bc.setDmxErrorCorrection(getDmxErrorCorrection());
    bc.setDmxShape(getDmxShape());
    bc.setRows(getRows());
    bc.setColumns(getColumns());
    bc.setPdfSecurity(getPdfSecurity());
    bc.setTruncated(isTruncated());

    if (getTemplate() != null) {
      bc.setTemplate(getTemplate());
    }
    bc.setUnique(this.isUnique());
    bc.setDataSchemeId(getDataSchemeId());
    bc.setDataColumn(getDataColumn());
    bc.setDataRow(getDataRow());
    bc.setColumnFormatIndex(getColumnFormatIndex());
  }

  @Override
  public BarcodeEntity clone() {
    synchronized (lock) {
      BarcodeEntity clone = (BarcodeEntity) super.clone();
      assignFields(clone);
      return clone;
    }
  }


  @Override
  public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
    super.deserialize(reader, context);

    // The font is read into the existing object, so it must be non-null before deserializing, as
    // initialize ensures.
    this.font.deserialize(reader, context);

    this.value = reader.readUdfString();
    // Enums are stored by ordinal. Reordering or inserting constants changes the meaning of stored
    // data, and an out-of-range number throws ArrayIndexOutOfBoundsException.
    this.barcodeType = BarcodeType.values()[reader.readUdfInt()];
    this.density = reader.readUdfDouble();
    this.ratio = reader.readUdfDouble();
    this.xyRatio = reader.readUdfDouble();
    this.checkDigitAlgorithm = CheckDigitAlgorithm.values()[reader.readUdfInt()];
    this.humanReadableLocation = PositionPoint.values()[reader.readUdfInt()];
    this.dmxErrorCorrection = DmxErrorCorrection.values()[reader.readUdfInt()];
    this.dmxShape = DmxShape.values()[reader.readUdfInt()];
    this.rows = reader.readUdfInt();
    this.columns = reader.readUdfInt();
    this.pdfSecurity = reader.readUdfInt();
    this.truncated = reader.readUdfBoolean();
    this.template = reader.readUdfString();

    // Fields after the template exist only in newer schemas. For older data the binding keeps the
    // constructor's unbound values.
    if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_37) {
      this.setDataSchemeId(reader.readUdfGuid());
      this.setDataColumn(reader.readUdfInt());
      this.setDataRow(reader.readUdfInt());
    }

    // columnFormatIndex starts at schema 42, unique at 53, and the human-readable list at 60. The
    // list is stored as a count followed by that many GUIDs.
    if (context.getUdfSchemaVersion() >= 42) {
      this.columnFormatIndex = reader.readUdfInt();
    }

    if (context.getUdfSchemaVersion() >= 53) {
      this.unique = reader.readUdfBoolean();
    }

    if (context.getUdfSchemaVersion() >= 60) {
      int humanReadEntityCount = reader.readUdfInt();
      // Cleared first so that reading again replaces the entries rather than appending to them. A
      // count of zero leaves the list empty.
      this.humanReadableEntities.clear();
      for (int i = 0; i < humanReadEntityCount; i++) {
        UUID humanReadEntityId = reader.readUdfGuid();
        this.humanReadableEntities.add(humanReadEntityId);
      }
    }
  }


  /**
   * Gets the font for the Barcode.
   *
   * @return Get the UDF version of the font.
   */
  @Override
  public UdfFont getFont() {
    synchronized (lock) {
      return this.font;
    }
  }

  /**
   * Sets the font for the Barcode.
   *
   * @param value The UDF version of the Font.
   */
  public void setFont(UdfFont value) {
    synchronized (lock) {
      this.font = value;
    }
  }

  /**
   * Gets the value of the text that contributes to the Barcode graphic.
   *
   * @return String containing the value of the text.
   */
  public String getValue() {
    synchronized (lock) {
      return this.value;
    }
  }

  /**
   * Sets the value of the text that contributes to the Barcode graphic.
   *
   * @param value String containing the value of the text.
   */
  public void setValue(String value) {
    synchronized (lock) {
      this.value = value;
    }
  }


  /**
   * Returns the same string as getValue.
   */
  public String getValueAsObject() {
    synchronized (lock) {
      return getValue();
    }
  }

  /**
   * A non-String argument throws ClassCastException. Null is stored as is.
   */
  public void setValueAsObject(Object value) {
    synchronized (lock) {
      setValue((String) value);
    }
  }

  /**
   * Gets the type of barcode graphic is contained in the Barcode.
   *
   * @return Value indicating the BarcodeType.
   */
  public BarcodeType getBarcodeType() {
    synchronized (lock) {
      return this.barcodeType;
    }
  }

  /**
   * Sets the type of barcode graphic is contained in the Barcode.
   *
   * @param value Value indicating the BarcodeType.
   */
  public void setBarcodeType(BarcodeType value) {
    synchronized (lock) {
      this.barcodeType = value;
    }
  }

  /**
   * Gets the nominal thickness measurement for the bars in the barcode.
   *
   * @return Double value indicating the Density of the barcode.
   */
  public double getDensity() {
    synchronized (lock) {
      return this.density;
    }
  }

  /**
   * Sets the nominal thickness measurement for the bars in the barcode.
   *
   * @param value Double value indicating the Density of the barcode.
   */
  public void setDensity(double value) {
    synchronized (lock) {
      this.density = value;
    }
  }

  /**
   * Gets the ratio measurement of the barcode's bars to spaces.
   *
   * @return Double value indicating the width ratio of the bars to the spaces.
   */
  public double getRatio() {
    synchronized (lock) {
      return this.ratio;
    }
  }

  /**
   * Sets the ratio measurement of the barcode's bars to spaces.
   *
   * @param value Double value indicating the width ratio of the bars to the spaces.
   */
  public void setRatio(double value) {
    synchronized (lock) {
      this.ratio = value;
    }
  }

  /**
   * Gets the ratio of the barcode length to the height.
   *
   * @return Double value indicating the ratio of the width to the height.
   */
  public double getXYRatio() {
    synchronized (lock) {
      return this.xyRatio;
    }
  }

  /**
   * Sets the ratio of the barcode length to the height.
   *
   * @param value Double value indicating the ratio of the width to the height.
   */
  public void setXYRatio(double value) {
    synchronized (lock) {
      this.xyRatio = value;
    }
  }

  /**
   * Gets the type of algorithm used to calculate the barcode's checkdigit.
   *
   * @return Value indicating the checkdigit algorithm used to calculate the checkdigit.
   */
  public CheckDigitAlgorithm getCheckDigitAlgorithm() {
    synchronized (lock) {
      return this.checkDigitAlgorithm;
    }
  }

  /**
   * Sets the type of algorithm used to calculate the barcode's checkdigit.
   *
   * @param value Value indicating the checkdigit algorithm used to calculate the checkdigit.
   */
  public void setCheckDigitAlgorithm(CheckDigitAlgorithm value) {
    synchronized (lock) {
      this.checkDigitAlgorithm = value;
    }
  }

  /**
   * Gets the position of the HumanReadable value of the barcode.
   *
   * @return Value indicating the position of the humanReadable text for the barcode.
   */
  public PositionPoint getHumanReadableLocation() {
    synchronized (lock) {
      return this.humanReadableLocation;
    }
  }

  /**
   * Sets the position of the HumanReadable value of the barcode.
   *
   * @param value Value indicating the position of the humanReadable text for the barcode.
   */
  public void setHumanReadableLocation(PositionPoint value) {
    synchronized (lock) {
      this.humanReadableLocation = value;
    }
  }

  /**
   * Gets the HumanReadable entities, if any, to display with the barcode
   */
  public Collection<UUID> getHumanReadableEntities() {
    synchronized (lock) {
      return this.humanReadableEntities;
    }
  }

  /**
   * Sets the HumanReadable entities, if any, to display with the barcode
   */
  public void setHumanReadableEntities(Collection<UUID> value) {
    synchronized (lock) {
      this.humanReadableEntities = value;
    }
  }
  public boolean hasHumanReadableEntities(){
    // Null-safe, but it reads the collection twice under two separate lock acquisitions.
    return  getHumanReadableEntities()!= null && getHumanReadableEntities().size()>0;
  }

  /**
   * Gets the ErrorCorrectionLevel used for DataMatrix barcode symbologies.
   *
   * @return The error correction level for the barcode.
   */
  public DmxErrorCorrection getDmxErrorCorrection() {
    synchronized (lock) {
      return this.dmxErrorCorrection;
    }
  }

  /**
   * Sets the ErrorCorrectionLevel used for DataMatrix barcode symbologies.
   *
   * @param value The error correction level for the barcode.
   */
  public void setDmxErrorCorrection(DmxErrorCorrection value) {
    synchronized (lock) {
      this.dmxErrorCorrection = value;
    }
  }

  /**
   * Gets the error correction for a QR barcode, read from the "QRErrorCorrection"
   * string property; Q when that property is not set.
   *
   * @return The error correction for a QR barcode.
   */
  public QRErrorCorrection getQRErrorCorrection() {
    synchronized (lock) {
      // Recomputed on every call from the dynamic property, so the field works only as a cache. A
      // property value that is not exactly a QRErrorCorrection constant name makes valueOf throw
      // IllegalArgumentException.
      qrErrorCorrection = QRErrorCorrection.Q;
      if (this.containsStringPropertyKey("QRErrorCorrection")) {
        qrErrorCorrection = QRErrorCorrection.valueOf(this.getStringProperty("QRErrorCorrection"));
      }
      return this.qrErrorCorrection;
    }
  }

  /**
   * Gets the preference for the shape of DataMatrix barcodes.
   *
   * @return The shape to use for DataMatrix barcodes.
   */
  public DmxShape getDmxShape() {
    synchronized (lock) {
      return this.dmxShape;
    }
  }

  /**
   * Sets the preference for the shape of DataMatrix barcodes.
   *
   * @param value The shape to use for DataMatrix barcodes.
   */
  public void setDmxShape(DmxShape value) {
    synchronized (lock) {
      this.dmxShape = value;
    }
  }

  /**
   * Gets the Rows count of the barcode.
   *
   * @return Integer value indicating the number of Rows for the barcode.
   */
  public int getRows() {
    synchronized (lock) {
      return this.rows;
    }
  }

  /**
   * Sets the Rows count of the barcode.
   *
   * @param value Integer value indicating the number of Rows for the barcode.
   */
  public void setRows(int value) {
    synchronized (lock) {
      this.rows = value;
    }
  }

  /**
   * Gets the Columns count of the barcode.
   *
   * @return Integer value indicating the number of Columns for the barcode.
   */
  public int getColumns() {
    synchronized (lock) {
      return this.columns;
    }
  }

  /**
   * Sets the Columns count of the barcode.
   *
   * @param value Integer value indicating the number of Columns for the barcode.
   */
  public void setColumns(int value) {
    synchronized (lock) {
      this.columns = value;
    }
  }

  /**
   * Gets the level of security for the PDF417 barcodes.
   *
   * @return The security level of the barcode.
   */
  public int getPdfSecurity() {
    synchronized (lock) {
      return this.pdfSecurity;
    }
  }

  /**
   * Sets the level of security for the PDF417 barcodes.
   *
   * @param value The security level of the barcode.
   */
  public void setPdfSecurity(int value) {
    synchronized (lock) {
      this.pdfSecurity = value;
    }
  }

  /**
   * Gets the truncated mode of the barcode.
   *
   * @return Boolean value True if truncated mode is enabled; otherwise False.
   */
  public boolean isTruncated() {
    synchronized (lock) {
      return this.truncated;
    }
  }

  /**
   * Sets the truncated mode of the barcode.
   *
   * @param value Boolean value True if truncated mode is enabled; otherwise False.
   */
  public void setTruncated(boolean value) {
    synchronized (lock) {
      this.truncated = value;
    }
  }

  /**
   * Not synchronized. When the dynamic property is present it overrides the field, and the field
   * keeps the last value read.
   */
  public boolean getIsFitToFrame() {
    if (this.containsBooleanPropertyKey(DynamicPropertyConstants.IsFitToFrame)) {
      this.fitToFrame = this.getBoolProperty(DynamicPropertyConstants.IsFitToFrame);
    }
    return fitToFrame;
  }

  public String getTemplate() {
    synchronized (lock) {
      return this.template;
    }
  }

  public void setTemplate(String value) {
    synchronized (lock) {
      this.template = value;
    }
  }

  @Override
  public void initialize() {
    synchronized (lock) {
      // Defaults: Code39, density 0.013, ratio 2.0, xyRatio 3.0, no check digit, text at
      // BottomMiddle, PDF security 2, height 0.5.
      this.setFont(new UdfFont("Arial", 12.0));
      this.setValue(DEFAULT_BARCODE_VALUE);
      this.setBarcodeType(BarcodeType.Code39);
      this.setDensity(0.013);
      this.setRatio(2.0);
      this.setXYRatio(3.0);
      this.setCheckDigitAlgorithm(CheckDigitAlgorithm.None);
      this.setHumanReadableLocation(PositionPoint.BottomMiddle);
      this.setDmxErrorCorrection(DmxErrorCorrection.ECC200);
      this.setDmxShape(DmxShape.Auto);
      this.setRows(0);
      this.setColumns(0);
      this.setPdfSecurity(2);
      this.setTruncated(false);
      this.setTemplate("");
      this.setHeight(.5);
    }
  }


  @Override
  public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
    // Write order must match the read order in deserialize field for field, because the format has
    // no field tags. The font must be non-null.
    super.serialize(writer, context);
    this.font.serialize(writer, context);
    writer.writeUdfString(this.value);
    writer.writeUdfInt(this.barcodeType.ordinal());
    writer.writeUdfDouble(this.density);
    writer.writeUdfDouble(this.ratio);
    writer.writeUdfDouble(this.xyRatio);
    writer.writeUdfInt(this.checkDigitAlgorithm.ordinal());
    writer.writeUdfInt(this.humanReadableLocation.ordinal());
    writer.writeUdfInt(this.dmxErrorCorrection.ordinal());
    writer.writeUdfInt(this.dmxShape.ordinal());
    writer.writeUdfInt(this.rows);
    writer.writeUdfInt(this.columns);
    writer.writeUdfInt(this.pdfSecurity);
    writer.writeUdfBoolean(this.truncated);
    writer.writeUdfString(this.template);

    // The binding fields are always written, whatever the context's schema version.
    writer.writeUdfGuid(this.getDataSchemeId());
    writer.writeUdfInt(this.getDataColumn());
    writer.writeUdfInt(this.getDataRow());
    writer.writeUdfInt(this.columnFormatIndex);
    writer.writeUdfBoolean(this.unique);
    writer.writeUdfInt(this.humanReadableEntities.size());
    for (UUID humanReadEntityId : this.humanReadableEntities) {
      writer.writeUdfGuid(humanReadEntityId);
    }
  }

  @Override
  public boolean isDataBound() {
    synchronized (lock) {
      // Only the scheme id decides binding. Column and row are not checked.
      return this.dataSchemeId != null && !this.dataSchemeId.equals(new UUID(0L, 0L));
    }
  }

  @Override
  public boolean supportsDataBinding() {
    synchronized (lock) {
      return true;
    }
  }

  @Override
  public UUID getDataSchemeId() {
    synchronized (lock) {
      return this.dataSchemeId;
    }
  }

  @Override
  public void setDataSchemeId(UUID value) {
    synchronized (lock) {
      this.dataSchemeId = value;
    }
  }

  @Override
  public int getDataColumn() {
    synchronized (lock) {
      return this.dataColumn;
    }
  }

  @Override
  public void setDataColumn(int value) {
    synchronized (lock) {
      this.dataColumn = value;
    }
  }

  @Override
  public int getDataRow() {
    synchronized (lock) {
      return this.dataRow;
    }
  }

  @Override
  public void setDataRow(int value) {
    synchronized (lock) {
      this.dataRow = value;
    }
  }

  public boolean isUnique() {
    synchronized (lock) {
      return this.unique;
    }
  }

  public void setUnique(boolean value) {
    synchronized (lock) {
      this.unique = value;
    }
  }

  public int getColumnFormatIndex() {
    synchronized (lock) {
      return this.columnFormatIndex;
    }
  }

  public void setColumnFormatIndex(int value) {
    synchronized (lock) {
      this.columnFormatIndex = value;
    }
  }

  @Override
  public boolean isVisuallyEquivalent(EntityBase otherEntity) {
    if (!super.isVisuallyEquivalent(otherEntity)) {
      return false;
    }

    // otherEntity must be a BarcodeEntity, or the cast throws before the null check.
    BarcodeEntity barcode = (BarcodeEntity) otherEntity;
    if (barcode == null) {
      return false;
    }
    // Fonts are only compared when both are set.
    if (barcode.font != null && this.font != null && !barcode.font.isVisuallyEquivalent(this.font)) {
      return false;
    }
    if (barcode.barcodeType != this.barcodeType) {
      return false;
    }
    // Doubles are compared exactly, so values that differ only by rounding count as different.
    if (barcode.density != this.density) {
      return false;
    }
    if (barcode.ratio != this.ratio) {
      return false;
    }
    if (barcode.xyRatio != this.xyRatio) {
      return false;
    }
    if (barcode.checkDigitAlgorithm != this.checkDigitAlgorithm) {
      return false;
    }
    if (barcode.humanReadableLocation != this.humanReadableLocation) {
      return false;
    }
    if (barcode.dmxErrorCorrection != this.dmxErrorCorrection) {
      return false;
    }
    if (barcode.dmxShape != this.dmxShape) {
      return false;
    }
    if (barcode.rows != this.rows) {
      return false;
    }
    if (barcode.columns != this.columns) {
      return false;
    }
    if (barcode.pdfSecurity != this.pdfSecurity) {
      return false;
    }
    if (barcode.truncated != this.truncated) {
      return false;
    }
    // Templates are only compared when both are set.
    if (barcode.template != null && this.template != null && !barcode.template.equals(this.template)) {
      return false;
    }
    return true;
  }

  @Override
  public void setValueToData() {
    // Does nothing for an unbound barcode. When bound, it needs a parent region with an owner
    // design.
    if (!this.isDataBound()) {
      return;
    }
    RichTextDocument doc = new RichTextDocument();
    doc.setText(this.getValue());
    // The value is written to the record as the plain text of a new document.
    this.getParentRegion().getOwnerDesign().setRecordValue(this.getDataSchemeId(), this.getDataColumn(), this.getDataRow(), doc);
  }

  @Override
  public void setValueFromData(RichTextDocument value) {
    synchronized (lock) {
      // value must be non-null. Only its text is kept, so any formatting in the document is
      // dropped.
      this.setValue(value.getText());
    }
  }


  @Override
  public void unbind() {

    // Restores the same unbound state the constructor sets.
    this.setDataSchemeId(new UUID(0, 0));
    this.setDataColumn(-1);
    this.setDataRow(-1);

  }
}
