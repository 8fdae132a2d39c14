/*
 * Holds printer-specific geometry for a label part (driver name, label width and height, left and
 * top margins, vertical and horizontal gaps) plus a sensor type. loadFromXml reads the Driver
 * attribute and the measurement child elements, toXml writes them back as a PrinterAdjustment
 * element, and clone makes an independent copy.
 */
package com.garderio.printengine.labelpartsdb;

import android.text.TextUtils;

import com.garderio.printengine.common.XmlUtils;

import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class PrinterAdjustment {
    public String driver;
    /**
     * Measurement fields start at 0.0 and keep that value when the matching element is absent or
     * empty.
     */
    public double width = 0.0;
    public double height = 0.0;
    public double marginLeft = 0.0;
    public double marginTop = 0.0;
    public double gapVertical = 0.0;
    public double gapHorizontal = 0.0;
    /**
     * Defaults to None until setSensorType is called; clone carries it over.
     */
    public PartSensorType sensorType = PartSensorType.None;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public double getGapHorizontal() {
        return gapHorizontal;
    }

    public void setGapHorizontal(double gapHorizontal) {
        this.gapHorizontal = gapHorizontal;
    }

    public double getGapVertical() {
        return gapVertical;
    }

    public void setGapVertical(double gapVertical) {
        this.gapVertical = gapVertical;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(double marginLeft) {
        this.marginLeft = marginLeft;
    }

    public double getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(double marginTop) {
        this.marginTop = marginTop;
    }

    public PartSensorType getSensorType() {
        return sensorType;
    }

    public void setSensorType(PartSensorType sensorType) {
        this.sensorType = sensorType;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void loadFromXml(Node node) {
        // Driver is taken from an attribute; the measurements come from child elements below.
        setDriver(XmlUtils.getAttribute(node, "Driver"));

        NodeList tagNodes = node.getChildNodes();
        // Children are matched by exact, case-sensitive element name; unknown names and whitespace
        // text nodes fall through every branch and are ignored, and if a name repeats the later
        // element wins.
        for (int j = 0; j < tagNodes.getLength(); ++j) {
            Node tagNode = tagNodes.item(j);
            String nodeName = tagNode.getNodeName();
            String nodeValue = tagNode.getTextContent();

            if (nodeName.equals("Width")) {
                // An empty element leaves the field at its previous value, 0.0 for a new object;
                // non-numeric text such as "12mm" makes Double.parseDouble throw
                // NumberFormatException.
                if (!TextUtils.isEmpty(nodeValue)) {
                    setWidth(Double.parseDouble(nodeValue));
                }
            } else if (nodeName.equals("Height")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setHeight(Double.parseDouble(nodeValue));
                }
            } else if (nodeName.equals("MarginLeft")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setMarginLeft(Double.parseDouble(nodeValue));
                }
            } else if (nodeName.equals("MarginTop")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setMarginTop(Double.parseDouble(nodeValue));
                }
            } else if (nodeName.equals("GapVertical")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setGapVertical(Double.parseDouble(nodeValue));
                }
            } else if (nodeName.equals("GapHorizontal")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setGapHorizontal(Double.parseDouble(nodeValue));
                }
            }
        }
    }

    public void toXml(XmlSerializer xmlSerializer, String namespace) throws IOException {
        // Elements are written in the order Width, Height, MarginLeft, MarginTop, GapVertical,
        // GapHorizontal; loadFromXml matches them by name, so the order is not needed to read them
        // back.
        xmlSerializer.startTag(namespace, "PrinterAdjustment");
        // Driver is written as an attribute, matching where loadFromXml reads it.
        xmlSerializer.attribute(namespace, "Driver", this.getDriver());
        //Width
        xmlSerializer.startTag(namespace, "Width");
        // Each of the six values is cast to int, dropping the fraction toward zero: a width of
        // 50.8 is written as "50", so a load after a save gives 50.0.
        xmlSerializer.text(String.valueOf((int) getWidth()));
        xmlSerializer.endTag(namespace, "Width");
        //Height
        xmlSerializer.startTag(namespace, "Height");
        xmlSerializer.text(String.valueOf((int) getHeight()));
        xmlSerializer.endTag(namespace, "Height");
        //Margin Left
        xmlSerializer.startTag(namespace, "MarginLeft");
        xmlSerializer.text(String.valueOf((int) getMarginLeft()));
        xmlSerializer.endTag(namespace, "MarginLeft");
        //Margin Top
        xmlSerializer.startTag(namespace, "MarginTop");
        xmlSerializer.text(String.valueOf((int) getMarginTop()));
        xmlSerializer.endTag(namespace, "MarginTop");
        //Vertical gap
        xmlSerializer.startTag(namespace, "GapVertical");
        xmlSerializer.text(String.valueOf((int) getGapVertical()));
        xmlSerializer.endTag(namespace, "GapVertical");
        //Horizontal Gap
        xmlSerializer.startTag(namespace, "GapHorizontal");
        xmlSerializer.text(String.valueOf((int) getGapHorizontal()));
        xmlSerializer.endTag(namespace, "GapHorizontal");

        //</PrinterAdjustment>
        xmlSerializer.endTag(namespace, "PrinterAdjustment");
    }

    @Override
    public PrinterAdjustment clone(){
        // Every field is a primitive, an immutable String or an enum, so the copy shares no
        // mutable state with the original.
        PrinterAdjustment newPrinterAdjustment = new PrinterAdjustment();
        newPrinterAdjustment.driver = this.driver;
        newPrinterAdjustment.width = this.width;
        newPrinterAdjustment.height = this.height;
        newPrinterAdjustment.marginLeft = this.marginLeft;
        newPrinterAdjustment.marginTop = this.marginTop;
        newPrinterAdjustment.gapVertical = this.gapVertical;
        newPrinterAdjustment.gapHorizontal = this.gapHorizontal;
        newPrinterAdjustment.sensorType = this.sensorType;
        return newPrinterAdjustment;
    }
}
