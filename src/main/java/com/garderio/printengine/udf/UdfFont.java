package com.garderio.printengine.udf;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.udf.enumerations.BaselineAlignment;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Objects;

/**
 * A mutable font description written to and read from the UDF binary stream. serialize and
 * deserialize must keep the same field order.
 */
public class UdfFont implements IUdfSerializable, Cloneable {
    public boolean bold;
    public boolean italic;
    public boolean strikeOut;
    public boolean underline;
    public boolean allCaps;
    public BaselineAlignment baselineAlignment;
    public Color color;
    public String fontFamily;
    public double fontSize;

    /**
     * Defaults are baseline alignment, black, "Arial Unicode MS" and size 10.
     */
    public UdfFont() {
        baselineAlignment = BaselineAlignment.BASELINE;
        color = Colors.BLACK;
        fontFamily = "Arial Unicode MS";
        fontSize = 10;
    }

    public UdfFont(String fontFamily, double fontSize) {
        baselineAlignment = BaselineAlignment.BASELINE;
        color = Colors.BLACK;
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
    }

    /**
     * Determines whether the specified object is equal to the current object.
     *
     * @param obj The object to compare with the current object.
     *
     * @return true if the specified object  is equal to the current object; otherwise, false.
     */
    public boolean Equals(Object obj) {
        // This method is separate from Object.equals. A non-UdfFont argument throws
        // ClassCastException at the cast below.
        if (obj == null) { return false; }

        UdfFont font = (UdfFont) obj;
        // equals is not overridden in the classes shown, so this is an identity check.
        if (this.equals(obj)) { return true; }

        // Sizes are compared with Double.equals, so NaN equals NaN while 0.0 and -0.0 differ.
        // Color is compared with Color.equals.
        return ((this.getFontFamily().equals(font.getFontFamily())) &&
                (Double.valueOf(this.getSize()).equals(Double.valueOf(font.getSize())) &&
                        (this.isBold() == font.isBold()) &&
                        (this.isItalic() == font.isItalic()) &&
                        (this.isStrikeOut() == font.isStrikeOut()) &&
                        (this.isUnderline() == font.isUnderline()) &&
                        (this.isAllCaps() == font.isAllCaps()) &&
                        (this.getBaselineAlignment() == font.getBaselineAlignment()) &&
                        Objects.equals(this.getColor(), font.getColor())));
    }

    @Override
    public UdfFont clone() {
        UdfFont clone = null;
        try {
            // The Color reference is shared with the original, not copied.
            clone = (UdfFont) super.clone();
        }
        catch(CloneNotSupportedException e) {
            // This should never happen as object is cloneable
            return null;
        }
        clone.fontFamily = this.fontFamily;
        clone.fontSize = this.fontSize;
        clone.bold = this.bold;
        clone.italic = this.italic;
        clone.strikeOut = this.strikeOut;
        clone.underline = this.underline;
        clone.allCaps = this.allCaps;
        clone.baselineAlignment = this.baselineAlignment;
        clone.color = this.color;
        return clone;
    }

    /**
     * Deserialize an object from a binary stream
     *
     * @param binaryReader The binary reader that should be used to read the serialized object
     * @param context      The context to provide while serializing the object
     */
    @Override
    public void deserialize(UdfBinaryReader binaryReader, UdfSerializationContext context) throws IOException {
        // The read order must mirror serialize: family, size, bold, italic, strikeOut, underline,
        // allCaps, alignment ordinal, then color.
        this.fontFamily = binaryReader.readUdfString();
        this.fontSize = binaryReader.readUdfDouble();
        this.bold = binaryReader.readUdfBoolean();
        this.italic = binaryReader.readUdfBoolean();
        this.strikeOut = binaryReader.readUdfBoolean();
        this.underline = binaryReader.readUdfBoolean();
        this.allCaps = binaryReader.readUdfBoolean();
        // Alignment is stored as an enum ordinal. Reordering or inserting BaselineAlignment
        // constants changes the meaning of stored data. An out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        this.baselineAlignment = BaselineAlignment.values()[binaryReader.readUdfInt()];
        // Color is present only from schema V_22 on. Older data gets black.
        this.color = (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_22) ? binaryReader.readPeTypesColor() : Colors.BLACK;
    }

    public BaselineAlignment getBaselineAlignment() {
        return baselineAlignment;
    }

    public Color getColor() {
        return color;
    }

    public String getFontFamily() { return fontFamily; }

    public double getSize() {
        return fontSize;
    }

    public boolean isAllCaps() {
        return allCaps;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isStrikeOut() {
        return strikeOut;
    }

    public boolean isUnderline() {
        return underline;
    }

    /**
     * A family difference is ignored when either name is null. Size uses !=, so NaN never matches.
     * Color is compared with Color.equals. Fields are read directly, so an overriding subclass's
     * getters are bypassed.
     */
    public boolean isVisuallyEquivalent(UdfFont otherFont) {
        if (null != otherFont.fontFamily && null != fontFamily && !otherFont.fontFamily.equals(fontFamily)) {
            return false;
        }
        if (otherFont.fontSize != fontSize) {
            return false;
        }
        if (otherFont.bold != bold) {
            return false;
        }
        if (otherFont.italic != italic) {
            return false;
        }
        if (otherFont.strikeOut != strikeOut) {
            return false;
        }
        if (otherFont.underline != underline) {
            return false;
        }
        if (otherFont.allCaps != allCaps) {
            return false;
        }
        if (otherFont.bold != bold) {
            return false;
        }
        if (otherFont.baselineAlignment != baselineAlignment) {
            return false;
        }
        if (!Objects.equals(otherFont.color, color)) {
            return false;
        }
        return true;
    }

    /**
     * Serialize the object to a binary stream
     *
     * @param binaryWriter The binary writer that should be used to write the serialized object
     * @param context      The context to provide while serializing the object
     */
    @Override
    public void serialize(UdfBinaryWriter binaryWriter, UdfSerializationContext context) throws IOException {
        binaryWriter.writeUdfString(this.fontFamily);
        binaryWriter.writeUdfDouble(this.fontSize);
        binaryWriter.writeUdfBoolean(this.bold);
        binaryWriter.writeUdfBoolean(this.italic);
        binaryWriter.writeUdfBoolean(this.strikeOut);
        binaryWriter.writeUdfBoolean(this.underline);
        binaryWriter.writeUdfBoolean(this.allCaps);
        binaryWriter.writeUdfInt(this.baselineAlignment.ordinal());
        // Color is always written, whatever the context's schema version, so the output follows
        // the V_22-and-later read layout.
        binaryWriter.writePeTypesColor(this.color);
    }

    public void setAllCaps(boolean value) { allCaps = value; }
    public void setBaselineAlignment(BaselineAlignment value) { baselineAlignment = value;}
    public void setBold(boolean value) {
        this.bold = value;
    }
    public void setColor(Color value) { color = value; }
    public void setFontFamily(String value) {
        this.fontFamily = value;
    }
    public void setItalic(boolean value) {
        this.italic = value;
    }
    public void setSize(double value) { fontSize = value; }
    public void setStrikeOut(boolean value) {
        this.strikeOut = value;
    }
    public void setUnderline(boolean value) {
        this.underline = value;
    }
}
