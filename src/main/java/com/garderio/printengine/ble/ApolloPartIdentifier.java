/*
 * Pairs a supply chip id with a Y number and a ribbon colour type id in a nested value class whose
 * fields are final and set once by its constructor.
 */
package com.garderio.printengine.ble;

import java.util.UUID;

/**
 * Identifies the installed part from the unique id the supply's chip reports.
 */
public class ApolloPartIdentifier {
    public static class ApolloChipIdMapping {
        public final int chipId;
        public final String yNumber;
        public final UUID ribbonColorTypeId;

        public ApolloChipIdMapping(int id, String yNumber, UUID ribbonColorTypeId) {
            this.chipId = id;
            this.yNumber = yNumber;
            this.ribbonColorTypeId = ribbonColorTypeId;
        }

        /**
         * The chip id is read back under the name getId, matching the constructor's id parameter
         * rather than the chipId field.
         */
        public int getId() {
            return chipId;
        }

        public UUID getRibbonColorTypeId() {
            return ribbonColorTypeId;
        }

        public String getyNumber() {
            return yNumber;
        }
    }
}
