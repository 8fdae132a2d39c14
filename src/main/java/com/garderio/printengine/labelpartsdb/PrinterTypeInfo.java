/*
 * Describes the capabilities of one printer type: an id, a display name and a set of boolean flags
 * such as monochrome, spot and full colour printing, dithering, cutter and poster support.
 * PartsDatabase.load creates one per PrinterTypes entry and calls loadFromXml, which reads the ID
 * attribute and then sets each flag from a matching child element. Flags with no non-empty element
 * keep their false default.
 */
package com.garderio.printengine.labelpartsdb;

import android.text.TextUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrinterTypeInfo {

    public String id = null;
    /**
     * Kept when the XML has no Name element or an empty one.
     */
    public String name = "Default Name";
    /**
     * All flags default to false, so a printer type with no element for a capability reports it as
     * unsupported.
     */
    public boolean canPrintMonochrome = false;
    public boolean canPrintSpotColor = false;
    public boolean canPrintFullColor = false;
    public boolean canDitherToMono = false;
    public boolean canTransparentBlt = false;
    public boolean hasCutter = false;
    public boolean posterPrinter = false;
    public boolean psiFromVglDriver = false;
    public boolean appControlsDriver = false;
    public boolean tht = false;

    public PrinterTypeInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCanTransparentBlt(boolean canTransparentBlt) {
        this.canTransparentBlt = canTransparentBlt;
    }

    public void setCanPrintMonochrome(boolean canPrintMonochrome) {
        this.canPrintMonochrome = canPrintMonochrome;
    }

    public void setCanPrintSpotColor(boolean canPrintSpotColor) {
        this.canPrintSpotColor = canPrintSpotColor;
    }

    public void setCanPrintFullColor(boolean canPrintFullColor) {
        this.canPrintFullColor = canPrintFullColor;
    }

    public void setCanDitherToMono(boolean canDitherToMono) {
        this.canDitherToMono = canDitherToMono;
    }

    public void setHasCutter(boolean hasCutter) {
        this.hasCutter = hasCutter;
    }

    public void setPosterPrinter(boolean posterPrinter) {
        this.posterPrinter = posterPrinter;
    }

    public void setPsiFromVglDriver(boolean psiFromVglDriver) {
        this.psiFromVglDriver = psiFromVglDriver;
    }

    public void setAppControlsDriver(boolean appControlsDriver) {
        this.appControlsDriver = appControlsDriver;
    }

    public void setTht(boolean tht) {
        this.tht = tht;
    }

    public boolean isCanDitherToMono() {
        return canDitherToMono;
    }

    public boolean isCanPrintFullColor() {
        return canPrintFullColor;
    }

    public boolean isCanPrintMonochrome() {
        return canPrintMonochrome;
    }

    public boolean isCanPrintSpotColor() {
        return canPrintSpotColor;
    }

    public boolean isCanTransparentBlt() {
        return canTransparentBlt;
    }

    public boolean isHasCutter() {
        return this.hasCutter;
    }

    public boolean isPosterPrinter() {
        return this.posterPrinter;
    }

    public boolean isPsiFromVglDriver() {
        return this.psiFromVglDriver;
    }

    public boolean isAppControlsDriver() {
        return appControlsDriver;
    }


    public boolean isTht() {
        return tht;
    }

    public void loadFromXml(PartsDatabase partsDatabase, Node printerTypeNode) {
        // The ID attribute is required: if it is absent, getNamedItem returns null and the chained
        // getNodeValue throws NullPointerException before any child is read.
        this.setId(printerTypeNode.getAttributes().getNamedItem("ID").getNodeValue());
        NodeList tagNodes = printerTypeNode.getChildNodes();

        // Child elements are matched by exact element name, case included, and the names differ
        // from the fields: Monochrome sets canPrintMonochrome, Cutter sets hasCutter and THT sets
        // tht. Unknown elements and whitespace text are ignored, and if an element repeats the
        // later one wins.
        for (int k = 0; k < tagNodes.getLength(); k++) {
            Node tagNode = tagNodes.item(k);
            String nodeName = tagNode.getNodeName();
            String nodeValue = tagNode.getTextContent();

            if (nodeName.equals("Name")) {
                // Empty text skips the setter so the default stays.
                if (!TextUtils.isEmpty(nodeValue)) {
                    setName(nodeValue);
                }
            }  else if (nodeName.equals("Monochrome")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    // Boolean.parseBoolean is true only for "true" in any letter case, so "True"
                    // turns the flag on while "1" or "yes" sets it to false.
                    setCanPrintMonochrome(Boolean.parseBoolean(nodeValue));
                }
            }  else if (nodeName.equals("SpotColor")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setCanPrintSpotColor(Boolean.parseBoolean(nodeValue));
                }
            }  else if (nodeName.equals("FullColor")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setCanPrintFullColor(Boolean.parseBoolean(nodeValue));
                }
            }  else if (nodeName.equals("DitherToMono")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setCanDitherToMono(Boolean.parseBoolean(nodeValue));
                }
            } else if (nodeName.equals("TransparentBlt")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setCanTransparentBlt(Boolean.parseBoolean(nodeValue));
                }
            } else if (nodeName.equals("Cutter")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setHasCutter(Boolean.parseBoolean(nodeValue));
                }
            }else if (nodeName.equals("PosterPrinter")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setPosterPrinter(Boolean.parseBoolean(nodeValue));
                }
            } else if (nodeName.equals("PsiFromVglDriver")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setPsiFromVglDriver(Boolean.parseBoolean(nodeValue));
                }
            }else if (nodeName.equals("AppControlsDriver")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setAppControlsDriver(Boolean.parseBoolean(nodeValue));
                }
            }
            else if (nodeName.equals("THT")) {
                if (!TextUtils.isEmpty(nodeValue)) {
                    setTht(Boolean.parseBoolean(nodeValue));
                }
            }
        }
    }

}
