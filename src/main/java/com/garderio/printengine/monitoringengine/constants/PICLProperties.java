/*
 * Defines a fixed set of PICL property descriptors as static final fields, each created once when
 * the class loads. Every public descriptor is a PICLProperty built from a label, the printer
 * component identifier, one group identifier and one property identifier, in that argument order.
 * The private string constants let descriptors share one copy of each identifier. The class keeps
 * no other state and needs no particular order of calls.
 */
package com.garderio.printengine.monitoringengine.constants;

import com.garderio.printengine.monitoringengine.PICLProperty;

/**
 * The PICL properties the engine names. All belong to the printer component, whose responses feed
 * the bidi properties; each is sent as "group:property". The four substrate areas are four groups
 * sharing one set of property identifiers. The lists under /propertyDBs use the same identifiers.
 */
public final class PICLProperties {

    /**
     * Every descriptor below takes this as its second argument, so changing it moves all of them
     * to another component at once.
     */
    private static final String PrinterComponent = "90AF7DE7-6DB1-45AF-A46F-C66605612E61";
    /**
     * Each public descriptor takes exactly one of these group identifiers as its third argument.
     */
    private static final String FirmwareGroup = "D5B94579-4FE9-4D17-9AB5-1BE85C6B2D0A";
    private static final String PrinterGroup = "17E58080-E6D7-4789-9C29-9CA008B81749";
    private static final String PrintQueueGroup = "5C5F5A82-B160-420C-ABED-3E26534CBFD8";
    private static final String RibbonGroup = "BFD455F9-4260-411B-B4D5-7704B2C38EE8";
    private static final String SubstrateGroup = "F8533F08-D150-4A9F-9AA5-A9E5AB8430F3";
    /**
     * The four area descriptor blocks reuse the same property identifiers, so these groups are the
     * only thing that tells Area 0 through Area 3 apart. If two areas had the same group, their
     * descriptors would get identical group and property arguments.
     */
    private static final String SubstrateArea0Group = "6FB82098-9A67-4AB3-8881-4D218DB3276C";
    private static final String SubstrateArea1Group = "F1596165-2C96-4768-985D-A4168D3717D3";
    private static final String SubstrateArea2Group = "6A54F1FD-D2F6-47D4-8145-7B3A596832CA";
    private static final String SubstrateArea3Group = "BB09DCE9-1E87-40A2-8702-D39A9A5FB59E";
    private static final String DisplayedErrorGroup = "27B473E8-67A3-4B92-BA81-70DAA4AC3E41";
    private static final String PowerGroup = "CF8ED7FE-EE85-4A58-ACE6-CDE3FDA68070";
    /**
     * Only AllJobsGroup below uses this as its group. The Identifier suffix keeps it apart from
     * that public field's name.
     */
    private static final String AllJobsGroupIdentifier = "D3BDA7E5-BDC4-46E4-85F9-286A2602048D";

    /**
     * These property identifiers are shared by all four area groups. Editing one changes that
     * property for every area at once.
     */
    private static final String AreaWidth = "3BCF49AE-028E-4DFE-9805-D07DF635EF3E";
    private static final String AreaHeight = "D1973CF4-9EDD-4B73-B48C-A51758BA2581";
    private static final String AreaHorizontalOffset = "45EB067B-EAAD-4774-9C7E-90A3A5B31FEA";
    private static final String AreaVerticalOffset = "08C05E06-087C-430A-9A3F-E7148737F762";
    private static final String AreaIsPrintable = "2BF9396A-529C-4489-BCFE-1D746F2CA8D3";
    private static final String AreaRotation = "0BDDB468-917E-496F-A3B6-90EB37F5A83C";
    private static final String AreaShape = "4E524095-A0D0-49F2-973F-66F055D9C3C0";

