/*
 * Holds one label part's size, sheet layout, margins, flags, zones, printer types and printer
 * adjustments, and moves that data between XML and design regions. loadFieldsFromNode reads a Part
 * element into an instance, and toXml writes the same element names back. getBasicDataXmlString
 * and createFromBasicData wrap one Part in a PartsDatabase/Parts envelope marked schema version
 * 1.0. Dimensions are stored as numbers that the code divides by 10000 when it builds region sizes
 * or zone bounds. clone gives the copy its own zone, adjustment and related-part collections,
 * while printer type entries stay shared.
 */
package com.garderio.printengine.labelpartsdb;

import android.util.Xml;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.common.XmlUtils;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.enumerations.PageOrientation;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class LabelPartInfo implements Cloneable {
    public String partId;

    public String defaultYNumber;

    public String partName;
    public String description;

    public double height;
    public double width;

    public double linerWidth;

    public double gapHorizontal;
    public double gapVertical;
    public double marginLeft;
    public double marginTop;
    public double unprintableLeft;
    public double unprintableTop;
    public int columnsPerSheet;
    public int rowsPerSheet;

    public int rotation;

    public LabelOutputOrientation outputOrientation;
    public boolean factoryDefined;
    public boolean custom;
    public boolean prePrinted;
    public boolean doubleSided;

    /**
     * Set from the IsContinuous element. In landscape it also changes how
     * GetPrintableZoneBoundsInInchesForLabelContent turns zone bounds.
     */
    public boolean isContinuous;
    public boolean isSlitSleeve;

    public PartSensorType sensorType;

    /**
     * Filled by loadFieldsFromNode, one entry per Zone element. Only entries whose type is
     * Printable feed the printable bounds.
     */
    public List<LabelZoneInfo> zones;

    public LabelFamilyInfo familyInfo;

    /**
     * Maps a related part's Y number to that part's name. isSame compares these keys, and toXml
     * writes each entry as the YNumber and PartName attributes.
     */
    public Hashtable<String, String> relatedParts;

    /**
     * After loadFieldsFromNode, each entry carries only an ID. loadFromXml swaps them for the
     * database's full entries only when it is given a database.
     */
    public ArrayList<PrinterTypeInfo> printerTypes;

    public LabelPartInfo() {
        this.partId = "";
        this.defaultYNumber = "0";

        this.printerTypes = new ArrayList();

        this.familyInfo = new LabelFamilyInfo();
        this.partName = "Default Part";
        this.description = "";

        // At the code's divide-by-10000 scale, 10000 gives a 1.0 by 1.0 label in regions and zone
        // bounds.
        this.height = 10000;
        this.width = 10000;

        this.marginLeft = 0;
        this.marginTop = 0;

        this.unprintableLeft = 0;
        this.unprintableTop = 0;

        this.linerWidth = 20000;

        this.columnsPerSheet = 1;
        this.rowsPerSheet = 1;
        this.gapHorizontal = 0;
        this.gapVertical = 0;

        this.rotation = 0;
        this.outputOrientation = LabelOutputOrientation.Landscape;
        this.factoryDefined = true;
        this.custom = false;
        this.prePrinted = false;
        this.doubleSided = false;
        this.isContinuous = false;
        this.isSlitSleeve = false;
        this.sensorType = PartSensorType.None;

        this.zones = new ArrayList();
        // printerAdjustments is declared further down, between the getters, but it is still set
        // here with the other lists.
        this.printerAdjustments = new ArrayList();
        this.relatedParts = new Hashtable<String, String>();
    }

    @Override
    public LabelPartInfo clone() {
        // super.clone copies every field one-for-one, so familyInfo and the other object fields
        // still point at the same objects as this part. Only the four collections below are
        // rebuilt.
        LabelPartInfo labelPart = null;
        try {
            labelPart = (LabelPartInfo) super.clone();

            int count = this.printerTypes.size();
            // A new list, but it holds the same PrinterTypeInfo objects, so changing one entry
            // changes it in both parts.
            labelPart.printerTypes = new ArrayList<PrinterTypeInfo>();
            for (int i = 0; i < count; i++) {
                labelPart.printerTypes.add(this.printerTypes.get(i));
            }

            count = this.zones.size();
            labelPart.zones = new ArrayList<LabelZoneInfo>();
            for (int i = 0; i < count; i++) {
                // Zones and adjustments are cloned one by one, so editing a copy's zone does not
                // touch the original's zone.
                labelPart.zones.add(this.zones.get(i).clone());
            }

            count = this.printerAdjustments.size();
            labelPart.printerAdjustments = new ArrayList<PrinterAdjustment>();
            for (int i = 0; i < count; i++) {
                labelPart.printerAdjustments.add(this.printerAdjustments.get(i).clone());
            }

            labelPart.relatedParts = new Hashtable<String, String>();
            for (Map.Entry<String, String> entry : this.relatedParts.entrySet()) {
                labelPart.relatedParts.put(entry.getKey(), entry.getValue());
            }
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            // Part implements Cloneable, so this branch is not reached in practice. It only turns
            // the checked exception into an unchecked one.
            throw new RuntimeException(cloneNotSupportedException);
        }

        return labelPart;
    }

    public Region createRegion(Design ownerDesign) {
        // Both back and fore colours are white. All geometry then comes from
        // updateRegionFromPartInfo, so later part edits can be pushed to the same region with that
        // call.
        Region region = new Region();
        region.setOwnerDesign(ownerDesign);
        region.setBackColor(Colors.WHITE);
        region.setForeColor(Colors.WHITE);

        this.updateRegionFromPartInfo(region);

        return region;
    }

    public String getBasicDataXmlString() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);

            // start doc
            serializer.startDocument("UTF-8", false);
            // This envelope is the exact shape createFromBasicData checks: root PartsDatabase,
            // FileSchemaVersion "1.0", and a Parts child holding the Part.
            serializer.startTag("", "PartsDatabase");

            serializer.attribute("", "FileSchemaVersion", "1.0");
            serializer.startTag("", "Parts");

            toXml(serializer, "");

            serializer.endTag("", "Parts");
            serializer.endTag("", "PartsDatabase");
            serializer.endDocument();
        } catch (Exception e) {
            // Any serializer failure is reported as a java.lang.Error with this message, not as an
            // IOException.
            throw new Error("Error saving LabelPartInfo to XML");
        }

        return writer.toString();
    }

    public int getColumnsPerSheet() {
        return this.columnsPerSheet;
    }

    public String getDefaultYNumber() {
        return this.defaultYNumber;
    }

    public String getDescription() {
        return this.description;
    }

    public LabelFamilyInfo getFamilyInfo() {
        return this.familyInfo;
    }

    public double getGapHorizontal() {
        return this.gapHorizontal;
    }

    public double getGapVertical() {
        return this.gapVertical;
    }

    public double getHeight() {
        return this.height;
    }

    public String getId() {
        return this.partId;
    }

    public double getLinerWidth() {
        return this.linerWidth;
    }

    public double getMarginLeft() {
        return this.marginLeft;
    }

    public double getMarginTop() {
        return this.marginTop;
    }

    public String getName() {
        return this.partName;
    }

    public LabelOutputOrientation getOutputOrientation() {
        return this.outputOrientation;
    }

    /**
     * Returns the live list, not a copy. loadFieldsFromNode appends to it through this getter.
     */
    public List<PrinterAdjustment> getPrinterAdjustments() {
        return this.printerAdjustments;
    }

    /**
     * Filled by loadFieldsFromNode, one entry per PrinterAdjustment element. toXml writes the
     * entries after the zones.
     */
    public ArrayList<PrinterAdjustment> printerAdjustments;

    public List<PrinterTypeInfo> getPrinterTypes() {
        return this.printerTypes;
    }

    public Hashtable<String, String> getRelatedParts() {
        return this.relatedParts;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getRowsPerSheet() {
        return this.rowsPerSheet;
    }

    public PartSensorType getSensorType() {
        return this.sensorType;
    }

    public double getUnprintableLeft() {
        return this.unprintableLeft;
    }

    public double getUnprintableTop() {
        return this.unprintableTop;
    }

    public double getWidth() {
        return this.width;
    }

    /**
     * Returns the live list. Callers that add to it change this part directly.
     */
    public List<LabelZoneInfo> getZones() {
        return this.zones;
    }

    public boolean isContinuous() {
        return this.isContinuous;
    }

    public boolean isCustom() {
        return this.custom;
    }

    public boolean isDoubleSided() {
        return this.doubleSided;
    }

    public boolean isFactoryDefined() {
        return this.factoryDefined;
    }

    public boolean isPrePrinted() {
        return this.prePrinted;
    }

    /**
     * Matches in three ways, in this order: names equal ignoring case; default Y numbers equal
     * ignoring case; or the other part's default Y number is a key in this part's relatedParts.
     * Example: if this part has related key "Y2" and the other part's default Y number is "y2",
     * the result is true. Only this part's related list is checked, so a.isSame(b) and b.isSame(a)
     * can differ.
     */
    public boolean isSame(LabelPartInfo labelPartInfo) {
        if (this.partName.compareToIgnoreCase(labelPartInfo.partName) == 0) {
            return true;
        }
        String otherDefaultYNumber = labelPartInfo.defaultYNumber;
        // The null check covers only this part's Y number. A null on the other side just fails
        // equalsIgnoreCase.
        if ((this.defaultYNumber != null) && (this.defaultYNumber.equalsIgnoreCase(otherDefaultYNumber))) {
            return true;
        }

        for (String yNumber : this.relatedParts.keySet()) {
            if (yNumber.equalsIgnoreCase(otherDefaultYNumber)) {
                return true;
            }
        }

        return false;
    }

    public boolean isSlitSleeve() {
        return this.isSlitSleeve;
    }

    /**
     * Fields, zones and other child items are added onto whatever the part already holds. Loading
     * twice into the same instance adds the zones, adjustments and printer types twice.
     */
    public void loadFromXml(PartsDatabase database, Node protoNode) {
        Node node = protoNode;
        LabelPartInfo.loadFieldsFromNode(this, node);

        if (database != null) {
            // Copies the ID-only printer type entries, empties the list, then adds back the
            // database's entry for each ID. IDs the database does not know are dropped, and the
            // order follows the XML.
            ArrayList itemsToLoad = new ArrayList();
            itemsToLoad.addAll(this.printerTypes);
            this.printerTypes.clear();

            for (PrinterTypeInfo printer : (ArrayList<PrinterTypeInfo>) itemsToLoad) {
                PrinterTypeInfo printerTypeInfo = database.getPrinterTypeInfoById(printer.getId());
                if (printerTypeInfo != null) {
                    this.printerTypes.add(printerTypeInfo);
                }
            }
        }
    }

    public void loadFromXml(String labelPartXmlString) {
        // Loads from the first child node of the parsed result, which is expected to be the Part
        // element itself, without a PartsDatabase envelope.
        Node xmlDocument = XmlUtils.getXmlDocument(labelPartXmlString);
        NodeList children = xmlDocument.getChildNodes();
        Node node = children.item(0);
        loadFromXml(node);
    }

    public void loadFromXml(Node protoNode) {
        // With no database, printer types keep the ID-only entries built from the XML.
        this.loadFromXml(null, protoNode);
    }

    public void setColumnsPerSheet(int columnsPerSheet) {
        this.columnsPerSheet = columnsPerSheet;
    }

    public void setContinuous(boolean continuous) {
        this.isContinuous = continuous;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setDefaultYNumber(String yNumber) {
        this.defaultYNumber = yNumber;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDoubleSided(boolean doubleSided) {
        this.doubleSided = doubleSided;
    }

    public void setFactoryDefined(boolean factoryDefined) {
        this.factoryDefined = factoryDefined;
    }

    public void setFamilyInfo(LabelFamilyInfo familyInfo) {
        this.familyInfo = familyInfo;
    }

    public void setGapHorizontal(double gapHorizontal) {
        this.gapHorizontal = gapHorizontal;
    }

    public void setGapVertical(double gapVertical) {
        this.gapVertical = gapVertical;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setId(String id) {
        this.partId = id;
    }

    public void setLinerWidth(double linerWidth) {
        this.linerWidth = linerWidth;
    }

    public void setMarginLeft(double marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginTop(double marginTop) {
        this.marginTop = marginTop;
    }

    public void setName(String name) {
        this.partName = name;
    }

    public void setOutputOrientation(LabelOutputOrientation outputOrientation) {
        this.outputOrientation = outputOrientation;
    }

    public void setPrePrinted(boolean prePrinted) {
        this.prePrinted = prePrinted;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setRowsPerSheet(int rowsPerSheet) {
        this.rowsPerSheet = rowsPerSheet;
    }

    public void setSensorType(PartSensorType sensorType) {
        this.sensorType = sensorType;
    }

    public void setSlitSleeve(boolean slitSleeve) {
        this.isSlitSleeve = slitSleeve;
    }

    public void setUnprintableLeft(double unprintableLeft) {
        this.unprintableLeft = unprintableLeft;
    }

    public void setUnprintableTop(double unprintableTop) {
        this.unprintableTop = unprintableTop;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setZones(List<LabelZoneInfo> zones) {
        this.zones = zones;
    }

    /**
     * Converts each Printable zone to a rectangle by dividing by 10000, then adjusts it to
     * landscape output when needed. If the part has no Printable zones, it returns one zone
     * covering the whole label.
     */
    public static Collection<ZoneInfo> GetPrintableZoneBoundsInInchesForLabelContent(LabelPartInfo labelPart) {
        List<LabelZoneInfo> printableZones = labelPart.getZones().stream().filter(
                labelZoneInfo -> labelZoneInfo.getZoneType() == ZoneType.Printable).collect(
                Collectors.toList());

        ArrayList<ZoneInfo> retList = new ArrayList<ZoneInfo>();
        for (LabelZoneInfo lzi : printableZones) {
            ZoneInfo zi = new ZoneInfo();
            zi.setZoneID(lzi.getId());

            double offsetX = PartDimensionInInches(lzi.getOffsetX());
            double offsetY = PartDimensionInInches(lzi.getOffsetY());
            double width = PartDimensionInInches(lzi.getWidth());
            double height = PartDimensionInInches(lzi.getHeight());
            Rect bounds = new Rect(offsetX, offsetY, width, height);

            // For portrait output the bounds are returned as read. Landscape turns them a quarter
            // turn, so the zone's width and height swap.
            if (labelPart.getOutputOrientation() == LabelOutputOrientation.Landscape) {
                if (labelPart.isContinuous() == false) {
                    // For non-continuous parts the new X is measured back from the label height.
                    // Example: label height 20000 (2.0) with a zone at X 0.5, Y 0.25, width 1.0
                    // and height 0.5 becomes X 2.0 - (0.25 + 0.5) = 1.25, Y 0.5, width 0.5, height
                    // 1.0.
                    bounds = new Rect(PartDimensionInInches(labelPart.getHeight()) - (bounds.getY() + bounds.getHeight()),
                            bounds.getX(),
                            bounds.getHeight(),
                            bounds.getWidth());
                } else {
                    // Continuous parts only swap the axes, so the zone above becomes X 0.25, Y
                    // 0.5, width 0.5, height 1.0.
                    bounds = new Rect(bounds.getY(),
                            bounds.getX(),
                            bounds.getHeight(),
                            bounds.getWidth());
                }
            }

            zi.setBounds(bounds);
            retList.add(zi);
        }

        if (retList.size() == 0) {
            // In landscape the label's height is used as the width and its width as the height,
            // matching the swap applied to real zones. Example: width 40000 and height 20000 in
            // landscape give bounds of 2.0 by 4.0.
            double boundWidth = PartDimensionInInches((labelPart.getOutputOrientation() == LabelOutputOrientation.Landscape) ? labelPart.getHeight(): labelPart.getWidth());
            double boundHeight = PartDimensionInInches((labelPart.getOutputOrientation() == LabelOutputOrientation.Landscape) ? labelPart.getWidth(): labelPart.getHeight());
            ZoneInfo zi = new ZoneInfo();
            zi.setBounds(new Rect(0, 0, boundWidth, boundHeight));
            // The fallback zone gets a fixed ID built from two zeros, not an ID from the part's
            // zones.
            zi.setZoneID(new UUID(0, 0));
            retList.add(zi);
        }

        return retList;
    }

    /**
     * Element names here match those loadFieldsFromNode reads, so output from this method can be
     * loaded back. The part's own data is written first, then its zones, then its printer
     * adjustments.
     */
    public void toXml(XmlSerializer xml, String ns) throws IOException {
        xml.startTag(ns, "Part");
        xml.attribute(ns, "ID", this.getId());

        xml.startTag(ns, "Name");
        xml.text(this.getName());
        xml.endTag(ns, "Name");

        xml.startTag(ns, "DefaultYNumber");
        xml.text(this.getDefaultYNumber());
        xml.endTag(ns, "DefaultYNumber");

        xml.startTag(ns, "RelatedParts");
        // Hashtable gives no set iteration order, so the order of RelatedPart elements can vary
        // between runs.
        for (String yNumber : this.getRelatedParts().keySet()) {
            xml.startTag(ns, "RelatedPart");
            xml.attribute(ns, "PartName", this.getRelatedParts().get(yNumber));
            xml.attribute(ns, "YNumber", yNumber);
            xml.endTag(ns, "RelatedPart");
        }
        xml.endTag(ns, "RelatedParts");

        // Only printer type IDs are written. Loading them back gives ID-only entries until a
        // database resolves them.
        for (PrinterTypeInfo printerType : this.getPrinterTypes()) {
            xml.startTag(ns, "PrinterType");
            xml.text(printerType.getId());
            xml.endTag(ns, "PrinterType");
        }

        xml.startTag(ns, "Description");
        xml.text(this.getDescription());
        xml.endTag(ns, "Description");

        xml.startTag(ns, "Width");
        // The (int) cast drops any fraction, so 12345.9 is written as 12345. Integer values
        // survive the round trip unchanged.
        xml.text(String.valueOf((int) this.getWidth()));
        xml.endTag(ns, "Width");

        xml.startTag(ns, "Height");
        xml.text(String.valueOf((int) this.getHeight()));
        xml.endTag(ns, "Height");

        xml.startTag(ns, "MarginLeft");
        xml.text(String.valueOf((int) this.getMarginLeft()));
        xml.endTag(ns, "MarginLeft");

        xml.startTag(ns, "MarginTop");
        xml.text(String.valueOf((int) this.getMarginTop()));
        xml.endTag(ns, "MarginTop");

        // The liner width is written under the element name WebWidth, the same name
        // loadFieldsFromNode reads.
        xml.startTag(ns, "WebWidth");
        xml.text(String.valueOf((int) this.getLinerWidth()));
        xml.endTag(ns, "WebWidth");

        xml.startTag(ns, "UnPrintableLeft");
        xml.text(String.valueOf((int) this.getUnprintableLeft()));
        xml.endTag(ns, "UnPrintableLeft");

        xml.startTag(ns, "UnPrintableTop");
        xml.text(String.valueOf((int) this.getUnprintableTop()));
        xml.endTag(ns, "UnPrintableTop");

        xml.startTag(ns, "ColumnsPerSheet");
        xml.text(String.valueOf(this.getColumnsPerSheet()));
        xml.endTag(ns, "ColumnsPerSheet");

        xml.startTag(ns, "RowsPerSheet");
        xml.text(String.valueOf(this.getRowsPerSheet()));
        xml.endTag(ns, "RowsPerSheet");

        xml.startTag(ns, "GapVertical");
        xml.text(String.valueOf((int) this.getGapVertical()));
        xml.endTag(ns, "GapVertical");

        xml.startTag(ns, "GapHorizontal");
        xml.text(String.valueOf((int) this.getGapHorizontal()));
        xml.endTag(ns, "GapHorizontal");

        xml.startTag(ns, "Rotation");
        xml.text(String.valueOf(this.getRotation()));
        xml.endTag(ns, "Rotation");

        xml.startTag(ns, "OutputOrientation");
        // Enums are written by their constant names, which loadFieldsFromNode parses back with
        // valueOf.
        xml.text(this.getOutputOrientation().toString());
        xml.endTag(ns, "OutputOrientation");

        xml.startTag(ns, "IsFactoryDefined");
        xml.text(String.valueOf(this.isFactoryDefined()));
        xml.endTag(ns, "IsFactoryDefined");

        xml.startTag(ns, "IsCustom");
        xml.text(String.valueOf(this.isCustom()));
        xml.endTag(ns, "IsCustom");

        xml.startTag(ns, "IsPrePrinted");
        xml.text(String.valueOf(this.isPrePrinted()));
        xml.endTag(ns, "IsPrePrinted");

        xml.startTag(ns, "IsDoubleSided");
        xml.text(String.valueOf(this.isDoubleSided()));
        xml.endTag(ns, "IsDoubleSided");

        xml.startTag(ns, "SensorType");
        xml.text(this.getSensorType().toString());
        xml.endTag(ns, "SensorType");

        xml.startTag(ns, "IsContinuous");
        xml.text(String.valueOf(this.isContinuous()));
        xml.endTag(ns, "IsContinuous");

        xml.startTag(ns, "IsSlitSleeve");
        xml.text(String.valueOf(this.isSlitSleeve()));
        xml.endTag(ns, "IsSlitSleeve");

        for (LabelZoneInfo labelZoneInfo : this.getZones()) {
            labelZoneInfo.toXml(xml, ns);
        }

        for (PrinterAdjustment adjust : this.getPrinterAdjustments()) {
            adjust.toXml(xml, ns);
        }

        xml.endTag(ns, "Part");
    }

    /**
     * Writes the bare Part element as the document root, with no PartsDatabase envelope. This is
     * the form loadFromXml(String) reads.
     */
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);

            // start doc
            serializer.startDocument("UTF-8", false);

            this.toXml(serializer, "");

            serializer.endDocument();
        } catch (Exception e) {
            throw new Error("Error saving LabelPartInfo to XML");
        }

        return writer.toString();
    }

    public void updateRegionFromPartInfo(Region region) {
        this.updateRegionFromPartInfo(region, null);
    }

    /**
     * Turns the stored dimensions into region units by dividing by 10000, then sets the region's
     * size and sub-label grid from them. rollIdOverride is not read here.
     */
    public void updateRegionFromPartInfo(Region region, String rollIdOverride) {
        // get the part dimensions
        double labelWidth = this.width / 10000;
        double labelHeight = this.height / 10000;

        // get the data of the part
        double marginHorizontal = this.gapVertical / 10000;
        double marginVertical = this.gapHorizontal / 10000;
        double leftMargin = this.marginLeft / 10000;
        double topMargin = this.marginTop / 10000;

        // get the label width taking into account the margins and the gap
        double regionWidth = (columnsPerSheet * labelWidth) + ((columnsPerSheet - 1) * marginVertical) + leftMargin;
        // get the label height taking into account the margins and the gap
        double regionHeight = (rowsPerSheet * labelHeight) + ((rowsPerSheet - 1) * marginHorizontal) + topMargin;

        // set the region pieces
        region.setWidth(regionWidth);
        region.setHeight(regionHeight);
        region.getPageProperties().setLeftMargin(leftMargin);
        region.getPageProperties().setTopMargin(topMargin);
        region.getPageProperties().setSubLabelWidth(labelWidth);
        region.getPageProperties().setSubLabelHeight(labelHeight);
        region.getPageProperties().setHorizontalQty(this.columnsPerSheet);
        region.getPageProperties().setVerticalQty(this.rowsPerSheet);
        region.getPageProperties().setHorizontalGap(marginVertical);
        region.getPageProperties().setVerticalGap(marginHorizontal);
        // Any orientation other than Landscape maps to Portrait.
        region.getPageProperties().setPageOrientation(this.outputOrientation == LabelOutputOrientation.Landscape ?
                PageOrientation.Landscape :
                PageOrientation.Portrait);
    }

    /**
     * Divides by 10000, so 12500 becomes 1.25. This int overload gives the same result as the
     * double overload below.
     */
    public static double PartDimensionInInches(int partDimensionInThousandthsOfAnInch)
    {
        return Double.valueOf(partDimensionInThousandthsOfAnInch) / 10000;
    }

    public static double PartDimensionInInches(double partDimensionInThousandthsOfAnInch)
    {
        return partDimensionInThousandthsOfAnInch / 10000;
    }

    /**
     * Reads a Part element into data. The ID attribute is read first, then each known child
     * element sets one field or adds an item; unknown elements are ignored.
     */
    public static void loadFieldsFromNode(LabelPartInfo data, Node node) {
        String id = XmlUtils.getAttribute(node, "ID");
        if (id != null) {
            data.setId(id);
        }

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName();
            String value = child.getTextContent();
            // Whitespace between elements arrives as #text nodes, which carry no field.
            if (name.equals("#text")) {
                continue;
            } else if (name.equals("Name")) {
                data.setName(value);
            } else if (name.equals("RelatedParts")) {
                NodeList relatedChildren = child.getChildNodes();
                for (int relatedIndex = 0; relatedIndex < relatedChildren.getLength(); relatedIndex++) {
                    Node relatedPart = relatedChildren.item(relatedIndex);

                    String yNumber = XmlUtils.getAttribute(relatedPart, "YNumber");
                    String partName = XmlUtils.getAttribute(relatedPart, "PartName");

                    // When the same Y number appears more than once, the first entry is kept and
                    // later ones are ignored.
                    if ((yNumber != null) && (partName != null) && (!data.getRelatedParts().containsKey(yNumber))) {
                        data.getRelatedParts().put(yNumber, partName);
                    }
                }
            } else if (name.equals("DefaultYNumber")) {
                data.setDefaultYNumber(value);
            } else if (name.equals("Description")) {
                data.setDescription(value);
            } else if (name.equals("Width")) {
                // Width, Height, margins, WebWidth, counts and gaps have no empty check, so empty
                // or non-numeric text throws NumberFormatException.
                data.setWidth(Double.parseDouble(value));
            } else if (name.equals("Height")) {
                data.setHeight(Double.parseDouble(value));
            } else if (name.equals("MarginLeft")) {
                data.setMarginLeft(Double.parseDouble(value));
            } else if (name.equals("MarginTop")) {
                data.setMarginTop(Double.parseDouble(value));
            } else if (name.equals("UnPrintableLeft")) {
                // An empty UnPrintable value sets zero instead of failing the parse.
                if (!value.equals("")) {
                    data.setUnprintableLeft(Double.parseDouble(value));
                } else {
                    data.setUnprintableLeft(0);
                }
            } else if (name.equals("UnPrintableTop")) {
                if (!value.equals("")) {
                    data.setUnprintableTop(Double.parseDouble(value));
                } else {
                    data.setUnprintableTop(0);
                }
            } else if (name.equals("WebWidth")) {
                data.setLinerWidth(Double.parseDouble(value));
            } else if (name.equals("ColumnsPerSheet")) {
                data.setColumnsPerSheet(Integer.parseInt(value));
            } else if (name.equals("RowsPerSheet")) {
                data.setRowsPerSheet(Integer.parseInt(value));
            } else if (name.equals("GapVertical")) {
                data.setGapVertical(Double.parseDouble(value));
            } else if (name.equals("GapHorizontal")) {
                data.setGapHorizontal(Double.parseDouble(value));
            } else if (name.equals("Rotation")) {
                // Empty Rotation, OutputOrientation and SensorType values keep the values already
                // on data, such as the constructor defaults.
                if (!value.equals("")) {
                    data.setRotation(Integer.parseInt(value));
                }
            } else if (name.equals("OutputOrientation")) {
                if (!value.equals("")) {
                    // valueOf needs the exact constant name and throws IllegalArgumentException
                    // for anything else.
                    data.setOutputOrientation(LabelOutputOrientation.valueOf(value));
                }
            } else if (name.equals("IsFactoryDefined")) {
                // parseBoolean gives true only for "true" in any case; any other text, empty
                // included, gives false.
                data.setFactoryDefined(Boolean.parseBoolean(value));
            } else if (name.equals("IsCustom")) {
                if (value != "") {
                    data.setCustom(Boolean.parseBoolean(value));
                }
            } else if (name.equals("IsPrePrinted")) {
                if (value != "") {
                    data.setPrePrinted(Boolean.parseBoolean(value));
                }
            } else if (name.equals("IsDoubleSided")) {
                if (value != "") {
                    data.setDoubleSided(Boolean.parseBoolean(value));
                }
            } else if (name.equals("SensorType")) {
                if (!value.equals("")) {
                    data.setSensorType(PartSensorType.valueOf(value));
                }
            } else if (name.equals("IsContinuous")) {
                if (value != "") {
                    data.setContinuous(Boolean.parseBoolean(value));
                }
            } else if (name.equals("IsSlitSleeve")) {
                if (value != "") {
                    data.setSlitSleeve(Boolean.parseBoolean(value));
                }
            } else if (name.equals("Zone")) {
                LabelZoneInfo zone = new LabelZoneInfo();
                // The zone takes the part's ID as it stands at this point. This is already the
                // XML's ID attribute, because that attribute is read before the children.
                zone.setLabelPartId(data.getId());
                zone.setParentLabelPart(data);
                zone.loadFromXml(child);
                data.getZones().add(zone);
            } else if (name.equals("PrinterAdjustment")) {
                PrinterAdjustment adjustment = new PrinterAdjustment();
                adjustment.loadFromXml(child);
                data.getPrinterAdjustments().add(adjustment);
            } else if (name.equals("PrinterType") && value != "") {
                // Only the ID is known here. loadFromXml can replace this entry with the
                // database's full entry.
                PrinterTypeInfo printerType = new PrinterTypeInfo();
                printerType.setId(value);
                data.printerTypes.add(printerType);
            }
        }
    }

    /**
     * Reads the envelope written by getBasicDataXmlString and loads only the first Part inside the
     * first Parts element. If no Parts or Part element is found, it returns a part with the
     * constructor defaults.
     */
    public static LabelPartInfo createFromBasicData(String partDataXmlString) {
        try {
            Node xmlDocument = XmlUtils.getXmlDocument(partDataXmlString);

            LabelPartInfo partInfo = new LabelPartInfo();

            Node topNode = xmlDocument.getFirstChild();
            // The root must be PartsDatabase, and the schema version must be 1.0, compared
            // ignoring case. Otherwise an IOException is raised, which is rethrown below.
            if ((topNode == null) || (!topNode.getNodeName().equals("PartsDatabase"))) {
                throw new IOException("Invalid file format");
            }

            String version = XmlUtils.getAttribute(topNode, "FileSchemaVersion");
            if (version == null || !version.equalsIgnoreCase("1.0")) {
                throw new IOException("Unsupported file format.");
            }

            NodeList childNodes = topNode.getChildNodes();
            for (int loop = 0; loop < childNodes.getLength(); loop++) {
                Node currNode = childNodes.item(loop);
                if (currNode.getNodeName().equals("Parts")) {
                    // right now we are just taking the first part
                    Node partNode = currNode.getFirstChild();
                    // Walks the siblings to skip whitespace text nodes and stops at the first
                    // Part. Any later parts are ignored.
                    while (partNode != null) {
                        if (partNode.getNodeName().equals("Part")) {
                            loadFieldsFromNode(partInfo, partNode);
                            break;
                        }
                        partNode = partNode.getNextSibling();
                    }
                    return partInfo;
                }
            }

            return partInfo;
        } catch (IOException e) {
            // Rethrows the IOException unchanged although the method declares no checked
            // exceptions. The throw keyword tells the compiler the method ends here.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown as it
        // is.
        throw (T) thrown;
    }
}
