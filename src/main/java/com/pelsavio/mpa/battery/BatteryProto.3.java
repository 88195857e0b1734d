package com.pelsavio.mpa.battery;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class BatteryProto {

    public interface ReportOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface RecordOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface BatteryInfoOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface EventOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface SnapshotOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface SummaryOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface StatusOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface ChargeInfoOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface SessionOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface VoltageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface UsageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface SettingsOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface SampleOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * The wire numbers are 0 and 1. Any other number received maps to no constant.
     */
    public enum PowerState implements com.google.protobuf.Internal.EnumLite {
        PLUGGED(0, 0),
        UNPLUGGED(1, 1);

        /**
         * The lookup map delegates to forNumber, so unknown numbers yield null here as well.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<PowerState> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<PowerState>() {
            @Override
            public PowerState findValueByNumber(int number) {
                return PowerState.forNumber(number);
            }
        };
        private final int value;

        /**
         * This returns null for any number other than 0 or 1, so callers decoding incoming data
         * must handle null rather than assume a constant.
         */
        public static PowerState forNumber(int number) {
            PowerState result;
            switch (number) {
                case 0:
                    result = PLUGGED;
                    break;
                case 1:
                    result = UNPLUGGED;
                    break;
                default:
                    result = null;
                    break;
            }
            return result;
        }

        @Override
        public final int getNumber() {
            // This is the number written on the wire, not the ordinal. Reordering the constants
            // leaves it unchanged as long as the constructor arguments stay.
            return this.value;
        }

        private PowerState(int index, int number) {
            this.value = number;
        }
    }

    /**
     * The wire numbers are 0 and 1, and forNumber yields null for anything else.
     */
    public enum PowerSource implements com.google.protobuf.Internal.EnumLite {
        INTERNAL(0, 0),
        EXTERNAL(1, 1);

        private static final com.google.protobuf.Internal.EnumLiteMap<PowerSource> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<PowerSource>() {
            @Override
            public PowerSource findValueByNumber(int number) {
                return PowerSource.forNumber(number);
            }
        };
        private final int value;

        /**
         * Unrecognized numbers return null instead of throwing.
         */
        public static PowerSource forNumber(int number) {
            PowerSource result;
            switch (number) {
                case 0:
                    result = INTERNAL;
                    break;
                case 1:
                    result = EXTERNAL;
                    break;
                default:
                    result = null;
                    break;
            }
            return result;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }

        private PowerSource(int index, int number) {
            this.value = number;
        }
    }

    /**
     * Optional fields 1 to 49 are tracked by presence bits across two ints, and fields 50 and 51
     * are repeated lists. Field numbers and bit positions must stay paired in writeTo,
     * getSerializedSize and every has method.
     */
    public static final class BatteryInfo2 extends com.google.protobuf.GeneratedMessageLite<BatteryInfo2, BatteryInfo2.DeviceInfoBuilder> implements BatteryInfoOrBuilder {
        /**
         * The parser is volatile so that an instance assigned on one thread is visible to readers
         * on other threads.
         */
        private static volatile com.google.protobuf.Parser<BatteryInfo2> PARSER;
        /**
         * The shared default instance is built from an empty input, so all presence bits are zero
         * and no field reports as present.
         */
        private static final BatteryInfo2 DEFAULT_INSTANCE = new BatteryInfo2(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        private String deviceId;
        private String serialNumber;
        private int level;
        private String deviceModel;
        private String firmwareVersion;
        private String hardwareVersion;
        private long firstCount;
        private long secondCount;
        private long thirdCount;
        private String label;
        private double reading1;
        private double reading2;
        private double reading3;
        private double reading4;
        private double reading5;
        private double reading6;
        private double reading7;
        private double reading8;
        private double reading9;
        private double reading10;
        private double reading11;
        private double reading12;
        private double reading13;
        private double reading14;
        private double reading15;
        private double reading16;
        private double reading17;
        private double reading18;
        private double reading19;
        private double reading20;
        private double reading21;
        private float sample1;
        private float sample2;
        private float sample3;
        private float sample4;
        private float sample5;
        private float sample6;
        private float sample7;
        private float sample8;
        private float sample9;
        private float sample10;
        private float sample11;
        private float sample12;
        private float sample13;
        private float sample14;
        private float sample15;
        private float sample16;
        private float sample17;
        private com.google.protobuf.Internal.ProtobufList<Entry> entries;
        private com.google.protobuf.Internal.ProtobufList<Event> events;
        // presence bits of fields 1 to 32
        private int bitField0;
        // presence bits of fields 33 to 49
        private int bitField02;

        /**
         * This writes every present field in ascending field number. getSerializedSize must test
         * exactly the same bits and lists. If a field is added to one method and not the other,
         * the computed size and the written bytes disagree.
         */
        @Override
        public void writeTo(CodedOutputStream stream) throws IOException {
            // A field is written only when its presence bit is set, not when its value is nonzero.
            // A field explicitly set to 0 or an empty string is still emitted if its bit is on,
            // and an unset field is skipped even if the member holds data.
            if ((bitField0 & 1) == 1) {
                stream.writeString(1, getDeviceId());
            }
            if ((bitField0 & 2) == 2) {
                stream.writeString(2, getSerialNumber());
            }
            if ((bitField0 & 4) == 4) {
                stream.a(3, level);
            }
            if ((bitField0 & 8) == 8) {
                stream.writeString(4, getDeviceModel());
            }
            if ((bitField0 & 0x10) == 16) {
                stream.writeString(5, getFirmwareVersion());
            }
            if ((bitField0 & 0x20) == 32) {
                stream.writeString(6, getHardwareVersion());
            }
            if ((bitField0 & 0x40) == 64) {
                stream.writeString(7, getPlatform());
            }
            if ((bitField0 & 0x80) == 128) {
                stream.b(8, firstCount);
            }
            if ((bitField0 & 0x100) == 256) {
                stream.b(9, secondCount);
            }
            if ((bitField0 & 0x200) == 512) {
                stream.b(10, thirdCount);
            }
            if ((bitField0 & 0x400) == 1024) {
                stream.writeString(11, getLabel());
            }
            if ((bitField0 & 0x800) == 2048) {
                stream.writeDouble(12, reading1);
            }
            if ((bitField0 & 0x1000) == 4096) {
                stream.writeDouble(13, reading2);
            }
            if ((bitField0 & 0x2000) == 8192) {
                stream.writeDouble(14, reading3);
            }
            if ((bitField0 & 0x4000) == 16384) {
                stream.writeDouble(15, reading4);
            }
            if ((bitField0 & 0x8000) == 32768) {
                stream.writeDouble(16, reading5);
            }
            if ((bitField0 & 0x10000) == 65536) {
                stream.writeDouble(17, reading6);
            }
            if ((bitField0 & 0x20000) == 131072) {
                stream.writeDouble(18, reading7);
            }
            if ((bitField0 & 0x40000) == 262144) {
                stream.writeDouble(19, reading8);
            }
            if ((bitField0 & 0x80000) == 524288) {
                stream.writeDouble(20, reading9);
            }
            if ((bitField0 & 0x100000) == 1048576) {
                stream.writeDouble(21, reading10);
            }
            if ((bitField0 & 0x200000) == 2097152) {
                stream.writeDouble(22, reading11);
            }
            if ((bitField0 & 0x400000) == 4194304) {
                stream.writeDouble(23, reading12);
            }
            if ((bitField0 & 0x800000) == 8388608) {
                stream.writeDouble(24, reading13);
            }
            if ((bitField0 & 0x1000000) == 16777216) {
                stream.writeDouble(25, reading14);
            }
            if ((bitField0 & 0x2000000) == 33554432) {
                stream.writeDouble(26, reading15);
            }
            if ((bitField0 & 0x4000000) == 67108864) {
                stream.writeDouble(27, reading16);
            }
            if ((bitField0 & 0x8000000) == 134217728) {
                stream.writeDouble(28, reading17);
            }
            if ((bitField0 & 0x10000000) == 268435456) {
                stream.writeDouble(29, reading18);
            }
            if ((bitField0 & 0x20000000) == 536870912) {
                stream.writeDouble(30, reading19);
            }
            if ((bitField0 & 0x40000000) == 1073741824) {
                stream.writeDouble(31, reading20);
            }
            // The top bit of an int is the sign bit, so masking with 0x80000000 leaves either 0 or
            // Integer.MIN_VALUE. The test must compare against that negative value, and any check
            // of this bit written as "> 0" would never pass.
            if ((bitField0 & 0x80000000) == Integer.MIN_VALUE) {
                stream.writeDouble(32, reading21);
            }
            if ((bitField02 & 1) == 1) {
                stream.writeFloat(33, sample1);
            }
            if ((bitField02 & 2) == 2) {
                stream.writeFloat(34, sample2);
            }
            if ((bitField02 & 4) == 4) {
                stream.writeFloat(35, sample3);
            }
            if ((bitField02 & 8) == 8) {
                stream.writeFloat(36, sample4);
            }
            if ((bitField02 & 0x10) == 16) {
                stream.writeFloat(37, sample5);
            }
            if ((bitField02 & 0x20) == 32) {
                stream.writeFloat(38, sample6);
            }
            if ((bitField02 & 0x40) == 64) {
                stream.writeFloat(39, sample7);
            }
            if ((bitField02 & 0x80) == 128) {
                stream.writeFloat(40, sample8);
            }
            if ((bitField02 & 0x100) == 256) {
                stream.writeFloat(41, sample9);
            }
            if ((bitField02 & 0x200) == 512) {
                stream.writeFloat(42, sample10);
            }
            if ((bitField02 & 0x400) == 1024) {
                stream.writeFloat(43, sample11);
            }
            if ((bitField02 & 0x800) == 2048) {
                stream.writeFloat(44, sample12);
            }
            if ((bitField02 & 0x1000) == 4096) {
                stream.writeFloat(45, sample13);
            }
            if ((bitField02 & 0x2000) == 8192) {
                stream.writeFloat(46, sample14);
            }
            if ((bitField02 & 0x4000) == 16384) {
                stream.writeFloat(47, sample15);
            }
            if ((bitField02 & 0x8000) == 32768) {
                stream.writeFloat(48, sample16);
            }
            if ((bitField02 & 0x10000) == 65536) {
                stream.writeFloat(49, sample17);
            }
            // Repeated fields carry no presence bit. Each element is written under its own tag, in
            // list order, and an empty list writes nothing. Entries (field 50) come before events
            // (field 51), which keeps the output in ascending field order.
            for (int index = 0; index < entries.size(); index++) {
                stream.b(50, entries.get(index));
            }
            for (int index = 0; index < events.size(); index++) {
                stream.b(51, events.get(index));
            }
            // Unknown fields retained from parsing are written back unchanged after the known
            // fields, so data with field numbers this class does not define survives a parse and
            // write round trip.
            unknownFields.writeTo(stream);
        }

        /**
         * This computes the encoded length of the message under the same presence rules as writeTo
         * and memoizes it.
         */
        @Override
        public int getSerializedSize() {
            int eventIndex = 0;
            int size = this.memoizedSerializedSize;
            // A stored size of -1 means it has not been computed yet. After the first computation,
            // later calls return the stored size without rereading the fields, so the result
            // reflects the fields as they stood at that first call.
            if (size == -1) {
                int fieldsSize;
                // The first present field initializes the running total, and each later check adds
                // its tag and value size. When no bits are set and both lists are empty, the size
                // is just that of the unknown fields.
                if ((bitField0 & 1) == 1) {
                    fieldsSize = CodedOutputStream.computeStringSize(1, getDeviceId()) + 0;
                } else {
                    fieldsSize = 0;
                }
                if ((bitField0 & 2) == 2) {
                    fieldsSize += CodedOutputStream.computeStringSize(2, getSerialNumber());
                }
                if ((bitField0 & 4) == 4) {
                    fieldsSize += CodedOutputStream.e(3, level);
                }
                if ((bitField0 & 8) == 8) {
                    fieldsSize += CodedOutputStream.computeStringSize(4, getDeviceModel());
                }
                if ((bitField0 & 0x10) == 16) {
                    fieldsSize += CodedOutputStream.computeStringSize(5, getFirmwareVersion());
                }
                if ((bitField0 & 0x20) == 32) {
                    fieldsSize += CodedOutputStream.computeStringSize(6, getHardwareVersion());
                }
                if ((bitField0 & 0x40) == 64) {
                    fieldsSize += CodedOutputStream.computeStringSize(7, getPlatform());
                }
                if ((bitField0 & 0x80) == 128) {
                    fieldsSize += CodedOutputStream.e(8, firstCount);
                }
                if ((bitField0 & 0x100) == 256) {
                    fieldsSize += CodedOutputStream.e(9, secondCount);
                }
                if ((bitField0 & 0x200) == 512) {
                    fieldsSize += CodedOutputStream.e(10, thirdCount);
                }
                if ((bitField0 & 0x400) == 1024) {
                    fieldsSize += CodedOutputStream.computeStringSize(11, getLabel());
                }
                if ((bitField0 & 0x800) == 2048) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(12, reading1);
                }
                if ((bitField0 & 0x1000) == 4096) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(13, reading2);
                }
                if ((bitField0 & 0x2000) == 8192) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(14, reading3);
                }
                if ((bitField0 & 0x4000) == 16384) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(15, reading4);
                }
                if ((bitField0 & 0x8000) == 32768) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(16, reading5);
                }
                if ((bitField0 & 0x10000) == 65536) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(17, reading6);
                }
                if ((bitField0 & 0x20000) == 131072) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(18, reading7);
                }
                if ((bitField0 & 0x40000) == 262144) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(19, reading8);
                }
                if ((bitField0 & 0x80000) == 524288) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(20, reading9);
                }
                if ((bitField0 & 0x100000) == 1048576) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(21, reading10);
                }
                if ((bitField0 & 0x200000) == 2097152) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(22, reading11);
                }
                if ((bitField0 & 0x400000) == 4194304) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(23, reading12);
                }
                if ((bitField0 & 0x800000) == 8388608) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(24, reading13);
                }
                if ((bitField0 & 0x1000000) == 16777216) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(25, reading14);
                }
                if ((bitField0 & 0x2000000) == 33554432) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(26, reading15);
                }
                if ((bitField0 & 0x4000000) == 67108864) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(27, reading16);
                }
                if ((bitField0 & 0x8000000) == 134217728) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(28, reading17);
                }
                if ((bitField0 & 0x10000000) == 268435456) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(29, reading18);
                }
                if ((bitField0 & 0x20000000) == 536870912) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(30, reading19);
                }
                if ((bitField0 & 0x40000000) == 1073741824) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(31, reading20);
                }
                if ((bitField0 & 0x80000000) == Integer.MIN_VALUE) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(32, reading21);
                }
                if ((bitField02 & 1) == 1) {
                    fieldsSize += CodedOutputStream.computeFloatSize(33, sample1);
                }
                if ((bitField02 & 2) == 2) {
                    fieldsSize += CodedOutputStream.computeFloatSize(34, sample2);
                }
                if ((bitField02 & 4) == 4) {
                    fieldsSize += CodedOutputStream.computeFloatSize(35, sample3);
                }
                if ((bitField02 & 8) == 8) {
                    fieldsSize += CodedOutputStream.computeFloatSize(36, sample4);
                }
                if ((bitField02 & 0x10) == 16) {
                    fieldsSize += CodedOutputStream.computeFloatSize(37, sample5);
                }
                if ((bitField02 & 0x20) == 32) {
                    fieldsSize += CodedOutputStream.computeFloatSize(38, sample6);
                }
                if ((bitField02 & 0x40) == 64) {
                    fieldsSize += CodedOutputStream.computeFloatSize(39, sample7);
                }
                if ((bitField02 & 0x80) == 128) {
                    fieldsSize += CodedOutputStream.computeFloatSize(40, sample8);
                }
                if ((bitField02 & 0x100) == 256) {
                    fieldsSize += CodedOutputStream.computeFloatSize(41, sample9);
                }
                if ((bitField02 & 0x200) == 512) {
                    fieldsSize += CodedOutputStream.computeFloatSize(42, sample10);
                }
                if ((bitField02 & 0x400) == 1024) {
                    fieldsSize += CodedOutputStream.computeFloatSize(43, sample11);
                }
                if ((bitField02 & 0x800) == 2048) {
                    fieldsSize += CodedOutputStream.computeFloatSize(44, sample12);
                }
                if ((bitField02 & 0x1000) == 4096) {
                    fieldsSize += CodedOutputStream.computeFloatSize(45, sample13);
                }
                if ((bitField02 & 0x2000) == 8192) {
                    fieldsSize += CodedOutputStream.computeFloatSize(46, sample14);
                }
                if ((bitField02 & 0x4000) == 16384) {
                    fieldsSize += CodedOutputStream.computeFloatSize(47, sample15);
                }
                if ((bitField02 & 0x8000) == 32768) {
                    fieldsSize += CodedOutputStream.computeFloatSize(48, sample16);
                }
                // Field 49 is tested the same way as the others. Its result seeds totalSize, so
                // the repeated fields and unknown fields below add on top of every optional field.
                int totalSize = (bitField02 & 0x10000) == 65536 ? fieldsSize + CodedOutputStream.computeFloatSize(49, sample17) : fieldsSize;
                for (int entryIndex = 0; entryIndex < entries.size(); entryIndex++) {
                    totalSize += CodedOutputStream.e(50, entries.get(entryIndex));
                }
                for (; eventIndex < events.size(); eventIndex++) {
                    totalSize += CodedOutputStream.e(51, events.get(eventIndex));
                }
                // Unknown fields are counted last, matching writeTo, which also emits them after
                // all known fields. The cached size must equal the number of bytes writeTo
                // produces.
                size = unknownFields.getSerializedSize() + totalSize;
                this.memoizedSerializedSize = size;
            }
            return size;
        }

        /**
         * Presence is read from bitField0 bit 0. It answers whether the field was set, which
         * differs from the getter returning a non-null value.
         */
        public boolean hasDeviceId() {
            return (bitField0 & 1) == 1;
        }

        /**
         * This returns the stored value whatever the presence bit says, so callers that need to
         * tell "unset" from "set to a default" should check hasDeviceId first.
         */
        public String getDeviceId() {
            return deviceId;
        }

        public boolean hasSerialNumber() {
            return (bitField0 & 2) == 2;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public boolean hasLevel() {
            return (bitField0 & 4) == 4;
        }

        public int getLevel() {
            return level;
        }

        public boolean hasDeviceModel() {
            return (bitField0 & 8) == 8;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public boolean hasFirmwareVersion() {
            return (bitField0 & 0x10) == 16;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public boolean hasHardwareVersion() {
            return (bitField0 & 0x20) == 32;
        }

        public String getHardwareVersion() {
            return hardwareVersion;
        }

        public boolean hasPlatform() {
            return (bitField0 & 0x40) == 64;
        }

        /**
         * The getter does not consult the presence bit. Use the matching has method to see whether
         * field 19 was set.
         */
        public double getReading8() {
            return this.reading8;
        }

        /**
         * reading9 is field 20, stored in bit 19 (0x80000) of bitField0.
         */
        public boolean hasReading9() {
            return (this.bitField0 & 524288) == 524288;
        }

        public double getReading9() {
            return this.reading9;
        }

        public boolean hasReading10() {
            return (this.bitField0 & 1048576) == 1048576;
        }

        public double getReading10() {
            return this.reading10;
        }

        public boolean hasReading11() {
            return (this.bitField0 & 2097152) == 2097152;
        }

        public double getReading11() {
            return this.reading11;
        }

        public boolean hasReading12() {
            return (this.bitField0 & 4194304) == 4194304;
        }

        public double getReading12() {
            return this.reading12;
        }

        public boolean hasReading13() {
            return (this.bitField0 & 8388608) == 8388608;
        }

        public double getReading13() {
            return this.reading13;
        }

        public boolean hasReading14() {
            return (this.bitField0 & 16777216) == 16777216;
        }

        public double getReading14() {
            return this.reading14;
        }

        public boolean hasReading15() {
            return (this.bitField0 & 33554432) == 33554432;
        }

        public double getReading15() {
            return this.reading15;
        }

        public boolean hasReading16() {
            return (this.bitField0 & 67108864) == 67108864;
        }

        public double getReading16() {
            return this.reading16;
        }

        public boolean hasReading17() {
            return (this.bitField0 & 134217728) == 134217728;
        }

        public double getReading17() {
            return this.reading17;
        }

        public boolean hasReading18() {
            return (this.bitField0 & 268435456) == 268435456;
        }

        public double getReading18() {
            return this.reading18;
        }

        public boolean hasReading19() {
            return (this.bitField0 & 536870912) == 536870912;
        }

        public double getReading19() {
            return this.reading19;
        }

        public boolean hasReading20() {
            return (this.bitField0 & 1073741824) == 1073741824;
        }

        public double getReading20() {
            return this.reading20;
        }

        /**
         * reading21 is field 32, whose mask is the sign bit of bitField0, written here as
         * Integer.MIN_VALUE.
         */
        public boolean hasReading21() {
            return (this.bitField0 & Integer.MIN_VALUE) == Integer.MIN_VALUE;
        }

        public double getReading21() {
            return this.reading21;
        }

        /**
         * The samples are fields 33 to 49 and live in bitField02 starting at bit 0, so sample1
         * uses mask 1 and sample17 uses mask 65536.
         */
        public boolean hasSample1() {
            return (this.bitField02 & 1) == 1;
        }

        public float getSample1() {
            return this.sample1;
        }

        public boolean hasSample2() {
            return (this.bitField02 & 2) == 2;
        }

        public float getSample2() {
            return this.sample2;
        }

        public boolean hasSample3() {
            return (this.bitField02 & 4) == 4;
        }

        public float getSample3() {
            return this.sample3;
        }

        public boolean hasSample4() {
            return (this.bitField02 & 8) == 8;
        }

        public float getSample4() {
            return this.sample4;
        }

        public boolean hasSample5() {
            return (this.bitField02 & 16) == 16;
        }

        public float getSample5() {
            return this.sample5;
        }

        public boolean hasSample6() {
            return (this.bitField02 & 32) == 32;
        }

        public float getSample6() {
            return this.sample6;
        }

        public boolean hasSample7() {
            return (this.bitField02 & 64) == 64;
        }

        public float getSample7() {
            return this.sample7;
        }

        public boolean hasSample8() {
            return (this.bitField02 & 128) == 128;
        }

        public float getSample8() {
            return this.sample8;
        }

        public boolean hasSample9() {
            return (this.bitField02 & 256) == 256;
        }

        public float getSample9() {
            return this.sample9;
        }

        public boolean hasSample10() {
            return (this.bitField02 & 512) == 512;
        }

        public float getSample10() {
            return this.sample10;
        }

        public boolean hasSample11() {
            return (this.bitField02 & 1024) == 1024;
        }

        public float getSample11() {
            return this.sample11;
        }

        public boolean hasSample12() {
            return (this.bitField02 & 2048) == 2048;
        }

        public float getSample12() {
            return this.sample12;
        }

        public boolean hasSample13() {
            return (this.bitField02 & 4096) == 4096;
        }

        public float getSample13() {
            return this.sample13;
        }

        public boolean hasSample14() {
            return (this.bitField02 & 8192) == 8192;
        }

        public float getSample14() {
            return this.sample14;
        }

        public boolean hasSample15() {
            return (this.bitField02 & 16384) == 16384;
        }

        public float getSample15() {
            return this.sample15;
        }

        public boolean hasSample16() {
            return (this.bitField02 & 32768) == 32768;
        }

        public float getSample16() {
            return this.sample16;
        }

        /**
         * sample17 is the highest bit checked in bitField02, bit 16.
         */
        public boolean hasSample17() {
            return (this.bitField02 & 65536) == 65536;
        }

        public float getSample17() {
            return this.sample17;
        }
    }
}
