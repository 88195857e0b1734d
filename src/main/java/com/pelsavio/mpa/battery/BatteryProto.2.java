package com.pelsavio.mpa.battery;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class BatteryProto {

    public interface StatusOrBuilder extends com.google.protobuf.ab {}

    public interface SnapshotOrBuilder extends com.google.protobuf.ab {}

    public interface BatteryInfoOrBuilder extends com.google.protobuf.ab {}

    public interface ChargeOrBuilder extends com.google.protobuf.ab {}

    public interface ProcessInfoOrBuilder extends com.google.protobuf.ab {}

    public interface SampleOrBuilder extends com.google.protobuf.ab {}

    public interface EntryOrBuilder extends com.google.protobuf.ab {}

    public interface SummaryOrBuilder extends com.google.protobuf.ab {}

    public interface HeaderOrBuilder extends com.google.protobuf.ab {}

    public interface DetailOrBuilder extends com.google.protobuf.ab {}

    public interface RecordOrBuilder extends com.google.protobuf.ab {}

    public interface ReportOrBuilder extends com.google.protobuf.ab {}

    public interface EventOrBuilder extends com.google.protobuf.ab {}

    public interface ItemOrBuilder extends com.google.protobuf.ab {}

    public enum PlugState implements com.google.protobuf.q.a_2 {
        PLUGGED(0, 0),
        UNPLUGGED(1, 1);

        private static final com.google.protobuf.q.b_2<PlugState> internalValueMap = new com.google.protobuf.q.b_2<PlugState>() {};
        private final int value;

        PlugState(int index, int value) {
            this.value = value;
        }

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
        public final int a() {
            return value;
        }
    }

    public enum StorageType implements com.google.protobuf.q.a_2 {
        INTERNAL(0, 0),
        EXTERNAL(1, 1);

        private static final com.google.protobuf.q.b_2<StorageType> internalValueMap = new com.google.protobuf.q.b_2<StorageType>() {};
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
        public final int a() {
            return value;
        }
    }

    /**
     * Message holding one battery reading set: strings, integers, doubles and floats, plus two
     * repeated lists. Presence of each scalar is tracked by one bit in bitField0_ or
     * bitField0_00_, so a field set to its default value still counts as present.
     */
    public static final class BatteryInfo extends com.google.protobuf.p<BatteryInfo, BatteryInfo.DeviceInfoBuilder> implements BatteryInfoOrBuilder {
        /**
         * Built lazily in GET_PARSER; volatile so the double-checked locking there publishes a
         * fully built parser to other threads.
         */
        private static volatile com.google.protobuf.af<BatteryInfo> PARSER;
        /**
         * Built from the empty input with the default registry, so the parse loop meets tag 0 at
         * once and every field keeps the default assigned at the top of the constructor.
         */
        private static final BatteryInfo DEFAULT_INSTANCE = new BatteryInfo(com.google.protobuf.q.e, com.google.protobuf.m.c());
        private String deviceId_;
        private String serialNumber_;
        private int level_;
        private String deviceModel_;
        private String firmwareVersion_;
        private String hardwareVersion_;
        private String batteryType_;
        private long manufactureDate_;
        private long designCapacity_;
        private long endTime2_;
        private String label_;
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
         * Repeated field filled from tag 402 (field 50, length-delimited), one ProcessInfo per
         * occurrence.
         */
        private com.google.protobuf.q.d<ProcessInfo> entries;
        /**
         * Repeated field filled from tag 410 (field 51, length-delimited), one Charge per
         * occurrence.
         */
        private com.google.protobuf.q.d<Charge> events;
        /**
         * Presence bits for the first 32 scalar fields, deviceId_ at 0x1 through cpuLoad_ at
         * 0x80000000. That last bit is the int sign bit, so any test on it has to compare against
         * the mask itself rather than check for a positive result.
         */
        private int bitField0_;
        /**
         * Presence bits for the float fields, reading1f_ at 0x1 through pollenCount_ at 0x10000.
         */
        private int bitField0_00_;

        /**
         * Parsing constructor. Every field is reset to its default before reading, so a field
         * missing from the input reads back as "" or zero with its presence bit clear. When a
         * field appears more than once, the last value wins for scalars and each one is appended
         * for lists.
         */
        private BatteryInfo(com.google.protobuf.g input, com.google.protobuf.m extensionRegistry) {
            // Loop flag: 0 keeps reading, 1 stops at end of input or when an unknown field cannot
            // be consumed.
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
            // Both lists start as the shared empty list and are replaced by a growable one only
            // when the first element arrives.
            entries = l();
            events = l();
            // Reads tagged fields until tag 0 or an unparsable field ends the input.
            while (done == 0) {
                try {
                    try {
                        // Each tag is (field number << 3) | wire type. For example 24 = field 3
                        // varint, 97 = field 12 fixed64, 269 = field 33 fixed32 and 402 = field 50
                        // length-delimited.
                        int tag = input.a();
                        switch (tag) {
                            // Tag 0 means the input is exhausted.
                            case 0:
                                done = 1;
                                continue;
                            case 10:
                                {
                                    String value = input.k();
                                    bitField0_ |= 1;
                                    deviceId_ = value;
                                    continue;
                                }
                            case 18:
                                {
                                    String value = input.k();
                                    bitField0_ |= 2;
                                    serialNumber_ = value;
                                    continue;
                                }
                            // Field 3 with wire type 0, a varint read into the int level_.
                            case 24:
                                bitField0_ |= 4;
                                level_ = input.g();
                                continue;
                            case 34:
                                {
                                    String value = input.k();
                                    bitField0_ |= 8;
                                    deviceModel_ = value;
                                    continue;
                                }
                            case 42:
                                {
                                    String value = input.k();
                                    bitField0_ |= 0x10;
                                    firmwareVersion_ = value;
                                    continue;
                                }
                            case 50:
                                {
                                    String value = input.k();
                                    bitField0_ |= 0x20;
                                    hardwareVersion_ = value;
                                    continue;
                                }
                            case 58:
                                {
                                    String value = input.k();
                                    bitField0_ |= 0x40;
                                    batteryType_ = value;
                                    continue;
                                }
                            // Fields 8 to 10 are varints stored as longs.
                            case 64:
                                bitField0_ |= 0x80;
                                manufactureDate_ = input.f();
                                continue;
                            case 72:
                                bitField0_ |= 0x100;
                                designCapacity_ = input.f();
                                continue;
                            case 80:
                                bitField0_ |= 0x200;
                                endTime2_ = input.f();
                                continue;
                            case 90:
                                {
                                    String value = input.k();
                                    bitField0_ |= 0x400;
                                    label_ = value;
                                    continue;
                                }
                            // Fields 12 to 32 use wire type 1 (8 bytes) and are read as doubles.
                            // Tags step by 8, so 97 is field 12 and 257 is field 32.
                            case 97:
                                bitField0_ |= 0x800;
                                reading1_ = input.c();
                                continue;
                            case 105:
                                bitField0_ |= 0x1000;
                                current_ = input.c();
                                continue;
                            case 113:
                                bitField0_ |= 0x2000;
                                current2_ = input.c();
                                continue;
                            case 121:
                                bitField0_ |= 0x4000;
                                latitude_ = input.c();
                                continue;
                            case 129:
                                bitField0_ |= 0x8000;
                                capacity_ = input.c();
                                continue;
                            case 137:
                                bitField0_ |= 0x10000;
                                altitude_ = input.c();
                                continue;
                            case 145:
                                bitField0_ |= 0x20000;
                                accelerationX_ = input.c();
                                continue;
                            case 153:
                                bitField0_ |= 0x40000;
                                accelerationY_ = input.c();
                                continue;
                            case 161:
                                bitField0_ |= 0x80000;
                                accelerationZ_ = input.c();
                                continue;
                            case 169:
                                bitField0_ |= 0x100000;
                                cycles_ = input.c();
                                continue;
                            case 177:
                                bitField0_ |= 0x200000;
                                chargeRate_ = input.c();
                                continue;
                            case 185:
                                bitField0_ |= 0x400000;
                                dischargeRate_ = input.c();
                                continue;
                            case 193:
                                bitField0_ |= 0x800000;
                                magneticX_ = input.c();
                                continue;
                            case 201:
                                bitField0_ |= 0x1000000;
                                humidity_ = input.c();
                                continue;
                            case 209:
                                bitField0_ |= 0x2000000;
                                magneticZ_ = input.c();
                                continue;
                            case 217:
                                bitField0_ |= 0x4000000;
                                endTime_ = input.c();
                                continue;
                            case 225:
                                bitField0_ |= 0x8000000;
                                peakCurrent_ = input.c();
                                continue;
                            case 233:
                                bitField0_ |= 0x10000000;
                                ambientNoise_ = input.c();
                                continue;
                            case 241:
                                bitField0_ |= 0x20000000;
                                batteryVoltage_ = input.c();
                                continue;
                            case 249:
                                bitField0_ |= 0x40000000;
                                batteryCurrent_ = input.c();
                                continue;
                            // Field 32 fills the last free bit of bitField0_, so the float fields
                            // after it use bitField0_00_.
                            case 257:
                                bitField0_ |= 0x80000000;
                                cpuLoad_ = input.c();
                                continue;
                            // Fields 33 to 49 use wire type 5 (4 bytes) and are read as floats.
                            // For example 269 = 33 << 3 | 5.
                            case 269:
                                bitField0_00_ |= 1;
                                reading1f_ = input.d();
                                continue;
                            case 277:
                                bitField0_00_ |= 2;
                                reading2_ = input.d();
                                continue;
                            case 285:
                                bitField0_00_ |= 4;
                                reading3_ = input.d();
                                continue;
                            case 293:
                                bitField0_00_ |= 8;
                                reading4_ = input.d();
                                continue;
                            case 301:
                                bitField0_00_ |= 0x10;
                                reading5_ = input.d();
                                continue;
                            case 309:
                                bitField0_00_ |= 0x20;
                                reading6_ = input.d();
                                continue;
                            case 317:
                                bitField0_00_ |= 0x40;
                                reading7_ = input.d();
                                continue;
                            case 325:
                                bitField0_00_ |= 0x80;
                                reading8_ = input.d();
                                continue;
                            case 333:
                                bitField0_00_ |= 0x100;
                                reading9_ = input.d();
                                continue;
                            case 341:
                                bitField0_00_ |= 0x200;
                                reading10_ = input.d();
                                continue;
                            case 349:
                                bitField0_00_ |= 0x400;
                                reading11_ = input.d();
                                continue;
                            case 357:
                                bitField0_00_ |= 0x800;
                                reading12_ = input.d();
                                continue;
                            case 365:
                                bitField0_00_ |= 0x1000;
                                reading13_ = input.d();
                                continue;
                            case 373:
                                bitField0_00_ |= 0x2000;
                                reading14_ = input.d();
                                continue;
                            case 381:
                                bitField0_00_ |= 0x4000;
                                reading15_ = input.d();
                                continue;
                            case 389:
                                bitField0_00_ |= 0x8000;
                                airQuality_ = input.d();
                                continue;
                            case 397:
                                bitField0_00_ |= 0x10000;
                                pollenCount_ = input.d();
                                continue;
                            case 402:
                                {
                                    // If the list still reports a() false (the shared initial or
                                    // frozen list), it is swapped for a growable one before the
                                    // first add.
                                    if (!entries.a()) {
                                        entries = k();
                                    }
                                    // The nested message is parsed with the same extension
                                    // registry as the outer one.
                                    entries.add(input.a(ProcessInfo.parser(), extensionRegistry));
                                    continue;
                                }
                            case 410:
                                {
                                    if (!events.a()) {
                                        events = k();
                                    }
                                    events.add(input.a(Charge.parser(), extensionRegistry));
                                    continue;
                                }
                            // Unknown tags go to a(tag, input), which keeps or skips them. A false
                            // result ends parsing the same way tag 0 does.
                            default:
                                if (!a(tag, input)) {
                                    done = 1;
                                }
                                continue;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partially built message is attached to the parse error before it
                        // propagates, wrapped unchecked.
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e) {
                        // Plain I/O failures are turned into a protocol-buffer parse error so
                        // callers see a single error type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).a(this));
                    }
                } catch (Throwable e) {
                    if (entries.a()) {
                        entries.b();
                    }
                    if (events.a()) {
                        events.b();
                    }
                    g();
                    throw e;
                }
            }
            // After a successful parse, lists that were grown are frozen with b() and g() finishes
            // the message. This matches the failure path above.
            if (entries.a()) {
                entries.b();
            }
            if (events.a()) {
                events.b();
            }
            g();
        }

        /**
         * The builder starts from the default instance and then merges in prototype, so only
         * fields present in prototype are copied.
         */
        public static DeviceInfoBuilder newBuilder(BatteryInfo prototype) {
            return DEFAULT_INSTANCE.h().a(prototype);
        }

        /**
         * Each setter below raises the field's presence bit together with storing the value. Those
         * bits are what the has methods and MERGE_FROM read.
         */
        private void setReading1(double value) {
            bitField0_ |= 0x800;
            this.reading1_ = value;
        }

        private void setReading1f(float value) {
            bitField0_00_ |= 1;
            reading1f_ = value;
        }

        private void setLevel(int value) {
            bitField0_ |= 4;
            level_ = value;
        }

        private void setManufactureDate(long value) {
            bitField0_ |= 0x80;
            this.manufactureDate_ = value;
        }

        /**
         * Null is rejected before the list is touched, so a failed call never leaves events
         * swapped for a new copy.
         */
        private void addSensorReadings(Charge value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSensorReadingsIsMutable();
            events.add(value);
        }

        /**
         * Null is rejected before the list is touched, so a failed call never leaves entries
         * replaced.
         */
        private void addPluginReadings(ProcessInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePluginReadingsIsMutable();
            entries.add(value);
        }

        /**
         * String setters reject null, since "" and not null is what the parser and constructor use
         * for an empty value.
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

        private void setSerialNumber(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 2;
            serialNumber_ = value;
        }

        /**
         * All builders come from DEFAULT_INSTANCE.
         */
        public static DeviceInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.h();
        }

        public static BatteryInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * The parser is obtained through the GET_PARSER branch of a(method, ...), which creates it
         * once.
         */
        public static com.google.protobuf.af<BatteryInfo> parser() {
            return DEFAULT_INSTANCE.x();
        }

        /**
         * A list that reports a() false is replaced by b(entries) before any write. That list may
         * be the shared empty one or one adopted from another message in MERGE_FROM.
         */
        private void ensurePluginReadingsIsMutable() {
            if (!entries.a()) {
                entries = b(entries);
            }
        }

        /**
         * Same rule as ensurePluginReadingsIsMutable, applied to events.
         */
        private void ensureSensorReadingsIsMutable() {
            if (!events.a()) {
                events = b(events);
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

        private void setCpuLoad(double value) {
            bitField0_ |= 0x80000000;
            cpuLoad_ = value;
        }

        public String getBatteryType() {
            return batteryType_;
        }

        /**
         * Presence comes from the bit alone, so a field explicitly set to 0 reports true and a
         * field never set reports false even though both read back as 0.
         */
        public boolean hasManufactureDate() {
            return (bitField0_ & 0x80) == 128;
        }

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

        /**
         * Dispatch used by the protobuf runtime for parsing, building, merging and parser lookup.
         * Methods it does not handle throw UnsupportedOperationException.
         */
        @Override
        protected final Object a(com.google.protobuf.p.c method, Object arg0, Object arg1) {
            Object result = this;
            switch (method) {
                // arg0 is the input and arg1 the extension registry.
                case PARSE_PARTIAL_FROM:
                    result = new BatteryInfo((com.google.protobuf.g) arg0, (com.google.protobuf.m) arg1);
                    break;
                case NEW_INSTANCE:
                    result = new BatteryInfo(com.google.protobuf.q.e, com.google.protobuf.m.c());
                    break;
                // Returns the default instance rather than a Boolean.
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                // Freezes both lists so this message can no longer be changed through them.
                case MAKE_IMMUTABLE:
                    entries.b();
                    events.b();
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new DeviceInfoBuilder();
                    break;
                // Merging the default instance into this message is a no-op because it is compared
                // by identity and skipped.
                case MERGE_FROM:
                    // Only fields whose presence bit is set in other are copied. An unset field in
                    // other never clears a value already here, while a set field always overwrites
                    // it, even when its value is the default.
                    if (arg0 != getDefaultInstance()) {
                        BatteryInfo other = (BatteryInfo) arg0;
                        // String fields copy the field and raise the bit directly instead of
                        // calling the setter. This skips the setter's null check, since other's
                        // strings come from a parse or a checked setter.
                        if (other.hasDeviceId()) {
                            bitField0_ |= 1;
                            deviceId_ = other.deviceId_;
                        }
                        if (other.hasSerialNumber()) {
                            bitField0_ |= 2;
                            serialNumber_ = other.serialNumber_;
                        }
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
                        // When this list is empty, other's list is adopted by reference with no
                        // copy. Any later add goes through ensurePluginReadingsIsMutable, which
                        // replaces a list reporting a() false before writing.
                        if (!other.entries.isEmpty()) {
                            if (entries.isEmpty()) {
                                entries = other.entries;
                            } else {
                                // Make the list writable first, so elements are never appended
                                // into a list another message may hold.
                                ensurePluginReadingsIsMutable();
                                entries.addAll(other.entries);
                            }
                        }
                        // Same adopt-or-append rule as entries, applied to events.
                        if (!other.events.isEmpty()) {
                            if (events.isEmpty()) {
                                events = other.events;
                            } else {
                                ensureSensorReadingsIsMutable();
                                events.addAll(other.events);
                            }
                        }
                        // Carries over other's unknown fields as well.
                        a(other.a);
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    // The first null check avoids locking once the parser exists. The second check
                    // inside the lock stops two threads from each creating one.
                    if (PARSER == null) {// double-checked locking
                        synchronized (BatteryInfo.class) {
                            if (PARSER == null) {
                                PARSER = new com.google.protobuf.p.b_2<>(DEFAULT_INSTANCE);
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
    }
}
