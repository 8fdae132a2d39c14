/*
 * Builds a fixed catalogue of 24 part entries. Each IdentifiedPartInfo groups one or more
 * IdentifiedPartName pairs, a numeric string and a model string, that share the same three
 * booleans and four ints. The constructor adds the entries to the instance list in a fixed order,
 * then publishes that list through a static holder so code without the registry object can reach
 * the latest catalogue. No method here searches the entries.
 */
package app.printer.ble;

import com.garderio.printengine.ble.IdentifiedPartInfo;
import com.garderio.printengine.ble.IdentifiedPartName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * All data is set up in the constructor, which creates new entry and name objects on every call.
 * Two registries therefore share no entries, although the static holder only points at the newest
 * one.
 */
public final class IdentifiedPartRegistry {

    /**
     * Public and per instance, so callers can read or change it directly. Entry order matters to
     * any front-to-back scan, because one model appears in two entries.
     */
    public ArrayList<IdentifiedPartInfo> partInfos = new ArrayList<>();
    /**
     * Static and reassigned by every constructor call, so it holds exactly one list: the partInfos
     * of the latest registry. Until a registry is built it is the empty list created here. The
     * same list object is stored, so later changes to that registry's partInfos show through this
     * holder.
     */
    public static ArrayList<ArrayList<IdentifiedPartInfo>> partInfoHolders = new ArrayList<>();
    /**
     * One shared instance from the no-argument constructor, created when the class loads. It is
     * kept apart from the catalogue and is never added to partInfos.
     */
    public static final IdentifiedPartInfo defaultPartInfo = new IdentifiedPartInfo();
    /**
     * Each entry passes its names, then three booleans, then four ints. The second boolean is true
     * only for the -C-342 groups, and there the other two booleans are false. The second int is
     * non-zero exactly where the first boolean is true, for example 50 and 75 in the first two
     * entries. The last int is 0 everywhere except M21R0-206-427 and M21RO-207-427, where it
     * repeats the second int (70 and 110). Following these patterns keeps a new entry consistent
     * with the rest.
     */
    public IdentifiedPartRegistry(){
        // M21-11-427
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList( new IdentifiedPartName("4918675", "M21-11-427")),
                        true,
                        false,
                        true,
                        37,
                        50,
                        9,
                        0));
        // M21-11-499,M21-7-423
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4918682", "M21-11-499"), new IdentifiedPartName("4918687", "M21-7-423")),
                        true,
                        false,
                        false,
                        50,
                        75,
                        7,
                        0));
        // M21-125-C-342, M21-125-C-342-YL
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4900592", "M21-125-C-342"), new IdentifiedPartName("4900578", "M21-125-C-342-YL")),
                        false,
                        true,
                        false,
                        21, 0, 0, 0));
        // M21-1250-427
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList(new IdentifiedPartName("4900577", "M21-1250-427")),
                        false,
                        false,
                        true,
                        50, 0, 0, 0));
        // M21-131-461, M21-131-499, M21-17-423
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("5027106", "M21-131-461"), new IdentifiedPartName("4918683", "M21-131-499"), new IdentifiedPartName("4918688", "M21-17-423")),
                        true,
                        false,
                        false,
                        50, 100, 7, 0));
        // M21-18-427
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList(new IdentifiedPartName("4918676", "M21-18-427")),
                        true,
                        false,
                        true,
                        37, 100, 9, 0));
        // M21-136-499,M21-30-423
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4918685", "M21-136-499"), new IdentifiedPartName("4918690", "M21-30-423")),
                        true,
                        false,
                        false,
                        75, 150, 0, 0));
        // M21-137-423,M21-137-499
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4918691", "M21-137-423"), new IdentifiedPartName("4918686", "M21-137-499")),
                        true,
                        false,
                        false,
                        75, 200, 0, 0));
        // M21-1500-427
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList(new IdentifiedPartName("4900579", "M21-1500-427")),
                        false,
                        false,
                        true,
                        50, 0, 23, 0));
        // M21-18-423, M21-18-499
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4918689", "M21-18-423"), new IdentifiedPartName("4918684", "M21-18-499")),
                        true,
                        false,
                        false,
                        75, 100, 0, 0));
        // M21-187-C-342, M21-187-C-342-YL
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4900580", "M21-187-C-342"), new IdentifiedPartName("4900581", "M21-187-C-342-YL")),
                        false,
                        true,
                        false,
                        31, 0, 0, 0));
        // M21-250-(414, 423, 430, 430-WT-CL, 595-WT, 595-YL)
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4857738", "M21-250-414"),
                                new IdentifiedPartName("4900602", "M21-250-423"),
                                new IdentifiedPartName("4900603", "M21-250-430"),
                                new IdentifiedPartName("4900604", "M21-250-430-WT-CL"),
                                new IdentifiedPartName("4900605", "M21-250-595-WT"),
                                new IdentifiedPartName("4900606", "M21-250-595-YL")),
                        false,
                        false,
                        false,
                        25, 0, 0, 0));
        // M21-250-C-342, M21-250-C-342-YL
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4900607", "M21-250-C-342"), new IdentifiedPartName("4900608", "M21-250-C-342-YL")),
                        false,
                        true,
                        false,
                        41, 0, 0, 0));
        // M21-375-(423, 430, 430-WT-CL, 461, 488, 499, 595-BK, 595-BL, 595-BR, 595-GN, 595-GY,
        // 595-OR, 595-PL, 595-RD, 595-WT, 595-YL, 7425), M21-375-499-TB
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4900609", "M21-375-423"),
                                new IdentifiedPartName("4900610", "M21-375-430"),
                                new IdentifiedPartName("4900611", "M21-375-430-WT-CL"),
                                new IdentifiedPartName("4900612", "M21-375-461"),
                                new IdentifiedPartName("4900613", "M21-375-488"),
                                new IdentifiedPartName("4900614", "M21-375-499"),
                                new IdentifiedPartName("4900616", "M21-375-595-BK"),
                                new IdentifiedPartName("4900617", "M21-375-595-BL"),
                                new IdentifiedPartName("4900618", "M21-375-595-BR"),
                                new IdentifiedPartName("4900619", "M21-375-595-GN"),
                                new IdentifiedPartName("4900620", "M21-375-595-GY"),
                                new IdentifiedPartName("4900621", "M21-375-595-OR"),
                                new IdentifiedPartName("4900622", "M21-375-595-PL"),
                                new IdentifiedPartName("4900623", "M21-375-595-RD"),
                                new IdentifiedPartName("4900624", "M21-375-595-WT"),
                                new IdentifiedPartName("4900625", "M21-375-595-YL"),
                                new IdentifiedPartName("4900626", "M21-375-7425")),
                        false,
                        false,
                        false,
                        37, 0, 8, 0));
        // M21-375-499-TB gets its own entry although its booleans and ints (37, 0, 8, 0) exactly
        // match the group above. As a separate object it can be given different values without
        // affecting the other M21-375 models. It sits directly after its group in list order.
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList( new IdentifiedPartName("4900615", "M21-375-499-TB")),
                        false,
                        false,
                        false,
                        37, 0, 8, 0));
        // M21-375-C-342, M21-375-C-342-YL
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4900627", "M21-375-C-342"), new IdentifiedPartName("4900628", "M21-375-C-342-YL")),
                        false,
                        true,
                        false,
                        60, 0, 0, 0));
        // M21-500-(403, 414, 423, 430, 430-WT-CL, 461, 488, 499, 581, 595-BK, 595-BL, 595-BR,
        // 595-GN, 595-GY, 595-OR, 595-PL, 595-RD, 595-WT, 595-YL, 7425), M21-500-499-TB
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4939593", "M21-500-403"),
                                new IdentifiedPartName("4857739", "M21-500-414"),
                                new IdentifiedPartName("4900629", "M21-500-423"),
                                new IdentifiedPartName("4900630", "M21-500-430"),
                                new IdentifiedPartName("4900631", "M21-500-430-WT-CL"),
                                new IdentifiedPartName("4900632", "M21-500-461"),
                                new IdentifiedPartName("4900633", "M21-500-488"),
                                new IdentifiedPartName("4900634", "M21-500-499"),
                                new IdentifiedPartName("4939571", "M21-500-581"),
                                new IdentifiedPartName("4900636", "M21-500-595-BK"),
                                new IdentifiedPartName("4900637", "M21-500-595-BL"),
                                new IdentifiedPartName("4900638", "M21-500-595-BR"),
                                new IdentifiedPartName("4900639", "M21-500-595-GN"),
                                new IdentifiedPartName("4900640", "M21-500-595-GY"),
                                new IdentifiedPartName("4900641", "M21-500-595-OR"),
                                new IdentifiedPartName("4900642", "M21-500-595-PL"),
                                new IdentifiedPartName("4900643", "M21-500-595-RD"),
                                new IdentifiedPartName("4900644", "M21-500-595-WT"),
                                new IdentifiedPartName("4900645", "M21-500-595-YL"),
                                new IdentifiedPartName("4900646", "M21-500-7425")),
                        false,
                        false,
                        false,
                        50, 0, 9, 0));
        // M21-500-499-TB is split off the same way and matches its group's 50, 0, 9, 0. The
        // M21-750 models have no -TB entry; their separate entry is M21-750-499 at the end of the
        // list.
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList(new IdentifiedPartName("4900635", "M21-500-499-TB")),
                        false,
                        false,
                        false,
                        50, 0, 9, 0));
        // M21-750-(499, 403, 414, 423, 430, 430-WT-CL, 461, 488, 581, 595-BK, 595-BL, 595-BR, 595-GN,
        // 595-GY, 595-OR, 595-PL, 595-RD, 595-WT, 595-YL, 7425)
        partInfos.add(
                new IdentifiedPartInfo(
                        Arrays.asList( new IdentifiedPartName("4900654", "M21-750-499"),
                                new IdentifiedPartName("4900647", "M21-750-403"),
                                new IdentifiedPartName("4857740", "M21-750-414"),
                                new IdentifiedPartName("4900648", "M21-750-423"),
                                new IdentifiedPartName("4900650", "M21-750-430"),
                                new IdentifiedPartName("4900651", "M21-750-430-WT-CL"),
                                new IdentifiedPartName("4900652", "M21-750-461"),
                                new IdentifiedPartName("4900653", "M21-750-488"),
                                new IdentifiedPartName("4939592", "M21-750-581"),
                                new IdentifiedPartName("4900655", "M21-750-595-BK"),
                                new IdentifiedPartName("4900656", "M21-750-595-BL"),
                                new IdentifiedPartName("4900657", "M21-750-595-BR"),
                                new IdentifiedPartName("4900658", "M21-750-595-GN"),
                                new IdentifiedPartName("4900659", "M21-750-595-GY"),
                                new IdentifiedPartName("4900660", "M21-750-595-OR"),
                                new IdentifiedPartName("4900661", "M21-750-595-PL"),
                                new IdentifiedPartName("4900662", "M21-750-595-RD"),
                                new IdentifiedPartName("4900663", "M21-750-595-WT"),
                                new IdentifiedPartName("4900664", "M21-750-595-YL"),
                                new IdentifiedPartName("4900665", "M21-750-7425")),
                        false,
                        false,
                        false,
                        75, 0, 0, 0));
        // M21-750-427
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList(new IdentifiedPartName("4900649", "M21-750-427")),
                        false,
                        false,
                        true,
                        37, 0, 37, 0));
        // M21-89-427
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList(new IdentifiedPartName("4918678", "M21-89-427")),
                        true,
                        false,
                        false,
                        50, 50, 7, 0));
        // M21R0-206-427
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList(new IdentifiedPartName("4918680", "M21R0-206-427")),
                        true,
                        false,
                        false,
                        50, 70, 7, 70));
        // M21RO-207-427
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList(new IdentifiedPartName("4918681", "M21RO-207-427")),
                        true,
                        false,
                        false,
                        50, 110, 7, 110));
        // M21-750-499
        partInfos.add(
                new IdentifiedPartInfo(
                        Collections.singletonList(new IdentifiedPartName("4900654", "M21-750-499")),
                        false,
                        false,
                        false,
                        75, 0, 9, 0));
        // add the complete list of parts to the holder list
        partInfoHolders = new ArrayList<>();
        // The holder receives the list object itself, after all entries are added. In that list,
        // number 4900654 with model M21-750-499 occurs twice: in the M21-750 group, whose third
        // int is 0, and in the final single entry, whose third int is 9. A search that stops at
        // its first match therefore sees the group's values.
        partInfoHolders.add(partInfos);
    }
}
