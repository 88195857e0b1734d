package com.pelsavio.mpa.battery;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class BatteryProto {

    public interface ChargeInfoOrBuilder extends com.google.protobuf.ab {}

    public interface AppInfoOrBuilder2 extends com.google.protobuf.ab {}

    public interface BatteryInfoOrBuilder extends com.google.protobuf.ab {}

    public interface BatteryEventOrBuilder extends com.google.protobuf.ab {}

    public interface SessionOrBuilder extends com.google.protobuf.ab {}

    public interface BatteryOrBuilder extends com.google.protobuf.ab {}

    public interface ChargeCycleOrBuilder extends com.google.protobuf.ab {}

    public interface AppInfoOrBuilder extends com.google.protobuf.ab {}

    public interface EventOrBuilder extends com.google.protobuf.ab {}

    public interface ThermalOrBuilder extends com.google.protobuf.ab {}

    public interface BatteryStatusOrBuilder extends com.google.protobuf.ab {}

    public interface BatteryEventListOrBuilder extends com.google.protobuf.ab {}

    public static final class BatteryReport extends com.google.protobuf.p<BatteryProto.BatteryReport, BatteryProto.BatteryReport.Builder> implements BatteryReportOrBuilder {
        /**
         * The shared default instance is built from the empty input q.e, so every field keeps its
         * default value and no presence bit is set.
         */
        private static final BatteryProto.BatteryReport DEFAULT_INSTANCE = new BatteryProto.BatteryReport(com.google.protobuf.q.e, com.google.protobuf.m.c());
        private String label;
        private int code;
        private String tag;
        private long elapsedMs;
        private long uptimeMs;
        private long chargeTime;
        private long dischargeTime;
        private long idleTime;
        private long wakeCount;
        private long screenOnTime;
        private long screenOffTime;
        private long cpuTime;
        private int sourceType;
        private long wifiBytes;
        private long vibrationCount;
        private long wakelockTime;
        private double voltage;
        private double level;
        private long value128;
        private long mobileBytes;
        private long gpsTime;
        private long alarmCount;
        private long batteryCount;
        private long networkCount;
        private long sensorCount;
        private long cameraTime;
        private long audioTime;
        private long value27;
        private long bluetoothTime;
        private long value29;
        private long jobTime;
        private long syncTime;
        private long extraA;
        private long extraB;
        private long extraC;
        private long extraD;
        private long extraE;
        private long value256;
        private com.google.protobuf.q.d<Label> entries;
        private int bitField0_;
        private int bitField1_;

        /**
         * Presence of field 38 is bit 0x20 of the second bit field, not the first, because the
         * first one is full after field 32.
         */
        public boolean hasValue256() {
            return (bitField1_ & 0x20) == 32;
        }

        public long getValue256() {
            return value256;
        }

        public long getValue128() {
            return value128;
        }

        public boolean hasMobileBytes() {
            return (bitField0_ & 0x80000) == 524288;
        }

        public long getMobileBytes() {
            return mobileBytes;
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
            return networkCount;
        }

        public boolean hasSensorCount() {
            return (bitField0_ & 0x1000000) == 16777216;
        }

        public long getSensorCount() {
            return sensorCount;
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

        public boolean hasValue27() {
            return (bitField0_ & 0x8000000) == 134217728;
        }

        public long getValue27() {
            return value27;
        }

        public boolean hasBluetoothTime() {
            return (bitField0_ & 0x10000000) == 268435456;
        }

        public long getBluetoothTime() {
            return bluetoothTime;
        }

        public boolean hasValue29() {
            return (bitField0_ & 0x20000000) == 536870912;
        }

        public long getValue29() {
            return value29;
        }

        public boolean hasJobTime() {
            return (bitField0_ & 0x40000000) == 1073741824;
        }

        public long getJobTime() {
            return jobTime;
        }

        /**
         * This is the top bit of bitField0_, so an equality test with a positive constant would
         * never match.
         */
        public boolean hasSyncTime() {
            return (bitField0_ & 0x80000000) == Integer.MIN_VALUE;
        }

        // Serialized size, computed once and cached.
        @Override
        public int b() {
            int size = this.c_3;
            if (size == -1) {
                int fieldsSize = 0;
                if ((bitField0_ & 1) == 1) {
                    fieldsSize = 0 + CodedOutputStream.b(1, getLabel());
                }
                if ((bitField0_ & 2) == 2) {
                    fieldsSize += CodedOutputStream.e(2, code);
                }
                if ((bitField0_ & 4) == 4) {
                    fieldsSize += CodedOutputStream.b(3, getTag());
                }
                if ((bitField0_ & 8) == 8) {
                    fieldsSize += CodedOutputStream.e(4, elapsedMs);
                }
                if ((bitField0_ & 0x10) == 16) {
                    fieldsSize += CodedOutputStream.e(5, uptimeMs);
                }
                if ((bitField0_ & 0x20) == 32) {
                    fieldsSize += CodedOutputStream.e(6, chargeTime);
                }
                if ((bitField0_ & 0x40) == 64) {
                    fieldsSize += CodedOutputStream.e(7, dischargeTime);
                }
                if ((bitField0_ & 0x80) == 128) {
                    fieldsSize += CodedOutputStream.e(8, idleTime);
                }
                if ((bitField0_ & 0x100) == 256) {
                    fieldsSize += CodedOutputStream.e(9, wakeCount);
                }
                if ((bitField0_ & 0x200) == 512) {
                    fieldsSize += CodedOutputStream.e(10, screenOnTime);
                }
                if ((bitField0_ & 0x400) == 1024) {
                    fieldsSize += CodedOutputStream.e(11, screenOffTime);
                }
                if ((bitField0_ & 0x800) == 2048) {
                    fieldsSize += CodedOutputStream.e(12, cpuTime);
                }
                if ((bitField0_ & 0x1000) == 4096) {
                    fieldsSize += CodedOutputStream.h(13, sourceType);
                }
                if ((bitField0_ & 0x2000) == 8192) {
                    fieldsSize += CodedOutputStream.e(14, wifiBytes);
                }
                if ((bitField0_ & 0x4000) == 16384) {
                    fieldsSize += CodedOutputStream.e(15, vibrationCount);
                }
                if ((bitField0_ & 0x8000) == 32768) {
                    fieldsSize += CodedOutputStream.e(16, wakelockTime);
                }
                if ((bitField0_ & 0x10000) == 65536) {
                    fieldsSize += CodedOutputStream.b(17, voltage);
                }
                if ((bitField0_ & 0x20000) == 131072) {
                    fieldsSize += CodedOutputStream.b(18, level);
                }
                if ((bitField0_ & 0x40000) == 262144) {
                    fieldsSize += CodedOutputStream.e(19, value128);
                }
                if ((bitField0_ & 0x80000) == 524288) {
                    fieldsSize += CodedOutputStream.e(20, mobileBytes);
                }
                if ((bitField0_ & 0x100000) == 1048576) {
                    fieldsSize += CodedOutputStream.e(21, gpsTime);
                }
                if ((bitField0_ & 0x200000) == 2097152) {
                    fieldsSize += CodedOutputStream.e(22, alarmCount);
                }
                if ((bitField0_ & 0x400000) == 4194304) {
                    fieldsSize += CodedOutputStream.e(23, batteryCount);
                }
                if ((bitField0_ & 0x800000) == 8388608) {
                    fieldsSize += CodedOutputStream.e(24, networkCount);
                }
                if ((bitField0_ & 0x1000000) == 16777216) {
                    fieldsSize += CodedOutputStream.e(25, sensorCount);
                }
                if ((bitField0_ & 0x2000000) == 33554432) {
                    fieldsSize += CodedOutputStream.e(26, cameraTime);
                }
                if ((bitField0_ & 0x4000000) == 67108864) {
                    fieldsSize += CodedOutputStream.e(27, audioTime);
                }
                if ((bitField0_ & 0x8000000) == 134217728) {
                    fieldsSize += CodedOutputStream.e(28, value27);
                }
                if ((bitField0_ & 0x10000000) == 268435456) {
                    fieldsSize += CodedOutputStream.e(29, bluetoothTime);
                }
                if ((bitField0_ & 0x20000000) == 536870912) {
                    fieldsSize += CodedOutputStream.e(30, value29);
                }
                if ((bitField0_ & 0x40000000) == 1073741824) {
                    fieldsSize += CodedOutputStream.e(31, jobTime);
                }
                // Bit 31 is compared with Integer.MIN_VALUE because 0x80000000 is negative as an
                // int, so the test result is equal to that bit pattern, not to a positive number.
                if ((bitField0_ & 0x80000000) == Integer.MIN_VALUE) {
                    fieldsSize += CodedOutputStream.e(32, syncTime);
                }
                if ((bitField1_ & 1) == 1) {
                    fieldsSize += CodedOutputStream.e(33, extraA);
                }
                if ((bitField1_ & 2) == 2) {
                    fieldsSize += CodedOutputStream.e(34, extraB);
                }
                if ((bitField1_ & 4) == 4) {
                    fieldsSize += CodedOutputStream.e(35, extraC);
                }
                if ((bitField1_ & 8) == 8) {
                    fieldsSize += CodedOutputStream.e(36, extraD);
                }
                if ((bitField1_ & 0x10) == 16) {
                    fieldsSize += CodedOutputStream.e(37, extraE);
                }
                // Field 38 is the last presence-guarded field. Its size seeds the running total
                // that the repeated entries (field 39) then add to, one length-prefixed message
                // per element.
                int totalSize = (bitField1_ & 0x20) == 32 ? fieldsSize + CodedOutputStream.e(38, value256) : fieldsSize;
                for (int index = 0; index < entries.size(); index++) {
                    totalSize += CodedOutputStream.e(39, entries.get(index));
                }
                size = a.e() + totalSize;
                this.c_3 = size;
            }
            return size;
        }

        public boolean hasLabel() {
            return (bitField0_ & 1) == 1;
        }

        public String getLabel() {
            return label;
        }

        public boolean hasCode() {
            return (bitField0_ & 2) == 2;
        }

        public int getCode() {
            return code;
        }

        public boolean hasTag() {
            return (bitField0_ & 4) == 4;
        }

        public String getTag() {
            return tag;
        }

        public boolean hasElapsedMs() {
            return (bitField0_ & 8) == 8;
        }

        public long getElapsedMs() {
            return elapsedMs;
        }

        public boolean hasUptimeMs() {
            return (bitField0_ & 0x10) == 16;
        }

        public long getUptimeMs() {
            return uptimeMs;
        }

        public boolean hasChargeTime() {
            return (bitField0_ & 0x20) == 32;
        }

        public long getChargeTime() {
            return chargeTime;
        }

        public boolean hasDischargeTime() {
            return (bitField0_ & 0x40) == 64;
        }

        public static final class Builder extends com.google.protobuf.p.a_2<BatteryProto.BatteryReport, Builder> implements BatteryReportOrBuilder {
            private Builder() {
                super(BatteryProto.BatteryReport.DEFAULT_INSTANCE);
            }

            public Builder setExtraD(long value) {
                // b() runs before each write to the wrapped message, the same as in every setter
                // of this builder.
                b();
                ((BatteryProto.BatteryReport) a).setExtraD(value);
                return this;
            }

            public Builder setExtraE(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setExtraE(value);
                return this;
            }

            public Builder setExtraF(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setExtraF(value);
                return this;
            }

            public Builder setVoltage(double value) {
                b();
                ((BatteryProto.BatteryReport) a).setVoltage(value);
                return this;
            }

            public Builder setCode(int value) {
                b();
                ((BatteryProto.BatteryReport) a).setCode(value);
                return this;
            }

            public Builder setElapsedMs(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setElapsedMs(value);
                return this;
            }

            public Builder setSourceType(PowerSource value) {
                b();
                ((BatteryProto.BatteryReport) a).setSourceType(value);
                return this;
            }

            public Builder addEntries(Label value) {
                b();
                ((BatteryProto.BatteryReport) a).addEntries(value);
                return this;
            }

            public Builder setLabel(String value) {
                b();
                ((BatteryProto.BatteryReport) a).setLabel(value);
                return this;
            }

            public Builder setLevel(double value) {
                b();
                ((BatteryProto.BatteryReport) a).setLevel(value);
                return this;
            }

            public Builder setUptimeMs(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setUptimeMs(value);
                return this;
            }

            public Builder setTag(String value) {
                b();
                ((BatteryProto.BatteryReport) a).setTag(value);
                return this;
            }

            public Builder setChargeTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setChargeTime(value);
                return this;
            }

            public Builder setDischargeTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setDischargeTime(value);
                return this;
            }

            public Builder setIdleTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setIdleTime(value);
                return this;
            }

            public Builder setWakeCount(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setWakeCount(value);
                return this;
            }

            public Builder setScreenOnTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setScreenOnTime(value);
                return this;
            }

            public Builder setScreenOffTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setScreenOffTime(value);
                return this;
            }

            public Builder setCpuTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setCpuTime(value);
                return this;
            }

            public Builder setWifiBytes(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setWifiBytes(value);
                return this;
            }

            public Builder setMobileBytes(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setMobileBytes(value);
                return this;
            }

            public Builder setGpsTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setGpsTime(value);
                return this;
            }

            public Builder setAlarmCount(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setAlarmCount(value);
                return this;
            }

            public Builder setBatteryCount(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setBatteryCount(value);
                return this;
            }

            public Builder setNetworkCount(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setNetworkCount(value);
                return this;
            }

            public Builder setSensorCount(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setSensorCount(value);
                return this;
            }

            public Builder setCameraTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setCameraTime(value);
                return this;
            }

            public Builder setAudioTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setAudioTime(value);
                return this;
            }

            public Builder setVibrationCount(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setVibrationCount(value);
                return this;
            }

            public Builder setBluetoothTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setBluetoothTime(value);
                return this;
            }

            public Builder setWakelockTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setWakelockTime(value);
                return this;
            }

            public Builder setJobTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setJobTime(value);
                return this;
            }

            public Builder setSyncTime(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setSyncTime(value);
                return this;
            }

            public Builder setExtraA(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setExtraA(value);
                return this;
            }

            public Builder setExtraB(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setExtraB(value);
                return this;
            }

            public Builder setExtraC(long value) {
                b();
                ((BatteryProto.BatteryReport) a).setExtraC(value);
                return this;
            }
        }
    }

    public interface BatteryReportOrBuilder extends com.google.protobuf.ab {}

    public static final class Label extends com.google.protobuf.p<Label, Label.Builder> implements ActivityOrBuilder {
        private static volatile com.google.protobuf.af<Label> PARSER;
        private static final Label DEFAULT_INSTANCE = new Label(com.google.protobuf.q.e, com.google.protobuf.m.c());
        private String name_ = "";
        private com.google.protobuf.q.d<Report> timestamps_ = l();
        private int bitField0_;

        // Reads fields from the stream until its end or an unparsable tag.
        private Label(com.google.protobuf.g input, com.google.protobuf.m extensionRegistry) {
            int done = 0;
            while (done == 0) {
                try {
                    try {
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = 1;
                                continue;
                            case 10:
                                {
                                    String value = input.k();
                                    bitField0_ |= 1;
                                    name_ = value;
                                    continue;
                                }
                            case 18:
                                {
                                    // The list starts as the shared empty default, so a mutable
                                    // list is made before the first element is added. Later
                                    // elements reuse it.
                                    if (!timestamps_.a()) {
                                        timestamps_ = k();
                                    }
                                    timestamps_.add(input.a(Report.parser(), extensionRegistry));
                                    continue;
                                }
                            // Unrecognised tags are handed to a(tag, input). A false result stops
                            // parsing without an error.
                            default:
                                if (!a(tag, input)) {
                                    done = 1;
                                }
                                continue;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse failures are rethrown unchecked, with this partly filled message
                        // attached to the exception.
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).a(this));
                    }
                } catch (Throwable t) {
                    // The list is frozen and g() is called on both the failure path and the normal
                    // path, so a partial message leaves in the same finished state as a complete
                    // one.
                    if (timestamps_.a()) {
                        timestamps_.b();
                    }
                    g();
                    throw t;
                }
            }
            // After the loop the timestamp list is frozen, so a parsed message cannot be appended
            // to through that list.
            if (timestamps_.a()) {
                timestamps_.b();
            }
            g();
        }

        /**
         * Null is rejected before the list is touched, so a failed call leaves the list unchanged.
         */
        private void addTimestamps(Report value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureTimestampsIsMutable();
            timestamps_.add(value);
        }

        /**
         * Null is rejected. Setting a name also sets its presence bit, so an empty string still
         * counts as present and is serialized.
         */
        private void setName(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 1;
            name_ = value;
        }

        public static Label.Builder newBuilder() {
            return DEFAULT_INSTANCE.h();
        }

        public static Label getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.af<Label> parser() {
            return DEFAULT_INSTANCE.x();
        }

        /**
         * Copies the list only when it is not already mutable. Repeated adds then share one copy.
         */
        private void ensureTimestampsIsMutable() {
            if (!timestamps_.a()) {
                timestamps_ = b(timestamps_);
            }
        }

        @Override
        protected final Object a(com.google.protobuf.p.c method, Object arg0, Object arg1) {
            Object result = this;
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    result = new Label((com.google.protobuf.g) arg0, (com.google.protobuf.m) arg1);
                    break;
                case NEW_INSTANCE:
                    result = new Label(com.google.protobuf.q.e, com.google.protobuf.m.c());
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                // Freezes the repeated field. No other field needs freezing, so nothing is
                // returned.
                case MAKE_IMMUTABLE:
                    timestamps_.b();
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new Label.Builder();
                    break;
                case MERGE_FROM:
                    // Merging the default instance is a no-op. Otherwise a name that is present
                    // overwrites this one, and timestamps are appended after the existing ones.
                    if (arg0 != getDefaultInstance()) {
                        Label other = (Label) arg0;
                        if (other.hasName()) {
                            bitField0_ |= 1;
                            name_ = other.name_;
                        }
                        if (!other.timestamps_.isEmpty()) {
                            // When this list is empty, the other message's list is taken by
                            // reference rather than copied. Any later append goes through
                            // ensureTimestampsIsMutable first.
                            if (timestamps_.isEmpty()) {
                                timestamps_ = other.timestamps_;
                            } else {
                                ensureTimestampsIsMutable();
                                timestamps_.addAll(other.timestamps_);
                            }
                        }
                        a(other.a);
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    // Double-checked creation of the shared parser. PARSER is volatile, so a
                    // thread that sees it non-null also sees it fully built.
                    if (PARSER == null) {
                        synchronized (Label.class) {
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

        @Override
        public void a(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 1) == 1) {
                output.a(1, getName());
            }
            for (int i = 0; i < timestamps_.size(); i++) {
                output.b(2, timestamps_.get(i));
            }
            a.a(output);
        }

        @Override
        public int b() {
            int i = 0;
            int size = this.c_3;
            if (size == -1) {
                // Same caching rule as the other messages. An absent name adds 0 bytes, and each
                // timestamp adds a tag, a length and the nested message.
                int fieldsSize = (bitField0_ & 1) == 1 ? CodedOutputStream.b(1, getName()) + 0 : 0;
                for (; i < timestamps_.size(); i++) {
                    fieldsSize = CodedOutputStream.e(2, timestamps_.get(i)) + fieldsSize;
                }
                size = a.e() + fieldsSize;
                this.c_3 = size;
            }
            return size;
        }

        public boolean hasName() {
            return (bitField0_ & 1) == 1;
        }

        public String getName() {
            return name_;
        }

        public static final class Builder extends com.google.protobuf.p.a_2<Label, Label.Builder> implements ActivityOrBuilder {
            private Builder() {
                super(Label.DEFAULT_INSTANCE);
            }

            public Label.Builder addTimestamps(Report value) {
                b();
                ((Label) a).addTimestamps(value);
                return this;
            }

            public Label.Builder setName(String value) {
                b();
                ((Label) a).setName(value);
                return this;
            }
        }
    }

    public interface ActivityOrBuilder extends com.google.protobuf.ab {}

    public static final class Report extends com.google.protobuf.p<Report, Report.Builder> implements MetricOrBuilder {
        private static volatile com.google.protobuf.af<Report> PARSER;
        private static final Report DEFAULT_INSTANCE = new Report(com.google.protobuf.q.e, com.google.protobuf.m.c());
        private long millis_ = 0L;
        private int bitField0_;

        // Reads fields from the stream until its end or an unparsable tag.
        private Report(com.google.protobuf.g input, com.google.protobuf.m extensionRegistry) {
            int done = 0;
            while (done == 0) {
                try {
                    try {
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = 1;
                                continue;
                            case 8:
                                bitField0_ |= 1;
                                millis_ = input.f();
                                continue;
                            default:
                                if (!a(tag, input)) {
                                    done = 1;
                                }
                                continue;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).a(this));
                    }
                } catch (Throwable t) {
                    g();
                    throw t;
                }
            }
            g();
        }

        /**
         * Setting millis marks it present even when the value is 0, so a zero is still written
         * out.
         */
        private void setMillis(long value) {
            bitField0_ |= 1;
            millis_ = value;
        }

        public static Report.Builder newBuilder() {
            return DEFAULT_INSTANCE.h();
        }

        public static Report getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.af<Report> parser() {
            return DEFAULT_INSTANCE.x();
        }

        @Override
        protected final Object a(com.google.protobuf.p.c method, Object arg0, Object arg1) {
            Object result = this;
            switch (method) {
                case PARSE_PARTIAL_FROM:
                    result = new Report((com.google.protobuf.g) arg0, (com.google.protobuf.m) arg1);
                    break;
                case NEW_INSTANCE:
                    result = new Report(com.google.protobuf.q.e, com.google.protobuf.m.c());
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
                // A present millis in the other message overwrites this one; unknown fields are
                // merged as well.
                case MERGE_FROM:
                    if (arg0 != getDefaultInstance()) {
                        Report other = (Report) arg0;
                        if (other.hasMillis()) {
                            setMillis(other.getMillis());
                        }
                        a(other.a);
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (Report.class) {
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

        @Override
        public void a(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 1) == 1) {
                output.b(1, millis_);
            }
            a.a(output);
        }

        @Override
        public int b() {
            int size = this.c_3;
            if (size == -1) {
                // Cached as in the other messages. With millis absent, the size is just that of
                // the unknown fields.
                size = ((bitField0_ & 1) == 1 ? 0 + CodedOutputStream.e(1, millis_) : 0) + a.e();
                this.c_3 = size;
            }
            return size;
        }

        public boolean hasMillis() {
            return (bitField0_ & 1) == 1;
        }

        public long getMillis() {
            return millis_;
        }

        /**
         * Every setter calls b() before it writes to the wrapped message a, then returns the
         * builder so calls can be chained.
         */
        public static final class Builder extends com.google.protobuf.p.a_2<Report, Report.Builder> implements MetricOrBuilder {
            private Builder() {
                super(Report.DEFAULT_INSTANCE);
            }

            public Report.Builder setMillis(long value) {
                b();
                ((Report) a).setMillis(value);
                return this;
            }
        }
    }

    public interface MetricOrBuilder extends com.google.protobuf.ab {}

    public enum PowerState implements com.google.protobuf.q.a_2 {
        PLUGGED(0, 0),
        UNPLUGGED(1, 1);

        private static final com.google.protobuf.q.b_2<PowerState> internalValueMap = new com.google.protobuf.q.b_2<PowerState>() {};
        private final int value;

        PowerState(int index, int value) {
            this.value = value;
        }

        /**
         * Returns null for any number other than 0 or 1, so callers must handle values that are
         * not defined here.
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

        /**
         * The number returned here is the one written to the wire, for example UNPLUGGED gives 1.
         */
        @Override
        public final int a() {
            return value;
        }
    }

    public enum PowerSource implements com.google.protobuf.q.a_2 {
        INTERNAL(0, 0),
        EXTERNAL(1, 1);

        private static final com.google.protobuf.q.b_2<PowerSource> internalValueMap = new com.google.protobuf.q.b_2<PowerSource>() {};
        private final int value;

        PowerSource(int index, int value) {
            this.value = value;
        }

        /**
         * Returns null for numbers outside 0 and 1, so callers must check the result before using
         * it.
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

        /**
         * The number returned here is the one written to the wire, for example EXTERNAL gives 1.
         */
        @Override
        public final int a() {
            return value;
        }
    }
}
