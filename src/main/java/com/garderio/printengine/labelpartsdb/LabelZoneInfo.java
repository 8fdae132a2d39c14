/*
 * Holds one zone of a label part (its UUID, shape, type, side, size, offset, corner radius and
 * rotation) and moves it between a DOM node and an XmlSerializer. loadFromXml fills the fields
 * from a Zone element's attributes and its Name child, toXml writes them back as a Zone element,
 * and clone gives a field-by-field copy. getRect and setRect treat the offset and size as one
 * Rect. The zone keeps a plain reference back to its owning LabelPartInfo, which loadFromXml
 * leaves as it was.
 */
package com.garderio.printengine.labelpartsdb;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.common.XmlUtils;

import java.io.IOException;
import java.util.UUID;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class LabelZoneInfo {

    public UUID id;
    public String labelPartId;
    public String name;
    public boolean userEditable;
    /**
     * Default shape until loadFromXml reads the Shape attribute or setZoneShape is called.
     */
    public ZoneShape zoneShape = ZoneShape.Rectangle;
    public int labelSide;
    public double height = 0.0;
    public double width = 0.0;
    public double offsetX = 0.0;
    public double offsetY = 0.0;
    public double cornerRadius = 0.0;
    public int rotation = 0;
    /**
     * Zones start as Nonprintable; loadFromXml overwrites this from the Type attribute.
     */
    public ZoneType zoneType = ZoneType.Nonprintable;
    /**
     * Back-reference to the owning part, set through setParentLabelPart or direct assignment;
     * clone shares this reference rather than copying the part.
     */
    public LabelPartInfo parentLabelPart;

    public double getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(double cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getLabelPartId() {
        return labelPartId;
    }

    public void setLabelPartId(String labelPartId) {
        this.labelPartId = labelPartId;
    }

    public int getLabelSide() {
        return labelSide;
    }

    public void setLabelSide(int labelSide) {
        this.labelSide = labelSide;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public LabelPartInfo getParentLabelPart() {
        return parentLabelPart;
    }

    public void setParentLabelPart(LabelPartInfo parentLabelPart) {
        this.parentLabelPart = parentLabelPart;
    }


    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Returns the bounding Rect of the zone.
     */
    public Rect getRect() {
        // A new Rect is built from offsetX, offsetY, width and height in that order on each call,
        // so changing the returned Rect does not move or resize the zone.
        return new Rect(getOffsetX(), getOffsetY(), getWidth(), getHeight());
    }

    /**
     * Sets the bounding Rect of the zone.
     */
    public void setRect(Rect rect) {
        // Copies the four values out of rect, so later changes to rect do not reach the zone;
        // corner radius, shape and rotation are left as they are.
        offsetX = rect.getLeft();
        offsetY = rect.getTop();
        width = rect.getWidth();
        height = rect.getHeight();
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public ZoneShape getZoneShape() {
        return zoneShape;
    }

    public void setZoneShape(ZoneShape zoneShape) {
        this.zoneShape = zoneShape;
    }

    public ZoneType getZoneType() {
        return zoneType;
    }

    public void setZoneType(ZoneType zoneType) {
        this.zoneType = zoneType;
    }

    public boolean isUserEditable() {
        return userEditable;
    }

    public void setUserEditable(boolean userEditable) {
        this.userEditable = userEditable;
    }


    public void loadFromXml(Node zoneNode) {
        UUID id;
        // Curly braces around the ID are optional: the braced and the bare form both reduce to the
        // plain UUID text that UUID.fromString accepts.
        String idText = String.valueOf(XmlUtils.getAttribute(zoneNode, "ID"));

        if (idText.startsWith("{")) {
            idText = idText.substring(1);
        }

        if (idText.endsWith("}")) {
            idText = idText.substring(0, idText.length() - 1);
        }

        // A missing or malformed ID makes UUID.fromString throw IllegalArgumentException, and none
        // of the fields after it are read.
        id = UUID.fromString(idText);
        setId(id);
        // Type and Shape must spell an enum constant exactly, for example "Printable" or
        // "RoundedRectangle"; any other text, including a different case, makes valueOf throw.
        setZoneType(ZoneType.valueOf(XmlUtils.getAttribute(zoneNode, "Type")));
        setZoneShape(ZoneShape.valueOf(XmlUtils.getAttribute(zoneNode, "Shape")));
        // LabelSide must be integer text and the size, offset and corner-radius attributes decimal
        // text, or parsing throws NumberFormatException and loading stops there.
        setLabelSide(Integer.parseInt(XmlUtils.getAttribute(zoneNode, "LabelSide")));
        setWidth(Double.parseDouble(XmlUtils.getAttribute(zoneNode, "Width")));
        setHeight(Double.parseDouble(XmlUtils.getAttribute(zoneNode, "Height")));
        setOffsetX(Double.parseDouble(XmlUtils.getAttribute(zoneNode, "OffsetX")));
        setOffsetY(Double.parseDouble(XmlUtils.getAttribute(zoneNode, "OffsetY")));
        setCornerRadius(Double.parseDouble(XmlUtils.getAttribute(zoneNode, "CornerRadius")));
        // Boolean.parseBoolean gives true only for "true" in any letter case; text such as "1" or
        // "yes" gives false.
        setUserEditable(Boolean.parseBoolean(XmlUtils.getAttribute(zoneNode, "UserEditable")));
        NodeList tagNodes = zoneNode.getChildNodes();

        for (int i = 0; i < tagNodes.getLength(); i++) {
            Node tagNode = tagNodes.item(i);
            String nodeName = tagNode.getNodeName();
            String nodeText = tagNode.getTextContent();
            // Only a child element named Name is used; an empty Name leaves the current name as it
            // was, which for a new zone is null.
            if (nodeName.equals("Name")) {
                if (!"".equals(nodeText)) {
                    setName(nodeText);
                }
            }

        }
    }

    public void toXml(XmlSerializer xmlSerializer, String namespace) throws IOException {
        //Zone
        xmlSerializer.startTag(namespace, "Zone");
        // UUID.toString writes the ID without braces, a form loadFromXml reads back as well.
        xmlSerializer.attribute(namespace, "ID", getId().toString());
        xmlSerializer.attribute(namespace, "Type", getZoneType().toString());
        xmlSerializer.attribute(namespace, "Shape", getZoneShape().toString());
        xmlSerializer.attribute(namespace, "LabelSide", String.valueOf(getLabelSide()));
        // Each double is cast to int before writing, truncating toward zero, so a width of 25.8 is
        // written as "25" and an offset of -0.6 as "0"; a later loadFromXml reads back the whole
        // number.
        xmlSerializer.attribute(namespace, "Width", String.valueOf((int) getWidth()));
        xmlSerializer.attribute(namespace, "Height", String.valueOf((int) getHeight()));
        xmlSerializer.attribute(namespace, "OffsetX", String.valueOf((int) getOffsetX()));
        xmlSerializer.attribute(namespace, "OffsetY", String.valueOf((int) getOffsetY()));
        xmlSerializer.attribute(namespace, "CornerRadius", String.valueOf((int) getCornerRadius()));
        xmlSerializer.attribute(namespace, "UserEditable", String.valueOf(isUserEditable()));

        //Name
        xmlSerializer.startTag(namespace, "Name");
        xmlSerializer.text(getName());
        xmlSerializer.endTag(namespace, "Name");

        //</Zone>
        xmlSerializer.endTag(namespace, "Zone");
    }

    @Override
    public LabelZoneInfo clone() {
        // Each field is copied by assignment; the UUID and enums are immutable, but
        // parentLabelPart is the same object, so the copy still points at the original part. No
        // super.clone call is made, so the class needs no Cloneable.
        LabelZoneInfo newLabelZone = new LabelZoneInfo();
        newLabelZone.labelPartId = this.labelPartId;
        newLabelZone.id = this.id;
        newLabelZone.name = this.name;
        newLabelZone.userEditable = this.userEditable;
        newLabelZone.zoneShape = this.zoneShape;
        newLabelZone.labelSide = this.labelSide;
        newLabelZone.height = this.height;
        newLabelZone.width = this.width;
        newLabelZone.offsetX = this.offsetX;
        newLabelZone.offsetY = this.offsetY;
        newLabelZone.cornerRadius = this.cornerRadius;
        newLabelZone.rotation = this.rotation;
        newLabelZone.zoneType = this.zoneType;
        newLabelZone.parentLabelPart = this.parentLabelPart;

        return newLabelZone;
    }
}