    /**
     * Within a descriptor the label comes first and the component never varies. Only the group and
     * the property identifier tell two descriptors apart, and the label plays no part in that.
     */
    public static final PICLProperty FirmwareDriverName = new PICLProperty("Firmware Driver Name", PrinterComponent, FirmwareGroup, "64C123A6-81F9-46CF-953A-62C81FC2A6F8");
    public static final PICLProperty FirmwareVersion = new PICLProperty("Firmware Version", PrinterComponent, FirmwareGroup, "F07FDC16-C3DB-4D5C-BA0E-E07F344C3EA3");
    /**
     * PrinterGroup is used by this descriptor alone.
     */
    public static final PICLProperty PrinterSerialNumber = new PICLProperty("Printer Serial Number", PrinterComponent, PrinterGroup, "396DBE82-8C2F-4223-8571-4985CEE693D1");
    /**
     * PrintQueueGroup is used by this descriptor alone.
     */
    public static final PICLProperty TotalJobsQueued = new PICLProperty("Total Jobs Queued", PrinterComponent, PrintQueueGroup, "B0145E58-5FEA-472B-8CE9-4776BBDFA724");
    /**
     * Its group is used by no other descriptor. The label "All Jobs" differs from the field name,
     * so a search by label will not find the field.
     */
    public static final PICLProperty AllJobsGroup = new PICLProperty("All Jobs", PrinterComponent, AllJobsGroupIdentifier, "08A29DE5-6B2A-4959-B98D-687C67708F6A");
    /**
     * RibbonGroup covers four descriptors that differ only in their property identifiers.
     */
    public static final PICLProperty RibbonPartNumber = new PICLProperty("Ribbon Part Number", PrinterComponent, RibbonGroup, "DFD37A26-3CA3-40A5-9E78-2BB10A2E8E74");
    public static final PICLProperty RibbonColor = new PICLProperty("Ribbon Color", PrinterComponent, RibbonGroup, "D639EFF4-C37B-42BF-80B9-8361AAECCAF8");
    public static final PICLProperty RibbonRemainingPercent = new PICLProperty("Ribbon Remaining Percent", PrinterComponent, RibbonGroup, "FF241F60-59B8-4DF3-AC6C-A74D6687BAF7");
    public static final PICLProperty RibbonIsInvalid = new PICLProperty("Ribbon Is Invalid", PrinterComponent, RibbonGroup, "A8C0B5CB-C1B5-45D4-9B15-6F441755D768");
    /**
     * Every descriptor from here through SubstrateIsTearoff uses SubstrateGroup with its own
     * literal property identifier. The area descriptors that follow use shared identifiers
     * instead.
     */
    public static final PICLProperty SubstratePartNumber = new PICLProperty("Substrate Part Number", PrinterComponent, SubstrateGroup, "BDE08C0D-CB7D-4738-8AEE-DA771A70EBC6");
    public static final PICLProperty SubstrateYNumber = new PICLProperty("Substrate Y Number", PrinterComponent, SubstrateGroup, "05E84A11-563D-45AE-99E4-6181828F3FCC");
    public static final PICLProperty SubstrateIsCustom = new PICLProperty("Substrate Is Custom", PrinterComponent, SubstrateGroup, "18637969-1D3B-4D1A-A11A-2144D2BDE05B");
    public static final PICLProperty SubstrateIsPrePrinted = new PICLProperty("Substrate Is Pre Printed", PrinterComponent, SubstrateGroup, "DD8DB47C-7470-41BA-89F5-45D95367E38F");
    public static final PICLProperty SubstrateHeight = new PICLProperty("Substrate Height", PrinterComponent, SubstrateGroup, "785F7C9A-1714-4601-BF2A-A7D04F2C8EC2");
    public static final PICLProperty SubstrateWidth = new PICLProperty("Substrate Width", PrinterComponent, SubstrateGroup, "F4BA9C0B-8341-47D9-9423-3E3AD9ABF11A");
    public static final PICLProperty SubstrateLabelLinerLeftOffset = new PICLProperty("Substrate Label Liner Left Offset", PrinterComponent, SubstrateGroup, "5A943788-865D-4562-83C0-CFFCF828403D");
    public static final PICLProperty SubstratePartsAcross = new PICLProperty("Substrate Parts Across", PrinterComponent, SubstrateGroup, "C12760B4-8D00-4254-BAA8-D005125225B1");
    public static final PICLProperty SubstrateVerticalGap = new PICLProperty("Substrate Vertical Gap", PrinterComponent, SubstrateGroup, "F793CB82-945A-4DBB-8CA6-F05334E986AE");
    public static final PICLProperty SubstrateHorizontalGap = new PICLProperty("Substrate Horizontal Gap", PrinterComponent, SubstrateGroup, "1A6C411C-D0EE-4B31-ADD1-E63B7C8EFD8A");
    public static final PICLProperty SubstrateLinerWidth = new PICLProperty("Substrate Liner Width", PrinterComponent, SubstrateGroup, "EF6D3EF7-BA2C-47D4-86A6-11AAE6A42036");
    public static final PICLProperty SubstrateIsDieCut = new PICLProperty("Substrate Is Die Cut", PrinterComponent, SubstrateGroup, "B06C45A9-D1D0-44CA-B6F1-80D611C89A18");
    public static final PICLProperty SubstrateIsContinuous = new PICLProperty("Substrate Is Continuous", PrinterComponent, SubstrateGroup, "0AC31FFF-A40B-4585-8262-05A3B3F82BDE");
    public static final PICLProperty SubstrateIsGapSensed = new PICLProperty("Substrate Is Gap Sensed", PrinterComponent, SubstrateGroup, "C39BF88F-5EFC-4C70-9A28-5F5A6FB816FC");
    public static final PICLProperty SubstrateIsEdgeNotched = new PICLProperty("Substrate Is Edge Notched", PrinterComponent, SubstrateGroup, "74979F81-9831-4B58-A5D2-4F97B3E6AE33");
    /**
     * Area descriptors below exist for areas 0 to 3 only. A count above four has no descriptors in
     * this class for the extra areas.
     */
    public static final PICLProperty SubstrateNumberOfAreas = new PICLProperty("Substrate Number Of Areas", PrinterComponent, SubstrateGroup, "A16ECF82-BB50-436A-9844-1FB4B20F92D1");
    public static final PICLProperty SubstrateIsInvalid = new PICLProperty("Substrate Is Invalid", PrinterComponent, SubstrateGroup, "36A42D6C-0F3B-4AF2-B7CE-4FC8E3AD4378");
    public static final PICLProperty SubstrateLabelColor = new PICLProperty("Substrate Label Color", PrinterComponent, SubstrateGroup, "2BAED5EF-BA0E-444B-92F1-1667A6F9990D");
    public static final PICLProperty SubstrateRemainingPercent = new PICLProperty("Substrate Remaining Percent", PrinterComponent, SubstrateGroup, "51A0E2F0-13A2-40B9-936B-E2723CA6B15C");
    public static final PICLProperty SubstrateIsTearoff = new PICLProperty("Substrate Is Tearoff", PrinterComponent, SubstrateGroup, "68279612-5662-416E-84D0-28072F0CE993");
    /**
     * Each area has a block of seven descriptors in this order: width, height, horizontal offset,
     * vertical offset, is printable, rotation, shape. For example, SubstrateArea2Rotation pairs
     * SubstrateArea2Group with AreaRotation, the same property identifier that
     * SubstrateArea0Rotation uses.
     */
    public static final PICLProperty SubstrateArea0Width = new PICLProperty("Substrate Area 0 Width", PrinterComponent, SubstrateArea0Group, AreaWidth);
    public static final PICLProperty SubstrateArea0Height = new PICLProperty("Substrate Area 0 Height", PrinterComponent, SubstrateArea0Group, AreaHeight);
    public static final PICLProperty SubstrateArea0HorizontalOffset = new PICLProperty("Substrate Area 0 Horizontal Offset", PrinterComponent, SubstrateArea0Group, AreaHorizontalOffset);
    public static final PICLProperty SubstrateArea0VerticalOffset = new PICLProperty("Substrate Area 0 Vertical Offset", PrinterComponent, SubstrateArea0Group, AreaVerticalOffset);
    public static final PICLProperty SubstrateArea0IsPrintable = new PICLProperty("Substrate Area 0 Is Printable", PrinterComponent, SubstrateArea0Group, AreaIsPrintable);
    public static final PICLProperty SubstrateArea0Rotation = new PICLProperty("Substrate Area 0 Rotation", PrinterComponent, SubstrateArea0Group, AreaRotation);
    public static final PICLProperty SubstrateArea0Shape = new PICLProperty("Substrate Area 0 Shape", PrinterComponent, SubstrateArea0Group, AreaShape);
    /**
     * The area 1 block has the same seven property identifiers in the same order, only with
     * SubstrateArea1Group.
     */
    public static final PICLProperty SubstrateArea1Width = new PICLProperty("Substrate Area 1 Width", PrinterComponent, SubstrateArea1Group, AreaWidth);
    public static final PICLProperty SubstrateArea1Height = new PICLProperty("Substrate Area 1 Height", PrinterComponent, SubstrateArea1Group, AreaHeight);
    public static final PICLProperty SubstrateArea1HorizontalOffset = new PICLProperty("Substrate Area 1 Horizontal Offset", PrinterComponent, SubstrateArea1Group, AreaHorizontalOffset);
    public static final PICLProperty SubstrateArea1VerticalOffset = new PICLProperty("Substrate Area 1 Vertical Offset", PrinterComponent, SubstrateArea1Group, AreaVerticalOffset);
    public static final PICLProperty SubstrateArea1IsPrintable = new PICLProperty("Substrate Area 1 Is Printable", PrinterComponent, SubstrateArea1Group, AreaIsPrintable);
    public static final PICLProperty SubstrateArea1Rotation = new PICLProperty("Substrate Area 1 Rotation", PrinterComponent, SubstrateArea1Group, AreaRotation);
    public static final PICLProperty SubstrateArea1Shape = new PICLProperty("Substrate Area 1 Shape", PrinterComponent, SubstrateArea1Group, AreaShape);
    /**
     * The area 2 block follows the same pattern with SubstrateArea2Group.
     */
    public static final PICLProperty SubstrateArea2Width = new PICLProperty("Substrate Area 2 Width", PrinterComponent, SubstrateArea2Group, AreaWidth);
    public static final PICLProperty SubstrateArea2Height = new PICLProperty("Substrate Area 2 Height", PrinterComponent, SubstrateArea2Group, AreaHeight);
    public static final PICLProperty SubstrateArea2HorizontalOffset = new PICLProperty("Substrate Area 2 Horizontal Offset", PrinterComponent, SubstrateArea2Group, AreaHorizontalOffset);
    public static final PICLProperty SubstrateArea2VerticalOffset = new PICLProperty("Substrate Area 2 Vertical Offset", PrinterComponent, SubstrateArea2Group, AreaVerticalOffset);
    public static final PICLProperty SubstrateArea2IsPrintable = new PICLProperty("Substrate Area 2 Is Printable", PrinterComponent, SubstrateArea2Group, AreaIsPrintable);
    public static final PICLProperty SubstrateArea2Rotation = new PICLProperty("Substrate Area 2 Rotation", PrinterComponent, SubstrateArea2Group, AreaRotation);
    public static final PICLProperty SubstrateArea2Shape = new PICLProperty("Substrate Area 2 Shape", PrinterComponent, SubstrateArea2Group, AreaShape);
    /**
     * The area 3 block is the last one; another area would need a new group constant and seven new
     * descriptors.
     */
    public static final PICLProperty SubstrateArea3Width = new PICLProperty("Substrate Area 3 Width", PrinterComponent, SubstrateArea3Group, AreaWidth);
    public static final PICLProperty SubstrateArea3Height = new PICLProperty("Substrate Area 3 Height", PrinterComponent, SubstrateArea3Group, AreaHeight);
    public static final PICLProperty SubstrateArea3HorizontalOffset = new PICLProperty("Substrate Area 3 Horizontal Offset", PrinterComponent, SubstrateArea3Group, AreaHorizontalOffset);
    public static final PICLProperty SubstrateArea3VerticalOffset = new PICLProperty("Substrate Area 3 Vertical Offset", PrinterComponent, SubstrateArea3Group, AreaVerticalOffset);
    public static final PICLProperty SubstrateArea3IsPrintable = new PICLProperty("Substrate Area 3 Is Printable", PrinterComponent, SubstrateArea3Group, AreaIsPrintable);
    public static final PICLProperty SubstrateArea3Rotation = new PICLProperty("Substrate Area 3 Rotation", PrinterComponent, SubstrateArea3Group, AreaRotation);
    public static final PICLProperty SubstrateArea3Shape = new PICLProperty("Substrate Area 3 Shape", PrinterComponent, SubstrateArea3Group, AreaShape);
    /**
     * These five descriptors share DisplayedErrorGroup and differ only in their literal property
     * identifiers.
     */
    public static final PICLProperty DisplayedErrorBody = new PICLProperty("Displayed Error Body", PrinterComponent, DisplayedErrorGroup, "69D38B3D-9446-4B42-A916-D56E3B979D16");
    public static final PICLProperty DisplayedErrorRemedy = new PICLProperty("Displayed Error Remedy", PrinterComponent, DisplayedErrorGroup, "C8698FE2-7BBD-48A5-958B-FF18D05A1DFA");
    public static final PICLProperty DisplayedErrorSeverity = new PICLProperty("Displayed Error Severity", PrinterComponent, DisplayedErrorGroup, "EB625B12-AC78-47D5-B6DA-8C2387046A74");
    public static final PICLProperty DisplayedErrorShortTitle = new PICLProperty("Displayed Error Short Title", PrinterComponent, DisplayedErrorGroup, "625BFDEB-943F-42EC-876A-656CCB33B15D");
    public static final PICLProperty DisplayedErrorTitle = new PICLProperty("Displayed Error Title", PrinterComponent, DisplayedErrorGroup, "5D82B828-0CC9-4A2D-A09D-EB495DFD0ABE");
    /**
     * PowerGroup is used by these two descriptors alone.
     */
    public static final PICLProperty BatteryChargePercentage = new PICLProperty("Battery Charge Percentage", PrinterComponent, PowerGroup, "BD8C8621-0FD9-4A63-8E64-9565CA537270");
    public static final PICLProperty AcConnected = new PICLProperty("AC Connected", PrinterComponent, PowerGroup, "BBFE1545-4AE8-49C2-B801-87CFA3A4FCFD");

    /**
     * The constructor is private and empty, so the class cannot be instantiated and is used only
     * through its static fields.
     */
    private PICLProperties() {
    }
}
