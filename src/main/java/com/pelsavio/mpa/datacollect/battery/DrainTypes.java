/*
 * Defines the kinds of battery-drain entries the calculator produces, each paired with a string
 * label so a kind can be written out as text and parsed back.
 */
package com.pelsavio.mpa.datacollect.battery;

interface DrainTypes {
    //using for battery calculator
    public enum DrainType {
        IDLE("IDLE"),
        CELL("CELL"),
        PHONE("PHONE"),
        WIFI("WIFI"),
        BLUETOOTH("BLUETOOTH"),
        SCREEN("SCREEN"),
        APP("APP");
        /**
         * Each label equals its constant's name.
         */
        private String label;

        DrainType(String label) {
            this.label = label;
        }

        /**
         * Matches the exact uppercase label, case-sensitively; any other string throws
         * IllegalArgumentException, and a null string throws NullPointerException from equals.
         */
        public static DrainType fromLabel(String labelString) {
            DrainType type;
            if (labelString.equals("IDLE")) {
                type = IDLE;
            } else if (labelString.equals("CELL")) {
                type = CELL;
            } else if (labelString.equals("PHONE")) {
                type = PHONE;
            } else if (labelString.equals("WIFI")) {
                type = WIFI;
            } else if (labelString.equals("BLUETOOTH")) {
                type = BLUETOOTH;
            } else if (labelString.equals("SCREEN")) {
                type = SCREEN;
            } else if (labelString.equals("APP")) {
                type = APP;
            } else {
                throw new IllegalArgumentException("Cannot recoganize value " + labelString);
            }
            return type;
        }

        public String getLabel() {
            return label;
        }
    }
}
