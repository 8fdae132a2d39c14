/*
 * Stores the latest device property values, keyed by four-character identifiers, and uses them to
 * choose an identified part. The constructor records the value type expected for each property in
 * the static propertyDefinitions map. addOrUpdatePiclValues parses each incoming response by that
 * type into the static piclResponses map, drops entries the device reports as gone, and then
 * re-runs part identification. Identification tries three lookups in order: a chip unique id
 * mapped through an embedded table to a Y number, then a Y number reported directly, then a match
 * on printable size, offsets and media flags against IdentifiedPartRegistry. Both maps and
 * partsDatabase are static, so every instance reads and writes the same property state; only
 * identifiedPart and substrateUniqueId belong to each instance.
 */
package com.garderio.printengine.ble;

import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.PartsDatabase;

import app.printer.ble.IdentifiedPartRegistry;
import app.printer.ble.PiclStateUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlePiclState {

    /**
     * Holds the latest parsed value for each key and is shared by all instances. An entry is added
     * or replaced on each handled response and removed when the status says the property is not
     * found or no longer available. clearPiclResponses swaps in a new map rather than emptying
     * this one.
     */
    public static HashMap<String, PiclValue> piclResponses = new HashMap<>();
    /**
     * Maps each key's identifier to a plain PiclValue whose propertyType decides how
     * addOrUpdatePiclValues parses the response text; responses whose identifier is not found here
     * are ignored.
     */
    public static final HashMap<String, PiclValue> propertyDefinitions = new HashMap<>();
    /**
     * Result of the last identification. It is reset to null at the start of each identification,
     * set again on every path that returns normally, and set to null by clearPiclResponses.
     */
    public IdentifiedPartInfo identifiedPart = null;
    /**
     * Set from the SubstrateUniqueId response when one is present; otherwise it keeps its previous
     * value until cleared.
     */
    public int substrateUniqueId;
    /**
     * Must be assigned from outside this class; addOrUpdatePiclValues polls for it and skips both
     * database lookups if it is still null.
     */
    public static PartsDatabase partsDatabase = null;

    /**
     * Builds the type definitions. FatalError and ShutdownTimeoutInMins are put directly into
     * propertyDefinitions, and the rest are passed to PiclStateUtils.putPiclValue together with
     * that map. Every new instance repeats this work on the shared static map. CutButtonIdentifier
     * and FeedButtonIdentifier are not covered by any call here.
     */
    public BlePiclState() {
        // Each definition uses the enum's keyValue as both the map key and the identifier, so a
        // response's identifier must equal that string exactly to be matched.
        propertyDefinitions.put(PropertyKey.FatalError.keyValue, new PiclValue(PropertyKey.FatalError.keyValue, PropertyKey.FatalError, boolean.class));
        PiclStateUtils.putPiclValue(PropertyKey.CutError.keyValue, PropertyKey.CutError, boolean.class, propertyDefinitions, PropertyKey.CutError.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.MediaIsInvalid.keyValue, PropertyKey.MediaIsInvalid, boolean.class, propertyDefinitions, PropertyKey.MediaIsInvalid.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateRemainingOut.keyValue, PropertyKey.SubstrateRemainingOut, boolean.class, propertyDefinitions, PropertyKey.SubstrateRemainingOut.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.LowPowerError.keyValue, PropertyKey.LowPowerError, boolean.class, propertyDefinitions, PropertyKey.LowPowerError.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.DismissibleError.keyValue, PropertyKey.DismissibleError, boolean.class, propertyDefinitions, PropertyKey.DismissibleError.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateOutError.keyValue, PropertyKey.SubstrateOutError, boolean.class, propertyDefinitions, PropertyKey.SubstrateOutError.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.PrintJobError.keyValue, PropertyKey.PrintJobError, boolean.class, propertyDefinitions, PropertyKey.PrintJobError.keyValue);
        // String-typed definitions make addOrUpdatePiclValues store the response text unchanged.
        PiclStateUtils.putPiclValue(PropertyKey.BatteryChargeStatus.keyValue, PropertyKey.BatteryChargeStatus, String.class, propertyDefinitions, PropertyKey.BatteryChargeStatus.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.BatteryACConnected.keyValue, PropertyKey.BatteryACConnected, boolean.class, propertyDefinitions, PropertyKey.BatteryACConnected.keyValue);
        // Int-typed definitions make addOrUpdatePiclValues call Integer.parseInt on the response
        // text, which throws NumberFormatException for non-numeric text such as an empty value.
        propertyDefinitions.put(PropertyKey.ShutdownTimeoutInMins.keyValue, new PiclValue(PropertyKey.ShutdownTimeoutInMins.keyValue, PropertyKey.ShutdownTimeoutInMins, int.class));
        PiclStateUtils.putPiclValue(PropertyKey.SubstratePrintableWidth.keyValue, PropertyKey.SubstratePrintableWidth, int.class, propertyDefinitions, PropertyKey.SubstratePrintableWidth.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateLabelLinerLeftOffset.keyValue, PropertyKey.SubstrateLabelLinerLeftOffset, int.class, propertyDefinitions, PropertyKey.SubstrateLabelLinerLeftOffset.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstratePrintableHeight.keyValue, PropertyKey.SubstratePrintableHeight, int.class, propertyDefinitions, PropertyKey.SubstratePrintableHeight.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateVerticalOffset.keyValue, PropertyKey.SubstrateVerticalOffset, int.class, propertyDefinitions, PropertyKey.SubstrateVerticalOffset.keyValue);
        // Boolean-typed definitions yield true only for the text "true" in any letter case; any
        // other text, including null, becomes false.
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateIsBlackStriped.keyValue, PropertyKey.SubstrateIsBlackStriped, boolean.class, propertyDefinitions, PropertyKey.SubstrateIsBlackStriped.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateIsDieCut.keyValue, PropertyKey.SubstrateIsDieCut, boolean.class, propertyDefinitions, PropertyKey.SubstrateIsDieCut.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateIsPermasleeve.keyValue, PropertyKey.SubstrateIsPermasleeve, boolean.class, propertyDefinitions, PropertyKey.SubstrateIsPermasleeve.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateIsSelfLam.keyValue, PropertyKey.SubstrateIsSelfLam, boolean.class, propertyDefinitions, PropertyKey.SubstrateIsSelfLam.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateRemainingPercent.keyValue, PropertyKey.SubstrateRemainingPercent, int.class, propertyDefinitions, PropertyKey.SubstrateRemainingPercent.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.JobPrintingComplete.keyValue, PropertyKey.JobPrintingComplete, boolean.class, propertyDefinitions, PropertyKey.JobPrintingComplete.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateUniqueId.keyValue, PropertyKey.SubstrateUniqueId, int.class, propertyDefinitions, PropertyKey.SubstrateUniqueId.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.FirmwareVersion.keyValue, PropertyKey.FirmwareVersion, String.class, propertyDefinitions, PropertyKey.FirmwareVersion.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.PrintJobIdAndStatus.keyValue, PropertyKey.PrintJobIdAndStatus, String.class, propertyDefinitions, PropertyKey.PrintJobIdAndStatus.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.MediaYNumberIdentifier.keyValue, PropertyKey.MediaYNumberIdentifier, int.class, propertyDefinitions, PropertyKey.MediaYNumberIdentifier.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.LeadingEdgeErrorIdentifier.keyValue, PropertyKey.LeadingEdgeErrorIdentifier, boolean.class, propertyDefinitions, PropertyKey.LeadingEdgeErrorIdentifier.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.SubstrateStallErrorIdentifier.keyValue, PropertyKey.SubstrateStallErrorIdentifier, boolean.class, propertyDefinitions, PropertyKey.SubstrateStallErrorIdentifier.keyValue);
        PiclStateUtils.putPiclValue(PropertyKey.HeadOpenErrorIdentifier.keyValue, PropertyKey.HeadOpenErrorIdentifier, boolean.class, propertyDefinitions, PropertyKey.HeadOpenErrorIdentifier.keyValue);
    }

    /**
     * Applies a batch of responses to the shared map and then recomputes identifiedPart from all
     * values received so far, not only from this batch. It can block the calling thread during the
     * database wait below.
     */
    public void addOrUpdatePiclValues(List<JSONApolloPICLObject.CompactPropertyGetResponse> responses) {
        for (JSONApolloPICLObject.CompactPropertyGetResponse response : responses) {
            String data = response.value;
            PiclValue definition = null;

            // A response whose identifier is not registered leaves definition null, and both
            // branches below then skip it.
            if (propertyDefinitions.containsKey(response.identifier)) {
                definition = propertyDefinitions.get(response.identifier);
            }

            // Removal needs a registered definition; an unregistered identifier with one of these
            // statuses is just skipped. After removal, later reads such as isPropertyTrue treat
            // the property as absent, giving false or the default of 0.
            if (response.status.equals("Property Not Found") || response.status.equals("Property No Longer Available")) {
                if (definition != null) {
                    if (piclResponses.get(definition.propertyKey.keyValue) != null) {
                        piclResponses.remove(definition.propertyKey.keyValue);
                    }
                }

                continue;
            }

            if (definition != null) {
                Type definitionType = definition.propertyType;
                PropertyKey propertyKey = definition.propertyKey;

                // The definition's type chooses which subclass is stored; a type other than these
                // three leaves any previous entry unchanged.
                if (definitionType.equals(String.class)) {
                    piclResponses.put(propertyKey.keyValue, new StringPiclValue(data, response.status, response.identifier, definition.propertyKey, definitionType));
                } else if (definitionType.equals(int.class)) {
                    // Non-numeric text throws NumberFormatException out of this method. Values
                    // from earlier responses in the batch are already stored, and identification
                    // does not run.
                    int value = Integer.parseInt(data);
                    piclResponses.put(propertyKey.keyValue, new IntegerPiclValue(value, response.status, response.identifier, definition.propertyKey, definitionType));
                } else if (definitionType.equals(boolean.class)) {
                    // Example: "TRUE" gives true, while "1" gives false.
                    boolean value = Boolean.parseBoolean(data);
                    piclResponses.put(propertyKey.keyValue, new BoolPiclValue(value, response.status, response.identifier, definition.propertyKey, definitionType));
                }
            }
        }

        // A missing MediaIsInvalid entry counts as valid media, so identification runs until the
        // device reports the flag as true. When it is true, the else branch assigns the registry
        // default instead.
        if (!isPropertyTrue(this, PropertyKey.MediaIsInvalid)) {
            identifiedPart = null;
            // Each flag is false when its entry is missing or is not a BoolPiclValue.
            boolean isDieCut = isPropertyTrue(this, PropertyKey.SubstrateIsDieCut);
            boolean isSelfLam = isPropertyTrue(this, PropertyKey.SubstrateIsSelfLam);
            boolean isPermaSleeve = isPropertyTrue(this, PropertyKey.SubstrateIsPermasleeve);

            // Each dimension defaults to 0 when not reported. The values are kept in the device's
            // raw integers and divided by 100 only when compared with registry parts below.
            int height = 0;
            if (piclResponses.get(PropertyKey.SubstratePrintableHeight.keyValue) instanceof IntegerPiclValue) {
                // The instanceof check above means an entry of the right type was present; the
                // value is read from the map again and the string round trip yields the same int.
                height = Integer.parseInt(String.valueOf(((BlePiclState.IntegerPiclValue) Objects.requireNonNull(BlePiclState.piclResponses.get(PropertyKey.SubstratePrintableHeight.keyValue))).value));
            }

            int width = 0;
            if (piclResponses.get(PropertyKey.SubstratePrintableWidth.keyValue) instanceof IntegerPiclValue) {
                width = Integer.parseInt(String.valueOf(((BlePiclState.IntegerPiclValue) Objects.requireNonNull(BlePiclState.piclResponses.get(PropertyKey.SubstratePrintableWidth.keyValue))).value));
            }

            int leftOffset = 0;
            if (piclResponses.get(PropertyKey.SubstrateLabelLinerLeftOffset.keyValue) instanceof IntegerPiclValue) {
                leftOffset =  Integer.parseInt(String.valueOf(((BlePiclState.IntegerPiclValue) Objects.requireNonNull(BlePiclState.piclResponses.get(PropertyKey.SubstrateLabelLinerLeftOffset.keyValue))).value));
            }

            int verticalOffset = 0;
            if (piclResponses.get(PropertyKey.SubstrateVerticalOffset.keyValue) instanceof IntegerPiclValue) {
                verticalOffset =  Integer.parseInt(String.valueOf(((BlePiclState.IntegerPiclValue) Objects.requireNonNull(BlePiclState.piclResponses.get(PropertyKey.SubstrateVerticalOffset.keyValue))).value));
            }

            // A unique id of 0, whether reported or defaulted, turns off the chip-id lookup below.
            int partUniqueID = 0;
            if (piclResponses.get(PropertyKey.SubstrateUniqueId.keyValue) instanceof IntegerPiclValue) {
                partUniqueID = Integer.parseInt(String.valueOf(((BlePiclState.IntegerPiclValue) Objects.requireNonNull(BlePiclState.piclResponses.get(PropertyKey.SubstrateUniqueId.keyValue))).value));
                // substrateUniqueId is updated before any lookup, so it is set even when no part
                // matches.
                setSubstrateUniqueId(partUniqueID);
            }
            // The Y number reported directly by the media, kept as the text of its int. It stays
            // null when absent, which turns off the second lookup.
            String y = null;
            if (piclResponses.get(PropertyKey.MediaYNumberIdentifier.keyValue) instanceof IntegerPiclValue) {
                y = String.valueOf(((BlePiclState.IntegerPiclValue) Objects.requireNonNull(BlePiclState.piclResponses.get(PropertyKey.MediaYNumberIdentifier.keyValue))).value);
            }

            // Wait up to 10 seconds for the parts database to be loaded
            int timeout = 0;
            // Blocks the calling thread. If the database is still null after the wait, both
            // database lookups are skipped and only dimension matching runs.
            while (BlePiclState.partsDatabase == null && timeout < 20) {
                try {
                    Thread.sleep(500);
                    timeout++;
                } catch (InterruptedException e) {
                    // An interrupt aborts identification with an unchecked exception and leaves
                    // identifiedPart null.
                    throw new RuntimeException(e);
                }

            }
            // A registry instance is created before IdentifiedPartRegistry.partInfoHolders and
            // defaultPartInfo are read; the instance itself is not kept.
            new IdentifiedPartRegistry();
            // Read once after the wait. The null check below uses this copy, while
            // findInstalledPart reads the static field.
            PartsDatabase partsDatabase = BlePiclState.partsDatabase;
            // The chip-id path takes priority: when it applies, the reported Y number path is
            // never tried, and a miss falls through to dimension matching.
            if (partsDatabase != null && partUniqueID != 0) {
                // Maps the unique id reported by the chip to a Y number
                ArrayList<ApolloPartIdentifier.ApolloChipIdMapping> apolloMapping = new ArrayList<>();
                try {
                    // Embedded table in which each entry carries UniqueId, YNumber and
                    // RibbonColorTypeId; it is parsed again on every call that reaches this
                    // branch.
                    JSONObject apolloChipIdMapping = new JSONObject("{\"ApolloMapping\":[{\"UniqueId\":4,\"YNumber\":4900576,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":75,\"YNumber\":4918675,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":80,\"YNumber\":4918682,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":10,\"YNumber\":4900592,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":6,\"YNumber\":4900578,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":5,\"YNumber\":4900577,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":93,\"YNumber\":5027106,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":81,\"YNumber\":4918683,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":76,\"YNumber\":4918676,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":83,\"YNumber\":4918685,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":89,\"YNumber\":4918691,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":84,\"YNumber\":4918686,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":7,\"YNumber\":4900579,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":86,\"YNumber\":4918688,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":87,\"YNumber\":4918689,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":82,\"YNumber\":4918684,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":8,\"YNumber\":4900580,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":9,\"YNumber\":4900581,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":1,\"YNumber\":4857738,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":11,\"YNumber\":4900602,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":12,\"YNumber\":4900603,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":13,\"YNumber\":4900604,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":14,\"YNumber\":4900605,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":15,\"YNumber\":4900606,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":16,\"YNumber\":4900607,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":17,\"YNumber\":4900608,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":88,\"YNumber\":4918690,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":18,\"YNumber\":4900609,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":19,\"YNumber\":4900610,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":20,\"YNumber\":4900611,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":21,\"YNumber\":4900612,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":22,\"YNumber\":4900613,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":23,\"YNumber\":4900614,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":24,\"YNumber\":4900615,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":25,\"YNumber\":4900616,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":26,\"YNumber\":4900617,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":27,\"YNumber\":4900618,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":28,\"YNumber\":4900619,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":29,\"YNumber\":4900620,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":30,\"YNumber\":4900621,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":31,\"YNumber\":4900622,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":32,\"YNumber\":4900623,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":33,\"YNumber\":4900624,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":34,\"YNumber\":4900625,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":35,\"YNumber\":4900626,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":36,\"YNumber\":4900627,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":37,\"YNumber\":4900628,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":92,\"YNumber\":4939593,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":2,\"YNumber\":4857739,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":38,\"YNumber\":4900629,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":39,\"YNumber\":4900630,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":40,\"YNumber\":4900631,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":41,\"YNumber\":4900632,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":42,\"YNumber\":4900633,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":43,\"YNumber\":4900634,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":44,\"YNumber\":4900635,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":90,\"YNumber\":4939571,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":45,\"YNumber\":4900636,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":46,\"YNumber\":4900637,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":47,\"YNumber\":4900638,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":48,\"YNumber\":4900639,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":49,\"YNumber\":4900640,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":50,\"YNumber\":4900641,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":51,\"YNumber\":4900642,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":52,\"YNumber\":4900643,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":53,\"YNumber\":4900644,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":54,\"YNumber\":4900645,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":55,\"YNumber\":4900646,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":85,\"YNumber\":4918687,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":56,\"YNumber\":4900647,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":3,\"YNumber\":4857740,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":57,\"YNumber\":4900648,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":58,\"YNumber\":4900649,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":59,\"YNumber\":4900650,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":60,\"YNumber\":4900651,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":61,\"YNumber\":4900652,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":62,\"YNumber\":4900653,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":91,\"YNumber\":4939592,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":64,\"YNumber\":4900655,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":65,\"YNumber\":4900656,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":66,\"YNumber\":4900657,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":67,\"YNumber\":4900658,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":68,\"YNumber\":4900659,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":69,\"YNumber\":4900660,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":70,\"YNumber\":4900661,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":71,\"YNumber\":4900662,\"RibbonColorTypeId\":\"00000000-0000-0000-0000-000000000000\"},{\"UniqueId\":72,\"YNumber\":4900663,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":73,\"YNumber\":4900664,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":77,\"YNumber\":4918678,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":78,\"YNumber\":4918680,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":79,\"YNumber\":4918681,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":74,\"YNumber\":4926952,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":94,\"YNumber\":4900665,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":63,\"YNumber\":4900654,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"},{\"UniqueId\":95,\"YNumber\":4900654,\"RibbonColorTypeId\":\"167b90d0-cd37-4b32-a8f3-73a41ff9e09e\"}]}");
                    JSONArray apolloMappingArray = apolloChipIdMapping.getJSONArray("ApolloMapping");

                    for (int i = 0; i < apolloMappingArray.length(); i++) {
                        JSONObject jsonObject = apolloMappingArray.getJSONObject(i);
                        // UniqueId and YNumber are read with getString, and the id is parsed back
                        // to an int. RibbonColorTypeId must be a UUID string, or UUID.fromString
                        // throws IllegalArgumentException, which is not caught here.
                        int idToAdd = Integer.parseInt(jsonObject.getString("UniqueId"));
                        String yNumberToAdd = jsonObject.getString("YNumber");
                        UUID ribbonIdToAdd = UUID.fromString(jsonObject.getString("RibbonColorTypeId"));
                        ApolloPartIdentifier.ApolloChipIdMapping chipIdToAdd = new ApolloPartIdentifier.ApolloChipIdMapping(idToAdd, yNumberToAdd, ribbonIdToAdd);
                        apolloMapping.add(chipIdToAdd);
                    }

                } catch (JSONException e) {
                    // A JSON failure is only printed. Entries read before it stay in
                    // apolloMapping, and the lookup continues with those or with none.
                    e.printStackTrace();
                }

                // Linear search by unique id. The loop does not stop at the first matching id, so
                // a later entry with the same id would also be tried if the earlier one finds
                // nothing.
                for (int i = 0; i < apolloMapping.size(); i++) {
                    if (partUniqueID == apolloMapping.get(i).getId()) {
                        String yNumber = apolloMapping.get(i).getyNumber();
                        // Tries the loaded database first, looking for a part whose related-part
                        // keys include this Y number.
                        if (findInstalledPart(yNumber)) {
                            return;
                        }

                        // Otherwise searches only the first group in
                        // IdentifiedPartRegistry.partInfoHolders; get(0) throws if that list is
                        // empty.
                        for (int j = 0; j < IdentifiedPartRegistry.partInfoHolders.get(0).size(); j++) {
                            IdentifiedPartInfo partInfo = IdentifiedPartRegistry.partInfoHolders.get(0).get(j);
                            for (int k = 0; k < partInfo.relatedPartNames.size(); k++) {
                                if (Objects.equals(partInfo.relatedPartNames.get(k).getYNumber(), yNumber)) {
                                    // identifiedPart is the registry's own object, not a copy, so
                                    // replacing relatedPartNames below changes that shared entry
                                    // to hold only the matched name.
                                    identifiedPart = partInfo;
                                    IdentifiedPartName partName = partInfo.relatedPartNames.get(k);
                                    identifiedPart.relatedPartNames = new ArrayList<>();
                                    identifiedPart.relatedPartNames.add(partName);
                                    return;
                                }
                            }
                        }
                    }
                }
            } else if (partsDatabase != null && y != null) {
                // Reached only when no unique id was reported; on a miss, control falls through to
                // dimension matching.
                if (findInstalledPart(y)) {
                    return;
                }
            }

            // Fallback that walks every group and part in order and takes the first whose size,
            // offsets and three media flags all match.
            for (List<IdentifiedPartInfo> partGroup : IdentifiedPartRegistry.partInfoHolders) {
                for (IdentifiedPartInfo part : partGroup) {
                    // Raw values are divided by 100.0 before comparing; for example, a width of
                    // 2450 is compared as 24.5 against part.getWidth(). The comparison uses exact
                    // double equality.
                    if (width / 100.0 == part.getWidth() && height / 100.0 == part.getHeight() && leftOffset / 100.0 == part.getLeftOffset() && verticalOffset / 100.0 == part.getVerticalOffset()) {
                        // SubstrateIsDieCut is compared with mediaIsPreSized;
                        // SubstrateIsBlackStriped plays no part in the match.
                        if (isDieCut == part.mediaIsPreSized && isSelfLam == part.mediaIsSelfLam && isPermaSleeve == part.mediaIsPermaSleeve) {
                            identifiedPart = part;
                            return;
                        }
                    }
                }
            }
            // No match: records the observed flags and the raw, undivided dimensions with type
            // PartNotFound, so identifiedPart is non-null after every normal exit from this
            // branch.
            identifiedPart = new IdentifiedPartInfo(isDieCut, isPermaSleeve, isSelfLam, width, height, leftOffset, verticalOffset, IdentifiedPartInfoType.PartNotFound);
        } else {
            // Invalid media maps to the registry's default part info, skipping all lookups and the
            // database wait.
            identifiedPart = IdentifiedPartRegistry.defaultPartInfo;
        }
    }


    /**
     * Copies only the per-instance fields; the property maps are static and already shared. The
     * definitions are not registered again, because this constructor does not call the other one.
     */
    public BlePiclState(BlePiclState other) {
        // The identified part is shared by reference with the source instance.
        this.identifiedPart = other.identifiedPart;
        this.substrateUniqueId = other.substrateUniqueId;
    }

    /**
     * Returns a copy made by the copy constructor, with the same sharing as described there.
     */
    public BlePiclState Clone() {
        return new BlePiclState(this);
    }

    /**
     * Scans every part in the static database. On the first related-part key equal to yNumber, it
     * stores a new IdentifiedPartInfo built from that key and part and returns true. partsDatabase
     * must be non-null, and the callers in this class check that first. When nothing matches, it
     * returns false and leaves identifiedPart unchanged.
     */
    public final boolean findInstalledPart(String yNumber) {
        for (LabelPartInfo partInfo : partsDatabase.getParts()) {
            Enumeration<String> slotNumbers = partInfo.getRelatedParts().keys();
            while (slotNumbers.hasMoreElements()) {
                String key = slotNumbers.nextElement();
                // Null keys are skipped, and the match is exact and case-sensitive.
                if (key != null && key.equals(yNumber)) {
                    System.out.println("The installed part is: " + partInfo.getRelatedParts().get(key));
                    identifiedPart = new IdentifiedPartInfo(key, partInfo);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each constant's keyValue is the identifier that responses carry and the key used in both
     * maps.
     */
    public enum PropertyKey {
        FatalError("0006"),
        CutError("0005"),
        MediaIsInvalid("000A"),
        SubstrateRemainingOut("001C"),
        LowPowerError("0021"),
        DismissibleError("0027"),
        SubstrateOutError("0025"),
        PrintJobError("0009"),
        BatteryChargeStatus("0001"),
        BatteryACConnected("0024"),
        /**
         * Neither of these two is among the constructor's registrations, so addOrUpdatePiclValues
         * skips their responses.
         */
        CutButtonIdentifier("0004"),
        FeedButtonIdentifier("0007"),
        ShutdownTimeoutInMins("0026"),
        SubstratePrintableWidth("000C"),
        SubstrateLabelLinerLeftOffset("000D"),
        SubstratePrintableHeight("000E"),
        SubstrateVerticalOffset("000F"),
        SubstrateIsBlackStriped("0012"),
        SubstrateIsDieCut("0013"),
        SubstrateIsPermasleeve("0014"),
        SubstrateIsSelfLam("0015"),
        SubstrateRemainingPercent("0016"),
        SubstrateUniqueId("002A"),
        JobPrintingComplete("001F"),
        FirmwareVersion("0020"),
        PrintJobIdAndStatus("0029"),
        MediaYNumberIdentifier("004D"),
        LeadingEdgeErrorIdentifier("005A"),
        SubstrateStallErrorIdentifier("0061"),
        HeadOpenErrorIdentifier("0066");
        public String keyValue;

        PropertyKey(String keyValue) {
            this.keyValue = keyValue;
        }
    }

    /**
     * Entries in propertyDefinitions are plain instances holding only identifier, key and type;
     * stored responses use the subclasses, which add a value and the status text.
     */
    public static class PiclValue {
        public String identifier;
        public PropertyKey propertyKey;
        /**
         * The definitions built here use String.class, int.class or boolean.class, and
         * addOrUpdatePiclValues compares this field with equals to choose the parser.
         */
        public Type propertyType;

        public PiclValue() {
        }

        public PiclValue(String id, PropertyKey key, Type propertyType) {
            this.identifier = id;
            this.propertyKey = key;
            this.propertyType = propertyType;
        }
    }

    /**
     * Holds a parsed int value together with the status text its response carried.
     */
    public static class IntegerPiclValue extends PiclValue {

        public int value;
        public String status;

        public IntegerPiclValue(int value, String status, String id, PropertyKey key, Type propertyType) {
            super(id, key, propertyType);
            this.value = value;
            this.status = status;
        }

    }

    /**
     * The value is boxed so that hasValue can report null; values created by addOrUpdatePiclValues
     * come from a primitive boolean and are never null.
     */
    public static class BoolPiclValue extends PiclValue {
        public Boolean value;
        public String status;

        public BoolPiclValue(Boolean value, String status, String id, PropertyKey key, Type propertyType) {
            super(id, key, propertyType);
            this.value = value;
            this.status = status;
        }

        public boolean hasValue() {
            return value != null;
        }
    }

    /**
     * Stores the response text as received, without parsing.
     */
    public static class StringPiclValue extends PiclValue {
        public String value;
        public String status;

        public StringPiclValue(String value, String status, String id, PropertyKey key, Type propertyType) {
            super(id, key, propertyType);
            this.value = value;
            this.status = status;
        }
    }

    /**
     * Replaces the shared map with a new empty one, so a map obtained earlier from
     * getPiclResponses keeps its old entries. It also resets this instance's unique id and
     * identified part, and leaves the definitions in place.
     */
    public void clearPiclResponses() {
        piclResponses = new HashMap<>();
        substrateUniqueId = 0;
        identifiedPart = null;
    }

    public IdentifiedPartInfo getIdentifiedPart() {
        return identifiedPart;
    }

    /**
     * Returns the live shared map, not a copy, so writes through it affect every instance until
     * clearPiclResponses replaces it.
     */
    public Map<String, PiclValue> getPiclResponses() {
        return piclResponses;
    }

    /**
     * Returns null when the key has never been reported or has been removed.
     */
    public PiclValue getPiclValue(PropertyKey key) {
        return piclResponses.get(key.keyValue);
    }

    public int getSubstrateUniqueId() {
        return substrateUniqueId;
    }

    /**
     * True only when the entry exists, is a BoolPiclValue and holds true. The state argument is
     * used only for tryGetValue, which reads the same static map.
     */
    public boolean isPropertyTrue(BlePiclState state, PropertyKey key) {
        if (state.tryGetValue(key) && piclResponses.get(key.keyValue) instanceof BoolPiclValue) {
            return ((BoolPiclValue) Objects.requireNonNull(piclResponses.get(key.keyValue))).value;
        }
        return false;
    }

    public void setSubstrateUniqueId(int value) {
        substrateUniqueId = value;
    }

    /**
     * True when the entry is a BoolPiclValue, IntegerPiclValue or StringPiclValue; a plain
     * PiclValue or a missing entry gives false. An instanceof match already implies non-null, so
     * each matching branch returns true.
     */
    public boolean tryGetValue(BlePiclState.PropertyKey key) {
        if (piclResponses.get(key.keyValue) instanceof BlePiclState.BoolPiclValue) {
            return piclResponses.get(key.keyValue) != null;
        } else if (piclResponses.get(key.keyValue) instanceof BlePiclState.IntegerPiclValue) {
            return piclResponses.get(key.keyValue) != null;
        } else if (piclResponses.get(key.keyValue) instanceof BlePiclState.StringPiclValue) {
            return piclResponses.get(key.keyValue) != null;
        }
        return false;
    }
}
