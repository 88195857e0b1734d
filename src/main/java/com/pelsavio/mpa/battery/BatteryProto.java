package com.pelsavio.mpa.battery;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class BatteryProto
{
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
    public interface AppInfoOrBuilder2 extends com.google.protobuf.MessageLiteOrBuilder
    {
    }

    /**
     * Message with many optional readings; DEFAULT_INSTANCE is built from an empty input, so every
     * field starts unset.
     */
    public static final class BatteryInfo2 extends com.google.protobuf.GeneratedMessageLite<BatteryInfo2, BatteryInfo2.DeviceInfoBuilder> implements BatteryInfoOrBuilder
    {
        private int bitField0;
        private static volatile com.google.protobuf.Parser<BatteryInfo2> PARSER;
        private static final BatteryInfo2 DEFAULT_INSTANCE;
        private String deviceId;
        private String serialNumber;
        private int bitField1;
        private String deviceModel;
        private String firmwareVersion;
        private String hardwareVersion;
        private String manufacturer;
        private long startTime;
        private long endTime;
        private long sampleTime;
        private String label;
        private double ambientNoise;
        private double humidity;
        private double cpuLoad;
        private double capacity;
        private double voltage;
        private double current;
        private double power;
        private double energy;
        private double chargeCounter;
        private double dischargeRate;
        private double chargeRate;
        private double cpuFrequency;
        private double gpuLoad;
        private double memoryUsage;
        private double storageUsage;
        private double screenBrightness;
        private double signalStrength;
        private double uplinkRate;
        private double latency;
        private double packetLoss;
        private double throughput;
        private float ambientTemperature;
        private float dewPoint;
        private float rainfall;
        private float linkSpeed;
        private float downlinkRate;
        private float batteryTemperature;
        private float cpuTemperature;
        private float skinTemperature;
        private float batteryLevel;
        private float batteryHealth;
        private float screenOnRatio;
        private float cpuUsage;
        private float memoryRatio;
        private float chargeSpeed;
        private float drainRate;
        private float wearLevel;
        private float efficiency;

        static
        {
            DEFAULT_INSTANCE = new BatteryInfo2(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
        }
    }

    /**
     * Enum numbers 0 and 1 are the values written to the wire; forNumber returns null for any
     * other number, so callers must handle unknown values.
     */
    public enum PowerState implements com.google.protobuf.Internal.EnumLite {
        PLUGGED(0, 0),
        UNPLUGGED(1, 1);

        private static final com.google.protobuf.Internal.EnumLiteMap<PowerState> internalValueMap;
        private final int value;

        static
        {
            internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<PowerState>()
            {
            };
        }

        PowerState(final int index, final int value) {
            this.value = value;
        }

        /**
         * Returns null, not an exception, for numbers outside 0 and 1.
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

    public enum PowerSource implements com.google.protobuf.Internal.EnumLite {
        INTERNAL(0, 0),
        EXTERNAL(1, 1);

        private static final com.google.protobuf.Internal.EnumLiteMap<PowerSource> internalValueMap;
        private final int value;

        static
        {
            internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<PowerSource>()
            {
            };
        }

        PowerSource(final int index, final int value) {
            this.value = value;
        }

        /**
         * Returns null for any number other than 0 and 1.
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
     * Report message holding name, version, timestamp and duration, plus five nested messages;
     * each field's presence is tracked by one bit in bitField0 (0x1 to 0x100, in field order 1 to
     * 9).
     */
    public static final class StateReport extends com.google.protobuf.GeneratedMessageLite<StateReport, StateReport.Builder> implements ChargeInfoOrBuilder
    {
        private byte memoizedIsInitialized;
        private int bitField0;
        private static final StateReport DEFAULT_INSTANCE;
        private static volatile com.google.protobuf.Parser<StateReport> PARSER;
        private String name;
        private String version;
        private long timestamp;
        private long duration;
        private com.pelsavio.mpa.battery.BatteryProto.BatteryInfo2 sensors;
        private com.pelsavio.mpa.battery.BatteryProto.BatteryInfo battery;
        private com.pelsavio.mpa.battery.BatteryProto.BatteryStatus network;
        private com.pelsavio.mpa.battery.BatteryProto.BatteryEventList storage;
        private com.pelsavio.mpa.battery.BatteryProto.AppInfo appInfo;

        static
        {
            DEFAULT_INSTANCE = new StateReport(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
        }

        /**
         * Parses a StateReport from the stream; strings start empty and longs at zero, and every
         * presence bit starts cleared, so an empty stream yields a message with nothing set.
         */
        private StateReport(final com.google.protobuf.CodedInputStream codedInput, final com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            this.memoizedIsInitialized = -1;
            this.bitField0 = 0;
            this.name = "";
            this.version = "";
            this.timestamp = 0L;
            this.duration = 0L;
            boolean done = false;
            // Reads tagged fields until the end tag or a field that cannot be kept as unknown.
            while (!done) {
                try {
                    try {
                        // Tag 0 means end of input; a tag is (field number << 3) | wire type, so
                        // 10 is field 1 length-delimited, 24 is field 3 varint, 42 is field 5
                        // length-delimited.
                        final int num = codedInput.a();
                        switch (num) {
                            case 0: {
                                done = true;
                                continue;
                            }
                            case 10:
                            {
                                final String b_3 = codedInput.k();
                                this.bitField0 |= 0x1;
                                this.name = b_3;
                                continue;
                            }
                            case 18: {
                                final String b_4 = codedInput.k();
                                this.bitField0 |= 0x2;
                                this.version = b_4;
                                continue;
                            }
                            case 24: {
                                this.bitField0 |= 0x4;
                                this.timestamp = codedInput.e();
                                continue;
                            }
                            case 32: {
                                this.bitField0 |= 0x8;
                                this.duration = codedInput.e();
                                continue;
                            }
                            case 42: {
                                // If sensors was already read once, a repeated occurrence of field
                                // 5 is merged into the earlier value instead of replacing it, as
                                // the protobuf wire rules require for singular message fields.
                                final com.pelsavio.mpa.battery.BatteryProto.BatteryInfo2.DeviceInfoBuilder sensors = ((this.bitField0 & 0x10) == 0x10) ? this.sensors.h() : null;
                                this.sensors = codedInput.readMessage(BatteryInfo2.parser(), extensionRegistry);
                                if (sensors != null) {
                                    sensors.a(this.sensors);
                                    // The merged copy replaces the freshly parsed one, so fields
                                    // set only in the earlier occurrence survive.
                                    this.sensors = (BatteryInfo2)sensors.e();
                                }
                                // The presence bit is set after the merge check, so the check
                                // above sees whether an earlier occurrence existed, not this one.
                                this.bitField0 |= 0x10;
                                continue;
                            }
                            case 50: {
                                // Same repeat-and-merge rule as sensors, for field 6 and presence
                                // bit 0x20.
                                final com.pelsavio.mpa.battery.BatteryProto.BatteryInfo.Builder battery = ((this.bitField0 & 0x20) == 0x20) ? this.battery.h() : null;
                                this.battery = codedInput.readMessage(BatteryInfo.parser(), extensionRegistry);
                                if (battery != null) {
                                    battery.a(this.battery);
                                    this.battery = (BatteryInfo)battery.e();
                                }
                                this.bitField0 |= 0x20;
                                continue;
                            }
                            case 58: {
                                // Same repeat-and-merge rule for field 7 and presence bit 0x40.
                                final com.pelsavio.mpa.battery.BatteryProto.BatteryStatus.Builder network = ((this.bitField0 & 0x40) == 0x40) ? this.network.h() : null;
                                this.network = codedInput.readMessage(BatteryStatus.parser(), extensionRegistry);
                                if (network != null) {
                                    network.a(this.network);
                                    this.network = (BatteryStatus)network.e();
                                }
                                this.bitField0 |= 0x40;
                                continue;
                            }
                            case 66: {
                                // Same repeat-and-merge rule for field 8 and presence bit 0x80.
                                final com.pelsavio.mpa.battery.BatteryProto.BatteryEventList.Builder storage = ((this.bitField0 & 0x80) == 0x80) ? this.storage.h() : null;
                                this.storage = codedInput.readMessage(BatteryEventList.parser(), extensionRegistry);
                                if (storage != null) {
                                    storage.a(this.storage);
                                    this.storage = (BatteryEventList)storage.e();
                                }
                                this.bitField0 |= 0x80;
                                continue;
                            }
                            case 74: {
                                // Same repeat-and-merge rule for field 9 and presence bit 0x100.
                                final com.pelsavio.mpa.battery.BatteryProto.AppInfo.Builder appInfo = ((this.bitField0 & 0x100) == 0x100) ? this.appInfo.h() : null;
                                this.appInfo = codedInput.readMessage(AppInfo.parser(), extensionRegistry);
                                if (appInfo != null) {
                                    appInfo.a(this.appInfo);
                                    this.appInfo = (AppInfo)appInfo.e();
                                }
                                this.bitField0 |= 0x100;
                                continue;
                            }
                            default: {
                                // Fields with unknown numbers are kept so writeTo can emit them
                                // again; a false return means an end-group tag, which also stops
                                // the loop.
                                if (!this.parseUnknownField(num, codedInput)) {
                                    done = true;
                                    continue;
                                }
                                continue;
                            }
                        }
                    }
                    catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached to the exception so callers can
                        // inspect what was read before the failure.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    }
                    catch (IOException e2) {
                        // Plain I/O errors are wrapped as protocol errors so callers see one
                        // failure type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                catch (Throwable throwable) {
                    // Unknown fields are frozen even when parsing fails, before the exception
                    // propagates.
                    this.g();
                    throw throwable;
                }
            }
            // Freezes the collected unknown fields once the end of input is reached.
            this.g();
        }

        public static StateReport.Builder newBuilder() {
            return StateReport.DEFAULT_INSTANCE.h();
        }

        public static StateReport getDefaultInstance() {
            return StateReport.DEFAULT_INSTANCE;
        }

        /**
         * Setting a scalar always marks it present, even when the value is zero, so it is written
         * by writeTo.
         */
        private void setTimestamp(final long timestamp) {
            this.bitField0 |= 0x4;
            this.timestamp = timestamp;
        }

        /**
         * Null is rejected here, so a present message field never holds null.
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
         * If no real value is held yet, the incoming message is taken as is; otherwise its set
         * fields are merged over the held value, keeping fields it leaves unset.
         */
        private void mergeNetwork(final BatteryStatus other) {
            if (this.network != null && this.network != BatteryStatus.getDefaultInstance()) {
                this.network = (BatteryStatus)((BatteryStatus.Builder)BatteryStatus.newBuilderFrom(this.network).a(other)).e();
            }
            else {
                this.network = other;
            }
            this.bitField0 |= 0x40;
        }

        private void mergeStorage(final BatteryEventList other) {
            if (this.storage != null && this.storage != BatteryEventList.getDefaultInstance()) {
                this.storage = (BatteryEventList)((BatteryEventList.Builder)BatteryEventList.newBuilderFrom(this.storage).a(other)).e();
            }
            else {
                this.storage = other;
            }
            this.bitField0 |= 0x80;
        }

        private void mergeBattery(final BatteryInfo other) {
            if (this.battery != null && this.battery != BatteryInfo.getDefaultInstance()) {
                this.battery = (BatteryInfo)((BatteryInfo.Builder)BatteryInfo.newBuilder(this.battery).a(other)).e();
            }
            else {
                this.battery = other;
            }
            this.bitField0 |= 0x20;
        }

        private void mergeSensors(final BatteryInfo2 other) {
            if (this.sensors != null && this.sensors != BatteryInfo2.getDefaultInstance()) {
                this.sensors = (BatteryInfo2)((BatteryInfo2.DeviceInfoBuilder)BatteryInfo2.toBuilder(this.sensors).a(other)).e();
            }
            else {
                this.sensors = other;
            }
            this.bitField0 |= 0x10;
        }

        private void mergeAppInfo(final AppInfo other) {
            if (this.appInfo != null && this.appInfo != AppInfo.getDefaultInstance()) {
                this.appInfo = (AppInfo)((AppInfo.Builder)AppInfo.newBuilderFrom(this.appInfo).a(other)).e();
            }
            else {
                this.appInfo = other;
            }
            this.bitField0 |= 0x100;
        }

        private void setVersion(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0 |= 0x2;
            this.version = value;
        }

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
         * Never returns null; an unset field reads as the default instance, so use hasSensors to
         * tell unset from empty.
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

        @Override
        protected final Object dynamicMethod(final com.google.protobuf.GeneratedMessageLite.MethodToInvoke methodToInvoke, final Object arg0, final Object arg1) {
            switch (methodToInvoke) {
                case PARSE_PARTIAL_FROM: {
                    return new StateReport((com.google.protobuf.CodedInputStream)arg0, (com.google.protobuf.ExtensionRegistryLite)arg1);
                }
                case NEW_INSTANCE: {
                    return new StateReport(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
                }
                // Result 1 is cached as valid and 0 as invalid; -1 means not yet checked. A
                // non-null return signals valid and null signals invalid.
                case IS_INITIALIZED: {
                    final byte memoizedIsInitialized;
                    if ((memoizedIsInitialized = this.memoizedIsInitialized) == 1) {
                        return StateReport.DEFAULT_INSTANCE;
                    }
                    if (memoizedIsInitialized == 0) {
                        return null;
                    }
                    final boolean shouldMemoize = (Boolean)arg0;
                    // Name, version, timestamp and duration are all required; a message missing
                    // any of them is invalid even if every nested message is valid.
                    boolean isInitialized = (this.hasName() && this.hasVersion() && this.hasTimestamp() && this.hasDuration());
                    // Nested battery, storage and appInfo are checked only when present. Sensors
                    // and network are never checked.
                    if (isInitialized && this.hasBattery() && !this.getBattery().isInitialized()) {
                        isInitialized = false;
                    }
                    if (isInitialized && this.hasStorage() && !this.getStorage().isInitialized()) {
                        isInitialized = false;
                    }
                    if (isInitialized && this.hasAppInfo() && !this.getAppInfo().isInitialized()) {
                        isInitialized = false;
                    }
                    // The result is cached only when the caller asks, so a check made while the
                    // message may still change is not frozen.
                    if (shouldMemoize) {
                        this.memoizedIsInitialized = (byte)(isInitialized ? 1 : 0);
                    }
                    return isInitialized ? StateReport.DEFAULT_INSTANCE : null;
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case MERGE_FROM: {
                    // Merging the default instance is a no-op; otherwise each set field of the
                    // source overwrites scalars here and merges nested messages.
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
                        // Unknown fields of the source are appended to this message's own.
                        this.a(stateReport.a);
                    }
                    return this;
                }
                case GET_DEFAULT_INSTANCE: {
                    return StateReport.DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Double-checked locking; PARSER is volatile, so the one parser built is seen
                    // fully by every thread.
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

        @Override
        public void writeTo(final CodedOutputStream output) throws IOException {
            // Only fields whose presence bit is set are written, in field-number order; scalars
            // set to zero are still written if marked present.
            if ((this.bitField0 & 0x1) == 0x1) {
                output.writeString(1, this.getName());
            }
            if ((this.bitField0 & 0x2) == 0x2) {
                output.writeString(2, this.getVersion());
            }
            if ((this.bitField0 & 0x4) == 0x4) {
                output.a(3, this.timestamp);
            }
            if ((this.bitField0 & 0x8) == 0x8) {
                output.a(4, this.duration);
            }
            if ((this.bitField0 & 0x10) == 0x10) {
                output.b(5, this.getSensors());
            }
            if ((this.bitField0 & 0x20) == 0x20) {
                output.b(6, this.getBattery());
            }
            if ((this.bitField0 & 0x40) == 0x40) {
                output.b(7, this.getNetwork());
            }
            if ((this.bitField0 & 0x80) == 0x80) {
                output.b(8, this.getStorage());
            }
            if ((this.bitField0 & 0x100) == 0x100) {
                output.b(9, this.getAppInfo());
            }
            // Unknown fields kept during parsing are written last, after all known fields.
            this.a.a(output);
        }

        @Override
        public int getSerializedSize() {
            // The size is computed once and cached; -1 means not yet computed. It must match
            // writeTo field by field, or the length written for an enclosing message will be
            // wrong.
            int n = this.c_3;
            if (n == -1) {
                n = 0;
                if ((this.bitField0 & 0x1) == 0x1) {
                    n += CodedOutputStream.computeStringSize(1, this.getName());
                }
                if ((this.bitField0 & 0x2) == 0x2) {
                    n += CodedOutputStream.computeStringSize(2, this.getVersion());
                }
                if ((this.bitField0 & 0x4) == 0x4) {
                    n += CodedOutputStream.d(3, this.timestamp);
                }
                if ((this.bitField0 & 0x8) == 0x8) {
                    n += CodedOutputStream.d(4, this.duration);
                }
                if ((this.bitField0 & 0x10) == 0x10) {
                    n += CodedOutputStream.e(5, this.getSensors());
                }
                if ((this.bitField0 & 0x20) == 0x20) {
                    n += CodedOutputStream.e(6, this.getBattery());
                }
                if ((this.bitField0 & 0x40) == 0x40) {
                    n += CodedOutputStream.e(7, this.getNetwork());
                }
                if ((this.bitField0 & 0x80) == 0x80) {
                    n += CodedOutputStream.e(8, this.getStorage());
                }
                if ((this.bitField0 & 0x100) == 0x100) {
                    n += CodedOutputStream.e(9, this.getAppInfo());
                }
                // Unknown fields count toward the size just as writeTo emits them.
                n += this.a.e();
                this.c_3 = n;
            }
            return n;
        }

        /**
         * Each setter first calls b(), which makes a private copy of the message being built, then
         * changes that copy, so messages already built are never changed.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<StateReport, StateReport.Builder> implements ChargeInfoOrBuilder
        {
            private Builder() {
                super(StateReport.DEFAULT_INSTANCE);
            }

            public Builder setTimestamp(final long value) {
                this.b();
                ((StateReport) this.a).setTimestamp(value);
                return this;
            }

            public Builder setNetwork(final BatteryStatus value) {
                this.b();
                ((StateReport)this.a).setNetwork(value);
                return this;
            }

            public Builder setStorage(final BatteryEventList value) {
                this.b();
                ((StateReport)this.a).setStorage(value);
                return this;
            }

            public Builder setBattery(final BatteryInfo value) {
                this.b();
                ((StateReport)this.a).setBattery(value);
                return this;
            }

            public Builder setSensors(final BatteryInfo2 value) {
                this.b();
                ((StateReport)this.a).setSensors(value);
                return this;
            }

            public Builder setAppInfo(final AppInfo value) {
                this.b();
                ((StateReport)this.a).setAppInfo(value);
                return this;
            }

            public Builder setName(final String value) {
                this.b();
                ((StateReport)this.a).setName(value);
                return this;
            }

            public Builder setDuration(final long value) {
                this.b();
                ((StateReport)this.a).setDuration(value);
                return this;
            }

            public Builder setVersion(final String value) {
                this.b();
                ((StateReport)this.a).setVersion(value);
                return this;
            }
        }
    }

    /**
     * App details message; package name, version name and installer are all required. Its fields
     * are numbered 3, 4 and 5, not 1 to 3, and those numbers must match in parsing, writing and
     * sizing.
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
            DEFAULT_INSTANCE = new AppInfo(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
        }

        /**
         * Tags 26, 34 and 42 are fields 3, 4 and 5 with the length-delimited wire type; any other
         * tag is kept as an unknown field.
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
                        final int num = codedInput.a();
                        switch (num) {
                            case 0: {
                                done = true;
                                continue;
                            }
                            case 26:
                            {
                                final String b_0 = codedInput.k();
                                this.bitField0 |= 0x1;
                                this.packageName = b_0;
                                continue;
                            }
                            case 34: {
                                final String b_2 = codedInput.k();
                                this.bitField0 |= 0x2;
                                this.versionName = b_2;
                                continue;
                            }
                            case 42: {
                                final String b_3 = codedInput.k();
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
                    this.g();
                    throw throwable;
                }
            }
            this.g();
        }

        /**
         * Starts a new builder holding a copy of the given message's fields.
         */
        public static Builder newBuilderFrom(final AppInfo original) {
            return (Builder)((Builder)AppInfo.DEFAULT_INSTANCE.h()).a(original);
        }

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
            return AppInfo.DEFAULT_INSTANCE.h();
        }

        public static AppInfo getDefaultInstance() {
            return AppInfo.DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<AppInfo> parser() {
            return AppInfo.DEFAULT_INSTANCE.x();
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
                    return new AppInfo(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
                }
                case IS_INITIALIZED: {
                    final byte memoizedIsInitialized;
                    if ((memoizedIsInitialized = this.memoizedIsInitialized) == 1) {
                        return AppInfo.DEFAULT_INSTANCE;
                    }
                    if (memoizedIsInitialized == 0) {
                        return null;
                    }
                    final boolean shouldMemoize = (Boolean)arg0;
                    // All three strings must be present; an empty string still counts as present
                    // once set.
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
                case MERGE_FROM: {
                    // Strings from the source overwrite this message's only where the source marks
                    // them present.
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
                        this.a(appInfo.a);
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
            this.a.a(output);
        }

        @Override
        public int getSerializedSize() {
            // Cached like StateReport's size; must agree with the field numbers 3 to 5 used in
            // writeTo.
            int n = this.c_3;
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
                n += this.a.e();
                this.c_3 = n;
            }
            return n;
        }

        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<AppInfo, Builder> implements AppInfoOrBuilder2
        {
            private Builder() {
                super(AppInfo.DEFAULT_INSTANCE);
            }

            public Builder setPackageName(final String value) {
                this.b();
                ((AppInfo)super.a).setPackageName(value);
                return this;
            }

            public Builder setVersionName(final String value) {
                this.b();
                ((AppInfo)super.a).setVersionName(value);
                return this;
            }

            public Builder setInstaller(final String value) {
                this.b();
                ((AppInfo)super.a).setInstaller(value);
                return this;
            }
        }
    }
}
