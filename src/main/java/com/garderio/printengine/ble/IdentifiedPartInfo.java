package com.garderio.printengine.ble;

import com.garderio.printengine.labelpartsdb.LabelPartInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The part a BLE printer has installed: its names, its media flags and its size in inches. The
 * printer and the catalogue give sizes in hundredths of an inch, a label part in ten-thousandths.
 */
public class IdentifiedPartInfo {
    public List<IdentifiedPartName> relatedPartNames;
    public boolean mediaIsPreSized;
    public boolean mediaIsPermaSleeve;
    public boolean mediaIsSelfLam;
    public double width;
    public double height;
    public double leftOffset;
    public double verticalOffset;
    public IdentifiedPartInfoType partInfoType;
    /**
     * The parts database entry the part was found as; null for a part described otherwise.
     */
    public LabelPartInfo labelPartInfo;

    /**
     * No part: no names and no size.
     */
    public IdentifiedPartInfo() {
        this(new ArrayList<>(), false, false, false, 0, 0, 0, 0);
        this.partInfoType = IdentifiedPartInfoType.PartNotFound;
    }

    public IdentifiedPartInfo(List<IdentifiedPartName> relatedPartNames, boolean mediaIsPreSized, boolean mediaIsPermaSleeve, boolean mediaIsSelfLam,
                              int width, int height, int leftOffset, int verticalOffset) {
        this.relatedPartNames = relatedPartNames;
        this.mediaIsPreSized = mediaIsPreSized;
        this.mediaIsPermaSleeve = mediaIsPermaSleeve;
        this.mediaIsSelfLam = mediaIsSelfLam;
        this.width = width / 100.0;
        this.height = height / 100.0;
        this.leftOffset = leftOffset / 100.0;
        this.verticalOffset = verticalOffset / 100.0;
        this.partInfoType = IdentifiedPartInfoType.PartFound;
    }

    /**
     * A part without names, described by what the printer reports.
     */
    public IdentifiedPartInfo(boolean mediaIsPreSized, boolean mediaIsPermaSleeve, boolean mediaIsSelfLam,
                              int width, int height, int leftOffset, int verticalOffset, IdentifiedPartInfoType partInfoType) {
        this(new ArrayList<>(), mediaIsPreSized, mediaIsPermaSleeve, mediaIsSelfLam, width, height, leftOffset, verticalOffset);
        this.partInfoType = partInfoType;
    }

    /**
     * A part of the parts database under one of its Y numbers; its name is the one the part lists
     * for that Y number, else its own.
     */
    public IdentifiedPartInfo(String yNumber, LabelPartInfo partInfo) {
        String partName = yNumber != null ? partInfo.getRelatedParts().get(yNumber) : null;
        this.relatedPartNames = Collections.singletonList(new IdentifiedPartName(yNumber, partName != null ? partName : partInfo.getName()));
        this.mediaIsPreSized = !partInfo.isContinuous();
        this.mediaIsPermaSleeve = partInfo.isSlitSleeve();
        this.width = partInfo.getWidth() / 10000.0;
        this.height = partInfo.getHeight() / 10000.0;
        this.leftOffset = partInfo.getMarginLeft() / 10000.0;
        this.verticalOffset = partInfo.getMarginTop() / 10000.0;
        this.partInfoType = IdentifiedPartInfoType.PartFound;
        this.labelPartInfo = partInfo;
    }

    /**
     * The first name's part name, or null when there is none.
     */
    public String getPartName() {
        return relatedPartNames.isEmpty() ? null : relatedPartNames.get(0).getPartName();
    }

    public String getYNumber() {
        return relatedPartNames.isEmpty() ? null : relatedPartNames.get(0).getYNumber();
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getLeftOffset() {
        return leftOffset;
    }

    public double getVerticalOffset() {
        return verticalOffset;
    }
}
