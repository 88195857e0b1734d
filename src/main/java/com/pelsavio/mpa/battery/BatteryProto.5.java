package com.pelsavio.mpa.battery;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class BatteryProto {

    // Interfaces
    public interface MetricOrBuilder extends MessageLiteOrBuilder {
    }

    public interface ActivityOrBuilder extends MessageLiteOrBuilder {
    }

    public interface DeviceEventExtraOrBuilder extends MessageLiteOrBuilder {
    }

    public interface BatteryEventListOrBuilder extends MessageLiteOrBuilder {
    }

    public interface BatteryStatusOrBuilder extends MessageLiteOrBuilder {
    }

    public interface ThermalOrBuilder extends MessageLiteOrBuilder {
    }

    public interface EventOrBuilder extends MessageLiteOrBuilder {
    }

    public interface AppInfoOrBuilder extends MessageLiteOrBuilder {
    }

    public interface ChargeCycleOrBuilder extends MessageLiteOrBuilder {
    }

    public interface BatteryOrBuilder extends MessageLiteOrBuilder {
    }

    public interface SessionOrBuilder extends MessageLiteOrBuilder {
    }

    public interface BatteryEventOrBuilder extends MessageLiteOrBuilder {
    }

    public interface BatteryInfoOrBuilder extends MessageLiteOrBuilder {
    }

    public interface AppInfoOrBuilder2 extends MessageLiteOrBuilder {
    }

    public interface ChargeInfoOrBuilder extends MessageLiteOrBuilder {
    }

    // Enums

    public enum PowerSource implements Internal.EnumLite {
        INTERNAL(0, 0),
        EXTERNAL(1, 1);

        private static final Internal.EnumLiteMap<PowerSource> internalValueMap = new Internal.EnumLiteMap<PowerSource>() {
            @Override
            public PowerSource findValueByNumber(int number) {
                return PowerSource.forNumber(number);
            }
        };
        private final int value;

        PowerSource(int index, int value) {
            this.value = value;
        }

        public static PowerSource forNumber(int value) {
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
            return value;
        }
    }

    public enum PowerState implements Internal.EnumLite {
        PLUGGED(0, 0),
        UNPLUGGED(1, 1);

        private static final Internal.EnumLiteMap<PowerState> internalValueMap = new Internal.EnumLiteMap<PowerState>() {
            @Override
            public PowerState findValueByNumber(int number) {
                return PowerState.forNumber(number);
            }
        };
        private final int value;

        PowerState(int index, int value) {
            this.value = value;
        }

        public static PowerState forNumber(int value) {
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
            return value;
        }
    }

    // Classes

    public static final class BatteryReport extends GeneratedMessageLite<BatteryReport, BatteryReport.Builder> implements BatteryInfoOrBuilder {
        /**
         * The default instance is built by parsing an empty stream, so every field starts at its
         * zero value with no presence bits set.
         */
        private static final BatteryReport DEFAULT_INSTANCE = new BatteryReport(Internal.EMPTY_CODED_INPUT_STREAM, ExtensionRegistryLite.c());
        /**
         * Volatile so the lazily built parser is published safely across threads.
         */
        private static volatile Parser<BatteryReport> PARSER;
        /**
         * Presence bits: bit 1 << (n - 1) of bitField0_ marks field n as set for n up to 32;
         * bitField1_ holds fields 33 to 38.
         */
        private int bitField0_;
        private int bitField1_;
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
         * -1 = not yet checked, 0 = missing a required field, 1 = all required fields present.
         */
        private byte memoizedIsInitialized;
        private long extraA;
        private long extraF;
        private long extraB;
        private int count;
        private long extraC;

        // Reads the message field by field; unknown source values are kept as unknown fields.
        private BatteryReport(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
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
            this.labels_ = l();
            // Tag 0 means the input is exhausted, so the loop ends there, or when an unknown field
            // cannot be consumed.
            while (!done) {
                try {
                    try {
                        int tag = input.a();
                        // Each tag is (field number << 3) | wire type, so 10 is field 1 with wire
                        // type 2 (length-delimited) and 16 is field 2 with wire type 0 (varint).
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                String value = input.k();
                                this.bitField0_ |= 1;
                                this.label_ = value;
                                break;
                            }
                            // Field 3 is handled before field 2 here, but case order does not
                            // matter: each tag picks its own branch whatever order fields arrive
                            // in.
                            case 26: {
                                String value = input.k();
                                this.bitField0_ |= 4;
                                this.label2_ = value;
                                break;
                            }
                            case 16:
                                this.bitField0_ |= 2;
                                this.code_ = input.g();
                                break;
                            case 32:
                                this.bitField0_ |= 8;
                                this.elapsedMs_ = input.f();
                                break;
                            case 40:
                                this.bitField0_ |= 16;
                                this.int64Stat2 = input.f();
                                break;
                            case 48:
                                this.bitField0_ |= 32;
                                this.chargeTime_ = input.f();
                                break;
                            case 56:
                                this.bitField0_ |= 64;
                                this.dischargeTime_ = input.f();
                                break;
                            case 64:
                                this.bitField0_ |= 128;
                                this.idleTime_ = input.f();
                                break;
                            case 72:
                                this.bitField0_ |= 256;
                                this.int64Stat6 = input.f();
                                break;
                            case 80:
                                this.bitField0_ |= 512;
                                this.int64Stat7 = input.f();
                                break;
                            case 88:
                                this.bitField0_ |= 1024;
                                this.int64Stat8 = input.f();
                                break;
                            case 96:
                                this.bitField0_ |= 2048;
                                this.cpuTime = input.f();
                                break;
                            case 104: {
                                // Field 13 (tag 104 = 13 << 3 | 0) is a PowerSource enum stored as
                                // its raw number; only 0 and 1 are accepted into the field.
                                int rawValue = input.o();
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
                                this.int64Stat10 = input.f();
                                break;
                            case 120:
                                this.bitField0_ |= 16384;
                                this.int64Stat11 = input.f();
                                break;
                            case 128:
                                this.bitField0_ |= 32768;
                                this.int64Stat12 = input.f();
                                break;
                            // Tag 137 = 17 << 3 | 1, wire type 1 being a fixed 64-bit value, which
                            // is how a double is carried; tag 145 is field 18 in the same way.
                            case 137:
                                this.bitField0_ |= 65536;
                                this.doubleStat1 = input.c();
                                break;
                            case 145:
                                this.bitField0_ |= 131072;
                                this.doubleStat2 = input.c();
                                break;
                            case 152:
                                this.bitField0_ |= 262144;
                                this.int64Stat13 = input.f();
                                break;
                            case 160:
                                this.bitField0_ |= 524288;
                                this.int64Stat14 = input.f();
                                break;
                            case 168:
                                this.bitField0_ |= 1048576;
                                this.gpsTime = input.f();
                                break;
                            case 176:
                                this.bitField0_ |= 2097152;
                                this.alarmCount = input.f();
                                break;
                            case 184:
                                this.bitField0_ |= 4194304;
                                this.batteryCount = input.f();
                                break;
                            case 192:
                                this.bitField0_ |= 8388608;
                                this.int64Stat18 = input.f();
                                break;
                            case 200:
                                this.bitField0_ |= 16777216;
                                this.int64Stat19 = input.f();
                                break;
                            case 208:
                                this.bitField0_ |= 33554432;
                                this.cameraTime = input.f();
                                break;
                            case 216:
                                this.bitField0_ |= 67108864;
                                this.audioTime = input.f();
                                break;
                            case 224:
                                this.bitField0_ |= 134217728;
                                this.int64Stat22 = input.f();
                                break;
                            case 232:
                                this.bitField0_ |= 268435456;
                                this.bluetoothTime = input.f();
                                break;
                            case 240:
                                this.bitField0_ |= 536870912;
                                this.int64Stat24 = input.f();
                                break;
                            case 248:
                                this.bitField0_ |= 1073741824;
                                this.int64Stat25 = input.f();
                                break;
                            // Field 32 uses the last of the 32 bits in bitField0_
                            // (Integer.MIN_VALUE is 0x80000000), so fields 33 to 38 continue in
                            // bitField1_ starting again at bit 1.
                            case 256:
                                this.bitField0_ |= Integer.MIN_VALUE;
                                this.int64Stat26 = input.f();
                                break;
                            case 264:
                                this.bitField1_ |= 1;
                                this.extraA = input.f();
                                break;
                            case 272:
                                this.bitField1_ |= 2;
                                this.extraB = input.f();
                                break;
                            case 280:
                                this.bitField1_ |= 4;
                                this.extraC = input.f();
                                break;
                            case 288:
                                this.bitField1_ |= 8;
                                this.extraD = input.f();
                                break;
                            case 296:
                                this.bitField1_ |= 16;
                                this.extraE = input.f();
                                break;
                            case 304:
                                this.bitField1_ |= 32;
                                this.extraF = input.f();
                                break;
                            // Tag 314 = 39 << 3 | 2: each occurrence appends one more Label, so a
                            // repeated field keeps every entry in arrival order.
                            case 314:
                                // The list starts shared and unmodifiable, so it is replaced with
                                // a mutable one before the first append.
                                if (!this.labels_.isModifiable()) {
                                    this.labels_ = k();
                                }
                                this.labels_.add(input.readMessage(Label.parser(), extensionRegistry));
                                break;
                            // Any tag not listed is handed to parseUnknownField; when that returns
                            // false the message ends there, as with tag 0.
                            default:
                                if (parseUnknownField(tag, input)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Both failure paths attach the partly built message, so a caller can
                        // inspect what was read before the error.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                } catch (Throwable th) {
                    if (this.labels_.isModifiable()) {
                        this.labels_.makeImmutable();
                    }
                    g();
                    throw th;
                }
            }
            // After a normal end the list is made immutable as well, so a parsed message can be
            // shared without later appends.
            if (this.labels_.isModifiable()) {
                this.labels_.makeImmutable();
            }
            g();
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
         * A null enum is rejected at once; the stored value is always the enum's number, 0 or 1.
         */
        private void setSourceType(PowerSource value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0_ |= 4096;
            this.count = value.getNumber();
        }

        /**
         * Null labels are refused, so the list never holds a null element that would later fail in
         * writeTo.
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
            return DEFAULT_INSTANCE.h();
        }

        public static BatteryReport getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<BatteryReport> parser() {
            return DEFAULT_INSTANCE.x();
        }

        /**
         * The list is replaced by a mutable version only when the current one is frozen, so
         * repeated adds do not keep copying it.
         */
        private void ensureLabelsIsMutable() {
            if (!this.labels_.isModifiable()) {
                this.labels_ = b(this.labels_);
            }
        }

        private void setLevel(double value) {
            this.bitField0_ |= 131072;
            this.doubleStat2 = value;
        }

        private void setUptimeMs(long value) {
            this.bitField0_ |= 16;
            this.int64Stat2 = value;
        }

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

        private void setRxBytes(long value) {
            this.bitField0_ |= 8192;
            this.int64Stat10 = value;
        }

        private void setTxBytes(long value) {
            this.bitField0_ |= 16384;
            this.int64Stat11 = value;
        }

        private void setTemperature(long value) {
            this.bitField0_ |= 32768;
            this.int64Stat12 = value;
        }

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

        private void setSyncTime(long value) {
            this.bitField0_ |= Integer.MIN_VALUE;
            this.int64Stat26 = value;
        }

        public long getDischargeTime() {
            return this.dischargeTime_;
        }

        /**
         * Each has-method tests one bit: idle time is field 8 and bit 0x80 (1 << 7), i.e. field n
         * uses bit 1 << (n - 1) for n up to 32.
         */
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
         * A stored number not known to PowerSource reads back as INTERNAL rather than null, so
         * callers always get a value.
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

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            Object result = this;
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    result = new BatteryReport((CodedInputStream) arg0, (ExtensionRegistryLite) arg1);
                    break;
                case NEW_INSTANCE:
                    result = new BatteryReport(Internal.EMPTY_CODED_INPUT_STREAM, ExtensionRegistryLite.c());
                    break;
                // The result is cached in memoizedIsInitialized: -1 means not yet checked, 0 known
                // incomplete, 1 known complete.
                case IS_INITIALIZED: {
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == 1) {
                        result = DEFAULT_INSTANCE;
                        break;
                    }
                    // Null signals "not initialized" to the caller; a non-null result (the default
                    // instance) signals that all required fields are present.
                    if (isInitialized == 0) {
                        result = null;
                        break;
                    }
                    // arg0 decides whether this check may be cached; it is only cached when asked,
                    // so a check on a message still being changed is not stored.
                    boolean shouldMemoize = (Boolean) arg0;
                    // Label, code and tag (fields 1, 2 and 3) are the required fields; missing any
                    // one of them makes the message incomplete.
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
                // Freezing only touches the label list, the single mutable container in this
                // message; the scalar fields need nothing.
                case MAKE_IMMUTABLE:
                    this.labels_.makeImmutable();
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new Builder();
                    break;
                // Merging with the default instance is a no-op, so that common case skips all the
                // field checks.
                case MERGE_FROM:
                    if (arg0 != getDefaultInstance()) {
                        BatteryReport other = (BatteryReport) arg0;
                        // Only fields set in the other message overwrite this one; unset fields in
                        // other leave the current values as they are.
                        if (other.hasLabel()) {
                            // The strings are copied directly rather than through the setters,
                            // since a value already present in other cannot be null.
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
                        // The enum is carried over through getSourceType, which maps an
                        // out-of-range number to INTERNAL; such numbers are normally already held
                        // as unknown fields instead.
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
                        // Repeated labels are appended, not replaced: merging [a] into [b] gives
                        // [b, a].
                        if (!other.labels_.isEmpty()) {
                            // When this list is empty the other list is reused as is instead of
                            // copied; that relies on the other message's list being frozen.
                            if (this.labels_.isEmpty()) {
                                this.labels_ = other.labels_;
                            } else {
                                ensureLabelsIsMutable();
                                this.labels_.addAll(other.labels_);
                            }
                        }
                        // Unknown fields from other are merged too, so values this class does not
                        // understand survive a merge.
                        mergeUnknownFields(other.unknownFields);
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    // Double-checked locking: PARSER is volatile, so the parser is built once and
                    // every thread sees the finished object.
                    if (PARSER == null) {
                        synchronized (BatteryReport.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    result = PARSER;
                    break;
                // Any operation not listed here is not supported by this message type.
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        @Override
        public void writeTo(CodedOutputStream stream) throws IOException {
            // Fields are written in ascending field number and only when their presence bit is
            // set, so a value of 0 that was set is still written.
            if ((this.bitField0_ & 1) == 1) {
                stream.writeString(1, getLabel());
            }
            if ((this.bitField0_ & 2) == 2) {
                stream.a(2, this.code_);
            }
            if ((this.bitField0_ & 4) == 4) {
                stream.writeString(3, getTag());
            }
            if ((this.bitField0_ & 8) == 8) {
                stream.b(4, this.elapsedMs_);
            }
            if ((this.bitField0_ & 0x10) == 16) {
                stream.b(5, this.int64Stat2);
            }
            if ((this.bitField0_ & 0x20) == 32) {
                stream.b(6, this.chargeTime_);
            }
            if ((this.bitField0_ & 0x40) == 64) {
                stream.b(7, this.dischargeTime_);
            }
            if ((this.bitField0_ & 0x80) == 128) {
                stream.b(8, this.idleTime_);
            }
            if ((this.bitField0_ & 0x100) == 256) {
                stream.b(9, this.int64Stat6);
            }
            if ((this.bitField0_ & 0x200) == 512) {
                stream.b(10, this.int64Stat7);
            }
            if ((this.bitField0_ & 0x400) == 1024) {
                stream.b(11, this.int64Stat8);
            }
            if ((this.bitField0_ & 0x800) == 2048) {
                stream.b(12, this.cpuTime);
            }
            // Field 13 is written from the stored raw enum number, which is only set for 0 or 1.
            if ((this.bitField0_ & 0x1000) == 4096) {
                stream.d(13, this.count);
            }
            if ((this.bitField0_ & 0x2000) == 8192) {
                stream.b(14, this.int64Stat10);
            }
            if ((this.bitField0_ & 0x4000) == 16384) {
                stream.b(15, this.int64Stat11);
            }
            if ((this.bitField0_ & 0x8000) == 32768) {
                stream.b(16, this.int64Stat12);
            }
            if ((this.bitField0_ & 0x10000) == 65536) {
                stream.writeDouble(17, this.doubleStat1);
            }
            if ((this.bitField0_ & 0x20000) == 131072) {
                stream.writeDouble(18, this.doubleStat2);
            }
            if ((this.bitField0_ & 0x40000) == 262144) {
                stream.b(19, this.int64Stat13);
            }
            if ((this.bitField0_ & 0x80000) == 524288) {
                stream.b(20, this.int64Stat14);
            }
            if ((this.bitField0_ & 0x100000) == 1048576) {
                stream.b(21, this.gpsTime);
            }
            if ((this.bitField0_ & 0x200000) == 2097152) {
                stream.b(22, this.alarmCount);
            }
            if ((this.bitField0_ & 0x400000) == 4194304) {
                stream.b(23, this.batteryCount);
            }
            if ((this.bitField0_ & 0x800000) == 8388608) {
                stream.b(24, this.int64Stat18);
            }
            if ((this.bitField0_ & 0x1000000) == 16777216) {
                stream.b(25, this.int64Stat19);
            }
            if ((this.bitField0_ & 0x2000000) == 33554432) {
                stream.b(26, this.cameraTime);
            }
            if ((this.bitField0_ & 0x4000000) == 67108864) {
                stream.b(27, this.audioTime);
            }
            if ((this.bitField0_ & 0x8000000) == 134217728) {
                stream.b(28, this.int64Stat22);
            }
            if ((this.bitField0_ & 0x10000000) == 268435456) {
                stream.b(29, this.bluetoothTime);
            }
            if ((this.bitField0_ & 0x20000000) == 536870912) {
                stream.b(30, this.int64Stat24);
            }
            if ((this.bitField0_ & 0x40000000) == 1073741824) {
                stream.b(31, this.int64Stat25);
            }
            // The sign bit must be compared with Integer.MIN_VALUE: 0x80000000 is that same int,
            // and a test for > 0 would fail for this bit.
            if ((this.bitField0_ & 0x80000000) == Integer.MIN_VALUE) {
                stream.b(32, this.int64Stat26);
            }
            if ((this.bitField1_ & 1) == 1) {
                stream.b(33, this.extraA);
            }
            if ((this.bitField1_ & 2) == 2) {
                stream.b(34, this.extraB);
            }
            if ((this.bitField1_ & 4) == 4) {
                stream.b(35, this.extraC);
            }
            if ((this.bitField1_ & 8) == 8) {
                stream.b(36, this.extraD);
            }
            if ((this.bitField1_ & 0x10) == 16) {
                stream.b(37, this.extraE);
            }
            if ((this.bitField1_ & 0x20) == 32) {
                stream.b(38, this.extraF);
            }
            // Every label is written under field 39, one entry each, in list order; an empty list
            // writes nothing.
            for (int i = 0; i < this.labels_.size(); i++) {
                stream.b(39, this.labels_.get(i));
            }
            // Unknown fields are written last, after the known ones, so anything the parser did
            // not recognise is kept in the output.
            this.unknownFields.a(stream);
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
    }
}
