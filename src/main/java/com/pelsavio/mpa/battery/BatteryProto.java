/*
 * Protocol-buffer lite messages for a battery and device report: StateReport sits on top and nests
 * BatteryInfo2, BatteryInfo, BatteryStatus, BatteryEventList and AppInfo, which in turn hold lists
 * of smaller messages. Each message parses itself in a private constructor that reads tags until
 * tag 0, marks the optional fields it saw in int bit masks and keeps fields it does not match in
 * unknownFields. writeTo and getSerializedSize emit set fields and list elements in field-number
 * order, and the size is cached once it has been computed. Builders change a copy through
 * copyOnWrite() and private setters. dynamicMethod is the single entry point the library calls for
 * parsing, merging, freezing and required-field checks.
 */
package com.pelsavio.mpa.battery;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Outer holder with no fields or methods of its own; every message, builder, enum and marker
 * interface of the report is nested here and is reached as BatteryProto.Name.
 */
public final class BatteryProto
{
    /**
     * Marker interfaces with no members of their own, each only extending MessageLiteOrBuilder.
     * Messages and builders below implement them, and one interface can serve several types:
     * BatteryInfoOrBuilder is implemented by BatteryInfo2, DeviceInfoBuilder, BatteryReport,
     * BatteryInfo and BatteryInfo.Builder.
     */
    public interface BatteryInfoOrBuilder extends com.google.protobuf.MessageLiteOrBuilder
    {
    }
    public interface ActivityOrBuilder extends com.google.protobuf.MessageLiteOrBuilder
    {
    }
    public interface BatteryEventListOrBuilder extends com.google.protobuf.MessageLiteOrBuilder
    {
    }
    public interface EventOrBuilder extends com.google.protobuf.MessageLiteOrBuilder
    {
    }
    public interface BatteryOrBuilder extends com.google.protobuf.MessageLiteOrBuilder
    {
    }
    public interface MetricOrBuilder extends com.google.protobuf.MessageLiteOrBuilder
    {
    }
    public interface ThermalOrBuilder extends com.google.protobuf.MessageLiteOrBuilder
    {
    }
    public interface AppInfoOrBuilder extends com.google.protobuf.MessageLiteOrBuilder
    {
    }
    public interface BatteryEventOrBuilder extends com.google.protobuf.MessageLiteOrBuilder
    {
    }
    public interface ChargeInfoOrBuilder extends com.google.protobuf.MessageLiteOrBuilder
    {
    }
    /**
     * More member-less markers in one-line form. BatteryReport.Builder implements
     * BatteryReportOrBuilder while BatteryReport itself implements BatteryInfoOrBuilder, so a
     * message and its builder do not have to share a marker.
     */
    public interface BatteryReportOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface ChargeCycleOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface DeviceEventExtraOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface RecordOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface SessionOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface ChargeOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface DetailOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface EntryOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface HeaderOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface ItemOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface ProcessInfoOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface ReportOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface SampleOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface SettingsOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface SnapshotOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface StatusOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface SummaryOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface UsageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    public interface VoltageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}
    /**
     * Marker for AppInfo and AppInfo.Builder. It is separate from AppInfoOrBuilder above, which
     * neither of those two types implements.
     */
    public interface AppInfoOrBuilder2 extends com.google.protobuf.MessageLiteOrBuilder
    {
    }

    /**
     * Flat message of 49 optional scalar fields plus two repeated message fields. Fields 1 to 11
     * are strings and integers, 12 to 32 are doubles, 33 to 49 are floats, then field 50 holds
     * PluginReading and field 51 holds SensorReading. Presence of field n is bit n-1 of bitField0_
     * for n up to 32, and bit n-33 of bitField0_00_ after that. Its builder is DeviceInfoBuilder,
     * whose setter names differ from the field names used here.
     */
    public static final class BatteryInfo2 extends com.google.protobuf.GeneratedMessageLite<BatteryInfo2, BatteryInfo2.DeviceInfoBuilder> implements BatteryInfoOrBuilder {
        /**
         * Created lazily in the GET_PARSER case. It is volatile so that a thread seeing it
         * non-null outside the lock also sees a fully built parser.
         */
        private static volatile com.google.protobuf.Parser<BatteryInfo2> PARSER;
        /**
         * Built by running the parsing constructor over an empty stream: the first readTag returns
         * 0, so every field keeps its default and both lists stay empty. MERGE_FROM skips this
         * exact object by identity, and the builders start from it.
         */
        private static final BatteryInfo2 DEFAULT_INSTANCE = new BatteryInfo2(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        /**
         * Fields 1 and 2, both strings. They hold "" until set, so bitField0_ bits 0 and 1 are the
         * only way to tell a set empty string from an unset one.
         */
        private String deviceId_;
        private String serialNumber_;
        /**
         * Field 3, written as an int32 varint under mask 4. DeviceInfoBuilder fills it through
         * setCycleCount.
         */
        private int level_;
        private String deviceModel_;
        private String firmwareVersion_;
        private String hardwareVersion_;
        private String batteryType_;
        /**
         * Fields 8 to 10 are int64 varints under masks 0x80, 0x100 and 0x200. Field 10 (endTime2_)
         * is the one the builder calls setFullChargeCapacity.
         */
        private long manufactureDate_;
        private long designCapacity_;
        private long endTime2_;
        /**
         * Field 11, a string under mask 0x400. It is the last field of the first mask that is not
         * a double.
         */
        private String label_;
        /**
         * Fields 12 to 32 are doubles, each written as 8 fixed bytes after its tag. reading1_ is
         * field 12 under mask 0x800, and cpuLoad_ is field 32, which takes the sign bit
         * 0x80000000.
         */
        private double reading1_;
        private double current_;
        private double current2_;
        private double latitude_;
        private double capacity_;
        private double altitude_;
        private double accelerationX_;
        private double accelerationY_;
        private double accelerationZ_;
        private double cycles_;
        private double chargeRate_;
        private double dischargeRate_;
        private double magneticX_;
        private double humidity_;
        private double magneticZ_;
        private double endTime_;
        private double peakCurrent_;
        private double ambientNoise_;
        private double batteryVoltage_;
        private double batteryCurrent_;
        private double cpuLoad_;
        /**
         * Fields 33 to 49 are floats, 4 fixed bytes each. Their presence sits in bitField0_00_,
         * from reading1f_ at mask 1 up to pollenCount_ at mask 0x10000.
         */
        private float reading1f_;
        private float reading2_;
        private float reading3_;
        private float reading4_;
        private float reading5_;
        private float reading6_;
        private float reading7_;
        private float reading8_;
        private float reading9_;
        private float reading10_;
        private float reading11_;
        private float reading12_;
        private float reading13_;
        private float reading14_;
        private float reading15_;
        private float airQuality_;
        private float pollenCount_;
        /**
         * Repeated field filled from tag 402 (field 50, length-delimited), one PluginReading per
         * occurrence.
         */
        private com.google.protobuf.Internal.ProtobufList<PluginReading> entries;
        /**
         * Repeated field filled from tag 410 (field 51, length-delimited), one SensorReading per
         * occurrence.
         */
        private com.google.protobuf.Internal.ProtobufList<SensorReading> events;
        /**
         * Presence mask for fields 1 to 32. All 32 bits are in use, so fields 33 to 49 are tracked
         * in bitField0_00_ instead.
         */
        private int bitField0_;
        /**
         * Presence mask for fields 33 to 49. Only bits 0 to 16 (masks 1 to 0x10000) are ever set.
         */
        private int bitField0_00_;

        /**
         * Parsing constructor, also run on an empty stream for DEFAULT_INSTANCE and NEW_INSTANCE.
         * Every field is reset first, so an empty input yields the proto defaults. Tags are then
         * read one at a time, and each case sets a presence bit and a value. A later occurrence of
         * a scalar field overwrites the earlier one, while fields 50 and 51 append an element per
         * occurrence.
         */
        private BatteryInfo2(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            // Loop flag used as a boolean: 0 keeps reading, and 1 stops once the current tag has
            // been handled.
            int done = 0;
            deviceId_ = "";
            serialNumber_ = "";
            level_ = 0;
            deviceModel_ = "";
            firmwareVersion_ = "";
            hardwareVersion_ = "";
            batteryType_ = "";
            manufactureDate_ = 0L;
            designCapacity_ = 0L;
            endTime2_ = 0L;
            label_ = "";
            reading1_ = 0.0;
            current_ = 0.0;
            current2_ = 0.0;
            latitude_ = 0.0;
            capacity_ = 0.0;
            altitude_ = 0.0;
            accelerationX_ = 0.0;
            accelerationY_ = 0.0;
            accelerationZ_ = 0.0;
            cycles_ = 0.0;
            chargeRate_ = 0.0;
            dischargeRate_ = 0.0;
            magneticX_ = 0.0;
            humidity_ = 0.0;
            magneticZ_ = 0.0;
            endTime_ = 0.0;
            peakCurrent_ = 0.0;
            ambientNoise_ = 0.0;
            batteryVoltage_ = 0.0;
            batteryCurrent_ = 0.0;
            cpuLoad_ = 0.0;
            reading1f_ = 0.0F;
            reading2_ = 0.0F;
            reading3_ = 0.0F;
            reading4_ = 0.0F;
            reading5_ = 0.0F;
            reading6_ = 0.0F;
            reading7_ = 0.0F;
            reading8_ = 0.0F;
            reading9_ = 0.0F;
            reading10_ = 0.0F;
            reading11_ = 0.0F;
            reading12_ = 0.0F;
            reading13_ = 0.0F;
            reading14_ = 0.0F;
            reading15_ = 0.0F;
            airQuality_ = 0.0F;
            pollenCount_ = 0.0F;
            // Both lists start as the shared empty immutable list. The first element read for each
            // list swaps in a fresh modifiable list.
            entries = emptyProtobufList();
            events = emptyProtobufList();
            // Reads tagged fields until tag 0 or an unparsable field ends the input.
            while (done == 0) {
                // The inner try turns the two checked exception kinds into a RuntimeException that
                // carries this partly filled message. The outer catch then freezes the lists and
                // ends the parse before rethrowing, so a failed parse still leaves a consistent
                // object behind.
                try {
                    try {
                        // readTag returns the field number shifted left 3 bits and ORed with the
                        // wire type, or 0 at the end of input. Example: 97 = 12 << 3 | 1, which is
                        // field 12 with wire type 1 (64-bit), read as a double.
                        int tag = input.readTag();
                        switch (tag) {
                            // Tag 0 means the input is exhausted. The flag is set and continue
                            // returns to the loop test, which then exits.
                            case 0:
                                done = 1;
                                continue;
                            // Tags of the form n << 3 | 2 carry length-delimited strings: 10 is
                            // field 1, 18 is field 2, 34 is field 4, and so on up to 90 for field
                            // 11.
                            case 10:
                                {
                                    // The value goes into a local before anything is marked. If
                                    // readString throws, neither the presence bit nor the field
                                    // changes.
                                    String value = input.readString();
                                    bitField0_ |= 1;
                                    deviceId_ = value;
                                    continue;
                                }
                            case 18:
                                {
                                    String value = input.readString();
                                    bitField0_ |= 2;
                                    serialNumber_ = value;
                                    continue;
                                }
                            // Tag 24 = 3 << 3 | 0, so field 3 arrives as a varint and is read as
                            // an int32. No local is needed because only the value changes after
                            // the bit.
                            case 24:
                                bitField0_ |= 4;
                                level_ = input.readInt32();
                                continue;
                            case 34:
                                {
                                    String value = input.readString();
                                    bitField0_ |= 8;
                                    deviceModel_ = value;
                                    continue;
                                }
                            case 42:
                                {
                                    String value = input.readString();
                                    bitField0_ |= 0x10;
                                    firmwareVersion_ = value;
                                    continue;
                                }
                            case 50:
                                {
                                    String value = input.readString();
                                    bitField0_ |= 0x20;
                                    hardwareVersion_ = value;
                                    continue;
                                }
                            case 58:
                                {
                                    String value = input.readString();
                                    bitField0_ |= 0x40;
                                    batteryType_ = value;
                                    continue;
                                }
                            // Tags 64, 72 and 80 are fields 8, 9 and 10 with wire type 0, each
                            // read as an int64 varint.
                            case 64:
                                bitField0_ |= 0x80;
                                manufactureDate_ = input.readInt64();
                                continue;
                            case 72:
                                bitField0_ |= 0x100;
                                designCapacity_ = input.readInt64();
                                continue;
                            case 80:
                                bitField0_ |= 0x200;
                                endTime2_ = input.readInt64();
                                continue;
                            case 90:
                                {
                                    String value = input.readString();
                                    bitField0_ |= 0x400;
                                    label_ = value;
                                    continue;
                                }
                            // Tag 97 is the first double field (12). Tags then step by 8 per
                            // field: 105 is field 13, 113 is field 14, 121 is field 15.
                            case 97:
                                bitField0_ |= 0x800;
                                reading1_ = input.readDouble();
                                continue;
                            case 105:
                                bitField0_ |= 0x1000;
                                current_ = input.readDouble();
                                continue;
                            case 113:
                                bitField0_ |= 0x2000;
                                current2_ = input.readDouble();
                                continue;
                            case 121:
                                bitField0_ |= 0x4000;
                                latitude_ = input.readDouble();
                                continue;
                            // From field 16 on, the tag no longer fits in one varint byte. 129 =
                            // 16 << 3 | 1 takes two bytes on the wire, which changes the sizes
                            // computed later.
                            case 129:
                                bitField0_ |= 0x8000;
                                capacity_ = input.readDouble();
                                continue;
                            case 137:
                                bitField0_ |= 0x10000;
                                altitude_ = input.readDouble();
                                continue;
                            case 145:
                                bitField0_ |= 0x20000;
                                accelerationX_ = input.readDouble();
                                continue;
                            case 153:
                                bitField0_ |= 0x40000;
                                accelerationY_ = input.readDouble();
                                continue;
                            case 161:
                                bitField0_ |= 0x80000;
                                accelerationZ_ = input.readDouble();
                                continue;
                            case 169:
                                bitField0_ |= 0x100000;
                                cycles_ = input.readDouble();
                                continue;
                            case 177:
                                bitField0_ |= 0x200000;
                                chargeRate_ = input.readDouble();
                                continue;
                            case 185:
                                bitField0_ |= 0x400000;
                                dischargeRate_ = input.readDouble();
                                continue;
                            case 193:
                                bitField0_ |= 0x800000;
                                magneticX_ = input.readDouble();
                                continue;
                            case 201:
                                bitField0_ |= 0x1000000;
                                humidity_ = input.readDouble();
                                continue;
                            case 209:
                                bitField0_ |= 0x2000000;
                                magneticZ_ = input.readDouble();
                                continue;
                            case 217:
                                bitField0_ |= 0x4000000;
                                endTime_ = input.readDouble();
                                continue;
                            case 225:
                                bitField0_ |= 0x8000000;
                                peakCurrent_ = input.readDouble();
                                continue;
                            case 233:
                                bitField0_ |= 0x10000000;
                                ambientNoise_ = input.readDouble();
                                continue;
                            case 241:
                                bitField0_ |= 0x20000000;
                                batteryVoltage_ = input.readDouble();
                                continue;
                            case 249:
                                bitField0_ |= 0x40000000;
                                batteryCurrent_ = input.readDouble();
                                continue;
                            // Field 32 uses the top bit of bitField0_. After this line the int is
                            // negative, which is why the later checks compare against
                            // Integer.MIN_VALUE.
                            case 257:
                                bitField0_ |= 0x80000000;
                                cpuLoad_ = input.readDouble();
                                continue;
                            // Tag 269 = 33 << 3 | 5. Wire type 5 is a 32-bit fixed value, read as
                            // a float. From here on, presence moves to bitField0_00_, starting
                            // again at bit 0.
                            case 269:
                                bitField0_00_ |= 1;
                                reading1f_ = input.readFloat();
                                continue;
                            case 277:
                                bitField0_00_ |= 2;
                                reading2_ = input.readFloat();
                                continue;
                            case 285:
                                bitField0_00_ |= 4;
                                reading3_ = input.readFloat();
                                continue;
                            case 293:
                                bitField0_00_ |= 8;
                                reading4_ = input.readFloat();
                                continue;
                            case 301:
                                bitField0_00_ |= 0x10;
                                reading5_ = input.readFloat();
                                continue;
                            case 309:
                                bitField0_00_ |= 0x20;
                                reading6_ = input.readFloat();
                                continue;
                            case 317:
                                bitField0_00_ |= 0x40;
                                reading7_ = input.readFloat();
                                continue;
                            case 325:
                                bitField0_00_ |= 0x80;
                                reading8_ = input.readFloat();
                                continue;
                            case 333:
                                bitField0_00_ |= 0x100;
                                reading9_ = input.readFloat();
                                continue;
                            case 341:
                                bitField0_00_ |= 0x200;
                                reading10_ = input.readFloat();
                                continue;
                            case 349:
                                bitField0_00_ |= 0x400;
                                reading11_ = input.readFloat();
                                continue;
                            case 357:
                                bitField0_00_ |= 0x800;
                                reading12_ = input.readFloat();
                                continue;
                            case 365:
                                bitField0_00_ |= 0x1000;
                                reading13_ = input.readFloat();
                                continue;
                            case 373:
                                bitField0_00_ |= 0x2000;
                                reading14_ = input.readFloat();
                                continue;
                            case 381:
                                bitField0_00_ |= 0x4000;
                                reading15_ = input.readFloat();
                                continue;
                            case 389:
                                bitField0_00_ |= 0x8000;
                                airQuality_ = input.readFloat();
                                continue;
                            case 397:
                                bitField0_00_ |= 0x10000;
                                pollenCount_ = input.readFloat();
                                continue;
                            // Tag 402 = 50 << 3 | 2: an embedded PluginReading. It is parsed by
                            // that class's own parser with the same extension registry, then
                            // appended.
                            case 402:
                                {
                                    // The list is still the immutable empty list on the first
                                    // element, so a new modifiable list replaces it. Later
                                    // elements reuse that list.
                                    if (!entries.isModifiable()) {
                                        entries = newProtobufList();
                                    }
                                    entries.add(input.readMessage(PluginReading.parser(), extensionRegistry));
                                    continue;
                                }
                            // Tag 410 = 51 << 3 | 2: an embedded SensorReading, handled exactly
                            // like field 50 but appended to events.
                            case 410:
                                {
                                    if (!events.isModifiable()) {
                                        events = newProtobufList();
                                    }
                                    events.add(input.readMessage(SensorReading.parser(), extensionRegistry));
                                    continue;
                                }
                            // Any other tag goes to parseUnknownField and is kept in
                            // unknownFields. That includes a known field number with an unexpected
                            // wire type, because the switch matches the whole tag. A false result
                            // ends the loop.
                            default:
                                if (!parseUnknownField(tag, input)) {
                                    done = 1;
                                }
                                continue;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Attaching the partial message lets a caller see what was read before the
                        // error.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // A plain IOException is converted too, so every parse failure surfaces as
                        // an InvalidProtocolBufferException inside a RuntimeException.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                } catch (Throwable e) {
                    // Lists are frozen here as well as after the loop. That way, a message left by
                    // a failed parse is also unmodifiable.
                    if (entries.isModifiable()) {
                        entries.makeImmutable();
                    }
                    if (events.isModifiable()) {
                        events.makeImmutable();
                    }
                    // doneParsing runs on both the failing and the normal path, so the base class
                    // always completes its end-of-parse step.
                    doneParsing();
                    throw e;
                }
            }
            // After a clean end both lists are frozen. If a list got no element it is still the
            // shared empty list, and the isModifiable test skips it.
            if (entries.isModifiable()) {
                entries.makeImmutable();
            }
            if (events.isModifiable()) {
                events.makeImmutable();
            }
            doneParsing();
        }

        /**
         * Starts from a builder of the default instance and merges every set field and both lists
         * of prototype into it. Scalar values are copied. A list may be shared until the builder
         * first adds to it, at which point ensurePluginReadingsIsMutable or
         * ensureSensorReadingsIsMutable copies it.
         */
        public static DeviceInfoBuilder newBuilder(BatteryInfo2 prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * The private setters are the only write paths apart from parsing and MERGE_FROM. Each
         * sets its presence bit, then the value, and is reached from outside only through
         * DeviceInfoBuilder after copyOnWrite.
         */
        private void setReading1(double value) {
            bitField0_ |= 0x800;
            this.reading1_ = value;
        }

        /**
         * Float field 33 under bitField0_00_ mask 1. The builder exposes it as
         * setAccelerometerPower.
         */
        private void setReading1f(float value) {
            bitField0_00_ |= 1;
            reading1f_ = value;
        }

        /**
         * Field 3 under mask 4. It is reached from setCycleCount and from MERGE_FROM.
         */
        private void setLevel(int value) {
            bitField0_ |= 4;
            level_ = value;
        }

        private void setManufactureDate(long value) {
            bitField0_ |= 0x80;
            this.manufactureDate_ = value;
        }

        /**
         * Null is rejected before the list is touched, so a null element never reaches writeTo or
         * getSerializedSize, both of which read every element. The list is copied first if it is
         * still frozen.
         */
        private void addSensorReadings(SensorReading value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSensorReadingsIsMutable();
            events.add(value);
        }

        /**
         * Same rule as for field 51: a non-null check, then copy-if-frozen, then an append at the
         * end, so wire order follows call order.
         */
        private void addPluginReadings(PluginReading value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePluginReadingsIsMutable();
            entries.add(value);
        }

        /**
         * Null is refused rather than stored, because getDeviceId's result goes straight into
         * writeString and computeStringSize.
         */
        private void setDeviceId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 1;
            deviceId_ = value;
        }

        private void setCurrent(double value) {
            bitField0_ |= 0x1000;
            current_ = value;
        }

        private void setReading2(float value) {
            bitField0_00_ |= 2;
            reading2_ = value;
        }

        private void setDesignCapacity(long value) {
            bitField0_ |= 0x100;
            designCapacity_ = value;
        }

        /**
         * Field 2 under mask 2. The null check mirrors setDeviceId for the same reason.
         */
        private void setSerialNumber(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 2;
            serialNumber_ = value;
        }

        /**
         * Returns a fresh DeviceInfoBuilder built from the default instance, so no field is set
         * and both lists are empty.
         */
        public static DeviceInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * The same object every time. Merge code compares against it by identity to skip merges
         * that would change nothing.
         */
        public static BatteryInfo2 getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * getParserForType reaches the GET_PARSER case, so the parser is created on first use and
         * then shared by every caller.
         */
        public static com.google.protobuf.Parser<BatteryInfo2> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Copy-on-first-write for field 50. newProtobufList(entries) copies the current elements
         * into a modifiable list, so a list that is frozen, or shared with another message after a
         * merge, is never changed in place.
         */
        private void ensurePluginReadingsIsMutable() {
            if (!entries.isModifiable()) {
                entries = newProtobufList(entries);
            }
        }

        /**
         * The same copy-on-first-write step for field 51.
         */
        private void ensureSensorReadingsIsMutable() {
            if (!events.isModifiable()) {
                events = newProtobufList(events);
            }
        }

        private void setCurrent2(double value) {
            bitField0_ |= 0x2000;
            current2_ = value;
        }

        private void setReading3(float value) {
            bitField0_00_ |= 4;
            reading3_ = value;
        }

        /**
         * Field 10 under mask 0x200. It is called from setFullChargeCapacity and MERGE_FROM only.
         */
        private void setEndTime2(long value) {
            bitField0_ |= 0x200;
            endTime2_ = value;
        }

        private void setDeviceModel(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 8;
            this.deviceModel_ = value;
        }

        /**
         * Double field 15 under mask 0x4000. The builder names it setPercentage.
         */
        private void setLatitude(double value) {
            bitField0_ |= 0x4000;
            latitude_ = value;
        }

        private void setReading4(float value) {
            bitField0_00_ |= 8;
            reading4_ = value;
        }

        private void setFirmwareVersion(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x10;
            firmwareVersion_ = value;
        }

        /**
         * Double field 16 under mask 0x8000. The builder names it setMinVoltage.
         */
        private void setCapacity(double value) {
            bitField0_ |= 0x8000;
            capacity_ = value;
        }

        private void setReading5(float value) {
            bitField0_00_ |= 0x10;
            reading5_ = value;
        }

        private void setHardwareVersion(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x20;
            this.hardwareVersion_ = value;
        }

        /**
         * Double field 17 under mask 0x10000. The builder names it setMaxVoltage.
         */
        private void setAltitude(double value) {
            bitField0_ |= 0x10000;
            altitude_ = value;
        }

        private void setReading6(float value) {
            bitField0_00_ |= 0x20;
            reading6_ = value;
        }

        private void setBatteryType(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x40;
            batteryType_ = value;
        }

        private void setAccelerationX(double value) {
            bitField0_ |= 0x20000;
            accelerationX_ = value;
        }

        private void setReading7(float value) {
            bitField0_00_ |= 0x40;
            reading7_ = value;
        }

        private void setLabel(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x400;
            label_ = value;
        }

        private void setAccelerationY(double value) {
            bitField0_ |= 0x40000;
            accelerationY_ = value;
        }

        private void setReading8(float value) {
            bitField0_00_ |= 0x80;
            reading8_ = value;
        }

        private void setAccelerationZ(double value) {
            bitField0_ |= 0x80000;
            accelerationZ_ = value;
        }

        private void setReading9(float value) {
            bitField0_00_ |= 0x100;
            reading9_ = value;
        }

        private void setCycles(double value) {
            bitField0_ |= 0x100000;
            cycles_ = value;
        }

        private void setReading10(float value) {
            bitField0_00_ |= 0x200;
            reading10_ = value;
        }

        private void setChargeRate(double value) {
            bitField0_ |= 0x200000;
            chargeRate_ = value;
        }

        private void setReading11(float value) {
            bitField0_00_ |= 0x400;
            reading11_ = value;
        }

        private void setDischargeRate(double value) {
            bitField0_ |= 0x400000;
            dischargeRate_ = value;
        }

        private void setReading12(float value) {
            bitField0_00_ |= 0x800;
            reading12_ = value;
        }

        /**
         * Double field 24 under mask 0x800000. The builder names it setPressure.
         */
        private void setMagneticX(double value) {
            bitField0_ |= 0x800000;
            magneticX_ = value;
        }

        private void setReading13(float value) {
            bitField0_00_ |= 0x1000;
            reading13_ = value;
        }

        private void setHumidity(double value) {
            bitField0_ |= 0x1000000;
            humidity_ = value;
        }

        private void setReading14(float value) {
            bitField0_00_ |= 0x2000;
            reading14_ = value;
        }

        /**
         * Double field 26 under mask 0x2000000. The builder names it setStartTime.
         */
        private void setMagneticZ(double value) {
            bitField0_ |= 0x2000000;
            magneticZ_ = value;
        }

        private void setReading15(float value) {
            bitField0_00_ |= 0x4000;
            reading15_ = value;
        }

        private void setEndTime(double value) {
            bitField0_ |= 0x4000000;
            endTime_ = value;
        }

        private void setAirQuality(float value) {
            bitField0_00_ |= 0x8000;
            airQuality_ = value;
        }

        private void setPeakCurrent(double value) {
            bitField0_ |= 0x8000000;
            peakCurrent_ = value;
        }

        private void setPollenCount(float value) {
            bitField0_00_ |= 0x10000;
            pollenCount_ = value;
        }

        private void setAmbientNoise(double value) {
            bitField0_ |= 0x10000000;
            ambientNoise_ = value;
        }

        private void setBatteryVoltage(double value) {
            bitField0_ |= 0x20000000;
            batteryVoltage_ = value;
        }

        private void setBatteryCurrent(double value) {
            bitField0_ |= 0x40000000;
            batteryCurrent_ = value;
        }

        /**
         * Field 32 sets the sign bit of bitField0_. The builder names it setRatio.
         */
        private void setCpuLoad(double value) {
            bitField0_ |= 0x80000000;
            cpuLoad_ = value;
        }

        public String getBatteryType() {
            return batteryType_;
        }

        /**
         * Masking and comparing with the mask itself is the single-bit presence test. With
         * bitField0_ = 0x81, 0x81 & 0x80 = 128, so the result is true.
         */
        public boolean hasManufactureDate() {
            return (bitField0_ & 0x80) == 128;
        }

        /**
         * Returns the stored value even when unset, which gives 0. Call hasManufactureDate first
         * to tell 0 from absent.
         */
        public long getManufactureDate() {
            return manufactureDate_;
        }

        public boolean hasDesignCapacity() {
            return (bitField0_ & 0x100) == 256;
        }

        public long getDesignCapacity() {
            return designCapacity_;
        }

        public boolean hasEndTime2() {
            return (bitField0_ & 0x200) == 512;
        }

        public long getEndTime2() {
            return endTime2_;
        }

        public boolean hasLabel() {
            return (bitField0_ & 0x400) == 1024;
        }

        public String getLabel() {
            return label_;
        }

        /**
         * Field 12 presence: mask 0x800 is 2048 in decimal, which is why the comparison uses 2048.
         */
        public boolean hasReading1() {
            return (bitField0_ & 0x800) == 2048;
        }

        public double getReading1() {
            return reading1_;
        }

        public boolean hasCurrent() {
            return (bitField0_ & 0x1000) == 4096;
        }

        public double getCurrent() {
            return current_;
        }

        public boolean hasCurrent2() {
            return (bitField0_ & 0x2000) == 8192;
        }

        public double getCurrent2() {
            return current2_;
        }

        public boolean hasLatitude() {
            return (bitField0_ & 0x4000) == 16384;
        }

        public double getLatitude() {
            return latitude_;
        }

        public boolean hasCapacity() {
            return (bitField0_ & 0x8000) == 32768;
        }

        public double getCapacity() {
            return capacity_;
        }

        public boolean hasAltitude() {
            return (bitField0_ & 0x10000) == 65536;
        }

        public double getAltitude() {
            return altitude_;
        }

        public boolean hasAccelerationX() {
            return (bitField0_ & 0x20000) == 131072;
        }

        public double getAccelerationX() {
            return accelerationX_;
        }

        public boolean hasAccelerationY() {
            return (bitField0_ & 0x40000) == 262144;
        }

        public double getAccelerationY() {
            return this.accelerationY_;
        }

        /**
         * Dispatch used by GeneratedMessageLite for every generic operation on this type. Each
         * case either builds something new or acts on this instance, and MERGE_FROM is the only
         * case that changes fields.
         */
        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            // The default result is this. MERGE_FROM leaves it unchanged, so a merge returns the
            // target message.
            Object result = this;
            switch (method) {
                // Parsing entry used by the parser created in GET_PARSER: arg0 is the input stream
                // and arg1 the extension registry.
                case PARSE_PARTIAL_FROM:
                    result = new BatteryInfo2((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                    break;
                // Runs the parsing constructor on an empty stream, giving a blank instance with
                // every field unset.
                case NEW_INSTANCE:
                    result = new BatteryInfo2(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                    break;
                // There are no required fields, so any instance counts as initialized. The library
                // reads a non-null result as "initialized".
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                // Only the two lists need freezing; scalar fields have no separate state. The null
                // result carries no meaning.
                case MAKE_IMMUTABLE:
                    entries.makeImmutable();
                    events.makeImmutable();
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new DeviceInfoBuilder();
                    break;
                // Copies each field that other has set, overwriting ours; fields other leaves
                // unset keep our values. Example: ours has level 5 and serial "A", other has level
                // 7, and the result is level 7 with serial "A". Merging the default instance is
                // skipped by identity, since it has nothing set.
                case MERGE_FROM:
                    if (arg0 != getDefaultInstance()) {
                        BatteryInfo2 other = (BatteryInfo2) arg0;
                        // Strings are assigned directly rather than through the setters, which
                        // skips the null check. other's strings are never null, because parsing,
                        // the defaults and the setters only store non-null values.
                        if (other.hasDeviceId()) {
                            bitField0_ |= 1;
                            deviceId_ = other.deviceId_;
                        }
                        if (other.hasSerialNumber()) {
                            bitField0_ |= 2;
                            serialNumber_ = other.serialNumber_;
                        }
                        // Numeric fields go through their setters, which set the same bit that the
                        // has method tested on other.
                        if (other.hasLevel()) {
                            setLevel(other.getLevel());
                        }
                        if (other.hasDeviceModel()) {
                            bitField0_ |= 8;
                            deviceModel_ = other.deviceModel_;
                        }
                        if (other.hasFirmwareVersion()) {
                            bitField0_ |= 0x10;
                            firmwareVersion_ = other.firmwareVersion_;
                        }
                        if (other.hasHardwareVersion()) {
                            bitField0_ |= 0x20;
                            hardwareVersion_ = other.hardwareVersion_;
                        }
                        if (other.hasBatteryType()) {
                            bitField0_ |= 0x40;
                            batteryType_ = other.batteryType_;
                        }
                        if (other.hasManufactureDate()) {
                            setManufactureDate(other.getManufactureDate());
                        }
                        if (other.hasDesignCapacity()) {
                            setDesignCapacity(other.getDesignCapacity());
                        }
                        if (other.hasEndTime2()) {
                            setEndTime2(other.getEndTime2());
                        }
                        if (other.hasLabel()) {
                            bitField0_ |= 0x400;
                            label_ = other.label_;
                        }
                        if (other.hasReading1()) {
                            setReading1(other.getReading1());
                        }
                        if (other.hasCurrent()) {
                            setCurrent(other.getCurrent());
                        }
                        if (other.hasCurrent2()) {
                            setCurrent2(other.getCurrent2());
                        }
                        if (other.hasLatitude()) {
                            setLatitude(other.getLatitude());
                        }
                        if (other.hasCapacity()) {
                            setCapacity(other.getCapacity());
                        }
                        if (other.hasAltitude()) {
                            setAltitude(other.getAltitude());
                        }
                        if (other.hasAccelerationX()) {
                            setAccelerationX(other.getAccelerationX());
                        }
                        if (other.hasAccelerationY()) {
                            setAccelerationY(other.getAccelerationY());
                        }
                        if (other.hasAccelerationZ()) {
                            setAccelerationZ(other.getAccelerationZ());
                        }
                        if (other.hasCycles()) {
                            setCycles(other.getCycles());
                        }
                        if (other.hasChargeRate()) {
                            setChargeRate(other.getChargeRate());
                        }
                        if (other.hasDischargeRate()) {
                            setDischargeRate(other.getDischargeRate());
                        }
                        if (other.hasMagneticX()) {
                            setMagneticX(other.getMagneticX());
                        }
                        if (other.hasHumidity()) {
                            setHumidity(other.getHumidity());
                        }
                        if (other.hasMagneticZ()) {
                            setMagneticZ(other.getMagneticZ());
                        }
                        if (other.hasEndTime()) {
                            setEndTime(other.getEndTime());
                        }
                        if (other.hasPeakCurrent()) {
                            setPeakCurrent(other.getPeakCurrent());
                        }
                        if (other.hasAmbientNoise()) {
                            setAmbientNoise(other.getAmbientNoise());
                        }
                        if (other.hasBatteryVoltage()) {
                            setBatteryVoltage(other.getBatteryVoltage());
                        }
                        if (other.hasBatteryCurrent()) {
                            setBatteryCurrent(other.getBatteryCurrent());
                        }
                        if (other.hasCpuLoad()) {
                            setCpuLoad(other.getCpuLoad());
                        }
                        if (other.hasReading1f()) {
                            setReading1f(other.getReading1f());
                        }
                        if (other.hasReading2()) {
                            setReading2(other.getReading2());
                        }
                        if (other.hasReading3()) {
                            setReading3(other.getReading3());
                        }
                        if (other.hasReading4()) {
                            setReading4(other.getReading4());
                        }
                        if (other.hasReading5()) {
                            setReading5(other.getReading5());
                        }
                        if (other.hasReading6()) {
                            setReading6(other.getReading6());
                        }
                        if (other.hasReading7()) {
                            setReading7(other.getReading7());
                        }
                        if (other.hasReading8()) {
                            setReading8(other.getReading8());
                        }
                        if (other.hasReading9()) {
                            setReading9(other.getReading9());
                        }
                        if (other.hasReading10()) {
                            setReading10(other.getReading10());
                        }
                        if (other.hasReading11()) {
                            setReading11(other.getReading11());
                        }
                        if (other.hasReading12()) {
                            setReading12(other.getReading12());
                        }
                        if (other.hasReading13()) {
                            setReading13(other.getReading13());
                        }
                        if (other.hasReading14()) {
                            setReading14(other.getReading14());
                        }
                        if (other.hasReading15()) {
                            setReading15(other.getReading15());
                        }
                        if (other.hasAirQuality()) {
                            setAirQuality(other.getAirQuality());
                        }
                        if (other.hasPollenCount()) {
                            setPollenCount(other.getPollenCount());
                        }
                        // If ours is empty, other's list object is taken over as is, with no copy.
                        // A later add copies it first through ensurePluginReadingsIsMutable if it
                        // is frozen. Otherwise other's elements are appended after ours: [a]
                        // merged with [b, c] gives [a, b, c].
                        if (!other.entries.isEmpty()) {
                            if (entries.isEmpty()) {
                                entries = other.entries;
                            } else {
                                ensurePluginReadingsIsMutable();
                                entries.addAll(other.entries);
                            }
                        }
                        // The same take-or-append rule for field 51.
                        if (!other.events.isEmpty()) {
                            if (events.isEmpty()) {
                                events = other.events;
                            } else {
                                ensureSensorReadingsIsMutable();
                                events.addAll(other.events);
                            }
                        }
                        // other's unknown fields are appended to ours, so data this class does not
                        // model survives a merge.
                        mergeUnknownFields(other.unknownFields);
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                // The first null check avoids the lock on every call. The second, inside the lock,
                // ensures that two threads racing here create only one parser.
                case GET_PARSER:
                    if (PARSER == null) {// double-checked locking
                        synchronized (BatteryInfo2.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    result = PARSER;
                    break;
                // Any operation not listed above is refused rather than ignored.
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Writes each set field in field-number order with its own tag, then each list element
         * under tags 50 and 51, then the unknown fields unchanged. getSerializedSize must add up
         * exactly these bytes, so a change to one method needs the same change in the other.
         */
        @Override
        public void writeTo(CodedOutputStream stream) throws IOException {
            // The getter returns the stored string, so this writes exactly what was parsed or set.
            if ((bitField0_ & 1) == 1) {
                stream.writeString(1, getDeviceId());
            }
            if ((bitField0_ & 2) == 2) {
                stream.writeString(2, getSerialNumber());
            }
            if ((bitField0_ & 4) == 4) {
                stream.writeInt32(3, level_);
            }
            if ((bitField0_ & 8) == 8) {
                stream.writeString(4, getDeviceModel());
            }
            if ((bitField0_ & 0x10) == 16) {
                stream.writeString(5, getFirmwareVersion());
            }
            if ((bitField0_ & 0x20) == 32) {
                stream.writeString(6, getHardwareVersion());
            }
            if ((bitField0_ & 0x40) == 64) {
                stream.writeString(7, getBatteryType());
            }
            if ((bitField0_ & 0x80) == 128) {
                stream.writeInt64(8, manufactureDate_);
            }
            if ((bitField0_ & 0x100) == 256) {
                stream.writeInt64(9, designCapacity_);
            }
            if ((bitField0_ & 0x200) == 512) {
                stream.writeInt64(10, endTime2_);
            }
            if ((bitField0_ & 0x400) == 1024) {
                stream.writeString(11, getLabel());
            }
            if ((bitField0_ & 0x800) == 2048) {
                stream.writeDouble(12, reading1_);
            }
            if ((bitField0_ & 0x1000) == 4096) {
                stream.writeDouble(13, current_);
            }
            if ((bitField0_ & 0x2000) == 8192) {
                stream.writeDouble(14, current2_);
            }
            if ((bitField0_ & 0x4000) == 16384) {
                stream.writeDouble(15, latitude_);
            }
            if ((bitField0_ & 0x8000) == 32768) {
                stream.writeDouble(16, capacity_);
            }
            if ((bitField0_ & 0x10000) == 65536) {
                stream.writeDouble(17, altitude_);
            }
            if ((bitField0_ & 0x20000) == 131072) {
                stream.writeDouble(18, accelerationX_);
            }
            if ((bitField0_ & 0x40000) == 262144) {
                stream.writeDouble(19, accelerationY_);
            }
            if ((bitField0_ & 0x80000) == 524288) {
                stream.writeDouble(20, accelerationZ_);
            }
            if ((bitField0_ & 0x100000) == 1048576) {
                stream.writeDouble(21, cycles_);
            }
            if ((bitField0_ & 0x200000) == 2097152) {
                stream.writeDouble(22, chargeRate_);
            }
            if ((bitField0_ & 0x400000) == 4194304) {
                stream.writeDouble(23, dischargeRate_);
            }
            if ((bitField0_ & 0x800000) == 8388608) {
                stream.writeDouble(24, magneticX_);
            }
            if ((bitField0_ & 0x1000000) == 16777216) {
                stream.writeDouble(25, humidity_);
            }
            if ((bitField0_ & 0x2000000) == 33554432) {
                stream.writeDouble(26, magneticZ_);
            }
            if ((bitField0_ & 0x4000000) == 67108864) {
                stream.writeDouble(27, endTime_);
            }
            if ((bitField0_ & 0x8000000) == 134217728) {
                stream.writeDouble(28, peakCurrent_);
            }
            if ((bitField0_ & 0x10000000) == 268435456) {
                stream.writeDouble(29, ambientNoise_);
            }
            if ((bitField0_ & 0x20000000) == 536870912) {
                stream.writeDouble(30, batteryVoltage_);
            }
            if ((bitField0_ & 0x40000000) == 1073741824) {
                stream.writeDouble(31, batteryCurrent_);
            }
            // The sign bit cannot be compared with a positive literal. 0x80000000 as an int is
            // Integer.MIN_VALUE, so that is the value the masked bit must equal.
            if ((bitField0_ & 0x80000000) == Integer.MIN_VALUE) {
                stream.writeDouble(32, cpuLoad_);
            }
            // Fields 33 to 49 are tested against the second mask, starting again from bit 0.
            if ((bitField0_00_ & 1) == 1) {
                stream.writeFloat(33, reading1f_);
            }
            if ((bitField0_00_ & 2) == 2) {
                stream.writeFloat(34, reading2_);
            }
            if ((bitField0_00_ & 4) == 4) {
                stream.writeFloat(35, reading3_);
            }
            if ((bitField0_00_ & 8) == 8) {
                stream.writeFloat(36, reading4_);
            }
            if ((bitField0_00_ & 0x10) == 16) {
                stream.writeFloat(37, reading5_);
            }
            if ((bitField0_00_ & 0x20) == 32) {
                stream.writeFloat(38, reading6_);
            }
            if ((bitField0_00_ & 0x40) == 64) {
                stream.writeFloat(39, reading7_);
            }
            if ((bitField0_00_ & 0x80) == 128) {
                stream.writeFloat(40, reading8_);
            }
            if ((bitField0_00_ & 0x100) == 256) {
                stream.writeFloat(41, reading9_);
            }
            if ((bitField0_00_ & 0x200) == 512) {
                stream.writeFloat(42, reading10_);
            }
            if ((bitField0_00_ & 0x400) == 1024) {
                stream.writeFloat(43, reading11_);
            }
            if ((bitField0_00_ & 0x800) == 2048) {
                stream.writeFloat(44, reading12_);
            }
            if ((bitField0_00_ & 0x1000) == 4096) {
                stream.writeFloat(45, reading13_);
            }
            if ((bitField0_00_ & 0x2000) == 8192) {
                stream.writeFloat(46, reading14_);
            }
            if ((bitField0_00_ & 0x4000) == 16384) {
                stream.writeFloat(47, reading15_);
            }
            if ((bitField0_00_ & 0x8000) == 32768) {
                stream.writeFloat(48, airQuality_);
            }
            if ((bitField0_00_ & 0x10000) == 65536) {
                stream.writeFloat(49, pollenCount_);
            }
            // Each element is written with its own tag 50. writeMessage emits the tag, the
            // element's size as a varint, then its bytes.
            for (int index = 0; index < entries.size(); index++) {
                stream.writeMessage(50, entries.get(index));
            }
            for (int index = 0; index < events.size(); index++) {
                stream.writeMessage(51, events.get(index));
            }
            // Unknown fields come last, after every modelled field and list element.
            unknownFields.writeTo(stream);
        }

        /**
         * Computes the size once and stores it in memoizedSerializedSize, where -1 means not yet
         * computed. Each set field adds its tag size plus its value size. Example: a set deviceId
         * "abc" costs 1 tag byte + 1 length byte + 3 bytes = 5, and a set cpuLoad costs 2 tag
         * bytes + 8 = 10.
         */
        @Override
        public int getSerializedSize() {
            // Index for the field-51 loop. It is declared at the top and advanced only by that
            // loop.
            int eventIndex = 0;
            int size = this.memoizedSerializedSize;
            if (size == -1) {
                int fieldsSize;
                if ((bitField0_ & 1) == 1) {
                    // The first field starts the running total; an unset deviceId starts it at 0.
                    fieldsSize = CodedOutputStream.computeStringSize(1, getDeviceId()) + 0;
                } else {
                    fieldsSize = 0;
                }
                if ((bitField0_ & 2) == 2) {
                    fieldsSize += CodedOutputStream.computeStringSize(2, getSerialNumber());
                }
                if ((bitField0_ & 4) == 4) {
                    fieldsSize += CodedOutputStream.computeInt32Size(3, level_);
                }
                if ((bitField0_ & 8) == 8) {
                    fieldsSize += CodedOutputStream.computeStringSize(4, getDeviceModel());
                }
                if ((bitField0_ & 0x10) == 16) {
                    fieldsSize += CodedOutputStream.computeStringSize(5, getFirmwareVersion());
                }
                if ((bitField0_ & 0x20) == 32) {
                    fieldsSize += CodedOutputStream.computeStringSize(6, getHardwareVersion());
                }
                if ((bitField0_ & 0x40) == 64) {
                    fieldsSize += CodedOutputStream.computeStringSize(7, getBatteryType());
                }
                if ((bitField0_ & 0x80) == 128) {
                    fieldsSize += CodedOutputStream.computeInt64Size(8, manufactureDate_);
                }
                if ((bitField0_ & 0x100) == 256) {
                    fieldsSize += CodedOutputStream.computeInt64Size(9, designCapacity_);
                }
                if ((bitField0_ & 0x200) == 512) {
                    fieldsSize += CodedOutputStream.computeInt64Size(10, endTime2_);
                }
                if ((bitField0_ & 0x400) == 1024) {
                    fieldsSize += CodedOutputStream.computeStringSize(11, getLabel());
                }
                if ((bitField0_ & 0x800) == 2048) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(12, reading1_);
                }
                if ((bitField0_ & 0x1000) == 4096) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(13, current_);
                }
                if ((bitField0_ & 0x2000) == 8192) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(14, current2_);
                }
                if ((bitField0_ & 0x4000) == 16384) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(15, latitude_);
                }
                if ((bitField0_ & 0x8000) == 32768) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(16, capacity_);
                }
                if ((bitField0_ & 0x10000) == 65536) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(17, altitude_);
                }
                if ((bitField0_ & 0x20000) == 131072) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(18, accelerationX_);
                }
                if ((bitField0_ & 0x40000) == 262144) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(19, accelerationY_);
                }
                if ((bitField0_ & 0x80000) == 524288) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(20, accelerationZ_);
                }
                if ((bitField0_ & 0x100000) == 1048576) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(21, cycles_);
                }
                if ((bitField0_ & 0x200000) == 2097152) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(22, chargeRate_);
                }
                if ((bitField0_ & 0x400000) == 4194304) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(23, dischargeRate_);
                }
                if ((bitField0_ & 0x800000) == 8388608) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(24, magneticX_);
                }
                if ((bitField0_ & 0x1000000) == 16777216) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(25, humidity_);
                }
                if ((bitField0_ & 0x2000000) == 33554432) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(26, magneticZ_);
                }
                if ((bitField0_ & 0x4000000) == 67108864) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(27, endTime_);
                }
                if ((bitField0_ & 0x8000000) == 134217728) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(28, peakCurrent_);
                }
                if ((bitField0_ & 0x10000000) == 268435456) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(29, ambientNoise_);
                }
                if ((bitField0_ & 0x20000000) == 536870912) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(30, batteryVoltage_);
                }
                if ((bitField0_ & 0x40000000) == 1073741824) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(31, batteryCurrent_);
                }
                // Same sign-bit test as in writeTo. Field 32's tag takes two bytes, so this adds
                // 10 when set.
                if ((bitField0_ & 0x80000000) == Integer.MIN_VALUE) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(32, cpuLoad_);
                }
                if ((bitField0_00_ & 1) == 1) {
                    fieldsSize += CodedOutputStream.computeFloatSize(33, reading1f_);
                }
                if ((bitField0_00_ & 2) == 2) {
                    fieldsSize += CodedOutputStream.computeFloatSize(34, reading2_);
                }
                if ((bitField0_00_ & 4) == 4) {
                    fieldsSize += CodedOutputStream.computeFloatSize(35, reading3_);
                }
                if ((bitField0_00_ & 8) == 8) {
                    fieldsSize += CodedOutputStream.computeFloatSize(36, reading4_);
                }
                if ((bitField0_00_ & 0x10) == 16) {
                    fieldsSize += CodedOutputStream.computeFloatSize(37, reading5_);
                }
                if ((bitField0_00_ & 0x20) == 32) {
                    fieldsSize += CodedOutputStream.computeFloatSize(38, reading6_);
                }
                if ((bitField0_00_ & 0x40) == 64) {
                    fieldsSize += CodedOutputStream.computeFloatSize(39, reading7_);
                }
                if ((bitField0_00_ & 0x80) == 128) {
                    fieldsSize += CodedOutputStream.computeFloatSize(40, reading8_);
                }
                if ((bitField0_00_ & 0x100) == 256) {
                    fieldsSize += CodedOutputStream.computeFloatSize(41, reading9_);
                }
                if ((bitField0_00_ & 0x200) == 512) {
                    fieldsSize += CodedOutputStream.computeFloatSize(42, reading10_);
                }
                if ((bitField0_00_ & 0x400) == 1024) {
                    fieldsSize += CodedOutputStream.computeFloatSize(43, reading11_);
                }
                if ((bitField0_00_ & 0x800) == 2048) {
                    fieldsSize += CodedOutputStream.computeFloatSize(44, reading12_);
                }
                if ((bitField0_00_ & 0x1000) == 4096) {
                    fieldsSize += CodedOutputStream.computeFloatSize(45, reading13_);
                }
                if ((bitField0_00_ & 0x2000) == 8192) {
                    fieldsSize += CodedOutputStream.computeFloatSize(46, reading14_);
                }
                if ((bitField0_00_ & 0x4000) == 16384) {
                    fieldsSize += CodedOutputStream.computeFloatSize(47, reading15_);
                }
                if ((bitField0_00_ & 0x8000) == 32768) {
                    fieldsSize += CodedOutputStream.computeFloatSize(48, airQuality_);
                }
                // Field 49 folds into the start of totalSize. If mask 0x10000 is set, totalSize is
                // fieldsSize + 6 (2 tag bytes + 4 float bytes); otherwise it is just fieldsSize.
                int totalSize = (bitField0_00_ & 0x10000) == 65536 ? fieldsSize + CodedOutputStream.computeFloatSize(49, pollenCount_) : fieldsSize;
                // Each element adds tag, length prefix and body. A PluginReading with voltage set
                // is 9 bytes, and tag 402 takes 2 bytes, so each element costs 2 + 1 + 9 = 12.
                for (int entryIndex = 0; entryIndex < entries.size(); entryIndex++) {
                    totalSize += CodedOutputStream.computeMessageSize(50, entries.get(entryIndex));
                }
                // Same cost for field 51: a SensorReading with charge set is also 9 bytes, so 12
                // bytes per element.
                for (; eventIndex < events.size(); eventIndex++) {
                    totalSize += CodedOutputStream.computeMessageSize(51, events.get(eventIndex));
                }
                // Unknown fields are counted so that the total matches what writeTo emits for
                // round-tripped data.
                size = unknownFields.getSerializedSize() + totalSize;
                // Once cached, later field changes are not reflected. This stays correct only
                // while a built message is changed through a builder that copies first.
                this.memoizedSerializedSize = size;
            }
            return size;
        }

        /**
         * The getters below return the stored value whether or not the bit is set: an unset string
         * reads as "" and an unset number as 0. The has methods are the only presence signal.
         */
        public boolean hasDeviceId() {
            return (bitField0_ & 1) == 1;
        }

        public String getDeviceId() {
            return deviceId_;
        }

        public boolean hasSerialNumber() {
            return (bitField0_ & 2) == 2;
        }

        public String getSerialNumber() {
            return serialNumber_;
        }

        public boolean hasLevel() {
            return (bitField0_ & 4) == 4;
        }

        public int getLevel() {
            return level_;
        }

        public boolean hasDeviceModel() {
            return (bitField0_ & 8) == 8;
        }

        public String getDeviceModel() {
            return deviceModel_;
        }

        public boolean hasFirmwareVersion() {
            return (bitField0_ & 0x10) == 16;
        }

        public String getFirmwareVersion() {
            return firmwareVersion_;
        }

        public boolean hasHardwareVersion() {
            return (bitField0_ & 0x20) == 32;
        }

        public String getHardwareVersion() {
            return hardwareVersion_;
        }

        public boolean hasBatteryType() {
            return (bitField0_ & 0x40) == 64;
        }


        /**
         * From here the masks are written in decimal: 524288 is 0x80000, bit 19, field 20.
         */
        public boolean hasAccelerationZ() {
            return (this.bitField0_ & 524288) == 524288;
        }

        public double getAccelerationZ() {
            return this.accelerationZ_;
        }

        public boolean hasCycles() {
            return (this.bitField0_ & 1048576) == 1048576;
        }

        public double getCycles() {
            return this.cycles_;
        }

        public boolean hasChargeRate() {
            return (this.bitField0_ & 2097152) == 2097152;
        }

        public double getChargeRate() {
            return this.chargeRate_;
        }

        public boolean hasDischargeRate() {
            return (this.bitField0_ & 4194304) == 4194304;
        }

        public double getDischargeRate() {
            return this.dischargeRate_;
        }

        public boolean hasMagneticX() {
            return (this.bitField0_ & 8388608) == 8388608;
        }

        public double getMagneticX() {
            return this.magneticX_;
        }

        public boolean hasHumidity() {
            return (this.bitField0_ & 16777216) == 16777216;
        }

        public double getHumidity() {
            return this.humidity_;
        }

        public boolean hasMagneticZ() {
            return (this.bitField0_ & 33554432) == 33554432;
        }

        public double getMagneticZ() {
            return this.magneticZ_;
        }

        public boolean hasEndTime() {
            return (this.bitField0_ & 67108864) == 67108864;
        }

        public double getEndTime() {
            return this.endTime_;
        }

        public boolean hasPeakCurrent() {
            return (this.bitField0_ & 134217728) == 134217728;
        }

        public double getPeakCurrent() {
            return this.peakCurrent_;
        }

        public boolean hasAmbientNoise() {
            return (this.bitField0_ & 268435456) == 268435456;
        }

        public double getAmbientNoise() {
            return this.ambientNoise_;
        }

        public boolean hasBatteryVoltage() {
            return (this.bitField0_ & 536870912) == 536870912;
        }

        public double getBatteryVoltage() {
            return this.batteryVoltage_;
        }

        public boolean hasBatteryCurrent() {
            return (this.bitField0_ & 1073741824) == 1073741824;
        }

        public double getBatteryCurrent() {
            return this.batteryCurrent_;
        }

        /**
         * Field 32: masking with Integer.MIN_VALUE isolates the sign bit, and equality with it
         * means the bit is set.
         */
        public boolean hasCpuLoad() {
            return (this.bitField0_ & Integer.MIN_VALUE) == Integer.MIN_VALUE;
        }

        public double getCpuLoad() {
            return this.cpuLoad_;
        }

        /**
         * Float presence reads bitField0_00_. Mask 1 here is field 33, not field 1.
         */
        public boolean hasReading1f() {
            return (this.bitField0_00_ & 1) == 1;
        }

        public float getReading1f() {
            return this.reading1f_;
        }

        public boolean hasReading2() {
            return (this.bitField0_00_ & 2) == 2;
        }

        public float getReading2() {
            return this.reading2_;
        }

        public boolean hasReading3() {
            return (this.bitField0_00_ & 4) == 4;
        }

        public float getReading3() {
            return this.reading3_;
        }

        public boolean hasReading4() {
            return (this.bitField0_00_ & 8) == 8;
        }

        public float getReading4() {
            return this.reading4_;
        }

        public boolean hasReading5() {
            return (this.bitField0_00_ & 16) == 16;
        }

        public float getReading5() {
            return this.reading5_;
        }

        public boolean hasReading6() {
            return (this.bitField0_00_ & 32) == 32;
        }

        public float getReading6() {
            return this.reading6_;
        }

        public boolean hasReading7() {
            return (this.bitField0_00_ & 64) == 64;
        }

        public float getReading7() {
            return this.reading7_;
        }

        public boolean hasReading8() {
            return (this.bitField0_00_ & 128) == 128;
        }

        public float getReading8() {
            return this.reading8_;
        }

        public boolean hasReading9() {
            return (this.bitField0_00_ & 256) == 256;
        }

        public float getReading9() {
            return this.reading9_;
        }

        public boolean hasReading10() {
            return (this.bitField0_00_ & 512) == 512;
        }

        public float getReading10() {
            return this.reading10_;
        }

        public boolean hasReading11() {
            return (this.bitField0_00_ & 1024) == 1024;
        }

        public float getReading11() {
            return this.reading11_;
        }

        public boolean hasReading12() {
            return (this.bitField0_00_ & 2048) == 2048;
        }

        public float getReading12() {
            return this.reading12_;
        }

        public boolean hasReading13() {
            return (this.bitField0_00_ & 4096) == 4096;
        }

        public float getReading13() {
            return this.reading13_;
        }

        public boolean hasReading14() {
            return (this.bitField0_00_ & 8192) == 8192;
        }

        public float getReading14() {
            return this.reading14_;
        }

        public boolean hasReading15() {
            return (this.bitField0_00_ & 16384) == 16384;
        }

        public float getReading15() {
            return this.reading15_;
        }

        public boolean hasAirQuality() {
            return (this.bitField0_00_ & 32768) == 32768;
        }

        public float getAirQuality() {
            return this.airQuality_;
        }

        /**
         * Mask 65536 is bit 16 of bitField0_00_, field 49, the highest bit used in that mask.
         */
        public boolean hasPollenCount() {
            return (this.bitField0_00_ & 65536) == 65536;
        }

        public float getPollenCount() {
            return this.pollenCount_;
        }

        /**
         * Builder with the names the collector uses; each setter follows the wire order of the fields,
         * from setManufacturer (field 1) to setLinearAccelerationPower (field 49).
         */
        public static final class DeviceInfoBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<BatteryInfo2, DeviceInfoBuilder> implements BatteryInfoOrBuilder {
            /**
             * Private, so builders come only from newBuilder or toBuilder through the NEW_BUILDER
             * case. DEFAULT_INSTANCE is the blank message the builder starts from.
             */
            private DeviceInfoBuilder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * Sets deviceId_, field 1 (tag 10, mask 1). copyOnWrite runs before the null check in
             * the private setter, so a null argument throws NullPointerException after the builder
             * has copied but before anything changes.
             */
            public DeviceInfoBuilder setManufacturer(String value) {
                copyOnWrite();
                instance.setDeviceId(value);
                return this;
            }

            /**
             * Field 2, serialNumber_, mask 2. Null throws the same way as in setManufacturer.
             */
            public DeviceInfoBuilder setSerialNumber(String value) {
                copyOnWrite();
                instance.setSerialNumber(value);
                return this;
            }

            /**
             * Sets level_, field 3, as an int32 varint. Negative values are sign-extended to 10
             * varint bytes, so computeInt32Size(3, -1) is 11 while computeInt32Size(3, 5) is 2.
             */
            public DeviceInfoBuilder setCycleCount(int value) {
                copyOnWrite();
                instance.setLevel(value);
                return this;
            }

            /**
             * Field 4 under mask 8. Fields 4 to 7 are the strings whose builder names match the
             * message's own field names.
             */
            public DeviceInfoBuilder setDeviceModel(String value) {
                copyOnWrite();
                instance.setDeviceModel(value);
                return this;
            }

            /**
             * Field 5 under mask 0x10, a string that rejects null.
             */
            public DeviceInfoBuilder setFirmwareVersion(String value) {
                copyOnWrite();
                instance.setFirmwareVersion(value);
                return this;
            }

            /**
             * Field 6 under mask 0x20, a string that rejects null.
             */
            public DeviceInfoBuilder setHardwareVersion(String value) {
                copyOnWrite();
                instance.setHardwareVersion(value);
                return this;
            }

            /**
             * Field 7 under mask 0x40, a string that rejects null.
             */
            public DeviceInfoBuilder setBatteryType(String value) {
                copyOnWrite();
                instance.setBatteryType(value);
                return this;
            }

            /**
             * Field 8, int64 varint. A value of 1000 costs 1 tag byte + 2 varint bytes = 3.
             */
            public DeviceInfoBuilder setManufactureDate(long value) {
                copyOnWrite();
                instance.setManufactureDate(value);
                return this;
            }

            /**
             * Field 9 under mask 0x100, int64 varint. Negative values take 10 varint bytes.
             */
            public DeviceInfoBuilder setDesignCapacity(long value) {
                copyOnWrite();
                instance.setDesignCapacity(value);
                return this;
            }

            /**
             * Sets endTime2_, field 10 under mask 0x200, read back with getEndTime2.
             */
            public DeviceInfoBuilder setFullChargeCapacity(long value) {
                copyOnWrite();
                instance.setEndTime2(value);
                return this;
            }

            /**
             * Field 11 under mask 0x400, the last string of the message.
             */
            public DeviceInfoBuilder setLabel(String value) {
                copyOnWrite();
                instance.setLabel(value);
                return this;
            }

            /**
             * Sets reading1_, field 12, the first double. Its tag 97 is one byte, so a set value
             * costs 9 bytes.
             */
            public DeviceInfoBuilder setVoltage(double value) {
                copyOnWrite();
                instance.setReading1(value);
                return this;
            }

            /**
             * Field 13, current_, under mask 0x1000, 9 bytes when set.
             */
            public DeviceInfoBuilder setCurrent(double value) {
                copyOnWrite();
                instance.setCurrent(value);
                return this;
            }

            /**
             * Sets current2_, field 14 under mask 0x2000, read back with getCurrent2.
             */
            public DeviceInfoBuilder setTemperature(double value) {
                copyOnWrite();
                instance.setCurrent2(value);
                return this;
            }

            /**
             * Sets latitude_, field 15. Its tag 121 is the last one-byte double tag in this
             * message.
             */
            public DeviceInfoBuilder setPercentage(double value) {
                copyOnWrite();
                instance.setLatitude(value);
                return this;
            }

            /**
             * Sets capacity_, field 16. Tag 129 needs two bytes, so a set value costs 10 bytes.
             */
            public DeviceInfoBuilder setMinVoltage(double value) {
                copyOnWrite();
                instance.setCapacity(value);
                return this;
            }

            /**
             * Sets altitude_, field 17 under mask 0x10000.
             */
            public DeviceInfoBuilder setMaxVoltage(double value) {
                copyOnWrite();
                instance.setAltitude(value);
                return this;
            }

            /**
             * Sets accelerationX_, field 18 under mask 0x20000.
             */
            public DeviceInfoBuilder setPower(double value) {
                copyOnWrite();
                instance.setAccelerationX(value);
                return this;
            }

            /**
             * Sets accelerationY_, field 19 under mask 0x40000.
             */
            public DeviceInfoBuilder setEnergy(double value) {
                copyOnWrite();
                instance.setAccelerationY(value);
                return this;
            }

            /**
             * Sets accelerationZ_, field 20 under mask 0x80000.
             */
            public DeviceInfoBuilder setImpedance(double value) {
                copyOnWrite();
                instance.setAccelerationZ(value);
                return this;
            }

            /**
             * Field 21, cycles_, stored as a double under mask 0x100000.
             */
            public DeviceInfoBuilder setCycles(double value) {
                copyOnWrite();
                instance.setCycles(value);
                return this;
            }

            /**
             * Field 22, chargeRate_, under mask 0x200000.
             */
            public DeviceInfoBuilder setChargeRate(double value) {
                copyOnWrite();
                instance.setChargeRate(value);
                return this;
            }

            /**
             * Field 23, dischargeRate_, under mask 0x400000.
             */
            public DeviceInfoBuilder setDischargeRate(double value) {
                copyOnWrite();
                instance.setDischargeRate(value);
                return this;
            }

            /**
             * Sets magneticX_, field 24 under mask 0x800000.
             */
            public DeviceInfoBuilder setPressure(double value) {
                copyOnWrite();
                instance.setMagneticX(value);
                return this;
            }

            /**
             * Field 25, humidity_, under mask 0x1000000.
             */
            public DeviceInfoBuilder setHumidity(double value) {
                copyOnWrite();
                instance.setHumidity(value);
                return this;
            }

            /**
             * Sets magneticZ_, field 26 under mask 0x2000000, read back with getMagneticZ.
             */
            public DeviceInfoBuilder setStartTime(double value) {
                copyOnWrite();
                instance.setMagneticZ(value);
                return this;
            }

            /**
             * Sets endTime_, the double field 27. This is separate from endTime2_, the int64 field
             * 10 set by setFullChargeCapacity.
             */
            public DeviceInfoBuilder setEndTime(double value) {
                copyOnWrite();
                instance.setEndTime(value);
                return this;
            }

            /**
             * Field 28, peakCurrent_, under mask 0x8000000.
             */
            public DeviceInfoBuilder setPeakCurrent(double value) {
                copyOnWrite();
                instance.setPeakCurrent(value);
                return this;
            }

            /**
             * Sets ambientNoise_, field 29 under mask 0x10000000.
             */
            public DeviceInfoBuilder setAverageCurrent(double value) {
                copyOnWrite();
                instance.setAmbientNoise(value);
                return this;
            }

            /**
             * Sets batteryVoltage_, field 30 under mask 0x20000000.
             */
            public DeviceInfoBuilder setLowVoltage(double value) {
                copyOnWrite();
                instance.setBatteryVoltage(value);
                return this;
            }

            /**
             * Sets batteryCurrent_, field 31 under mask 0x40000000.
             */
            public DeviceInfoBuilder setHighVoltage(double value) {
                copyOnWrite();
                instance.setBatteryCurrent(value);
                return this;
            }

            /**
             * Sets cpuLoad_, field 32, which turns on the sign bit of bitField0_.
             */
            public DeviceInfoBuilder setRatio(double value) {
                copyOnWrite();
                instance.setCpuLoad(value);
                return this;
            }

            /**
             * Sets reading1f_, field 33, the first float. Tag 269 takes two bytes, so a set value
             * costs 6 bytes.
             */
            public DeviceInfoBuilder setAccelerometerPower(float value) {
                copyOnWrite();
                instance.setReading1f(value);
                return this;
            }

            /**
             * Sets reading2_, field 34, bitField0_00_ mask 2.
             */
            public DeviceInfoBuilder setMagneticFieldPower(float value) {
                copyOnWrite();
                instance.setReading2(value);
                return this;
            }

            /**
             * Sets reading3_, field 35, mask 4.
             */
            public DeviceInfoBuilder setOrientationPower(float value) {
                copyOnWrite();
                instance.setReading3(value);
                return this;
            }

            /**
             * Sets reading4_, field 36, mask 8.
             */
            public DeviceInfoBuilder setGyroscopePower(float value) {
                copyOnWrite();
                instance.setReading4(value);
                return this;
            }

            /**
             * Sets reading5_, field 37, mask 0x10.
             */
            public DeviceInfoBuilder setLightPower(float value) {
                copyOnWrite();
                instance.setReading5(value);
                return this;
            }

            /**
             * Sets reading6_, field 38, mask 0x20.
             */
            public DeviceInfoBuilder setPressurePower(float value) {
                copyOnWrite();
                instance.setReading6(value);
                return this;
            }

            /**
             * Sets reading7_, field 39, mask 0x40.
             */
            public DeviceInfoBuilder setTemperaturePower(float value) {
                copyOnWrite();
                instance.setReading7(value);
                return this;
            }

            /**
             * Sets reading8_, field 40, mask 0x80.
             */
            public DeviceInfoBuilder setProximityPower(float value) {
                copyOnWrite();
                instance.setReading8(value);
                return this;
            }

            /**
             * Sets reading9_, field 41, mask 0x100.
             */
            public DeviceInfoBuilder setGravityPower(float value) {
                copyOnWrite();
                instance.setReading9(value);
                return this;
            }

            /**
             * Sets reading10_, field 42, mask 0x200.
             */
            public DeviceInfoBuilder setLinearAccelerationPower(float value) {
                copyOnWrite();
                instance.setReading10(value);
                return this;
            }

            /**
             * Sets reading11_, field 43, mask 0x400.
             */
            public DeviceInfoBuilder setRotationVectorPower(float value) {
                copyOnWrite();
                instance.setReading11(value);
                return this;
            }

            /**
             * Sets reading12_, field 44, mask 0x800.
             */
            public DeviceInfoBuilder setRelativeHumidityPower(float value) {
                copyOnWrite();
                instance.setReading12(value);
                return this;
            }

            /**
             * Sets reading13_, field 45, mask 0x1000.
             */
            public DeviceInfoBuilder setAmbientTemperaturePower(float value) {
                copyOnWrite();
                instance.setReading13(value);
                return this;
            }

            /**
             * Sets reading14_, field 46, mask 0x2000.
             */
            public DeviceInfoBuilder setMagneticFieldUncalibratedPower(float value) {
                copyOnWrite();
                instance.setReading14(value);
                return this;
            }

            /**
             * Sets reading15_, field 47, mask 0x4000.
             */
            public DeviceInfoBuilder setGameRotationVectorPower(float value) {
                copyOnWrite();
                instance.setReading15(value);
                return this;
            }

            /**
             * Sets airQuality_, field 48, mask 0x8000.
             */
            public DeviceInfoBuilder setGyroscopeUncalibratedPower(float value) {
                copyOnWrite();
                instance.setAirQuality(value);
                return this;
            }

            /**
             * Sets pollenCount_, field 49, mask 0x10000, the last scalar field of the message.
             */
            public DeviceInfoBuilder setSignificantMotionPower(float value) {
                copyOnWrite();
                instance.setPollenCount(value);
                return this;
            }

            /**
             * Appends to field 50. Elements keep call order on the wire, and null throws
             * NullPointerException.
             */
            public DeviceInfoBuilder addPluginReadings(PluginReading value) {
                copyOnWrite();
                instance.addPluginReadings(value);
                return this;
            }

            /**
             * Appends to field 51, with the same ordering and null rule.
             */
            public DeviceInfoBuilder addSensorReadings(SensorReading value) {
                copyOnWrite();
                instance.addSensorReadings(value);
                return this;
            }
        }
    }

    /**
     * Two-value enum used by PowerEvent field 1. Each constant keeps only its wire value; the
     * first constructor argument is accepted but not stored.
     */
    public enum PowerState implements com.google.protobuf.Internal.EnumLite {
        PLUGGED(0, 0),
        UNPLUGGED(1, 1);

        private static final com.google.protobuf.Internal.EnumLiteMap<PowerState> internalValueMap;
        private final int value;

        static
        {
            // Built in a static block after the constants exist. findValueByNumber delegates to
            // forNumber, so both give the same answer for every number.
            internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<PowerState>()
            {
                @Override
                public PowerState findValueByNumber(int number) {
                    return PowerState.forNumber(number);
                }
            };
        }

        PowerState(final int index, final int value) {
            this.value = value;
        }

        /**
         * Maps 0 and 1 to constants and anything else to null. PowerEvent's parser uses that null
         * to route unknown numbers into unknownFields.
         */
        public static PowerState forNumber(final int value) {
            switch (value) {
                case 0:
                    return PLUGGED;
                case 1:
                    return UNPLUGGED;
                default:
                    return null;
            }
        }

        @Override
        public final int getNumber() {
            return this.value;
        }
    }

    /**
     * Same numbering as PowerState. Here the map is initialised inline and forNumber returns
     * through a local.
     */
    public enum PlugState implements com.google.protobuf.Internal.EnumLite {
        PLUGGED(0, 0),
        UNPLUGGED(1, 1);

        private static final com.google.protobuf.Internal.EnumLiteMap<PlugState> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<PlugState>() {
            @Override
            public PlugState findValueByNumber(int number) {
                return forNumber(number);
            }
        };
        private final int value;

        PlugState(int index, int value) {
            this.value = value;
        }

        /**
         * Returns null for any number other than 0 or 1, for example 2 or -1.
         */
        public static PlugState forNumber(int number) {
            PlugState state;
            switch (number) {
                case 0:
                    state = PLUGGED;
                    break;
                case 1:
                    state = UNPLUGGED;
                    break;
                default:
                    state = null;
                    break;
            }
            return state;
        }

        @Override
        public final int getNumber() {
            return value;
        }
    }

    /**
     * Two-value enum numbered like the others: INTERNAL is 0 and EXTERNAL is 1.
     */
    public enum StorageType implements com.google.protobuf.Internal.EnumLite {
        INTERNAL(0, 0),
        EXTERNAL(1, 1);

        private static final com.google.protobuf.Internal.EnumLiteMap<StorageType> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<StorageType>() {
            @Override
            public StorageType findValueByNumber(int number) {
                return forNumber(number);
            }
        };
        private final int value;

        StorageType(int index, int value) {
            this.value = value;
        }

        public static StorageType forNumber(int number) {
            StorageType type;
            switch (number) {
                case 0:
                    type = INTERNAL;
                    break;
                case 1:
                    type = EXTERNAL;
                    break;
                default:
                    type = null;
                    break;
            }
            return type;
        }

        @Override
        public final int getNumber() {
            return value;
        }
    }

    /**
     * Enum behind BatteryReport field 13, which stores its number in the field named count.
     */
    public enum PowerSource implements com.google.protobuf.Internal.EnumLite {
        INTERNAL(0, 0),
        EXTERNAL(1, 1);

        private static final com.google.protobuf.Internal.EnumLiteMap<PowerSource> internalValueMap;
        private final int value;

        static
        {
            internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<PowerSource>()
            {
                @Override
                public PowerSource findValueByNumber(int number) {
                    return PowerSource.forNumber(number);
                }
            };
        }

        PowerSource(final int index, final int value) {
            this.value = value;
        }

        /**
         * A null result for an unknown number makes BatteryReport keep the raw value as an unknown
         * varint instead of storing it.
         */
        public static PowerSource forNumber(final int value) {
            switch (value) {
                case 0:
                    return INTERNAL;
                case 1:
                    return EXTERNAL;
                default:
                    return null;
            }
        }

        @Override
        public final int getNumber() {
            return this.value;
        }
    }

    /**
     * Top message of the report: name, version, timestamp and duration as fields 1 to 4, then one
     * each of BatteryInfo2, BatteryInfo, BatteryStatus, BatteryEventList and AppInfo as fields 5
     * to 9. IS_INITIALIZED requires fields 1 to 4 and checks the nested battery, storage and
     * appInfo when they are set.
     */
    public static final class StateReport extends com.google.protobuf.GeneratedMessageLite<StateReport, StateReport.Builder> implements ChargeInfoOrBuilder
    {
        /**
         * Cached result of the required-field check: -1 not yet known, 0 false, 1 true.
         */
        private byte memoizedIsInitialized;
        /**
         * Presence bits 0 to 8 for fields 1 to 9, mask 1 through 0x100.
         */
        private int bitField0;
        /**
         * Assigned in the static block below. Nothing else writes it.
         */
        private static final StateReport DEFAULT_INSTANCE;
        private static volatile com.google.protobuf.Parser<StateReport> PARSER;
        private String name;
        private String version;
        private long timestamp;
        private long duration;
        /**
         * Nested messages stay null until set. Their getters return the type's default instance in
         * place of null, and presence comes from the bit, not from null.
         */
        private com.pelsavio.mpa.battery.BatteryProto.BatteryInfo2 sensors;
        private com.pelsavio.mpa.battery.BatteryProto.BatteryInfo battery;
        private com.pelsavio.mpa.battery.BatteryProto.BatteryStatus network;
        private com.pelsavio.mpa.battery.BatteryProto.BatteryEventList storage;
        private com.pelsavio.mpa.battery.BatteryProto.AppInfo appInfo;

        static
        {
            DEFAULT_INSTANCE = new StateReport(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        }

        private StateReport(final com.google.protobuf.CodedInputStream codedInput, final com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            // Starting state for the required-field cache: the check has not run yet.
            this.memoizedIsInitialized = -1;
            this.bitField0 = 0;
            this.name = "";
            this.version = "";
            this.timestamp = 0L;
            this.duration = 0L;
            // Stays false until tag 0, or until a field that parseUnknownField refuses.
            boolean done = false;
            // Reads tagged fields until the end tag or a field that cannot be kept as unknown.
            while (!done) {
                try {
                    try {
                        final int num = codedInput.readTag();
                        switch (num) {
                            case 0: {
                                done = true;
                                continue;
                            }
                            // Tag 10 = 1 << 3 | 2, the name string. Tag 18 below is the version.
                            case 10:
                            {
                                final String b_3 = codedInput.readString();
                                this.bitField0 |= 0x1;
                                this.name = b_3;
                                continue;
                            }
                            case 18: {
                                final String b_4 = codedInput.readString();
                                this.bitField0 |= 0x2;
                                this.version = b_4;
                                continue;
                            }
                            // Tag 24 is field 3 (timestamp) and tag 32 is field 4 (duration), both
                            // int64 varints.
                            case 24: {
                                this.bitField0 |= 0x4;
                                this.timestamp = codedInput.readInt64();
                                continue;
                            }
                            case 32: {
                                this.bitField0 |= 0x8;
                                this.duration = codedInput.readInt64();
                                continue;
                            }
                            case 42: {
                                // If field 5 was already seen, the earlier value becomes a builder
                                // (the local sensors, not this.sensors), the new occurrence is
                                // merged over it, and the result replaces both. Example: a first
                                // field-5 chunk with deviceId "x" and a second with level 3 give
                                // sensors with both fields set.
                                final com.pelsavio.mpa.battery.BatteryProto.BatteryInfo2.DeviceInfoBuilder sensors = ((this.bitField0 & 0x10) == 0x10) ? this.sensors.toBuilder() : null;
                                this.sensors = codedInput.readMessage(BatteryInfo2.parser(), extensionRegistry);
                                if (sensors != null) {
                                    // The newly read value is merged onto the earlier one: fields
                                    // set in the new chunk win, and the others keep the earlier
                                    // values.
                                    sensors.mergeFrom(this.sensors);
                                    // buildPartial skips the required-field check, so a partly
                                    // filled nested message is kept as it is.
                                    this.sensors = (BatteryInfo2)sensors.buildPartial();
                                }
                                // The bit is set after the value is in place, whether this was the
                                // first occurrence or a merge.
                                this.bitField0 |= 0x10;
                                continue;
                            }
                            case 50: {
                                // Tag 50 = 6 << 3 | 2, the BatteryInfo field, merged over any
                                // earlier occurrence the same way as field 5.
                                final com.pelsavio.mpa.battery.BatteryProto.BatteryInfo.Builder battery = ((this.bitField0 & 0x20) == 0x20) ? this.battery.toBuilder() : null;
                                this.battery = codedInput.readMessage(BatteryInfo.parser(), extensionRegistry);
                                if (battery != null) {
                                    battery.mergeFrom(this.battery);
                                    this.battery = (BatteryInfo)battery.buildPartial();
                                }
                                this.bitField0 |= 0x20;
                                continue;
                            }
                            case 58: {
                                // Tag 58 = 7 << 3 | 2, the BatteryStatus field, with the same
                                // merge rule.
                                final com.pelsavio.mpa.battery.BatteryProto.BatteryStatus.Builder network = ((this.bitField0 & 0x40) == 0x40) ? this.network.toBuilder() : null;
                                this.network = codedInput.readMessage(BatteryStatus.parser(), extensionRegistry);
                                if (network != null) {
                                    network.mergeFrom(this.network);
                                    this.network = (BatteryStatus)network.buildPartial();
                                }
                                this.bitField0 |= 0x40;
                                continue;
                            }
                            case 66: {
                                // Tag 66 = 8 << 3 | 2, the BatteryEventList field. Merging here
                                // appends the new chunk's events after the earlier ones.
                                final com.pelsavio.mpa.battery.BatteryProto.BatteryEventList.Builder storage = ((this.bitField0 & 0x80) == 0x80) ? this.storage.toBuilder() : null;
                                this.storage = codedInput.readMessage(BatteryEventList.parser(), extensionRegistry);
                                if (storage != null) {
                                    storage.mergeFrom(this.storage);
                                    this.storage = (BatteryEventList)storage.buildPartial();
                                }
                                this.bitField0 |= 0x80;
                                continue;
                            }
                            case 74: {
                                // Tag 74 = 9 << 3 | 2, the AppInfo field, with the same merge
                                // rule.
                                final com.pelsavio.mpa.battery.BatteryProto.AppInfo.Builder appInfo = ((this.bitField0 & 0x100) == 0x100) ? this.appInfo.toBuilder() : null;
                                this.appInfo = codedInput.readMessage(AppInfo.parser(), extensionRegistry);
                                if (appInfo != null) {
                                    appInfo.mergeFrom(this.appInfo);
                                    this.appInfo = (AppInfo)appInfo.buildPartial();
                                }
                                this.bitField0 |= 0x100;
                                continue;
                            }
                            // Unmatched tags, such as a field number above 9, are kept in
                            // unknownFields. Only a refused field stops the loop.
                            default: {
                                if (!this.parseUnknownField(num, codedInput)) {
                                    done = true;
                                    continue;
                                }
                                continue;
                            }
                        }
                    }
                    catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    }
                    catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                catch (Throwable throwable) {
                    // There are no lists to freeze in this message, so the failing path only has
                    // to end the parse before rethrowing.
                    this.doneParsing();
                    throw throwable;
                }
            }
            this.doneParsing();
        }

        /**
         * A builder with no field set. build() on it would fail the required check until name,
         * version, timestamp and duration are set.
         */
        public static StateReport.Builder newBuilder() {
            return StateReport.DEFAULT_INSTANCE.toBuilder();
        }

        public static StateReport getDefaultInstance() {
            return StateReport.DEFAULT_INSTANCE;
        }

        /**
         * Field 3 under mask 4, reached from the builder and MERGE_FROM.
         */
        private void setTimestamp(final long timestamp) {
            this.bitField0 |= 0x4;
            this.timestamp = timestamp;
        }

        /**
         * Stores the given message reference as is; null throws before the bit is touched.
         */
        private void setNetwork(final BatteryStatus value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.network = value;
            this.bitField0 |= 0x40;
        }

        private void setStorage(final BatteryEventList value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.storage = value;
            this.bitField0 |= 0x80;
        }

        private void setBattery(final BatteryInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.battery = value;
            this.bitField0 |= 0x20;
        }

        private void setSensors(final BatteryInfo2 value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.sensors = value;
            this.bitField0 |= 0x10;
        }

        private void setAppInfo(final AppInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.appInfo = value;
            this.bitField0 |= 0x100;
        }

        /**
         * Field 1 under mask 1. Null throws, which keeps getName non-null for writeString.
         */
        private void setName(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0 |= 0x1;
            this.name = value;
        }

        private void setDuration(final long duration) {
            this.bitField0 |= 0x8;
            this.duration = duration;
        }

        /**
         * If a real value is already held (neither null nor the default instance), other is merged
         * over a builder copy of it, so fields other leaves unset keep our values; otherwise other
         * is taken as is. Example: ours has charging true, other has level 0.5, and the result has
         * both. The bit is set on either path.
         */
        private void mergeNetwork(final BatteryStatus other) {
            if (this.network != null && this.network != BatteryStatus.getDefaultInstance()) {
                this.network = (BatteryStatus)((BatteryStatus.Builder)BatteryStatus.newBuilderFrom(this.network).mergeFrom(other)).buildPartial();
            }
            else {
                this.network = other;
            }
            this.bitField0 |= 0x40;
        }

        /**
         * Same rule for storage. Because BatteryEventList merges by appending, events from both
         * sides end up in one list, ours first.
         */
        private void mergeStorage(final BatteryEventList other) {
            if (this.storage != null && this.storage != BatteryEventList.getDefaultInstance()) {
                this.storage = (BatteryEventList)((BatteryEventList.Builder)BatteryEventList.newBuilderFrom(this.storage).mergeFrom(other)).buildPartial();
            }
            else {
                this.storage = other;
            }
            this.bitField0 |= 0x80;
        }

        /**
         * Same rule for battery, through BatteryInfo.newBuilder(prototype), which builds from the
         * default instance and merges ours in before other.
         */
        private void mergeBattery(final BatteryInfo other) {
            if (this.battery != null && this.battery != BatteryInfo.getDefaultInstance()) {
                this.battery = (BatteryInfo)((BatteryInfo.Builder)BatteryInfo.newBuilder(this.battery).mergeFrom(other)).buildPartial();
            }
            else {
                this.battery = other;
            }
            this.bitField0 |= 0x20;
        }

        /**
         * Same rule for sensors. toBuilder gives a builder holding our current sensors, and other
         * is merged on top.
         */
        private void mergeSensors(final BatteryInfo2 other) {
            if (this.sensors != null && this.sensors != BatteryInfo2.getDefaultInstance()) {
                this.sensors = (BatteryInfo2)((BatteryInfo2.DeviceInfoBuilder)this.sensors.toBuilder().mergeFrom(other)).buildPartial();
            }
            else {
                this.sensors = other;
            }
            this.bitField0 |= 0x10;
        }

        /**
         * Same rule for appInfo, through AppInfo.newBuilderFrom.
         */
        private void mergeAppInfo(final AppInfo other) {
            if (this.appInfo != null && this.appInfo != AppInfo.getDefaultInstance()) {
                this.appInfo = (AppInfo)((AppInfo.Builder)AppInfo.newBuilderFrom(this.appInfo).mergeFrom(other)).buildPartial();
            }
            else {
                this.appInfo = other;
            }
            this.bitField0 |= 0x100;
        }

        /**
         * Field 2 under mask 2. A null version throws like a null name.
         */
        private void setVersion(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0 |= 0x2;
            this.version = value;
        }

        /**
         * Presence of field 1. getName returns "" when this is false.
         */
        public boolean hasName() {
            return (this.bitField0 & 0x1) == 0x1;
        }

        public String getName() {
            return this.name;
        }

        public boolean hasVersion() {
            return (this.bitField0 & 0x2) == 0x2;
        }

        public String getVersion() {
            return this.version;
        }

        public boolean hasTimestamp() {
            return (this.bitField0 & 0x4) == 0x4;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public boolean hasDuration() {
            return (this.bitField0 & 0x8) == 0x8;
        }

        public long getDuration() {
            return this.duration;
        }

        public boolean hasSensors() {
            return (this.bitField0 & 0x10) == 0x10;
        }

        /**
         * Never returns null: an unset sensors reads as the BatteryInfo2 default instance, so
         * callers can chain getters without a null check.
         */
        public BatteryInfo2 getSensors() {
            return (this.sensors == null) ? BatteryInfo2.getDefaultInstance() : this.sensors;
        }

        public boolean hasBattery() {
            return (this.bitField0 & 0x20) == 0x20;
        }

        public BatteryInfo getBattery() {
            return (this.battery == null) ? BatteryInfo.getDefaultInstance() : this.battery;
        }

        public boolean hasNetwork() {
            return (this.bitField0 & 0x40) == 0x40;
        }

        public BatteryStatus getNetwork() {
            return (this.network == null) ? BatteryStatus.getDefaultInstance() : this.network;
        }

        public boolean hasStorage() {
            return (this.bitField0 & 0x80) == 0x80;
        }

        public BatteryEventList getStorage() {
            return (this.storage == null) ? BatteryEventList.getDefaultInstance() : this.storage;
        }

        public boolean hasAppInfo() {
            return (this.bitField0 & 0x100) == 0x100;
        }

        public AppInfo getAppInfo() {
            return (this.appInfo == null) ? AppInfo.getDefaultInstance() : this.appInfo;
        }

        /**
         * Dispatch for this type. Unlike BatteryInfo2, every case returns directly, including
         * MERGE_FROM, which returns this.
         */
        @Override
        protected final Object dynamicMethod(final com.google.protobuf.GeneratedMessageLite.MethodToInvoke methodToInvoke, final Object arg0, final Object arg1) {
            switch (methodToInvoke) {
                case PARSE_PARTIAL_FROM: {
                    return new StateReport((com.google.protobuf.CodedInputStream)arg0, (com.google.protobuf.ExtensionRegistryLite)arg1);
                }
                case NEW_INSTANCE: {
                    return new StateReport(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                }
                // arg0 is a Boolean asking whether to cache the answer. A cached 1 or 0 is
                // returned at once, without rechecking.
                case IS_INITIALIZED: {
                    final byte memoizedIsInitialized;
                    if ((memoizedIsInitialized = this.memoizedIsInitialized) == 1) {
                        return StateReport.DEFAULT_INSTANCE;
                    }
                    if (memoizedIsInitialized == 0) {
                        return null;
                    }
                    final boolean shouldMemoize = (Boolean)arg0;
                    // Fields 1 to 4 are required. Example: with name and version set but no
                    // timestamp, this is false and null is returned, so isInitialized() reports
                    // false.
                    boolean isInitialized = (this.hasName() && this.hasVersion() && this.hasTimestamp() && this.hasDuration());
                    // Nested messages are checked only when present. sensors and network are not
                    // checked here, and their own IS_INITIALIZED cases return DEFAULT_INSTANCE
                    // unconditionally.
                    if (isInitialized && this.hasBattery() && !this.getBattery().isInitialized()) {
                        isInitialized = false;
                    }
                    if (isInitialized && this.hasStorage() && !this.getStorage().isInitialized()) {
                        isInitialized = false;
                    }
                    if (isInitialized && this.hasAppInfo() && !this.getAppInfo().isInitialized()) {
                        isInitialized = false;
                    }
                    // The answer is cached only when the caller asked for it, so a probe does not
                    // fix the result.
                    if (shouldMemoize) {
                        this.memoizedIsInitialized = (byte)(isInitialized ? 1 : 0);
                    }
                    return isInitialized ? StateReport.DEFAULT_INSTANCE : null;
                }
                // No repeated fields, so there is nothing to freeze at this level.
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                // Scalar fields are overwritten when set in the argument. Nested messages go
                // through the mergeX methods, so they combine field by field rather than being
                // replaced.
                case MERGE_FROM: {
                    if (arg0 != getDefaultInstance()) {
                        final StateReport stateReport = (StateReport)arg0;
                        if (stateReport.hasName()) {
                            this.bitField0 |= 0x1;
                            this.name = stateReport.name;
                        }
                        if (stateReport.hasVersion()) {
                            this.bitField0 |= 0x2;
                            this.version = stateReport.version;
                        }
                        if (stateReport.hasTimestamp()) {
                            this.setTimestamp(stateReport.getTimestamp());
                        }
                        if (stateReport.hasDuration()) {
                            this.setDuration(stateReport.getDuration());
                        }
                        if (stateReport.hasSensors()) {
                            this.mergeSensors(stateReport.getSensors());
                        }
                        if (stateReport.hasBattery()) {
                            this.mergeBattery(stateReport.getBattery());
                        }
                        if (stateReport.hasNetwork()) {
                            this.mergeNetwork(stateReport.getNetwork());
                        }
                        if (stateReport.hasStorage()) {
                            this.mergeStorage(stateReport.getStorage());
                        }
                        if (stateReport.hasAppInfo()) {
                            this.mergeAppInfo(stateReport.getAppInfo());
                        }
                        // The argument's unknown fields are appended to ours.
                        this.mergeUnknownFields(stateReport.unknownFields);
                    }
                    return this;
                }
                case GET_DEFAULT_INSTANCE: {
                    return StateReport.DEFAULT_INSTANCE;
                }
                // One parser per class, created on first use under the class lock.
                case GET_PARSER: {
                    if (StateReport.PARSER == null) {
                        synchronized (StateReport.class) {
                            if (StateReport.PARSER == null) {
                                StateReport.PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(StateReport.DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return StateReport.PARSER;
                }
                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        /**
         * Writes fields 1 to 9 in order. Nested messages go through their getters, which never
         * return null, and each gets a length prefix from writeMessage.
         */
        @Override
        public void writeTo(final CodedOutputStream output) throws IOException {
            if ((this.bitField0 & 0x1) == 0x1) {
                output.writeString(1, this.getName());
            }
            if ((this.bitField0 & 0x2) == 0x2) {
                output.writeString(2, this.getVersion());
            }
            if ((this.bitField0 & 0x4) == 0x4) {
                output.writeInt64(3, this.timestamp);
            }
            if ((this.bitField0 & 0x8) == 0x8) {
                output.writeInt64(4, this.duration);
            }
            if ((this.bitField0 & 0x10) == 0x10) {
                output.writeMessage(5, this.getSensors());
            }
            if ((this.bitField0 & 0x20) == 0x20) {
                output.writeMessage(6, this.getBattery());
            }
            if ((this.bitField0 & 0x40) == 0x40) {
                output.writeMessage(7, this.getNetwork());
            }
            if ((this.bitField0 & 0x80) == 0x80) {
                output.writeMessage(8, this.getStorage());
            }
            if ((this.bitField0 & 0x100) == 0x100) {
                output.writeMessage(9, this.getAppInfo());
            }
            this.unknownFields.writeTo(output);
        }

        /**
         * Cached in memoizedSerializedSize once computed. A set but empty BatteryStatus still
         * costs 2 bytes: 1 tag byte + 1 length byte + 0 body bytes.
         */
        @Override
        public int getSerializedSize() {
            int n = this.memoizedSerializedSize;
            if (n == -1) {
                n = 0;
                if ((this.bitField0 & 0x1) == 0x1) {
                    n += CodedOutputStream.computeStringSize(1, this.getName());
                }
                if ((this.bitField0 & 0x2) == 0x2) {
                    n += CodedOutputStream.computeStringSize(2, this.getVersion());
                }
                if ((this.bitField0 & 0x4) == 0x4) {
                    n += CodedOutputStream.computeInt64Size(3, this.timestamp);
                }
                if ((this.bitField0 & 0x8) == 0x8) {
                    n += CodedOutputStream.computeInt64Size(4, this.duration);
                }
                if ((this.bitField0 & 0x10) == 0x10) {
                    n += CodedOutputStream.computeMessageSize(5, this.getSensors());
                }
                if ((this.bitField0 & 0x20) == 0x20) {
                    n += CodedOutputStream.computeMessageSize(6, this.getBattery());
                }
                if ((this.bitField0 & 0x40) == 0x40) {
                    n += CodedOutputStream.computeMessageSize(7, this.getNetwork());
                }
                if ((this.bitField0 & 0x80) == 0x80) {
                    n += CodedOutputStream.computeMessageSize(8, this.getStorage());
                }
                if ((this.bitField0 & 0x100) == 0x100) {
                    n += CodedOutputStream.computeMessageSize(9, this.getAppInfo());
                }
                n += this.unknownFields.getSerializedSize();
                this.memoizedSerializedSize = n;
            }
            return n;
        }

        /**
         * Setters only. Each call copies the builder's instance if needed and forwards to the
         * private setter, which rejects null for the string and message fields.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<StateReport, StateReport.Builder> implements ChargeInfoOrBuilder
        {
            private Builder() {
                super(StateReport.DEFAULT_INSTANCE);
            }

            public Builder setTimestamp(final long value) {
                this.copyOnWrite();
                ((StateReport) this.instance).setTimestamp(value);
                return this;
            }

            /**
             * Replaces any earlier network outright. Only parsing and MERGE_FROM combine nested
             * values.
             */
            public Builder setNetwork(final BatteryStatus value) {
                this.copyOnWrite();
                ((StateReport) this.instance).setNetwork(value);
                return this;
            }

            public Builder setStorage(final BatteryEventList value) {
                this.copyOnWrite();
                ((StateReport) this.instance).setStorage(value);
                return this;
            }

            public Builder setBattery(final BatteryInfo value) {
                this.copyOnWrite();
                ((StateReport) this.instance).setBattery(value);
                return this;
            }

            public Builder setSensors(final BatteryInfo2 value) {
                this.copyOnWrite();
                ((StateReport) this.instance).setSensors(value);
                return this;
            }

            public Builder setAppInfo(final AppInfo value) {
                this.copyOnWrite();
                ((StateReport) this.instance).setAppInfo(value);
                return this;
            }

            public Builder setName(final String value) {
                this.copyOnWrite();
                ((StateReport) this.instance).setName(value);
                return this;
            }

            public Builder setDuration(final long value) {
                this.copyOnWrite();
                ((StateReport) this.instance).setDuration(value);
                return this;
            }

            public Builder setVersion(final String value) {
                this.copyOnWrite();
                ((StateReport) this.instance).setVersion(value);
                return this;
            }
        }
    }

    /**
     * Three-string message whose fields are numbered 3, 4 and 5. All three are required by
     * IS_INITIALIZED.
     */
    public static final class AppInfo extends com.google.protobuf.GeneratedMessageLite<AppInfo, AppInfo.Builder> implements AppInfoOrBuilder2
    {
        private byte memoizedIsInitialized;
        private int bitField0;
        private static final AppInfo DEFAULT_INSTANCE;
        private static volatile com.google.protobuf.Parser<AppInfo> PARSER;
        private String packageName;
        private String versionName;
        private String installer;

        static
        {
            DEFAULT_INSTANCE = new AppInfo(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        }

        /**
         * Parsing constructor. Defaults are "" for all three strings, and no presence bit is set
         * until a tag arrives.
         */
        private AppInfo(final com.google.protobuf.CodedInputStream codedInput, final com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            this.memoizedIsInitialized = -1;
            this.bitField0 = 0;
            this.packageName = "";
            this.versionName = "";
            this.installer = "";
            boolean done = false;
            while (!done) {
                try {
                    try {
                        final int num = codedInput.readTag();
                        switch (num) {
                            case 0: {
                                done = true;
                                continue;
                            }
                            // Tag 26 = 3 << 3 | 2. Fields 1 and 2 have no case here, so they would
                            // land in unknownFields through the default branch.
                            case 26:
                            {
                                final String b_0 = codedInput.readString();
                                this.bitField0 |= 0x1;
                                this.packageName = b_0;
                                continue;
                            }
                            // Tag 34 is field 4 and tag 42 below is field 5, both strings.
                            case 34: {
                                final String b_2 = codedInput.readString();
                                this.bitField0 |= 0x2;
                                this.versionName = b_2;
                                continue;
                            }
                            case 42: {
                                final String b_3 = codedInput.readString();
                                this.bitField0 |= 0x4;
                                this.installer = b_3;
                                continue;
                            }
                            default: {
                                if (!this.parseUnknownField(num, codedInput)) {
                                    done = true;
                                    continue;
                                }
                                continue;
                            }
                        }
                    }
                    catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    }
                    catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                catch (Throwable throwable) {
                    this.doneParsing();
                    throw throwable;
                }
            }
            this.doneParsing();
        }

        /**
         * A builder with every set field of original copied in. StateReport.mergeAppInfo uses it
         * before merging the other side.
         */
        public static Builder newBuilderFrom(final AppInfo original) {
            return (Builder)((Builder)AppInfo.DEFAULT_INSTANCE.toBuilder()).mergeFrom(original);
        }

        /**
         * Field 3 under mask 1. Null throws before anything changes.
         */
        private void setPackageName(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0 |= 0x1;
            this.packageName = value;
        }

        private void setVersionName(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0 |= 0x2;
            this.versionName = value;
        }

        private void setInstaller(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0 |= 0x4;
            this.installer = value;
        }

        public static Builder newBuilder() {
            return AppInfo.DEFAULT_INSTANCE.toBuilder();
        }

        public static AppInfo getDefaultInstance() {
            return AppInfo.DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<AppInfo> parser() {
            return AppInfo.DEFAULT_INSTANCE.getParserForType();
        }

        public boolean hasPackageName() {
            return (this.bitField0 & 0x1) == 0x1;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public boolean hasVersionName() {
            return (this.bitField0 & 0x2) == 0x2;
        }

        public String getVersionName() {
            return this.versionName;
        }

        public boolean hasInstaller() {
            return (this.bitField0 & 0x4) == 0x4;
        }

        public String getInstaller() {
            return this.installer;
        }

        @Override
        protected final Object dynamicMethod(final com.google.protobuf.GeneratedMessageLite.MethodToInvoke methodToInvoke, final Object arg0, final Object arg1) {
            switch (methodToInvoke) {
                case PARSE_PARTIAL_FROM: {
                    return new AppInfo((com.google.protobuf.CodedInputStream)arg0, (com.google.protobuf.ExtensionRegistryLite)arg1);
                }
                case NEW_INSTANCE: {
                    return new AppInfo(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                }
                // All three fields must be set. Example: packageName and versionName without
                // installer gives null, that is, not initialized.
                case IS_INITIALIZED: {
                    final byte memoizedIsInitialized;
                    if ((memoizedIsInitialized = this.memoizedIsInitialized) == 1) {
                        return AppInfo.DEFAULT_INSTANCE;
                    }
                    if (memoizedIsInitialized == 0) {
                        return null;
                    }
                    final boolean shouldMemoize = (Boolean)arg0;
                    final boolean isInitialized = this.hasPackageName() && this.hasVersionName() && this.hasInstaller();
                    if (shouldMemoize) {
                        this.memoizedIsInitialized = (byte)(isInitialized ? 1 : 0);
                    }
                    return isInitialized ? AppInfo.DEFAULT_INSTANCE : null;
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                // Each set string in the argument overwrites ours; unset ones leave ours
                // unchanged.
                case MERGE_FROM: {
                    if (arg0 != getDefaultInstance()) {
                        final AppInfo appInfo = (AppInfo)arg0;
                        if (appInfo.hasPackageName()) {
                            this.bitField0 |= 0x1;
                            this.packageName = appInfo.packageName;
                        }
                        if (appInfo.hasVersionName()) {
                            this.bitField0 |= 0x2;
                            this.versionName = appInfo.versionName;
                        }
                        if (appInfo.hasInstaller()) {
                            this.bitField0 |= 0x4;
                            this.installer = appInfo.installer;
                        }
                        this.mergeUnknownFields(appInfo.unknownFields);
                    }
                    return this;
                }
                case GET_DEFAULT_INSTANCE: {
                    return AppInfo.DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    if (AppInfo.PARSER == null) {
                        synchronized (AppInfo.class) {
                            if (AppInfo.PARSER == null) {
                                AppInfo.PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(AppInfo.DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return AppInfo.PARSER;
                }
                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        /**
         * Field numbers 3, 4 and 5 here match the parse tags 26, 34 and 42, so a write followed by
         * a parse round-trips.
         */
        @Override
        public void writeTo(final CodedOutputStream output) throws IOException {
            if ((this.bitField0 & 0x1) == 0x1) {
                output.writeString(3, this.getPackageName());
            }
            if ((this.bitField0 & 0x2) == 0x2) {
                output.writeString(4, this.getVersionName());
            }
            if ((this.bitField0 & 0x4) == 0x4) {
                output.writeString(5, this.getInstaller());
            }
            this.unknownFields.writeTo(output);
        }

        /**
         * Example: packageName "a.b" alone costs 1 tag byte + 1 length byte + 3 bytes = 5.
         */
        @Override
        public int getSerializedSize() {
            int n = this.memoizedSerializedSize;
            if (n == -1) {
                n = 0;
                if ((this.bitField0 & 0x1) == 0x1) {
                    n += CodedOutputStream.computeStringSize(3, this.getPackageName());
                }
                if ((this.bitField0 & 0x2) == 0x2) {
                    n += CodedOutputStream.computeStringSize(4, this.getVersionName());
                }
                if ((this.bitField0 & 0x4) == 0x4) {
                    n += CodedOutputStream.computeStringSize(5, this.getInstaller());
                }
                n += this.unknownFields.getSerializedSize();
                this.memoizedSerializedSize = n;
            }
            return n;
        }

        /**
         * Setters forward through a cast of instance. Each rejects null.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<AppInfo, Builder> implements AppInfoOrBuilder2
        {
            private Builder() {
                super(AppInfo.DEFAULT_INSTANCE);
            }

            public Builder setPackageName(final String value) {
                this.copyOnWrite();
                ((AppInfo) super.instance).setPackageName(value);
                return this;
            }

            public Builder setVersionName(final String value) {
                this.copyOnWrite();
                ((AppInfo) super.instance).setVersionName(value);
                return this;
            }

            public Builder setInstaller(final String value) {
                this.copyOnWrite();
                ((AppInfo) super.instance).setInstaller(value);
                return this;
            }
        }
    }

    /**
     * State change record: field 1 is a PowerState number, field 2 an int64 timestamp. It has no
     * required fields.
     */
    public static final class PowerEvent extends com.google.protobuf.GeneratedMessageLite<PowerEvent, PowerEvent.Builder> implements ThermalOrBuilder {

        private static final PowerEvent DEFAULT_INSTANCE =
                new PowerEvent(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        /**
         * Holds the enum's wire number, not the enum. getState converts it back.
         */
        private int state_;
        private long timestamp_;
        private int bitField0_;

        /**
         * try/finally wraps the whole loop, so doneParsing runs whether the loop ends normally or
         * an exception escapes.
         */
        private PowerEvent(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            state_ = 0;
            timestamp_ = 0L;
            boolean done = false;
            try {
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            // A zero tag marks the end of the input.
                            case 0:
                                done = true;
                                break;
                            // Tag 8 = 1 << 3 | 0, the state as a varint.
                            case 8:
                                int value = input.readInt32();
                                // An unknown number such as 7 goes to unknownFields under field 1,
                                // hasState stays false, and writeTo later re-emits it from
                                // unknownFields after field 2.
                                if (PowerState.forNumber(value) == null) {
                                    // Unknown enum numbers are kept as unknown varint fields.
                                    super.mergeVarintField(1, value);
                                } else {
                                    bitField0_ |= 1;
                                    state_ = value;
                                }
                                break;
                            // Tag 16 = 2 << 3 | 0, the timestamp as an int64 varint.
                            case 16:
                                bitField0_ |= 2;
                                timestamp_ = input.readInt64();
                                break;
                            default:
                                {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            } finally {
                doneParsing();
            }
        }

        private void setTimestamp(long value) {
            bitField0_ |= 2;
            timestamp_ = value;
        }

        /**
         * Stores value.getNumber(). Null throws, so state_ only ever takes 0 or 1 through this
         * path.
         */
        private void setState(PowerState value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 1;
            state_ = value.getNumber();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static PowerEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<BatteryProto.PowerEvent> PARSER;
        public static com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.PowerEvent> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Mixed style: most cases return at once, while MERGE_FROM and PARSE_PARTIAL_FROM set ret
         * and break to the shared return.
         */
        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            Object ret = this;
            switch (method) {
                case NEW_BUILDER: {
                    return new PowerEvent.Builder();
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_INSTANCE: {
                    return new PowerEvent(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                }
                // No required fields, so any instance reports as initialized.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Copies state and timestamp when set. The state goes through getState and
                // setState, which keeps the same number because state_ only holds known numbers.
                case MERGE_FROM: {
                    if (arg0 != getDefaultInstance()) {
                        PowerEvent inst = (BatteryProto.PowerEvent) arg0;
                        if (inst.hasState()) setState(inst.getState());
                        if (inst.hasTimestamp()) setTimestamp(inst.getTimestamp());
                        mergeUnknownFields(inst.unknownFields);
                    }
                    break;
                }
                case GET_DEFAULT_INSTANCE: {
                    return (BatteryProto.PowerEvent) PowerEvent.getDefaultInstance();
                }
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (BatteryProto.PowerEvent.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                case PARSE_PARTIAL_FROM: {
                    // The new parsed message is stored in ret and returned after the switch.
                    ret = new PowerEvent((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                    break;
                }
                default:
                    throw new UnsupportedOperationException();
            }
            return ret;
        }

        /**
         * The constructor is private and comes last; instances come only from NEW_BUILDER.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<BatteryProto.PowerEvent, Builder> implements ThermalOrBuilder {

            public Builder setTimestamp(long value) {
                copyOnWrite();
                ((PowerEvent) this.instance).setTimestamp(value);
                return this;
            }

            public Builder setState(PowerState value) {
                copyOnWrite();
                ((PowerEvent) this.instance).setState(value);
                return this;
            }

            private Builder() {
                super(BatteryProto.PowerEvent.DEFAULT_INSTANCE);
            }
        }

        /**
         * Fields 1 and 2 when set, then any unknown fields, including unknown state numbers kept
         * by the parser.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 1) == 1) {
                output.writeInt32(1, state_);
            }
            if ((bitField0_ & 2) == 2) {
                output.writeInt64(2, timestamp_);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            // The size is cached in memoizedSerializedSize, with -1 meaning not yet computed; it is only valid while
            // the message no longer changes, which the builder copy step before each setter keeps
            // true for built messages.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            // Example: state UNPLUGGED (1) and timestamp 1000 give 1 + 1 for field 1 plus 1 + 2
            // for field 2, which is 5 bytes.
            size = 0;
            if ((bitField0_ & 1) == 1) {
                size += CodedOutputStream.computeInt32Size(1, state_);
            }
            if ((bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeInt64Size(2, timestamp_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public boolean hasState() {
            return ((bitField0_ & 1) == 1);
        }

        /**
         * Falls back to PLUGGED for a number forNumber does not know. With the parse and setter
         * paths shown, state_ only ever holds 0 or 1.
         */
        public PowerState getState() {
            PowerState result = PowerState.forNumber(state_);
            return result == null ? PowerState.PLUGGED : result;
        }

        public boolean hasTimestamp() {
            return ((bitField0_ & 2) == 2);
        }

        public long getTimestamp() {
            return timestamp_;
        }
    }


    /**
     * Five optional fields: charging (bool, 1), level (float, 2), temperature (int32, 3),
     * usbConnected (bool, 4) and status (int32, 5). It has no required fields.
     */
    public static final class BatteryStatus extends com.google.protobuf.GeneratedMessageLite<BatteryStatus, BatteryStatus.Builder> implements BatteryStatusOrBuilder {

        private static final BatteryStatus DEFAULT_INSTANCE =
                new BatteryStatus(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        private boolean charging_;
        private float level_;
        private int temperature_;
        private boolean usbConnected_;
        private int status_;
        private int bitField0_;

        /**
         * Parsing constructor with try/finally around the loop, so doneParsing always runs.
         */
        private BatteryStatus(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            charging_ = false;
            level_ = 0f;
            temperature_ = 0;
            usbConnected_ = false;
            status_ = 0;
            boolean done = false;
            try {
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            // A zero tag marks the end of the input.
                            case 0:
                                done = true;
                                break;
                            // Tag 8 = 1 << 3 | 0, a bool read as a varint.
                            case 8:
                                bitField0_ |= 1;
                                charging_ = input.readBool();
                                break;
                            // Tag 21 = 2 << 3 | 5, a 32-bit fixed value read as a float.
                            case 21:
                                bitField0_ |= 2;
                                level_ = input.readFloat();
                                break;
                            // Tag 24 is field 3 (int32), tag 32 field 4 (bool) and tag 40 field 5
                            // (int32).
                            case 24:
                                bitField0_ |= 4;
                                temperature_ = input.readInt32();
                                break;
                            case 32:
                                bitField0_ |= 8;
                                usbConnected_ = input.readBool();
                                break;
                            case 40:
                                bitField0_ |= 16;
                                status_ = input.readInt32();
                                break;
                            default:
                                {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            } finally {
                doneParsing();
            }
        }

        /**
         * A builder holding every set field of copy. StateReport.mergeNetwork merges the other
         * side over it.
         */
        public static Builder newBuilderFrom(BatteryStatus copy) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(copy);
        }

        private void setLevel(float value) {
            bitField0_ |= 2;
            level_ = value;
        }

        private void setTemperature(int value) {
            bitField0_ |= 4;
            temperature_ = value;
        }

        private void setCharging(boolean value) {
            bitField0_ |= 1;
            charging_ = value;
        }

        private void setStatus(int value) {
            bitField0_ |= 16;
            status_ = value;
        }

        private void setUsbConnected(boolean value) {
            bitField0_ |= 8;
            usbConnected_ = value;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static BatteryStatus getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.BatteryStatus> PARSER;
        public static com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.BatteryStatus> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Dispatch for this type. MERGE_FROM and PARSE_PARTIAL_FROM fall through to the shared
         * return of ret.
         */
        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            Object ret = this;
            switch (method) {
                case NEW_BUILDER: {
                    return new BatteryStatus.Builder();
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_INSTANCE: {
                    return new BatteryStatus(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                }
                // No required fields, so any instance counts as initialized.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Each set field of the argument overwrites ours through the setters, which also
                // set our bits.
                case MERGE_FROM: {
                    if (arg0 != getDefaultInstance()) {
                        BatteryStatus inst = (BatteryProto.BatteryStatus) arg0;
                        if (inst.hasCharging()) setCharging(inst.getCharging());
                        if (inst.hasLevel()) setLevel(inst.getLevel());
                        if (inst.hasTemperature()) setTemperature(inst.getTemperature());
                        if (inst.hasUsbConnected()) setUsbConnected(inst.getUsbConnected());
                        if (inst.hasStatus()) setStatus(inst.getStatus());
                        mergeUnknownFields(inst.unknownFields);
                    }
                    break;
                }
                case GET_DEFAULT_INSTANCE: {
                    return (BatteryProto.BatteryStatus) BatteryStatus.getDefaultInstance();
                }
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (BatteryProto.BatteryStatus.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                case PARSE_PARTIAL_FROM: {
                    ret = new BatteryStatus((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                    break;
                }
                default:
                    throw new UnsupportedOperationException();
            }
            return ret;
        }

        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<com.pelsavio.mpa.battery.BatteryProto.BatteryStatus, Builder> implements BatteryStatusOrBuilder {

            public Builder setLevel(float value) {
                copyOnWrite();
                ((BatteryStatus) this.instance).setLevel(value);
                return this;
            }

            public Builder setTemperature(int value) {
                copyOnWrite();
                ((BatteryStatus) this.instance).setTemperature(value);
                return this;
            }

            public Builder setCharging(boolean value) {
                copyOnWrite();
                ((BatteryStatus) this.instance).setCharging(value);
                return this;
            }

            public Builder setStatus(int value) {
                copyOnWrite();
                ((BatteryStatus) this.instance).setStatus(value);
                return this;
            }

            public Builder setUsbConnected(boolean value) {
                copyOnWrite();
                ((BatteryStatus) this.instance).setUsbConnected(value);
                return this;
            }

            private Builder() {
                super(BatteryProto.BatteryStatus.DEFAULT_INSTANCE);
            }
        }

        /**
         * Writes the set fields in order 1 to 5, then the unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 1) == 1) {
                output.writeBool(1, charging_);
            }
            if ((bitField0_ & 2) == 2) {
                output.writeFloat(2, level_);
            }
            if ((bitField0_ & 4) == 4) {
                output.writeInt32(3, temperature_);
            }
            if ((bitField0_ & 8) == 8) {
                output.writeBool(4, usbConnected_);
            }
            if ((bitField0_ & 16) == 16) {
                output.writeInt32(5, status_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Example with all five set (charging true, level any float, temperature 300, usbConnected
         * false, status 2): 2 + 5 + 3 + 2 + 2 = 14 bytes. Temperature 300 needs a 2-byte varint.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField0_ & 1) == 1) {
                size += CodedOutputStream.computeBoolSize(1, charging_);
            }
            if ((bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeFloatSize(2, level_);
            }
            if ((bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeInt32Size(3, temperature_);
            }
            if ((bitField0_ & 8) == 8) {
                size += CodedOutputStream.computeBoolSize(4, usbConnected_);
            }
            if ((bitField0_ & 16) == 16) {
                size += CodedOutputStream.computeInt32Size(5, status_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Presence of field 1. getCharging alone returns false both when unset and when set to
         * false.
         */
        public boolean hasCharging() {
            return ((bitField0_ & 1) == 1);
        }

        public boolean getCharging() {
            return charging_;
        }

        public boolean hasLevel() {
            return ((bitField0_ & 2) == 2);
        }

        public float getLevel() {
            return level_;
        }

        public boolean hasTemperature() {
            return ((bitField0_ & 4) == 4);
        }

        public int getTemperature() {
            return temperature_;
        }

        public boolean hasUsbConnected() {
            return ((bitField0_ & 8) == 8);
        }

        public boolean getUsbConnected() {
            return usbConnected_;
        }

        public boolean hasStatus() {
            return ((bitField0_ & 16) == 16);
        }

        public int getStatus() {
            return status_;
        }
    }

    public interface BatteryStatusOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * Holds repeated field 1 of BatteryReport and nothing else. It is initialized only when every
     * element is.
     */
    public static final class BatteryEventList extends com.google.protobuf.GeneratedMessageLite<BatteryEventList, BatteryEventList.Builder> implements BatteryEventListOrBuilder {

        private static volatile com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.BatteryEventList> PARSER;
        private static final BatteryEventList DEFAULT_INSTANCE =
                new BatteryEventList(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        /**
         * Field initializers run before the constructor body, so events_ is already the empty list
         * and the cache is -1 when parsing starts.
         */
        private byte memoizedIsInitialized = -1;
        private com.google.protobuf.Internal.ProtobufList<com.pelsavio.mpa.battery.BatteryProto.BatteryReport> events_ = emptyProtobufList();

        /**
         * Parsing constructor. The finally block freezes the list and ends the parse on both
         * paths.
         */
        private BatteryEventList(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            boolean done = false;
            try {
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            // A zero tag marks the end of the input.
                            case 0:
                                done = true;
                                break;
                            // Tag 10 = 1 << 3 | 2: one embedded BatteryReport per occurrence,
                            // appended in input order.
                            case 10:
                                if (!events_.isModifiable()) {
                                    events_ = newProtobufList();
                                }
                                events_.add(input.readMessage(BatteryProto.BatteryReport.parser(), extensionRegistry));
                                break;
                            default:
                                {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            } finally {
                // The list is frozen only if a modifiable list was created. The shared empty list
                // is left as it is.
                if (events_.isModifiable()) {
                    events_.makeImmutable();
                }
                doneParsing();
            }
        }

        /**
         * Builder holding copy's events. StateReport.mergeStorage appends the other side after
         * them.
         */
        public static Builder newBuilderFrom(BatteryEventList copy) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(copy);
        }

        /**
         * Null throws before the list is copied or touched.
         */
        private void addEvents(BatteryProto.BatteryReport value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureEventsIsMutable();
            events_.add(value);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static BatteryEventList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.BatteryEventList> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Copies a frozen or shared list into a modifiable one before the first add.
         */
        private void ensureEventsIsMutable() {
            if (!events_.isModifiable()) {
                events_ = newProtobufList(events_);
            }
        }

        public BatteryProto.BatteryReport getEvents(int index) {
            return events_.get(index);
        }

        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            Object ret = this;
            switch (method) {
                case NEW_BUILDER: {
                    return new BatteryEventList.Builder();
                }
                case MAKE_IMMUTABLE: {
                    events_.makeImmutable();
                    return null;
                }
                case NEW_INSTANCE: {
                    return new BatteryEventList(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                }
                // Checks elements in order and stops at the first uninitialized one. Example: if
                // the second BatteryReport lacks its code, null is returned at index 1.
                case IS_INITIALIZED: {
                    byte isInitialized = memoizedIsInitialized;
                    if (isInitialized == 1) {
                        return DEFAULT_INSTANCE;
                    } else if (isInitialized == 0) {
                        return null;
                    }
                    final boolean shouldMemoize = (Boolean) arg0;
                    for (int i = 0; i < getEventsCount(); i++) {
                        if (!getEvents(i).isInitialized()) {
                            if (shouldMemoize) {
                                memoizedIsInitialized = 0;
                            }
                            return null;
                        }
                    }
                    if (shouldMemoize) {
                        memoizedIsInitialized = 1;
                    }
                    return DEFAULT_INSTANCE;
                }
                // Takes the argument's list object when ours is empty; otherwise it copies ours if
                // frozen and appends the argument's elements after ours.
                case MERGE_FROM: {
                    if (arg0 != getDefaultInstance()) {
                        BatteryEventList inst = (BatteryProto.BatteryEventList) arg0;
                        if (!inst.events_.isEmpty()) {
                            if (events_.isEmpty()) {
                                events_ = inst.events_;
                            } else {
                                ensureEventsIsMutable();
                                events_.addAll(inst.events_);
                            }
                        }
                        mergeUnknownFields(inst.unknownFields);
                    }
                    break;
                }
                case GET_DEFAULT_INSTANCE: {
                    return (BatteryProto.BatteryEventList) BatteryEventList.getDefaultInstance();
                }
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (BatteryProto.BatteryEventList.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                case PARSE_PARTIAL_FROM: {
                    ret = new BatteryEventList((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                    break;
                }
                default:
                    throw new UnsupportedOperationException();
            }
            return ret;
        }

        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<com.pelsavio.mpa.battery.BatteryProto.BatteryEventList, Builder> implements BatteryEventListOrBuilder {

            public Builder addEvents(BatteryProto.BatteryReport value) {
                copyOnWrite();
                ((BatteryEventList) this.instance).addEvents(value);
                return this;
            }

            private Builder() {
                super(BatteryProto.BatteryEventList.DEFAULT_INSTANCE);
            }
        }

        /**
         * One tag-1 entry per element, in list order, then the unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            for (int i = 0; i < events_.size(); i++) {
                output.writeMessage(1, events_.get(i));
            }
            unknownFields.writeTo(output);
        }

        /**
         * Example: one BatteryReport of 10 bytes costs 1 + 1 + 10 = 12.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            for (int i = 0; i < events_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(1, events_.get(i));
            }
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public int getEventsCount() {
            return events_.size();
        }

    }


    /**
     * A name (field 1) and repeated Report entries (field 2). It has no required fields.
     */
    public static final class Label extends com.google.protobuf.GeneratedMessageLite<Label, Label.Builder> implements ActivityOrBuilder {
        private static volatile com.google.protobuf.Parser<Label> PARSER;
        private static final Label DEFAULT_INSTANCE = new Label(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        /**
         * Set by the field initializer, which runs before the constructor body; the constructor
         * does not reset it.
         */
        private String name_ = "";
        private com.google.protobuf.Internal.ProtobufList<Report> timestamps_ = emptyProtobufList();
        private int bitField0_;

        // Reads fields from the stream until its end or an unparsable tag.
        private Label(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            // Flag in the same 0/1 style as BatteryInfo2's parser.
            int done = 0;
            while (done == 0) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = 1;
                                continue;
                            case 10:
                                {
                                    String value = input.readString();
                                    bitField0_ |= 1;
                                    name_ = value;
                                    continue;
                                }
                            // Tag 18 = 2 << 3 | 2: an embedded Report appended to timestamps_.
                            case 18:
                                {
                                    if (!timestamps_.isModifiable()) {
                                        timestamps_ = newProtobufList();
                                    }
                                    timestamps_.add(input.readMessage(Report.parser(), extensionRegistry));
                                    continue;
                                }
                            default:
                                if (!parseUnknownField(tag, input)) {
                                    done = 1;
                                }
                                continue;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                } catch (Throwable t) {
                    // Freezes the list before rethrowing, so a failed parse leaves no modifiable
                    // list behind.
                    if (timestamps_.isModifiable()) {
                        timestamps_.makeImmutable();
                    }
                    doneParsing();
                    throw t;
                }
            }
            if (timestamps_.isModifiable()) {
                timestamps_.makeImmutable();
            }
            doneParsing();
        }

        /**
         * Null throws; otherwise the list is copied if frozen, then appended to.
         */
        private void addTimestamps(Report value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureTimestampsIsMutable();
            timestamps_.add(value);
        }

        private void setName(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 1;
            name_ = value;
        }

        public static Label.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Label getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<Label> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void ensureTimestampsIsMutable() {
            if (!timestamps_.isModifiable()) {
                timestamps_ = newProtobufList(timestamps_);
            }
        }

        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            Object result = this;
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    result = new Label((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                    break;
                case NEW_INSTANCE:
                    result = new Label(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    timestamps_.makeImmutable();
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new Label.Builder();
                    break;
                // A set name overwrites ours. Lists are taken over when ours is empty, otherwise
                // appended.
                case MERGE_FROM:
                    if (arg0 != getDefaultInstance()) {
                        Label other = (Label) arg0;
                        if (other.hasName()) {
                            bitField0_ |= 1;
                            name_ = other.name_;
                        }
                        if (!other.timestamps_.isEmpty()) {
                            if (timestamps_.isEmpty()) {
                                timestamps_ = other.timestamps_;
                            } else {
                                ensureTimestampsIsMutable();
                                timestamps_.addAll(other.timestamps_);
                            }
                        }
                        mergeUnknownFields(other.unknownFields);
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (Label.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    result = PARSER;
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 1) == 1) {
                output.writeString(1, getName());
            }
            for (int i = 0; i < timestamps_.size(); i++) {
                output.writeMessage(2, timestamps_.get(i));
            }
            unknownFields.writeTo(output);
        }

        /**
         * Example: name "ab" costs 1 + 1 + 2 = 4, and a Report with millis 1000 (3 bytes) adds 1 +
         * 1 + 3 = 5, which is 9 before unknown fields.
         */
        @Override
        public int getSerializedSize() {
            int i = 0;
            int size = this.memoizedSerializedSize;
            if (size == -1) {
                int fieldsSize = (bitField0_ & 1) == 1 ? CodedOutputStream.computeStringSize(1, getName()) + 0 : 0;
                for (; i < timestamps_.size(); i++) {
                    // Order of addition does not matter; the loop adds each element's tagged,
                    // length-prefixed size.
                    fieldsSize = CodedOutputStream.computeMessageSize(2, timestamps_.get(i)) + fieldsSize;
                }
                size = unknownFields.getSerializedSize() + fieldsSize;
                this.memoizedSerializedSize = size;
            }
            return size;
        }

        public boolean hasName() {
            return (bitField0_ & 1) == 1;
        }

        public String getName() {
            return name_;
        }

        /**
         * Exposes an append and a name setter, each after copyOnWrite.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<Label, Label.Builder> implements ActivityOrBuilder {
            private Builder() {
                super(Label.DEFAULT_INSTANCE);
            }

            public Label.Builder addTimestamps(Report value) {
                copyOnWrite();
                ((Label) instance).addTimestamps(value);
                return this;
            }

            public Label.Builder setName(String value) {
                copyOnWrite();
                ((Label) instance).setName(value);
                return this;
            }
        }
    }


    /**
     * A single optional int64, millis, as field 1.
     */
    public static final class Report extends com.google.protobuf.GeneratedMessageLite<Report, Report.Builder> implements MetricOrBuilder {
        private static volatile com.google.protobuf.Parser<Report> PARSER;
        private static final Report DEFAULT_INSTANCE = new Report(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        private long millis_ = 0L;
        private int bitField0_;

        // Reads fields from the stream until its end or an unparsable tag.
        private Report(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            // Loop flag, 0 until tag 0 or a refused field.
            int done = 0;
            while (done == 0) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = 1;
                                continue;
                            // Tag 8 = 1 << 3 | 0, read as an int64 varint.
                            case 8:
                                bitField0_ |= 1;
                                millis_ = input.readInt64();
                                continue;
                            default:
                                if (!parseUnknownField(tag, input)) {
                                    done = 1;
                                }
                                continue;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                } catch (Throwable t) {
                    // No lists here, so the failing path only ends the parse and rethrows.
                    doneParsing();
                    throw t;
                }
            }
            doneParsing();
        }

        private void setMillis(long value) {
            bitField0_ |= 1;
            millis_ = value;
        }

        public static Report.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Report getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<Report> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            Object result = this;
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    result = new Report((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                    break;
                case NEW_INSTANCE:
                    result = new Report(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new Report.Builder();
                    break;
                case MERGE_FROM:
                    if (arg0 != getDefaultInstance()) {
                        Report other = (Report) arg0;
                        if (other.hasMillis()) {
                            setMillis(other.getMillis());
                        }
                        mergeUnknownFields(other.unknownFields);
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (Report.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    result = PARSER;
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 1) == 1) {
                output.writeInt64(1, millis_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Single expression: 3 bytes for millis 1000 (1 tag + 2 varint bytes), plus the unknown
         * fields.
         */
        @Override
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size == -1) {
                size = ((bitField0_ & 1) == 1 ? 0 + CodedOutputStream.computeInt64Size(1, millis_) : 0) + unknownFields.getSerializedSize();
                this.memoizedSerializedSize = size;
            }
            return size;
        }

        public boolean hasMillis() {
            return (bitField0_ & 1) == 1;
        }

        public long getMillis() {
            return millis_;
        }

        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<Report, Report.Builder> implements MetricOrBuilder {
            private Builder() {
                super(Report.DEFAULT_INSTANCE);
            }

            public Report.Builder setMillis(long value) {
                copyOnWrite();
                ((Report) instance).setMillis(value);
                return this;
            }
        }
    }


    /**
     * Statistics message: label_ (1, string), code_ (2, int32), label2_ (3, string, exposed as
     * Tag), then fields 4 to 32, all int64 except the PowerSource enum at 13 and doubles at 17 and
     * 18. Six int64 extras (33 to 38) follow, then repeated Label as field 39. Fields 1, 2 and 3
     * are required.
     */
    public static final class BatteryReport extends GeneratedMessageLite<BatteryReport, BatteryReport.Builder> implements BatteryInfoOrBuilder {
        private static final BatteryReport DEFAULT_INSTANCE = new BatteryReport(Internal.EMPTY_CODED_INPUT_STREAM, ExtensionRegistryLite.getEmptyRegistry());
        private static volatile Parser<BatteryReport> PARSER;
        /**
         * Presence for fields 1 to 32: field n is bit n-1, and field 32 is the sign bit.
         */
        private int bitField0_;
        /**
         * Presence for fields 33 to 38 (extraA to extraF), masks 1 to 0x20.
         */
        private int bitField1_;
        /**
         * Field declaration order does not follow field numbers. int64Stat22 is field 28 and
         * extraE is field 37, so take a field's number from its constructor case or its writeTo
         * line.
         */
        private long int64Stat22;
        private long int64Stat13;
        private long extraE;
        private double doubleStat2;
        private long int64Stat12;
        private long gpsTime;
        private long alarmCount;
        private long int64Stat18;
        private long extraD;
        private long batteryCount;
        private long cpuTime;
        private long int64Stat24;
        private String label_;
        private int code_;
        private String label2_;
        private long elapsedMs_;
        private long int64Stat2;
        private long chargeTime_;
        private long dischargeTime_;
        private long idleTime_;
        private long int64Stat6;
        private long audioTime;
        private long int64Stat10;
        private long int64Stat7;
        private long int64Stat26;
        private long int64Stat25;
        private long int64Stat19;
        private long bluetoothTime;
        private long int64Stat8;
        private long cameraTime;
        private long int64Stat11;
        private long int64Stat14;
        private Internal.ProtobufList<Label> labels_;
        private double doubleStat1;
        /**
         * Required-field cache: -1 unknown, 0 false, 1 true.
         */
        private byte memoizedIsInitialized;
        private long extraA;
        private long extraF;
        private long extraB;
        /**
         * Holds the PowerSource number of field 13, read back through getSourceType.
         */
        private int count;
        private long extraC;

        // Reads the message field by field; unknown source values are kept as unknown fields.
        private BatteryReport(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
            // Loop flag; true after tag 0 or a field parseUnknownField refuses.
            boolean done = false;
            this.memoizedIsInitialized = (byte) -1;
            this.label_ = "";
            this.code_ = 0;
            this.label2_ = "";
            this.elapsedMs_ = 0;
            this.int64Stat2 = 0;
            this.chargeTime_ = 0;
            this.dischargeTime_ = 0;
            this.idleTime_ = 0;
            this.int64Stat6 = 0;
            this.int64Stat7 = 0;
            this.int64Stat8 = 0;
            this.cpuTime = 0;
            this.count = 0;
            this.int64Stat10 = 0;
            this.int64Stat11 = 0;
            this.int64Stat12 = 0;
            this.doubleStat1 = 0.0d;
            this.doubleStat2 = 0.0d;
            this.int64Stat13 = 0;
            this.int64Stat14 = 0;
            this.gpsTime = 0;
            this.alarmCount = 0;
            this.batteryCount = 0;
            this.int64Stat18 = 0;
            this.int64Stat19 = 0;
            this.cameraTime = 0;
            this.audioTime = 0;
            this.int64Stat22 = 0;
            this.bluetoothTime = 0;
            this.int64Stat24 = 0;
            this.int64Stat25 = 0;
            this.int64Stat26 = 0;
            this.extraA = 0;
            this.extraB = 0;
            this.extraC = 0;
            this.extraD = 0;
            this.extraE = 0;
            this.extraF = 0;
            // Every field is reset explicitly before reading, so an empty stream yields all
            // defaults and an empty list.
            this.labels_ = emptyProtobufList();
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Tag 10 is field 1. Case order in the switch does not matter: 26
                            // (field 3) is listed before 16 (field 2).
                            case 10: {
                                String value = input.readString();
                                this.bitField0_ |= 1;
                                this.label_ = value;
                                break;
                            }
                            case 26: {
                                String value = input.readString();
                                this.bitField0_ |= 4;
                                this.label2_ = value;
                                break;
                            }
                            // Tag 16 = 2 << 3 | 0, the required int32 code.
                            case 16:
                                this.bitField0_ |= 2;
                                this.code_ = input.readInt32();
                                break;
                            // Tag 32 is field 4. Fields 4 to 12 step by 8 in the tag: 40 is field
                            // 5, up to 96 for field 12.
                            case 32:
                                this.bitField0_ |= 8;
                                this.elapsedMs_ = input.readInt64();
                                break;
                            case 40:
                                this.bitField0_ |= 16;
                                this.int64Stat2 = input.readInt64();
                                break;
                            case 48:
                                this.bitField0_ |= 32;
                                this.chargeTime_ = input.readInt64();
                                break;
                            case 56:
                                this.bitField0_ |= 64;
                                this.dischargeTime_ = input.readInt64();
                                break;
                            case 64:
                                this.bitField0_ |= 128;
                                this.idleTime_ = input.readInt64();
                                break;
                            case 72:
                                this.bitField0_ |= 256;
                                this.int64Stat6 = input.readInt64();
                                break;
                            case 80:
                                this.bitField0_ |= 512;
                                this.int64Stat7 = input.readInt64();
                                break;
                            case 88:
                                this.bitField0_ |= 1024;
                                this.int64Stat8 = input.readInt64();
                                break;
                            case 96:
                                this.bitField0_ |= 2048;
                                this.cpuTime = input.readInt64();
                                break;
                            // Tag 104 = 13 << 3 | 0. Example: a raw 5 is unknown to PowerSource,
                            // so it goes to unknownFields under field 13 and hasSourceType stays
                            // false.
                            case 104: {
                                int rawValue = input.readInt32();
                                if (PowerSource.forNumber(rawValue) != null) {
                                    this.bitField0_ |= 4096;
                                    this.count = rawValue;
                                    break;
                                }
                                super.mergeVarintField(13, rawValue);
                                break;
                            }
                            case 112:
                                this.bitField0_ |= 8192;
                                this.int64Stat10 = input.readInt64();
                                break;
                            case 120:
                                this.bitField0_ |= 16384;
                                this.int64Stat11 = input.readInt64();
                                break;
                            case 128:
                                this.bitField0_ |= 32768;
                                this.int64Stat12 = input.readInt64();
                                break;
                            // Tag 137 = 17 << 3 | 1, a double with a two-byte tag. Tag 145 below
                            // is field 18.
                            case 137:
                                this.bitField0_ |= 65536;
                                this.doubleStat1 = input.readDouble();
                                break;
                            case 145:
                                this.bitField0_ |= 131072;
                                this.doubleStat2 = input.readDouble();
                                break;
                            case 152:
                                this.bitField0_ |= 262144;
                                this.int64Stat13 = input.readInt64();
                                break;
                            case 160:
                                this.bitField0_ |= 524288;
                                this.int64Stat14 = input.readInt64();
                                break;
                            case 168:
                                this.bitField0_ |= 1048576;
                                this.gpsTime = input.readInt64();
                                break;
                            case 176:
                                this.bitField0_ |= 2097152;
                                this.alarmCount = input.readInt64();
                                break;
                            case 184:
                                this.bitField0_ |= 4194304;
                                this.batteryCount = input.readInt64();
                                break;
                            case 192:
                                this.bitField0_ |= 8388608;
                                this.int64Stat18 = input.readInt64();
                                break;
                            case 200:
                                this.bitField0_ |= 16777216;
                                this.int64Stat19 = input.readInt64();
                                break;
                            case 208:
                                this.bitField0_ |= 33554432;
                                this.cameraTime = input.readInt64();
                                break;
                            case 216:
                                this.bitField0_ |= 67108864;
                                this.audioTime = input.readInt64();
                                break;
                            case 224:
                                this.bitField0_ |= 134217728;
                                this.int64Stat22 = input.readInt64();
                                break;
                            case 232:
                                this.bitField0_ |= 268435456;
                                this.bluetoothTime = input.readInt64();
                                break;
                            case 240:
                                this.bitField0_ |= 536870912;
                                this.int64Stat24 = input.readInt64();
                                break;
                            case 248:
                                this.bitField0_ |= 1073741824;
                                this.int64Stat25 = input.readInt64();
                                break;
                            // Tag 256 = 32 << 3 | 0. Its bit is Integer.MIN_VALUE, the sign bit of
                            // bitField0_.
                            case 256:
                                this.bitField0_ |= Integer.MIN_VALUE;
                                this.int64Stat26 = input.readInt64();
                                break;
                            // Tag 264 = 33 << 3 | 0. From here the bits go to bitField1_, starting
                            // at 1.
                            case 264:
                                this.bitField1_ |= 1;
                                this.extraA = input.readInt64();
                                break;
                            case 272:
                                this.bitField1_ |= 2;
                                this.extraB = input.readInt64();
                                break;
                            case 280:
                                this.bitField1_ |= 4;
                                this.extraC = input.readInt64();
                                break;
                            case 288:
                                this.bitField1_ |= 8;
                                this.extraD = input.readInt64();
                                break;
                            case 296:
                                this.bitField1_ |= 16;
                                this.extraE = input.readInt64();
                                break;
                            case 304:
                                this.bitField1_ |= 32;
                                this.extraF = input.readInt64();
                                break;
                            // Tag 314 = 39 << 3 | 2: an embedded Label appended to labels_.
                            case 314:
                                if (!this.labels_.isModifiable()) {
                                    this.labels_ = newProtobufList();
                                }
                                this.labels_.add(input.readMessage(Label.parser(), extensionRegistry));
                                break;
                            // Kept as unknown when accepted; a refused field ends the loop.
                            default:
                                if (parseUnknownField(tag, input)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                } catch (Throwable th) {
                    // Freezes the list before rethrowing, matching the normal end below.
                    if (this.labels_.isModifiable()) {
                        this.labels_.makeImmutable();
                    }
                    doneParsing();
                    throw th;
                }
            }
            if (this.labels_.isModifiable()) {
                this.labels_.makeImmutable();
            }
            doneParsing();
        }

        private void setExtraA(long value) {
            this.bitField1_ |= 1;
            this.extraA = value;
        }

        private void setExtraB(long value) {
            this.bitField1_ |= 2;
            this.extraB = value;
        }

        private void setExtraC(long value) {
            this.bitField1_ |= 4;
            this.extraC = value;
        }

        private void setExtraD(long value) {
            this.bitField1_ |= 8;
            this.extraD = value;
        }

        private void setExtraE(long value) {
            this.bitField1_ |= 16;
            this.extraE = value;
        }

        private void setExtraF(long value) {
            this.bitField1_ |= 32;
            this.extraF = value;
        }

        /**
         * Double field 17 under mask 65536 (0x10000). The field itself is named doubleStat1.
         */
        private void setVoltage(double value) {
            this.bitField0_ |= 65536;
            this.doubleStat1 = value;
        }

        private void setCode(int value) {
            this.bitField0_ |= 2;
            this.code_ = value;
        }

        private void setElapsedMs(long value) {
            this.bitField0_ |= 8;
            this.elapsedMs_ = value;
        }

        /**
         * Stores the enum's number. Null throws, so count only receives 0 or 1 here.
         */
        private void setSourceType(PowerSource value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0_ |= 4096;
            this.count = value.getNumber();
        }

        /**
         * The builder exposes this as addEntries. Null throws before the list is copied.
         */
        private void addLabel(Label value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureLabelsIsMutable();
            this.labels_.add(value);
        }

        private void setLabel(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0_ |= 1;
            this.label_ = value;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static BatteryReport getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<BatteryReport> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void ensureLabelsIsMutable() {
            if (!this.labels_.isModifiable()) {
                this.labels_ = newProtobufList(this.labels_);
            }
        }

        /**
         * Double field 18 under mask 131072, stored in doubleStat2.
         */
        private void setLevel(double value) {
            this.bitField0_ |= 131072;
            this.doubleStat2 = value;
        }

        /**
         * Field 5 under mask 16, stored in int64Stat2.
         */
        private void setUptimeMs(long value) {
            this.bitField0_ |= 16;
            this.int64Stat2 = value;
        }

        /**
         * Field 3, required by IS_INITIALIZED, stored in label2_.
         */
        private void setTag(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0_ |= 4;
            this.label2_ = value;
        }

        private void setChargeTime(long value) {
            this.bitField0_ |= 32;
            this.chargeTime_ = value;
        }

        private void setDischargeTime(long value) {
            this.bitField0_ |= 64;
            this.dischargeTime_ = value;
        }

        private void setIdleTime(long value) {
            this.bitField0_ |= 128;
            this.idleTime_ = value;
        }

        /**
         * Field 9 under mask 256, stored in int64Stat6.
         */
        private void setWakeCount(long value) {
            this.bitField0_ |= 256;
            this.int64Stat6 = value;
        }

        private void setScreenOnTime(long value) {
            this.bitField0_ |= 512;
            this.int64Stat7 = value;
        }

        private void setScreenOffTime(long value) {
            this.bitField0_ |= 1024;
            this.int64Stat8 = value;
        }

        private void setCpuTime(long value) {
            this.bitField0_ |= 2048;
            this.cpuTime = value;
        }

        /**
         * Field 14 under mask 8192, stored in int64Stat10. setTxBytes below is field 15.
         */
        private void setRxBytes(long value) {
            this.bitField0_ |= 8192;
            this.int64Stat10 = value;
        }

        private void setTxBytes(long value) {
            this.bitField0_ |= 16384;
            this.int64Stat11 = value;
        }

        /**
         * Field 16, an int64 stored in int64Stat12; unlike the other messages here, temperature is
         * a long.
         */
        private void setTemperature(long value) {
            this.bitField0_ |= 32768;
            this.int64Stat12 = value;
        }

        /**
         * Field 19 under mask 262144, stored in int64Stat13.
         */
        private void setWifiBytes(long value) {
            this.bitField0_ |= 262144;
            this.int64Stat13 = value;
        }

        private void setMobileBytes(long value) {
            this.bitField0_ |= 524288;
            this.int64Stat14 = value;
        }

        private void setGpsTime(long value) {
            this.bitField0_ |= 1048576;
            this.gpsTime = value;
        }

        private void setAlarmCount(long value) {
            this.bitField0_ |= 2097152;
            this.alarmCount = value;
        }

        private void setBatteryCount(long value) {
            this.bitField0_ |= 4194304;
            this.batteryCount = value;
        }

        /**
         * Field 24 under mask 8388608, stored in int64Stat18.
         */
        private void setNetworkCount(long value) {
            this.bitField0_ |= 8388608;
            this.int64Stat18 = value;
        }

        private void setSensorCount(long value) {
            this.bitField0_ |= 16777216;
            this.int64Stat19 = value;
        }

        private void setCameraTime(long value) {
            this.bitField0_ |= 33554432;
            this.cameraTime = value;
        }

        private void setAudioTime(long value) {
            this.bitField0_ |= 67108864;
            this.audioTime = value;
        }

        /**
         * Field 28 under mask 134217728, stored in int64Stat22.
         */
        private void setVibrationCount(long value) {
            this.bitField0_ |= 134217728;
            this.int64Stat22 = value;
        }

        private void setBluetoothTime(long value) {
            this.bitField0_ |= 268435456;
            this.bluetoothTime = value;
        }

        private void setWakelockTime(long value) {
            this.bitField0_ |= 536870912;
            this.int64Stat24 = value;
        }

        private void setJobTime(long value) {
            this.bitField0_ |= 1073741824;
            this.int64Stat25 = value;
        }

        /**
         * Field 32 sets the sign bit, stored in int64Stat26.
         */
        private void setSyncTime(long value) {
            this.bitField0_ |= Integer.MIN_VALUE;
            this.int64Stat26 = value;
        }

        public long getDischargeTime() {
            return this.dischargeTime_;
        }

        public boolean hasIdleTime() {
            return (this.bitField0_ & 0x80) == 128;
        }

        public long getIdleTime() {
            return this.idleTime_;
        }

        public boolean hasWakeCount() {
            return (this.bitField0_ & 0x100) == 256;
        }

        public long getWakeCount() {
            return this.int64Stat6;
        }

        public boolean hasScreenOnTime() {
            return (this.bitField0_ & 0x200) == 512;
        }

        public long getScreenOnTime() {
            return this.int64Stat7;
        }

        public boolean hasScreenOffTime() {
            return (this.bitField0_ & 0x400) == 1024;
        }

        public long getScreenOffTime() {
            return this.int64Stat8;
        }

        public boolean hasCpuTime() {
            return (this.bitField0_ & 0x800) == 2048;
        }

        public long getCpuTime() {
            return this.cpuTime;
        }

        public boolean hasSourceType() {
            return (this.bitField0_ & 0x1000) == 4096;
        }

        /**
         * Falls back to INTERNAL for a number forNumber does not know. With the paths shown, count
         * only holds 0 or 1.
         */
        public PowerSource getSourceType() {
            PowerSource resultEnum = PowerSource.forNumber(this.count);
            return resultEnum == null ? PowerSource.INTERNAL : resultEnum;
        }

        public boolean hasRxBytes() {
            return (this.bitField0_ & 0x2000) == 8192;
        }

        public long getRxBytes() {
            return this.int64Stat10;
        }

        public boolean hasTxBytes() {
            return (this.bitField0_ & 0x4000) == 16384;
        }

        public long getTxBytes() {
            return this.int64Stat11;
        }

        public boolean hasTemperature() {
            return (this.bitField0_ & 0x8000) == 32768;
        }

        public long getTemperature() {
            return this.int64Stat12;
        }

        public boolean hasVoltage() {
            return (this.bitField0_ & 0x10000) == 65536;
        }

        public double getVoltage() {
            return this.doubleStat1;
        }

        public boolean hasLevel() {
            return (this.bitField0_ & 0x20000) == 131072;
        }

        public double getLevel() {
            return this.doubleStat2;
        }

        public boolean hasWifiBytes() {
            return (this.bitField0_ & 0x40000) == 262144;
        }

        /**
         * Dispatch for this type. Every case sets result, apart from the default, which throws.
         */
        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            Object result = this;
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    result = new BatteryReport((CodedInputStream) arg0, (ExtensionRegistryLite) arg1);
                    break;
                case NEW_INSTANCE:
                    result = new BatteryReport(Internal.EMPTY_CODED_INPUT_STREAM, ExtensionRegistryLite.getEmptyRegistry());
                    break;
                // The cache answers at once when set. Otherwise hasLabel, hasCode and hasTag are
                // checked in that order, and the first missing one decides.
                case IS_INITIALIZED: {
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == 1) {
                        result = DEFAULT_INSTANCE;
                        break;
                    }
                    if (isInitialized == 0) {
                        result = null;
                        break;
                    }
                    boolean shouldMemoize = (Boolean) arg0;
                    // Example: a report with code and tag but no label returns null here, and
                    // caches 0 if asked.
                    if (!hasLabel()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        result = null;
                        break;
                    }
                    if (!hasCode()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        result = null;
                        break;
                    }
                    if (!hasTag()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        result = null;
                        break;
                    }
                    if (shouldMemoize) {
                        this.memoizedIsInitialized = 1;
                    }
                    result = DEFAULT_INSTANCE;
                    break;
                }
                // Only labels_ needs freezing.
                case MAKE_IMMUTABLE:
                    this.labels_.makeImmutable();
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new Builder();
                    break;
                // Each set field of the argument overwrites ours. Strings are assigned directly,
                // numbers go through setters, and labels are taken over or appended.
                case MERGE_FROM:
                    if (arg0 != getDefaultInstance()) {
                        BatteryReport other = (BatteryReport) arg0;
                        if (other.hasLabel()) {
                            this.bitField0_ |= 1;
                            this.label_ = other.label_;
                        }
                        if (other.hasCode()) {
                            setCode(other.getCode());
                        }
                        if (other.hasTag()) {
                            this.bitField0_ |= 4;
                            this.label2_ = other.label2_;
                        }
                        if (other.hasElapsedMs()) {
                            setElapsedMs(other.getElapsedMs());
                        }
                        if (other.hasUptimeMs()) {
                            setUptimeMs(other.getUptimeMs());
                        }
                        if (other.hasChargeTime()) {
                            setChargeTime(other.getChargeTime());
                        }
                        if (other.hasDischargeTime()) {
                            setDischargeTime(other.getDischargeTime());
                        }
                        if (other.hasIdleTime()) {
                            setIdleTime(other.getIdleTime());
                        }
                        if (other.hasWakeCount()) {
                            setWakeCount(other.getWakeCount());
                        }
                        if (other.hasScreenOnTime()) {
                            setScreenOnTime(other.getScreenOnTime());
                        }
                        if (other.hasScreenOffTime()) {
                            setScreenOffTime(other.getScreenOffTime());
                        }
                        if (other.hasCpuTime()) {
                            setCpuTime(other.getCpuTime());
                        }
                        // The enum is re-derived through getSourceType. Since count only holds
                        // known numbers, this copies it exactly.
                        if (other.hasSourceType()) {
                            setSourceType(other.getSourceType());
                        }
                        if (other.hasRxBytes()) {
                            setRxBytes(other.getRxBytes());
                        }
                        if (other.hasTxBytes()) {
                            setTxBytes(other.getTxBytes());
                        }
                        if (other.hasTemperature()) {
                            setTemperature(other.getTemperature());
                        }
                        if (other.hasVoltage()) {
                            setVoltage(other.getVoltage());
                        }
                        if (other.hasLevel()) {
                            setLevel(other.getLevel());
                        }
                        if (other.hasWifiBytes()) {
                            setWifiBytes(other.getWifiBytes());
                        }
                        if (other.hasMobileBytes()) {
                            setMobileBytes(other.getMobileBytes());
                        }
                        if (other.hasGpsTime()) {
                            setGpsTime(other.getGpsTime());
                        }
                        if (other.hasAlarmCount()) {
                            setAlarmCount(other.getAlarmCount());
                        }
                        if (other.hasBatteryCount()) {
                            setBatteryCount(other.getBatteryCount());
                        }
                        if (other.hasNetworkCount()) {
                            setNetworkCount(other.getNetworkCount());
                        }
                        if (other.hasSensorCount()) {
                            setSensorCount(other.getSensorCount());
                        }
                        if (other.hasCameraTime()) {
                            setCameraTime(other.getCameraTime());
                        }
                        if (other.hasAudioTime()) {
                            setAudioTime(other.getAudioTime());
                        }
                        if (other.hasVibrationCount()) {
                            setVibrationCount(other.getVibrationCount());
                        }
                        if (other.hasBluetoothTime()) {
                            setBluetoothTime(other.getBluetoothTime());
                        }
                        if (other.hasWakelockTime()) {
                            setWakelockTime(other.getWakelockTime());
                        }
                        if (other.hasJobTime()) {
                            setJobTime(other.getJobTime());
                        }
                        if (other.hasSyncTime()) {
                            setSyncTime(other.getSyncTime());
                        }
                        if (other.hasExtraA()) {
                            setExtraA(other.getExtraA());
                        }
                        if (other.hasExtraB()) {
                            setExtraB(other.getExtraB());
                        }
                        if (other.hasExtraC()) {
                            setExtraC(other.getExtraC());
                        }
                        if (other.hasExtraD()) {
                            setExtraD(other.getExtraD());
                        }
                        if (other.hasExtraE()) {
                            setExtraE(other.getExtraE());
                        }
                        if (other.hasExtraF()) {
                            setExtraF(other.getExtraF());
                        }
                        // Takes the argument's list when ours is empty; otherwise it copies ours
                        // if frozen and appends.
                        if (!other.labels_.isEmpty()) {
                            if (this.labels_.isEmpty()) {
                                this.labels_ = other.labels_;
                            } else {
                                ensureLabelsIsMutable();
                                this.labels_.addAll(other.labels_);
                            }
                        }
                        mergeUnknownFields(other.unknownFields);
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (BatteryReport.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    result = PARSER;
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Writes fields 1 to 38 in number order, then each Label under tag 39, then unknown
         * fields.
         */
        @Override
        public void writeTo(CodedOutputStream stream) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                stream.writeString(1, getLabel());
            }
            if ((this.bitField0_ & 2) == 2) {
                stream.writeInt32(2, this.code_);
            }
            if ((this.bitField0_ & 4) == 4) {
                stream.writeString(3, getTag());
            }
            if ((this.bitField0_ & 8) == 8) {
                stream.writeInt64(4, this.elapsedMs_);
            }
            if ((this.bitField0_ & 0x10) == 16) {
                stream.writeInt64(5, this.int64Stat2);
            }
            if ((this.bitField0_ & 0x20) == 32) {
                stream.writeInt64(6, this.chargeTime_);
            }
            if ((this.bitField0_ & 0x40) == 64) {
                stream.writeInt64(7, this.dischargeTime_);
            }
            if ((this.bitField0_ & 0x80) == 128) {
                stream.writeInt64(8, this.idleTime_);
            }
            if ((this.bitField0_ & 0x100) == 256) {
                stream.writeInt64(9, this.int64Stat6);
            }
            if ((this.bitField0_ & 0x200) == 512) {
                stream.writeInt64(10, this.int64Stat7);
            }
            if ((this.bitField0_ & 0x400) == 1024) {
                stream.writeInt64(11, this.int64Stat8);
            }
            if ((this.bitField0_ & 0x800) == 2048) {
                stream.writeInt64(12, this.cpuTime);
            }
            // Field 13 is written as the int32 enum number. Unknown raw numbers stay in
            // unknownFields and come out at the end.
            if ((this.bitField0_ & 0x1000) == 4096) {
                stream.writeInt32(13, this.count);
            }
            if ((this.bitField0_ & 0x2000) == 8192) {
                stream.writeInt64(14, this.int64Stat10);
            }
            if ((this.bitField0_ & 0x4000) == 16384) {
                stream.writeInt64(15, this.int64Stat11);
            }
            if ((this.bitField0_ & 0x8000) == 32768) {
                stream.writeInt64(16, this.int64Stat12);
            }
            if ((this.bitField0_ & 0x10000) == 65536) {
                stream.writeDouble(17, this.doubleStat1);
            }
            if ((this.bitField0_ & 0x20000) == 131072) {
                stream.writeDouble(18, this.doubleStat2);
            }
            if ((this.bitField0_ & 0x40000) == 262144) {
                stream.writeInt64(19, this.int64Stat13);
            }
            if ((this.bitField0_ & 0x80000) == 524288) {
                stream.writeInt64(20, this.int64Stat14);
            }
            if ((this.bitField0_ & 0x100000) == 1048576) {
                stream.writeInt64(21, this.gpsTime);
            }
            if ((this.bitField0_ & 0x200000) == 2097152) {
                stream.writeInt64(22, this.alarmCount);
            }
            if ((this.bitField0_ & 0x400000) == 4194304) {
                stream.writeInt64(23, this.batteryCount);
            }
            if ((this.bitField0_ & 0x800000) == 8388608) {
                stream.writeInt64(24, this.int64Stat18);
            }
            if ((this.bitField0_ & 0x1000000) == 16777216) {
                stream.writeInt64(25, this.int64Stat19);
            }
            if ((this.bitField0_ & 0x2000000) == 33554432) {
                stream.writeInt64(26, this.cameraTime);
            }
            if ((this.bitField0_ & 0x4000000) == 67108864) {
                stream.writeInt64(27, this.audioTime);
            }
            if ((this.bitField0_ & 0x8000000) == 134217728) {
                stream.writeInt64(28, this.int64Stat22);
            }
            if ((this.bitField0_ & 0x10000000) == 268435456) {
                stream.writeInt64(29, this.bluetoothTime);
            }
            if ((this.bitField0_ & 0x20000000) == 536870912) {
                stream.writeInt64(30, this.int64Stat24);
            }
            if ((this.bitField0_ & 0x40000000) == 1073741824) {
                stream.writeInt64(31, this.int64Stat25);
            }
            if ((this.bitField0_ & 0x80000000) == Integer.MIN_VALUE) {
                stream.writeInt64(32, this.int64Stat26);
            }
            if ((this.bitField1_ & 1) == 1) {
                stream.writeInt64(33, this.extraA);
            }
            if ((this.bitField1_ & 2) == 2) {
                stream.writeInt64(34, this.extraB);
            }
            if ((this.bitField1_ & 4) == 4) {
                stream.writeInt64(35, this.extraC);
            }
            if ((this.bitField1_ & 8) == 8) {
                stream.writeInt64(36, this.extraD);
            }
            if ((this.bitField1_ & 0x10) == 16) {
                stream.writeInt64(37, this.extraE);
            }
            if ((this.bitField1_ & 0x20) == 32) {
                stream.writeInt64(38, this.extraF);
            }
            // One tag-39 entry per Label, in list order.
            for (int i = 0; i < this.labels_.size(); i++) {
                stream.writeMessage(39, this.labels_.get(i));
            }
            this.unknownFields.writeTo(stream);
        }

        public long getSyncTime() {
            return this.int64Stat26;
        }

        public boolean hasExtraA() {
            return (this.bitField1_ & 1) == 1;
        }

        public long getExtraA() {
            return this.extraA;
        }

        public boolean hasExtraB() {
            return (this.bitField1_ & 2) == 2;
        }

        public long getExtraB() {
            return this.extraB;
        }

        public boolean hasExtraC() {
            return (this.bitField1_ & 4) == 4;
        }

        public long getExtraC() {
            return this.extraC;
        }

        public boolean hasExtraD() {
            return (this.bitField1_ & 8) == 8;
        }

        public long getExtraD() {
            return this.extraD;
        }

        public boolean hasExtraE() {
            return (this.bitField1_ & 0x10) == 16;
        }

        public long getExtraE() {
            return this.extraE;
        }

        public boolean hasExtraF() {
            return (bitField1_ & 0x20) == 32;
        }

        public long getExtraF() {
            return extraF;
        }

        public long getWifiBytes() {
            return int64Stat13;
        }

        public boolean hasMobileBytes() {
            return (bitField0_ & 0x80000) == 524288;
        }

        public long getMobileBytes() {
            return int64Stat14;
        }

        public boolean hasGpsTime() {
            return (bitField0_ & 0x100000) == 1048576;
        }

        public long getGpsTime() {
            return gpsTime;
        }

        public boolean hasAlarmCount() {
            return (bitField0_ & 0x200000) == 2097152;
        }

        public long getAlarmCount() {
            return alarmCount;
        }

        public boolean hasBatteryCount() {
            return (bitField0_ & 0x400000) == 4194304;
        }

        public long getBatteryCount() {
            return batteryCount;
        }

        public boolean hasNetworkCount() {
            return (bitField0_ & 0x800000) == 8388608;
        }

        public long getNetworkCount() {
            return int64Stat18;
        }

        public boolean hasSensorCount() {
            return (bitField0_ & 0x1000000) == 16777216;
        }

        public long getSensorCount() {
            return int64Stat19;
        }

        public boolean hasCameraTime() {
            return (bitField0_ & 0x2000000) == 33554432;
        }

        public long getCameraTime() {
            return cameraTime;
        }

        public boolean hasAudioTime() {
            return (bitField0_ & 0x4000000) == 67108864;
        }

        public long getAudioTime() {
            return audioTime;
        }

        public boolean hasVibrationCount() {
            return (bitField0_ & 0x8000000) == 134217728;
        }

        public long getVibrationCount() {
            return int64Stat22;
        }

        public boolean hasBluetoothTime() {
            return (bitField0_ & 0x10000000) == 268435456;
        }

        public long getBluetoothTime() {
            return bluetoothTime;
        }

        public boolean hasWakelockTime() {
            return (bitField0_ & 0x20000000) == 536870912;
        }

        public long getWakelockTime() {
            return int64Stat24;
        }

        public boolean hasJobTime() {
            return (bitField0_ & 0x40000000) == 1073741824;
        }

        public long getJobTime() {
            return int64Stat25;
        }

        public boolean hasSyncTime() {
            return (bitField0_ & 0x80000000) == Integer.MIN_VALUE;
        }

        // Serialized size, computed once and cached.
        @Override
        public int getSerializedSize() {
            // Example with only the required fields: label "a" (3) + code 1 (2) + tag "b" (3)
            // gives 8 bytes.
            int size = this.memoizedSerializedSize;
            if (size == -1) {
                int fieldsSize = 0;
                if ((bitField0_ & 1) == 1) {
                    // The first field starts the total; unset, the total stays 0.
                    fieldsSize = 0 + CodedOutputStream.computeStringSize(1, getLabel());
                }
                if ((bitField0_ & 2) == 2) {
                    fieldsSize += CodedOutputStream.computeInt32Size(2, code_);
                }
                if ((bitField0_ & 4) == 4) {
                    fieldsSize += CodedOutputStream.computeStringSize(3, getTag());
                }
                if ((bitField0_ & 8) == 8) {
                    fieldsSize += CodedOutputStream.computeInt64Size(4, elapsedMs_);
                }
                if ((bitField0_ & 0x10) == 16) {
                    fieldsSize += CodedOutputStream.computeInt64Size(5, int64Stat2);
                }
                if ((bitField0_ & 0x20) == 32) {
                    fieldsSize += CodedOutputStream.computeInt64Size(6, chargeTime_);
                }
                if ((bitField0_ & 0x40) == 64) {
                    fieldsSize += CodedOutputStream.computeInt64Size(7, dischargeTime_);
                }
                if ((bitField0_ & 0x80) == 128) {
                    fieldsSize += CodedOutputStream.computeInt64Size(8, idleTime_);
                }
                if ((bitField0_ & 0x100) == 256) {
                    fieldsSize += CodedOutputStream.computeInt64Size(9, int64Stat6);
                }
                if ((bitField0_ & 0x200) == 512) {
                    fieldsSize += CodedOutputStream.computeInt64Size(10, int64Stat7);
                }
                if ((bitField0_ & 0x400) == 1024) {
                    fieldsSize += CodedOutputStream.computeInt64Size(11, int64Stat8);
                }
                if ((bitField0_ & 0x800) == 2048) {
                    fieldsSize += CodedOutputStream.computeInt64Size(12, cpuTime);
                }
                if ((bitField0_ & 0x1000) == 4096) {
                    fieldsSize += CodedOutputStream.computeInt32Size(13, count);
                }
                if ((bitField0_ & 0x2000) == 8192) {
                    fieldsSize += CodedOutputStream.computeInt64Size(14, int64Stat10);
                }
                if ((bitField0_ & 0x4000) == 16384) {
                    fieldsSize += CodedOutputStream.computeInt64Size(15, int64Stat11);
                }
                if ((bitField0_ & 0x8000) == 32768) {
                    fieldsSize += CodedOutputStream.computeInt64Size(16, int64Stat12);
                }
                if ((bitField0_ & 0x10000) == 65536) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(17, doubleStat1);
                }
                if ((bitField0_ & 0x20000) == 131072) {
                    fieldsSize += CodedOutputStream.computeDoubleSize(18, doubleStat2);
                }
                if ((bitField0_ & 0x40000) == 262144) {
                    fieldsSize += CodedOutputStream.computeInt64Size(19, int64Stat13);
                }
                if ((bitField0_ & 0x80000) == 524288) {
                    fieldsSize += CodedOutputStream.computeInt64Size(20, int64Stat14);
                }
                if ((bitField0_ & 0x100000) == 1048576) {
                    fieldsSize += CodedOutputStream.computeInt64Size(21, gpsTime);
                }
                if ((bitField0_ & 0x200000) == 2097152) {
                    fieldsSize += CodedOutputStream.computeInt64Size(22, alarmCount);
                }
                if ((bitField0_ & 0x400000) == 4194304) {
                    fieldsSize += CodedOutputStream.computeInt64Size(23, batteryCount);
                }
                if ((bitField0_ & 0x800000) == 8388608) {
                    fieldsSize += CodedOutputStream.computeInt64Size(24, int64Stat18);
                }
                if ((bitField0_ & 0x1000000) == 16777216) {
                    fieldsSize += CodedOutputStream.computeInt64Size(25, int64Stat19);
                }
                if ((bitField0_ & 0x2000000) == 33554432) {
                    fieldsSize += CodedOutputStream.computeInt64Size(26, cameraTime);
                }
                if ((bitField0_ & 0x4000000) == 67108864) {
                    fieldsSize += CodedOutputStream.computeInt64Size(27, audioTime);
                }
                if ((bitField0_ & 0x8000000) == 134217728) {
                    fieldsSize += CodedOutputStream.computeInt64Size(28, int64Stat22);
                }
                if ((bitField0_ & 0x10000000) == 268435456) {
                    fieldsSize += CodedOutputStream.computeInt64Size(29, bluetoothTime);
                }
                if ((bitField0_ & 0x20000000) == 536870912) {
                    fieldsSize += CodedOutputStream.computeInt64Size(30, int64Stat24);
                }
                if ((bitField0_ & 0x40000000) == 1073741824) {
                    fieldsSize += CodedOutputStream.computeInt64Size(31, int64Stat25);
                }
                if ((bitField0_ & 0x80000000) == Integer.MIN_VALUE) {
                    fieldsSize += CodedOutputStream.computeInt64Size(32, int64Stat26);
                }
                if ((bitField1_ & 1) == 1) {
                    fieldsSize += CodedOutputStream.computeInt64Size(33, extraA);
                }
                if ((bitField1_ & 2) == 2) {
                    fieldsSize += CodedOutputStream.computeInt64Size(34, extraB);
                }
                if ((bitField1_ & 4) == 4) {
                    fieldsSize += CodedOutputStream.computeInt64Size(35, extraC);
                }
                if ((bitField1_ & 8) == 8) {
                    fieldsSize += CodedOutputStream.computeInt64Size(36, extraD);
                }
                if ((bitField1_ & 0x10) == 16) {
                    fieldsSize += CodedOutputStream.computeInt64Size(37, extraE);
                }
                // extraF folds into the start of totalSize. A set value of 1 adds 2 tag bytes + 1
                // varint byte = 3.
                int totalSize = (bitField1_ & 0x20) == 32 ? fieldsSize + CodedOutputStream.computeInt64Size(38, extraF) : fieldsSize;
                // A Label holding only name "ab" is 4 bytes, and tag 39 takes 2 bytes, so each
                // such element costs 2 + 1 + 4 = 7.
                for (int index = 0; index < labels_.size(); index++) {
                    totalSize += CodedOutputStream.computeMessageSize(39, labels_.get(index));
                }
                size = unknownFields.getSerializedSize() + totalSize;
                this.memoizedSerializedSize = size;
            }
            return size;
        }

        /**
         * Presence of required field 1.
         */
        public boolean hasLabel() {
            return (bitField0_ & 1) == 1;
        }

        public String getLabel() {
            return label_;
        }

        public boolean hasCode() {
            return (bitField0_ & 2) == 2;
        }

        public int getCode() {
            return code_;
        }

        public boolean hasTag() {
            return (bitField0_ & 4) == 4;
        }

        /**
         * Returns label2_, field 3, the third required field.
         */
        public String getTag() {
            return label2_;
        }

        public boolean hasElapsedMs() {
            return (bitField0_ & 8) == 8;
        }

        public long getElapsedMs() {
            return elapsedMs_;
        }

        public boolean hasUptimeMs() {
            return (bitField0_ & 0x10) == 16;
        }

        public long getUptimeMs() {
            return int64Stat2;
        }

        public boolean hasChargeTime() {
            return (bitField0_ & 0x20) == 32;
        }

        public long getChargeTime() {
            return chargeTime_;
        }

        public boolean hasDischargeTime() {
            return (bitField0_ & 0x40) == 64;
        }

        /**
         * Setters only. addEntries appends to labels_ through addLabel.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<BatteryProto.BatteryReport, Builder> implements BatteryReportOrBuilder {
            private Builder() {
                super(BatteryProto.BatteryReport.DEFAULT_INSTANCE);
            }

            public Builder setRxBytes(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setRxBytes(value);
                return this;
            }

            public Builder setTxBytes(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setTxBytes(value);
                return this;
            }

            public Builder setTemperature(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setTemperature(value);
                return this;
            }

            public Builder setExtraD(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setExtraD(value);
                return this;
            }

            public Builder setExtraE(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setExtraE(value);
                return this;
            }

            public Builder setExtraF(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setExtraF(value);
                return this;
            }

            public Builder setVoltage(double value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setVoltage(value);
                return this;
            }

            public Builder setCode(int value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setCode(value);
                return this;
            }

            public Builder setElapsedMs(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setElapsedMs(value);
                return this;
            }

            public Builder setSourceType(PowerSource value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setSourceType(value);
                return this;
            }

            /**
             * Appends one Label to field 39, keeping call order on the wire.
             */
            public Builder addEntries(Label value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).addLabel(value);
                return this;
            }

            public Builder setLabel(String value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setLabel(value);
                return this;
            }

            public Builder setLevel(double value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setLevel(value);
                return this;
            }

            public Builder setUptimeMs(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setUptimeMs(value);
                return this;
            }

            public Builder setTag(String value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setTag(value);
                return this;
            }

            public Builder setChargeTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setChargeTime(value);
                return this;
            }

            public Builder setDischargeTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setDischargeTime(value);
                return this;
            }

            public Builder setIdleTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setIdleTime(value);
                return this;
            }

            public Builder setWakeCount(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setWakeCount(value);
                return this;
            }

            public Builder setScreenOnTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setScreenOnTime(value);
                return this;
            }

            public Builder setScreenOffTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setScreenOffTime(value);
                return this;
            }

            public Builder setCpuTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setCpuTime(value);
                return this;
            }

            public Builder setWifiBytes(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setWifiBytes(value);
                return this;
            }

            public Builder setMobileBytes(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setMobileBytes(value);
                return this;
            }

            public Builder setGpsTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setGpsTime(value);
                return this;
            }

            public Builder setAlarmCount(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setAlarmCount(value);
                return this;
            }

            public Builder setBatteryCount(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setBatteryCount(value);
                return this;
            }

            public Builder setNetworkCount(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setNetworkCount(value);
                return this;
            }

            public Builder setSensorCount(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setSensorCount(value);
                return this;
            }

            public Builder setCameraTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setCameraTime(value);
                return this;
            }

            public Builder setAudioTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setAudioTime(value);
                return this;
            }

            public Builder setVibrationCount(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setVibrationCount(value);
                return this;
            }

            public Builder setBluetoothTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setBluetoothTime(value);
                return this;
            }

            public Builder setWakelockTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setWakelockTime(value);
                return this;
            }

            public Builder setJobTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setJobTime(value);
                return this;
            }

            public Builder setSyncTime(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setSyncTime(value);
                return this;
            }

            public Builder setExtraA(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setExtraA(value);
                return this;
            }

            public Builder setExtraB(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setExtraB(value);
                return this;
            }

            public Builder setExtraC(long value) {
                copyOnWrite();
                ((BatteryProto.BatteryReport) instance).setExtraC(value);
                return this;
            }
        }
    }

    public interface LevelOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * One cached uid of the usage report (field 1).
     */
    public static final class Level extends com.google.protobuf.GeneratedMessageLite<Level, Level.Builder> implements LevelOrBuilder {
        /**
         * Blank instance built from an empty stream: value unset and 0.
         */
        private static final Level DEFAULT_INSTANCE = new Level(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        private static volatile com.google.protobuf.Parser<Level> PARSER;
        private int bitField0_;
        /**
         * Field 1, an int64 varint, present when bit 0x1 is set.
         */
        private long value_;

        /**
         * A single try wraps the whole loop, so the first error leaves it; finally ends the parse
         * on every path.
         */
        private Level(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            value_ = 0L;
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 8 = 1 << 3 | 0, read as an int64.
                        case 8:
                            bitField0_ |= 0x1;
                            value_ = input.readInt64();
                            break;
                        default:
                            if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
                throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
            } finally {
                doneParsing();
            }
        }

        public boolean hasValue() {
            return (bitField0_ & 0x1) == 0x1;
        }

        public long getValue() {
            return value_;
        }

        private void setValue(long value) {
            bitField0_ |= 0x1;
            value_ = value;
        }

        /**
         * Writes field 1 when set, then unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 0x1) == 0x1) {
                output.writeInt64(1, value_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Example: value 1000 is 1 tag + 2 varint bytes, so 3 in all.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField0_ & 0x1) == 0x1) {
                size += CodedOutputStream.computeInt64Size(1, value_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Level getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<Level> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Dispatch. MERGE_FROM compares with DEFAULT_INSTANCE directly and returns this.
         */
        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    return new Level((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                case NEW_INSTANCE:
                    return new Level(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case MERGE_FROM:
                    if (arg0 != DEFAULT_INSTANCE) {
                        Level other = (Level) arg0;
                        if (other.hasValue()) {
                            setValue(other.getValue());
                        }
                        mergeUnknownFields(other.unknownFields);
                    }
                    return this;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (Level.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Level>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * instance is already typed Level through the builder's type parameter, so no cast is
         * needed.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<Level, Builder> implements LevelOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setValue(long value) {
                copyOnWrite();
                instance.setValue(value);
                return this;
            }
        }
    }

    public interface IntervalOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * One Wi-Fi connection: connect and disconnect times in epoch milliseconds.
     */
    public static final class Interval extends com.google.protobuf.GeneratedMessageLite<Interval, Interval.Builder> implements IntervalOrBuilder {
        /**
         * Blank instance: both offsets unset and 0.
         */
        private static final Interval DEFAULT_INSTANCE = new Interval(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        private static volatile com.google.protobuf.Parser<Interval> PARSER;
        private int bitField0_;
        /**
         * Fields 1 and 2, int64 varints. Nothing here ties the end to the start, so any pair is
         * stored as given.
         */
        private long startOffset_;
        private long endOffset_;

        /**
         * Parsing constructor; finally ends the parse on every path.
         */
        private Interval(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            startOffset_ = 0L;
            endOffset_ = 0L;
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            bitField0_ |= 0x1;
                            startOffset_ = input.readInt64();
                            break;
                        // Tag 16 = 2 << 3 | 0, the end offset.
                        case 16:
                            bitField0_ |= 0x2;
                            endOffset_ = input.readInt64();
                            break;
                        default:
                            if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
                throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
            } finally {
                doneParsing();
            }
        }

        public boolean hasStartOffset() {
            return (bitField0_ & 0x1) == 0x1;
        }

        public long getStartOffset() {
            return startOffset_;
        }

        private void setStartOffset(long value) {
            bitField0_ |= 0x1;
            startOffset_ = value;
        }

        public boolean hasEndOffset() {
            return (bitField0_ & 0x2) == 0x2;
        }

        public long getEndOffset() {
            return endOffset_;
        }

        private void setEndOffset(long value) {
            bitField0_ |= 0x2;
            endOffset_ = value;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 0x1) == 0x1) {
                output.writeInt64(1, startOffset_);
            }
            if ((bitField0_ & 0x2) == 0x2) {
                output.writeInt64(2, endOffset_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Example: start 1 and end 2 cost 2 bytes each, so 4 in all.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField0_ & 0x1) == 0x1) {
                size += CodedOutputStream.computeInt64Size(1, startOffset_);
            }
            if ((bitField0_ & 0x2) == 0x2) {
                size += CodedOutputStream.computeInt64Size(2, endOffset_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Interval getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<Interval> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Dispatch. Merging copies each set offset through its setter.
         */
        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    return new Interval((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                case NEW_INSTANCE:
                    return new Interval(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case MERGE_FROM:
                    if (arg0 != DEFAULT_INSTANCE) {
                        Interval other = (Interval) arg0;
                        if (other.hasStartOffset()) {
                            setStartOffset(other.getStartOffset());
                        }
                        if (other.hasEndOffset()) {
                            setEndOffset(other.getEndOffset());
                        }
                        mergeUnknownFields(other.unknownFields);
                    }
                    return this;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (Interval.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Interval>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * Two setters, each after copyOnWrite.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<Interval, Builder> implements IntervalOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setStartOffset(long value) {
                copyOnWrite();
                instance.setStartOffset(value);
                return this;
            }

            public Builder setEndOffset(long value) {
                copyOnWrite();
                instance.setEndOffset(value);
                return this;
            }
        }
    }

    public interface ScheduleOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * One access point (name holds its MAC hash) with its connection intervals.
     */
    public static final class Schedule extends com.google.protobuf.GeneratedMessageLite<Schedule, Schedule.Builder> implements ScheduleOrBuilder {
        /**
         * Blank instance: name "" and an empty list.
         */
        private static final Schedule DEFAULT_INSTANCE = new Schedule(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        private static volatile com.google.protobuf.Parser<Schedule> PARSER;
        private int bitField0_;
        private String name_;
        private com.google.protobuf.Internal.ProtobufList<Interval> intervals_;

        /**
         * Parsing constructor: name is field 1, and each field-2 chunk appends an Interval.
         */
        private Schedule(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            name_ = "";
            intervals_ = emptyProtobufList();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            bitField0_ |= 0x1;
                            name_ = input.readString();
                            break;
                        // Tag 18 = 2 << 3 | 2. The first element copies the empty list into a
                        // modifiable one.
                        case 18:
                            if (!intervals_.isModifiable()) {
                                intervals_ = newProtobufList(intervals_);
                            }
                            intervals_.add(input.readMessage(Interval.parser(), extensionRegistry));
                            break;
                        default:
                            if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
                throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
            } finally {
                // Called whether or not a list was created, so the field is frozen once parsing
                // ends either way.
                intervals_.makeImmutable();
                doneParsing();
            }
        }

        public boolean hasName() {
            return (bitField0_ & 0x1) == 0x1;
        }

        public String getName() {
            return name_;
        }

        private void setName(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x1;
            name_ = value;
        }

        /**
         * Returns the field list itself. After parsing or building it is frozen, so attempts to
         * change it through this reference throw.
         */
        public java.util.List<Interval> getIntervalsList() {
            return intervals_;
        }

        public int getIntervalsCount() {
            return intervals_.size();
        }

        /**
         * Null throws; otherwise the list is copied if frozen, then appended to.
         */
        private void addIntervals(Interval value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!intervals_.isModifiable()) {
                intervals_ = newProtobufList(intervals_);
            }
            intervals_.add(value);
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 0x1) == 0x1) {
                output.writeString(1, name_);
            }
            for (int i = 0; i < intervals_.size(); i++) {
                output.writeMessage(2, intervals_.get(i));
            }
            unknownFields.writeTo(output);
        }

        /**
         * Example: name "n" (3 bytes) plus one Interval(1, 2) of 4 bytes (1 + 1 + 4 = 6) gives 9.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField0_ & 0x1) == 0x1) {
                size += CodedOutputStream.computeStringSize(1, name_);
            }
            for (int i = 0; i < intervals_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(2, intervals_.get(i));
            }
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Schedule getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<Schedule> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    return new Schedule((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                case NEW_INSTANCE:
                    return new Schedule(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    intervals_.makeImmutable();
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                // Unlike BatteryInfo2, the argument's list is never taken over: ours is copied if
                // frozen and the argument's elements are appended.
                case MERGE_FROM:
                    if (arg0 != DEFAULT_INSTANCE) {
                        Schedule other = (Schedule) arg0;
                        if (other.hasName()) {
                            setName(other.getName());
                        }
                        if (!other.intervals_.isEmpty()) {
                            if (!intervals_.isModifiable()) {
                                intervals_ = newProtobufList(intervals_);
                            }
                            intervals_.addAll(other.intervals_);
                        }
                        mergeUnknownFields(other.unknownFields);
                    }
                    return this;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (Schedule.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Schedule>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * Setters for the name and for appending intervals.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<Schedule, Builder> implements ScheduleOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setName(String value) {
                copyOnWrite();
                instance.setName(value);
                return this;
            }

            public Builder addIntervals(Interval value) {
                copyOnWrite();
                instance.addIntervals(value);
                return this;
            }
        }
    }

    public interface PluginReadingOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * One element of BatteryInfo2 field 50 (a cpu speed of the power profile).
     */
    public static final class PluginReading extends com.google.protobuf.GeneratedMessageLite<PluginReading, PluginReading.VoltageBuilder> implements PluginReadingOrBuilder {
        /**
         * Blank instance: voltage unset and 0.
         */
        private static final PluginReading DEFAULT_INSTANCE = new PluginReading(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        private static volatile com.google.protobuf.Parser<PluginReading> PARSER;
        private int bitField0_;
        private double voltage_;

        /**
         * Parsing constructor for a single double field.
         */
        private PluginReading(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            voltage_ = 0D;
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 9 = 1 << 3 | 1, a 64-bit fixed value read as a double.
                        case 9:
                            bitField0_ |= 0x1;
                            voltage_ = input.readDouble();
                            break;
                        default:
                            if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
                throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
            } finally {
                doneParsing();
            }
        }

        public boolean hasVoltage() {
            return (bitField0_ & 0x1) == 0x1;
        }

        public double getVoltage() {
            return voltage_;
        }

        private void setVoltage(double value) {
            bitField0_ |= 0x1;
            voltage_ = value;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 0x1) == 0x1) {
                output.writeDouble(1, voltage_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Either 9 bytes (1 tag + 8) or 0, plus unknown fields.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField0_ & 0x1) == 0x1) {
                size += CodedOutputStream.computeDoubleSize(1, voltage_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static VoltageBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static PluginReading getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<PluginReading> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Dispatch. There are no required fields and no lists.
         */
        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    return new PluginReading((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                case NEW_INSTANCE:
                    return new PluginReading(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new VoltageBuilder();
                case MERGE_FROM:
                    if (arg0 != DEFAULT_INSTANCE) {
                        PluginReading other = (PluginReading) arg0;
                        if (other.hasVoltage()) {
                            setVoltage(other.getVoltage());
                        }
                        mergeUnknownFields(other.unknownFields);
                    }
                    return this;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (PluginReading.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<PluginReading>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * The builder is named VoltageBuilder and has one setter.
         */
        public static final class VoltageBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<PluginReading, VoltageBuilder> implements PluginReadingOrBuilder {
            private VoltageBuilder() {
                super(DEFAULT_INSTANCE);
            }

            public VoltageBuilder setVoltage(double value) {
                copyOnWrite();
                instance.setVoltage(value);
                return this;
            }
        }
    }

    public interface SensorReadingOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * One element of BatteryInfo2 field 51 (a cpu active power of the power profile).
     */
    public static final class SensorReading extends com.google.protobuf.GeneratedMessageLite<SensorReading, SensorReading.ChargeBuilder> implements SensorReadingOrBuilder {
        /**
         * Blank instance: charge unset and 0.
         */
        private static final SensorReading DEFAULT_INSTANCE = new SensorReading(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        private static volatile com.google.protobuf.Parser<SensorReading> PARSER;
        private int bitField0_;
        private double charge_;

        /**
         * Same layout as PluginReading: one double at field 1.
         */
        private SensorReading(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            charge_ = 0D;
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 9, a double read as 8 fixed bytes.
                        case 9:
                            bitField0_ |= 0x1;
                            charge_ = input.readDouble();
                            break;
                        default:
                            if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
                throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
            } finally {
                doneParsing();
            }
        }

        public boolean hasCharge() {
            return (bitField0_ & 0x1) == 0x1;
        }

        public double getCharge() {
            return charge_;
        }

        private void setCharge(double value) {
            bitField0_ |= 0x1;
            charge_ = value;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 0x1) == 0x1) {
                output.writeDouble(1, charge_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * 9 bytes when charge is set, otherwise only the unknown fields count.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField0_ & 0x1) == 0x1) {
                size += CodedOutputStream.computeDoubleSize(1, charge_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static ChargeBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static SensorReading getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<SensorReading> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Dispatch, with the same shape as PluginReading's.
         */
        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    return new SensorReading((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                case NEW_INSTANCE:
                    return new SensorReading(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new ChargeBuilder();
                case MERGE_FROM:
                    if (arg0 != DEFAULT_INSTANCE) {
                        SensorReading other = (SensorReading) arg0;
                        if (other.hasCharge()) {
                            setCharge(other.getCharge());
                        }
                        mergeUnknownFields(other.unknownFields);
                    }
                    return this;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (SensorReading.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<SensorReading>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * The builder is named ChargeBuilder and has one setter.
         */
        public static final class ChargeBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<SensorReading, ChargeBuilder> implements SensorReadingOrBuilder {
            private ChargeBuilder() {
                super(DEFAULT_INSTANCE);
            }

            public ChargeBuilder setCharge(double value) {
                copyOnWrite();
                instance.setCharge(value);
                return this;
            }
        }
    }

    /**
     * Battery usage of one collection: power totals, charge and discharge windows, traffic, bin times,
     * battery-stats timers, memory, cached uids, plug events and Wi-Fi access points; fields in the
     * order the collector sets them.
     */
    public static final class BatteryInfo extends com.google.protobuf.GeneratedMessageLite<BatteryInfo, BatteryInfo.Builder> implements BatteryInfoOrBuilder {
        /**
         * Blank instance with every field unset and all five lists empty.
         */
        private static final BatteryInfo DEFAULT_INSTANCE = new BatteryInfo(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        private static volatile com.google.protobuf.Parser<BatteryInfo> PARSER;
        /**
         * Presence for the 30 singular fields. Bits 0 to 13 are fields 1 to 14, bits 14 to 27 are
         * fields 17 to 30, and bits 28 and 29 are fields 33 and 34. The repeated fields 15, 16,
         * 31, 32 and 35 have no bit.
         */
        private int bitField0_;
        private double totalPower_;
        private double current_;
        private double power_;
        private double ratio_;
        private long startTime_;
        private long endTime_;
        private long duration_;
        private long count_;
        private long minLevel_;
        private long maxLevel_;
        private long capacity_;
        private long voltage_;
        private long temperature_;
        private long energy_;
        /**
         * Fields 15 and 16, repeated int64 values boxed as Long. Each value on the wire has its
         * own tag.
         */
        private com.google.protobuf.Internal.ProtobufList<Long> samples_;
        private com.google.protobuf.Internal.ProtobufList<Long> deltas_;
        private long uptime_;
        private long idleTime_;
        private long cycles_;
        private long serial_;
        private long lastSeen_;
        private long health_;
        private long status_;
        private long rate_;
        private long limit_;
        private long reserve_;
        private long drain_;
        private long charge_;
        private long recharge_;
        private boolean charging_;
        /**
         * Field 31 holds Level messages and field 32 holds PowerEvent messages.
         */
        private com.google.protobuf.Internal.ProtobufList<Level> reading_;
        private com.google.protobuf.Internal.ProtobufList<PowerEvent> event_;
        private String label_;
        private String note_;
        /**
         * Field 35, a list of Schedule. It is a different thing from the local int tag read in the
         * constructor.
         */
        private com.google.protobuf.Internal.ProtobufList<Schedule> tag_;

        /**
         * Parsing constructor. The finally block freezes all five lists and ends the parse on
         * every path.
         */
        private BatteryInfo(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            totalPower_ = 0D;
            current_ = 0D;
            power_ = 0D;
            ratio_ = 0D;
            startTime_ = 0L;
            endTime_ = 0L;
            duration_ = 0L;
            count_ = 0L;
            minLevel_ = 0L;
            maxLevel_ = 0L;
            capacity_ = 0L;
            voltage_ = 0L;
            temperature_ = 0L;
            energy_ = 0L;
            samples_ = emptyProtobufList();
            deltas_ = emptyProtobufList();
            uptime_ = 0L;
            idleTime_ = 0L;
            cycles_ = 0L;
            serial_ = 0L;
            lastSeen_ = 0L;
            health_ = 0L;
            status_ = 0L;
            rate_ = 0L;
            limit_ = 0L;
            reserve_ = 0L;
            drain_ = 0L;
            charge_ = 0L;
            recharge_ = 0L;
            charging_ = false;
            reading_ = emptyProtobufList();
            event_ = emptyProtobufList();
            label_ = "";
            note_ = "";
            tag_ = emptyProtobufList();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tags 9, 17, 25 and 33 are the doubles of fields 1 to 4.
                        case 9:
                            bitField0_ |= 0x1;
                            totalPower_ = input.readDouble();
                            break;
                        case 17:
                            bitField0_ |= 0x2;
                            current_ = input.readDouble();
                            break;
                        case 25:
                            bitField0_ |= 0x4;
                            power_ = input.readDouble();
                            break;
                        case 33:
                            bitField0_ |= 0x8;
                            ratio_ = input.readDouble();
                            break;
                        // Tag 40 = 5 << 3 | 0. Fields 5 to 14 are int64 varints at tags 40 to 112.
                        case 40:
                            bitField0_ |= 0x10;
                            startTime_ = input.readInt64();
                            break;
                        case 48:
                            bitField0_ |= 0x20;
                            endTime_ = input.readInt64();
                            break;
                        case 56:
                            bitField0_ |= 0x40;
                            duration_ = input.readInt64();
                            break;
                        case 64:
                            bitField0_ |= 0x80;
                            count_ = input.readInt64();
                            break;
                        case 72:
                            bitField0_ |= 0x100;
                            minLevel_ = input.readInt64();
                            break;
                        case 80:
                            bitField0_ |= 0x200;
                            maxLevel_ = input.readInt64();
                            break;
                        case 88:
                            bitField0_ |= 0x400;
                            capacity_ = input.readInt64();
                            break;
                        case 96:
                            bitField0_ |= 0x800;
                            voltage_ = input.readInt64();
                            break;
                        case 104:
                            bitField0_ |= 0x1000;
                            temperature_ = input.readInt64();
                            break;
                        case 112:
                            bitField0_ |= 0x2000;
                            energy_ = input.readInt64();
                            break;
                        // Tag 120 = 15 << 3 | 0. Each occurrence appends one value. Only this
                        // unpacked form is matched, and any other tag for field 15 goes through
                        // the default branch.
                        case 120:
                            if (!samples_.isModifiable()) {
                                samples_ = newProtobufList(samples_);
                            }
                            samples_.add(input.readInt64());
                            break;
                        // Tag 128 = 16 << 3 | 0, with a two-byte tag. It appends to deltas_ under
                        // the same rule.
                        case 128:
                            if (!deltas_.isModifiable()) {
                                deltas_ = newProtobufList(deltas_);
                            }
                            deltas_.add(input.readInt64());
                            break;
                        case 136:
                            bitField0_ |= 0x4000;
                            uptime_ = input.readInt64();
                            break;
                        case 144:
                            bitField0_ |= 0x8000;
                            idleTime_ = input.readInt64();
                            break;
                        case 152:
                            bitField0_ |= 0x10000;
                            cycles_ = input.readInt64();
                            break;
                        case 160:
                            bitField0_ |= 0x20000;
                            serial_ = input.readInt64();
                            break;
                        case 168:
                            bitField0_ |= 0x40000;
                            lastSeen_ = input.readInt64();
                            break;
                        case 176:
                            bitField0_ |= 0x80000;
                            health_ = input.readInt64();
                            break;
                        case 184:
                            bitField0_ |= 0x100000;
                            status_ = input.readInt64();
                            break;
                        case 192:
                            bitField0_ |= 0x200000;
                            rate_ = input.readInt64();
                            break;
                        case 200:
                            bitField0_ |= 0x400000;
                            limit_ = input.readInt64();
                            break;
                        case 208:
                            bitField0_ |= 0x800000;
                            reserve_ = input.readInt64();
                            break;
                        case 216:
                            bitField0_ |= 0x1000000;
                            drain_ = input.readInt64();
                            break;
                        case 224:
                            bitField0_ |= 0x2000000;
                            charge_ = input.readInt64();
                            break;
                        case 232:
                            bitField0_ |= 0x4000000;
                            recharge_ = input.readInt64();
                            break;
                        // Tag 240 = 30 << 3 | 0, a bool.
                        case 240:
                            bitField0_ |= 0x8000000;
                            charging_ = input.readBool();
                            break;
                        // Tag 250 = 31 << 3 | 2 for a Level, and tag 258 below for a PowerEvent.
                        case 250:
                            if (!reading_.isModifiable()) {
                                reading_ = newProtobufList(reading_);
                            }
                            reading_.add(input.readMessage(Level.parser(), extensionRegistry));
                            break;
                        case 258:
                            if (!event_.isModifiable()) {
                                event_ = newProtobufList(event_);
                            }
                            event_.add(input.readMessage(PowerEvent.parser(), extensionRegistry));
                            break;
                        // Tags 266 and 274 are the strings of fields 33 and 34.
                        case 266:
                            bitField0_ |= 0x10000000;
                            label_ = input.readString();
                            break;
                        case 274:
                            bitField0_ |= 0x20000000;
                            note_ = input.readString();
                            break;
                        // Tag 282 = 35 << 3 | 2, an embedded Schedule.
                        case 282:
                            if (!tag_.isModifiable()) {
                                tag_ = newProtobufList(tag_);
                            }
                            tag_.add(input.readMessage(Schedule.parser(), extensionRegistry));
                            break;
                        default:
                            if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
                throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
            } finally {
                // All five lists are frozen here, whether or not any element was read.
                samples_.makeImmutable();
                deltas_.makeImmutable();
                reading_.makeImmutable();
                event_.makeImmutable();
                tag_.makeImmutable();
                doneParsing();
            }
        }

        public boolean hasTotalPower() {
            return (bitField0_ & 0x1) == 0x1;
        }

        public double getTotalPower() {
            return totalPower_;
        }

        private void setTotalPower(double value) {
            bitField0_ |= 0x1;
            totalPower_ = value;
        }

        public boolean hasCurrent() {
            return (bitField0_ & 0x2) == 0x2;
        }

        public double getCurrent() {
            return current_;
        }

        private void setCurrent(double value) {
            bitField0_ |= 0x2;
            current_ = value;
        }

        public boolean hasPower() {
            return (bitField0_ & 0x4) == 0x4;
        }

        public double getPower() {
            return power_;
        }

        private void setPower(double value) {
            bitField0_ |= 0x4;
            power_ = value;
        }

        public boolean hasRatio() {
            return (bitField0_ & 0x8) == 0x8;
        }

        public double getRatio() {
            return ratio_;
        }

        private void setRatio(double value) {
            bitField0_ |= 0x8;
            ratio_ = value;
        }

        public boolean hasStartTime() {
            return (bitField0_ & 0x10) == 0x10;
        }

        public long getStartTime() {
            return startTime_;
        }

        private void setStartTime(long value) {
            bitField0_ |= 0x10;
            startTime_ = value;
        }

        public boolean hasEndTime() {
            return (bitField0_ & 0x20) == 0x20;
        }

        public long getEndTime() {
            return endTime_;
        }

        private void setEndTime(long value) {
            bitField0_ |= 0x20;
            endTime_ = value;
        }

        public boolean hasDuration() {
            return (bitField0_ & 0x40) == 0x40;
        }

        public long getDuration() {
            return duration_;
        }

        private void setDuration(long value) {
            bitField0_ |= 0x40;
            duration_ = value;
        }

        public boolean hasCount() {
            return (bitField0_ & 0x80) == 0x80;
        }

        public long getCount() {
            return count_;
        }

        private void setCount(long value) {
            bitField0_ |= 0x80;
            count_ = value;
        }

        public boolean hasMinLevel() {
            return (bitField0_ & 0x100) == 0x100;
        }

        public long getMinLevel() {
            return minLevel_;
        }

        private void setMinLevel(long value) {
            bitField0_ |= 0x100;
            minLevel_ = value;
        }

        public boolean hasMaxLevel() {
            return (bitField0_ & 0x200) == 0x200;
        }

        public long getMaxLevel() {
            return maxLevel_;
        }

        private void setMaxLevel(long value) {
            bitField0_ |= 0x200;
            maxLevel_ = value;
        }

        public boolean hasCapacity() {
            return (bitField0_ & 0x400) == 0x400;
        }

        public long getCapacity() {
            return capacity_;
        }

        private void setCapacity(long value) {
            bitField0_ |= 0x400;
            capacity_ = value;
        }

        public boolean hasVoltage() {
            return (bitField0_ & 0x800) == 0x800;
        }

        public long getVoltage() {
            return voltage_;
        }

        private void setVoltage(long value) {
            bitField0_ |= 0x800;
            voltage_ = value;
        }

        public boolean hasTemperature() {
            return (bitField0_ & 0x1000) == 0x1000;
        }

        public long getTemperature() {
            return temperature_;
        }

        private void setTemperature(long value) {
            bitField0_ |= 0x1000;
            temperature_ = value;
        }

        public boolean hasEnergy() {
            return (bitField0_ & 0x2000) == 0x2000;
        }

        public long getEnergy() {
            return energy_;
        }

        private void setEnergy(long value) {
            bitField0_ |= 0x2000;
            energy_ = value;
        }

        /**
         * Returns the field list itself; after parsing or building it is frozen.
         */
        public java.util.List<Long> getSamplesList() {
            return samples_;
        }

        public int getSamplesCount() {
            return samples_.size();
        }

        /**
         * Copies the list if frozen, then appends. Primitive values cannot be null, so there is no
         * check.
         */
        private void addSamples(long value) {
            if (!samples_.isModifiable()) {
                samples_ = newProtobufList(samples_);
            }
            samples_.add(value);
        }

        public java.util.List<Long> getDeltasList() {
            return deltas_;
        }

        public int getDeltasCount() {
            return deltas_.size();
        }

        private void addDeltas(long value) {
            if (!deltas_.isModifiable()) {
                deltas_ = newProtobufList(deltas_);
            }
            deltas_.add(value);
        }

        public boolean hasUptime() {
            return (bitField0_ & 0x4000) == 0x4000;
        }

        public long getUptime() {
            return uptime_;
        }

        private void setUptime(long value) {
            bitField0_ |= 0x4000;
            uptime_ = value;
        }

        public boolean hasIdleTime() {
            return (bitField0_ & 0x8000) == 0x8000;
        }

        public long getIdleTime() {
            return idleTime_;
        }

        private void setIdleTime(long value) {
            bitField0_ |= 0x8000;
            idleTime_ = value;
        }

        public boolean hasCycles() {
            return (bitField0_ & 0x10000) == 0x10000;
        }

        public long getCycles() {
            return cycles_;
        }

        private void setCycles(long value) {
            bitField0_ |= 0x10000;
            cycles_ = value;
        }

        public boolean hasSerial() {
            return (bitField0_ & 0x20000) == 0x20000;
        }

        public long getSerial() {
            return serial_;
        }

        private void setSerial(long value) {
            bitField0_ |= 0x20000;
            serial_ = value;
        }

        public boolean hasLastSeen() {
            return (bitField0_ & 0x40000) == 0x40000;
        }

        public long getLastSeen() {
            return lastSeen_;
        }

        private void setLastSeen(long value) {
            bitField0_ |= 0x40000;
            lastSeen_ = value;
        }

        public boolean hasHealth() {
            return (bitField0_ & 0x80000) == 0x80000;
        }

        public long getHealth() {
            return health_;
        }

        private void setHealth(long value) {
            bitField0_ |= 0x80000;
            health_ = value;
        }

        public boolean hasStatus() {
            return (bitField0_ & 0x100000) == 0x100000;
        }

        public long getStatus() {
            return status_;
        }

        private void setStatus(long value) {
            bitField0_ |= 0x100000;
            status_ = value;
        }

        public boolean hasRate() {
            return (bitField0_ & 0x200000) == 0x200000;
        }

        public long getRate() {
            return rate_;
        }

        private void setRate(long value) {
            bitField0_ |= 0x200000;
            rate_ = value;
        }

        public boolean hasLimit() {
            return (bitField0_ & 0x400000) == 0x400000;
        }

        public long getLimit() {
            return limit_;
        }

        private void setLimit(long value) {
            bitField0_ |= 0x400000;
            limit_ = value;
        }

        public boolean hasReserve() {
            return (bitField0_ & 0x800000) == 0x800000;
        }

        public long getReserve() {
            return reserve_;
        }

        private void setReserve(long value) {
            bitField0_ |= 0x800000;
            reserve_ = value;
        }

        public boolean hasDrain() {
            return (bitField0_ & 0x1000000) == 0x1000000;
        }

        public long getDrain() {
            return drain_;
        }

        private void setDrain(long value) {
            bitField0_ |= 0x1000000;
            drain_ = value;
        }

        public boolean hasCharge() {
            return (bitField0_ & 0x2000000) == 0x2000000;
        }

        public long getCharge() {
            return charge_;
        }

        private void setCharge(long value) {
            bitField0_ |= 0x2000000;
            charge_ = value;
        }

        public boolean hasRecharge() {
            return (bitField0_ & 0x4000000) == 0x4000000;
        }

        public long getRecharge() {
            return recharge_;
        }

        private void setRecharge(long value) {
            bitField0_ |= 0x4000000;
            recharge_ = value;
        }

        public boolean hasCharging() {
            return (bitField0_ & 0x8000000) == 0x8000000;
        }

        public boolean getCharging() {
            return charging_;
        }

        private void setCharging(boolean value) {
            bitField0_ |= 0x8000000;
            charging_ = value;
        }

        /**
         * Field 31 as read or built, in wire order.
         */
        public java.util.List<Level> getReadingList() {
            return reading_;
        }

        public int getReadingCount() {
            return reading_.size();
        }

        /**
         * Null throws; otherwise the list is copied if frozen, then appended to.
         */
        private void addReading(Level value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!reading_.isModifiable()) {
                reading_ = newProtobufList(reading_);
            }
            reading_.add(value);
        }

        public java.util.List<PowerEvent> getEventList() {
            return event_;
        }

        public int getEventCount() {
            return event_.size();
        }

        private void addEvent(PowerEvent value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!event_.isModifiable()) {
                event_ = newProtobufList(event_);
            }
            event_.add(value);
        }

        public boolean hasLabel() {
            return (bitField0_ & 0x10000000) == 0x10000000;
        }

        public String getLabel() {
            return label_;
        }

        private void setLabel(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x10000000;
            label_ = value;
        }

        public boolean hasNote() {
            return (bitField0_ & 0x20000000) == 0x20000000;
        }

        public String getNote() {
            return note_;
        }

        private void setNote(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x20000000;
            note_ = value;
        }

        public java.util.List<Schedule> getTagList() {
            return tag_;
        }

        public int getTagCount() {
            return tag_.size();
        }

        private void addTag(Schedule value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!tag_.isModifiable()) {
                tag_ = newProtobufList(tag_);
            }
            tag_.add(value);
        }

        /**
         * Writes in field-number order, putting lists between the scalars: samples and deltas
         * between fields 14 and 17, reading and event after 30, tag_ after 34.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 0x1) == 0x1) {
                output.writeDouble(1, totalPower_);
            }
            if ((bitField0_ & 0x2) == 0x2) {
                output.writeDouble(2, current_);
            }
            if ((bitField0_ & 0x4) == 0x4) {
                output.writeDouble(3, power_);
            }
            if ((bitField0_ & 0x8) == 0x8) {
                output.writeDouble(4, ratio_);
            }
            if ((bitField0_ & 0x10) == 0x10) {
                output.writeInt64(5, startTime_);
            }
            if ((bitField0_ & 0x20) == 0x20) {
                output.writeInt64(6, endTime_);
            }
            if ((bitField0_ & 0x40) == 0x40) {
                output.writeInt64(7, duration_);
            }
            if ((bitField0_ & 0x80) == 0x80) {
                output.writeInt64(8, count_);
            }
            if ((bitField0_ & 0x100) == 0x100) {
                output.writeInt64(9, minLevel_);
            }
            if ((bitField0_ & 0x200) == 0x200) {
                output.writeInt64(10, maxLevel_);
            }
            if ((bitField0_ & 0x400) == 0x400) {
                output.writeInt64(11, capacity_);
            }
            if ((bitField0_ & 0x800) == 0x800) {
                output.writeInt64(12, voltage_);
            }
            if ((bitField0_ & 0x1000) == 0x1000) {
                output.writeInt64(13, temperature_);
            }
            if ((bitField0_ & 0x2000) == 0x2000) {
                output.writeInt64(14, energy_);
            }
            // One tag-15 entry per sample, unboxed by the list's get.
            for (int i = 0; i < samples_.size(); i++) {
                output.writeInt64(15, samples_.get(i));
            }
            for (int i = 0; i < deltas_.size(); i++) {
                output.writeInt64(16, deltas_.get(i));
            }
            if ((bitField0_ & 0x4000) == 0x4000) {
                output.writeInt64(17, uptime_);
            }
            if ((bitField0_ & 0x8000) == 0x8000) {
                output.writeInt64(18, idleTime_);
            }
            if ((bitField0_ & 0x10000) == 0x10000) {
                output.writeInt64(19, cycles_);
            }
            if ((bitField0_ & 0x20000) == 0x20000) {
                output.writeInt64(20, serial_);
            }
            if ((bitField0_ & 0x40000) == 0x40000) {
                output.writeInt64(21, lastSeen_);
            }
            if ((bitField0_ & 0x80000) == 0x80000) {
                output.writeInt64(22, health_);
            }
            if ((bitField0_ & 0x100000) == 0x100000) {
                output.writeInt64(23, status_);
            }
            if ((bitField0_ & 0x200000) == 0x200000) {
                output.writeInt64(24, rate_);
            }
            if ((bitField0_ & 0x400000) == 0x400000) {
                output.writeInt64(25, limit_);
            }
            if ((bitField0_ & 0x800000) == 0x800000) {
                output.writeInt64(26, reserve_);
            }
            if ((bitField0_ & 0x1000000) == 0x1000000) {
                output.writeInt64(27, drain_);
            }
            if ((bitField0_ & 0x2000000) == 0x2000000) {
                output.writeInt64(28, charge_);
            }
            if ((bitField0_ & 0x4000000) == 0x4000000) {
                output.writeInt64(29, recharge_);
            }
            if ((bitField0_ & 0x8000000) == 0x8000000) {
                output.writeBool(30, charging_);
            }
            for (int i = 0; i < reading_.size(); i++) {
                output.writeMessage(31, reading_.get(i));
            }
            for (int i = 0; i < event_.size(); i++) {
                output.writeMessage(32, event_.get(i));
            }
            if ((bitField0_ & 0x10000000) == 0x10000000) {
                output.writeString(33, label_);
            }
            if ((bitField0_ & 0x20000000) == 0x20000000) {
                output.writeString(34, note_);
            }
            for (int i = 0; i < tag_.size(); i++) {
                output.writeMessage(35, tag_.get(i));
            }
            unknownFields.writeTo(output);
        }

        /**
         * Example: samples [1, 300] cost (1 + 1) + (1 + 2) = 5. One delta of 1 costs 2 + 1 = 3,
         * because field 16 needs a two-byte tag.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField0_ & 0x1) == 0x1) {
                size += CodedOutputStream.computeDoubleSize(1, totalPower_);
            }
            if ((bitField0_ & 0x2) == 0x2) {
                size += CodedOutputStream.computeDoubleSize(2, current_);
            }
            if ((bitField0_ & 0x4) == 0x4) {
                size += CodedOutputStream.computeDoubleSize(3, power_);
            }
            if ((bitField0_ & 0x8) == 0x8) {
                size += CodedOutputStream.computeDoubleSize(4, ratio_);
            }
            if ((bitField0_ & 0x10) == 0x10) {
                size += CodedOutputStream.computeInt64Size(5, startTime_);
            }
            if ((bitField0_ & 0x20) == 0x20) {
                size += CodedOutputStream.computeInt64Size(6, endTime_);
            }
            if ((bitField0_ & 0x40) == 0x40) {
                size += CodedOutputStream.computeInt64Size(7, duration_);
            }
            if ((bitField0_ & 0x80) == 0x80) {
                size += CodedOutputStream.computeInt64Size(8, count_);
            }
            if ((bitField0_ & 0x100) == 0x100) {
                size += CodedOutputStream.computeInt64Size(9, minLevel_);
            }
            if ((bitField0_ & 0x200) == 0x200) {
                size += CodedOutputStream.computeInt64Size(10, maxLevel_);
            }
            if ((bitField0_ & 0x400) == 0x400) {
                size += CodedOutputStream.computeInt64Size(11, capacity_);
            }
            if ((bitField0_ & 0x800) == 0x800) {
                size += CodedOutputStream.computeInt64Size(12, voltage_);
            }
            if ((bitField0_ & 0x1000) == 0x1000) {
                size += CodedOutputStream.computeInt64Size(13, temperature_);
            }
            if ((bitField0_ & 0x2000) == 0x2000) {
                size += CodedOutputStream.computeInt64Size(14, energy_);
            }
            for (int i = 0; i < samples_.size(); i++) {
                size += CodedOutputStream.computeInt64Size(15, samples_.get(i));
            }
            for (int i = 0; i < deltas_.size(); i++) {
                size += CodedOutputStream.computeInt64Size(16, deltas_.get(i));
            }
            if ((bitField0_ & 0x4000) == 0x4000) {
                size += CodedOutputStream.computeInt64Size(17, uptime_);
            }
            if ((bitField0_ & 0x8000) == 0x8000) {
                size += CodedOutputStream.computeInt64Size(18, idleTime_);
            }
            if ((bitField0_ & 0x10000) == 0x10000) {
                size += CodedOutputStream.computeInt64Size(19, cycles_);
            }
            if ((bitField0_ & 0x20000) == 0x20000) {
                size += CodedOutputStream.computeInt64Size(20, serial_);
            }
            if ((bitField0_ & 0x40000) == 0x40000) {
                size += CodedOutputStream.computeInt64Size(21, lastSeen_);
            }
            if ((bitField0_ & 0x80000) == 0x80000) {
                size += CodedOutputStream.computeInt64Size(22, health_);
            }
            if ((bitField0_ & 0x100000) == 0x100000) {
                size += CodedOutputStream.computeInt64Size(23, status_);
            }
            if ((bitField0_ & 0x200000) == 0x200000) {
                size += CodedOutputStream.computeInt64Size(24, rate_);
            }
            if ((bitField0_ & 0x400000) == 0x400000) {
                size += CodedOutputStream.computeInt64Size(25, limit_);
            }
            if ((bitField0_ & 0x800000) == 0x800000) {
                size += CodedOutputStream.computeInt64Size(26, reserve_);
            }
            if ((bitField0_ & 0x1000000) == 0x1000000) {
                size += CodedOutputStream.computeInt64Size(27, drain_);
            }
            if ((bitField0_ & 0x2000000) == 0x2000000) {
                size += CodedOutputStream.computeInt64Size(28, charge_);
            }
            if ((bitField0_ & 0x4000000) == 0x4000000) {
                size += CodedOutputStream.computeInt64Size(29, recharge_);
            }
            if ((bitField0_ & 0x8000000) == 0x8000000) {
                size += CodedOutputStream.computeBoolSize(30, charging_);
            }
            // Each Level adds 2 tag bytes, a length prefix and its size. A Level with value 1000
            // is 3 bytes, so 6.
            for (int i = 0; i < reading_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(31, reading_.get(i));
            }
            for (int i = 0; i < event_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(32, event_.get(i));
            }
            if ((bitField0_ & 0x10000000) == 0x10000000) {
                size += CodedOutputStream.computeStringSize(33, label_);
            }
            if ((bitField0_ & 0x20000000) == 0x20000000) {
                size += CodedOutputStream.computeStringSize(34, note_);
            }
            for (int i = 0; i < tag_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(35, tag_.get(i));
            }
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * A builder with no field set and empty lists.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * A builder holding prototype's set fields and list elements. StateReport.mergeBattery
         * merges the other side over it.
         */
        public static Builder newBuilder(BatteryInfo prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static BatteryInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<BatteryInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    return new BatteryInfo((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                case NEW_INSTANCE:
                    return new BatteryInfo(com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM, com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                // No required fields, so StateReport's check of a set battery always passes.
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    samples_.makeImmutable();
                    deltas_.makeImmutable();
                    reading_.makeImmutable();
                    event_.makeImmutable();
                    tag_.makeImmutable();
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                // Set scalars overwrite ours. Each list is copied if frozen, and the argument's
                // elements are appended after ours.
                case MERGE_FROM:
                    if (arg0 != DEFAULT_INSTANCE) {
                        BatteryInfo other = (BatteryInfo) arg0;
                        if (other.hasTotalPower()) {
                            setTotalPower(other.getTotalPower());
                        }
                        if (other.hasCurrent()) {
                            setCurrent(other.getCurrent());
                        }
                        if (other.hasPower()) {
                            setPower(other.getPower());
                        }
                        if (other.hasRatio()) {
                            setRatio(other.getRatio());
                        }
                        if (other.hasStartTime()) {
                            setStartTime(other.getStartTime());
                        }
                        if (other.hasEndTime()) {
                            setEndTime(other.getEndTime());
                        }
                        if (other.hasDuration()) {
                            setDuration(other.getDuration());
                        }
                        if (other.hasCount()) {
                            setCount(other.getCount());
                        }
                        if (other.hasMinLevel()) {
                            setMinLevel(other.getMinLevel());
                        }
                        if (other.hasMaxLevel()) {
                            setMaxLevel(other.getMaxLevel());
                        }
                        if (other.hasCapacity()) {
                            setCapacity(other.getCapacity());
                        }
                        if (other.hasVoltage()) {
                            setVoltage(other.getVoltage());
                        }
                        if (other.hasTemperature()) {
                            setTemperature(other.getTemperature());
                        }
                        if (other.hasEnergy()) {
                            setEnergy(other.getEnergy());
                        }
                        // Example: ours [1] merged with [2, 3] gives [1, 2, 3].
                        if (!other.samples_.isEmpty()) {
                            if (!samples_.isModifiable()) {
                                samples_ = newProtobufList(samples_);
                            }
                            samples_.addAll(other.samples_);
                        }
                        if (!other.deltas_.isEmpty()) {
                            if (!deltas_.isModifiable()) {
                                deltas_ = newProtobufList(deltas_);
                            }
                            deltas_.addAll(other.deltas_);
                        }
                        if (other.hasUptime()) {
                            setUptime(other.getUptime());
                        }
                        if (other.hasIdleTime()) {
                            setIdleTime(other.getIdleTime());
                        }
                        if (other.hasCycles()) {
                            setCycles(other.getCycles());
                        }
                        if (other.hasSerial()) {
                            setSerial(other.getSerial());
                        }
                        if (other.hasLastSeen()) {
                            setLastSeen(other.getLastSeen());
                        }
                        if (other.hasHealth()) {
                            setHealth(other.getHealth());
                        }
                        if (other.hasStatus()) {
                            setStatus(other.getStatus());
                        }
                        if (other.hasRate()) {
                            setRate(other.getRate());
                        }
                        if (other.hasLimit()) {
                            setLimit(other.getLimit());
                        }
                        if (other.hasReserve()) {
                            setReserve(other.getReserve());
                        }
                        if (other.hasDrain()) {
                            setDrain(other.getDrain());
                        }
                        if (other.hasCharge()) {
                            setCharge(other.getCharge());
                        }
                        if (other.hasRecharge()) {
                            setRecharge(other.getRecharge());
                        }
                        if (other.hasCharging()) {
                            setCharging(other.getCharging());
                        }
                        if (!other.reading_.isEmpty()) {
                            if (!reading_.isModifiable()) {
                                reading_ = newProtobufList(reading_);
                            }
                            reading_.addAll(other.reading_);
                        }
                        if (!other.event_.isEmpty()) {
                            if (!event_.isModifiable()) {
                                event_ = newProtobufList(event_);
                            }
                            event_.addAll(other.event_);
                        }
                        if (other.hasLabel()) {
                            setLabel(other.getLabel());
                        }
                        if (other.hasNote()) {
                            setNote(other.getNote());
                        }
                        if (!other.tag_.isEmpty()) {
                            if (!tag_.isModifiable()) {
                                tag_ = newProtobufList(tag_);
                            }
                            tag_.addAll(other.tag_);
                        }
                        mergeUnknownFields(other.unknownFields);
                    }
                    return this;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (BatteryInfo.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<BatteryInfo>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * Setters and appenders, each after copyOnWrite.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<BatteryInfo, Builder> implements BatteryInfoOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setTotalPower(double value) {
                copyOnWrite();
                instance.setTotalPower(value);
                return this;
            }

            public Builder setCurrent(double value) {
                copyOnWrite();
                instance.setCurrent(value);
                return this;
            }

            public Builder setPower(double value) {
                copyOnWrite();
                instance.setPower(value);
                return this;
            }

            public Builder setRatio(double value) {
                copyOnWrite();
                instance.setRatio(value);
                return this;
            }

            public Builder setStartTime(long value) {
                copyOnWrite();
                instance.setStartTime(value);
                return this;
            }

            public Builder setEndTime(long value) {
                copyOnWrite();
                instance.setEndTime(value);
                return this;
            }

            public Builder setDuration(long value) {
                copyOnWrite();
                instance.setDuration(value);
                return this;
            }

            public Builder setCount(long value) {
                copyOnWrite();
                instance.setCount(value);
                return this;
            }

            public Builder setMinLevel(long value) {
                copyOnWrite();
                instance.setMinLevel(value);
                return this;
            }

            public Builder setMaxLevel(long value) {
                copyOnWrite();
                instance.setMaxLevel(value);
                return this;
            }

            public Builder setCapacity(long value) {
                copyOnWrite();
                instance.setCapacity(value);
                return this;
            }

            public Builder setVoltage(long value) {
                copyOnWrite();
                instance.setVoltage(value);
                return this;
            }

            public Builder setTemperature(long value) {
                copyOnWrite();
                instance.setTemperature(value);
                return this;
            }

            public Builder setEnergy(long value) {
                copyOnWrite();
                instance.setEnergy(value);
                return this;
            }

            /**
             * Appends one value to field 15 per call, in call order.
             */
            public Builder addSamples(long value) {
                copyOnWrite();
                instance.addSamples(value);
                return this;
            }

            public Builder addDeltas(long value) {
                copyOnWrite();
                instance.addDeltas(value);
                return this;
            }

            public Builder setUptime(long value) {
                copyOnWrite();
                instance.setUptime(value);
                return this;
            }

            public Builder setIdleTime(long value) {
                copyOnWrite();
                instance.setIdleTime(value);
                return this;
            }

            public Builder setCycles(long value) {
                copyOnWrite();
                instance.setCycles(value);
                return this;
            }

            public Builder setSerial(long value) {
                copyOnWrite();
                instance.setSerial(value);
                return this;
            }

            public Builder setLastSeen(long value) {
                copyOnWrite();
                instance.setLastSeen(value);
                return this;
            }

            public Builder setHealth(long value) {
                copyOnWrite();
                instance.setHealth(value);
                return this;
            }

            public Builder setStatus(long value) {
                copyOnWrite();
                instance.setStatus(value);
                return this;
            }

            public Builder setRate(long value) {
                copyOnWrite();
                instance.setRate(value);
                return this;
            }

            public Builder setLimit(long value) {
                copyOnWrite();
                instance.setLimit(value);
                return this;
            }

            public Builder setReserve(long value) {
                copyOnWrite();
                instance.setReserve(value);
                return this;
            }

            public Builder setDrain(long value) {
                copyOnWrite();
                instance.setDrain(value);
                return this;
            }

            public Builder setCharge(long value) {
                copyOnWrite();
                instance.setCharge(value);
                return this;
            }

            public Builder setRecharge(long value) {
                copyOnWrite();
                instance.setRecharge(value);
                return this;
            }

            public Builder setCharging(boolean value) {
                copyOnWrite();
                instance.setCharging(value);
                return this;
            }

            /**
             * Appends a Level to field 31; null throws.
             */
            public Builder addReading(Level value) {
                copyOnWrite();
                instance.addReading(value);
                return this;
            }

            /**
             * Appends a PowerEvent to field 32; null throws.
             */
            public Builder addEvent(PowerEvent value) {
                copyOnWrite();
                instance.addEvent(value);
                return this;
            }

            public Builder setLabel(String value) {
                copyOnWrite();
                instance.setLabel(value);
                return this;
            }

            public Builder setNote(String value) {
                copyOnWrite();
                instance.setNote(value);
                return this;
            }

            /**
             * Appends a Schedule to field 35; null throws.
             */
            public Builder addTag(Schedule value) {
                copyOnWrite();
                instance.addTag(value);
                return this;
            }
        }
    }
}
