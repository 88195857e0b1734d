package com.pelsavio.mpa.battery;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Holds lite protobuf message classes and enums for battery data; each message records which
 * fields were set in bit masks and writes only those fields.
 */
public final class BatteryProto {

    public interface ChargeInfoOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface AppInfoOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface BatteryInfoOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface BatteryEventOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface SessionOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface BatteryOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface RecordOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface EventOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface DeviceEventExtraOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface ActivityOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public interface MetricOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public enum PowerState implements com.google.protobuf.Internal.EnumLite {
        PLUGGED(0, 0),
        UNPLUGGED(1, 1);

        private static final com.google.protobuf.Internal.EnumLiteMap<PowerState> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<PowerState>() {};
        private final int value;

        @Override
        public final int getNumber() {
            return value;
        }

        public static PowerState forNumber(int value) {
            switch (value) {
                case 0: return PLUGGED;
                case 1: return UNPLUGGED;
                default: return null;
            }
        }

        PowerState(int ordinal, int value) {
            this.value = value;
        }
    }

    public enum PowerSource implements com.google.protobuf.Internal.EnumLite {
        INTERNAL(0, 0),
        EXTERNAL(1, 1);

        private static final com.google.protobuf.Internal.EnumLiteMap<PowerSource> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<PowerSource>() {};
        private final int value;

        @Override
        public final int getNumber() {
            return value;
        }

        public static PowerSource forNumber(int value) {
            switch (value) {
                case 0: return INTERNAL;
                case 1: return EXTERNAL;
                default: return null;
            }
        }

        PowerSource(int ordinal, int value) {
            this.value = value;
        }
    }

    public static final class PowerEvent extends com.google.protobuf.GeneratedMessageLite<PowerEvent, PowerEvent.Builder> implements ThermalOrBuilder {

        private static final PowerEvent DEFAULT_INSTANCE =
                new PowerEvent(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
        private int state_;
        private long timestamp_;
        private int bitField0_;

        private PowerEvent(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            state_ = 0;
            timestamp_ = 0L;
            boolean done = false;
            try {
                while (!done) {
                    try {
                        int tag = input.a();
                        switch (tag) {
                            // A zero tag marks the end of the input.
                            case 0:
                                done = true;
                                break;
                            // Tag 8 is field 1 with wire type 0 (1 << 3 | 0); tag 16 is field 2
                            // with wire type 0.
                            case 8:
                                int value = input.o();
                                // Only numbers 0 and 1 are accepted as a state; any other number
                                // leaves bitField0_ bit 1 clear, so hasState() stays false and the
                                // number survives only among the unknown fields.
                                if (PowerState.forNumber(value) == null) {
                                    // Unknown enum numbers are kept as unknown varint fields.
                                    super.a(1, value);
                                } else {
                                    bitField0_ |= 1;
                                    state_ = value;
                                }
                                break;
                            case 16:
                                bitField0_ |= 2;
                                timestamp_ = input.f();
                                break;
                            default:
                                {
                                    // Any other tag is handed to the unknown-field handling; a
                                    // false return means an end-group tag was read, so parsing
                                    // stops there.
                                    if (!a(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).a(this));
                    }
                }
            } finally {
                // Runs whether parsing succeeded or failed, so the unknown fields gathered so far
                // are closed off in both cases.
                g();
            }
        }

        private void setTimestamp(long value) {
            bitField0_ |= 2;
            timestamp_ = value;
        }

        private void setState(PowerState value) {
            // A null enum is refused here so that state_ never holds a value other than a real
            // PowerState number.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 1;
            state_ = value.getNumber();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.h();
        }

        public static PowerEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<BatteryProto.PowerEvent> PARSER;
        public static com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.PowerEvent> parser() {
            return DEFAULT_INSTANCE.x();
        }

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
                    return new PowerEvent(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
                }
                case IS_INITIALIZED: {
                    // Returning the default instance signals success; this message has no required
                    // fields, so it always counts as initialized.
                    return DEFAULT_INSTANCE;
                }
                case MERGE_FROM: {
                    // Merging from the default instance is skipped, as it has no set fields and no
                    // unknown fields to copy.
                    if (arg0 != getDefaultInstance()) {
                        PowerEvent inst = (BatteryProto.PowerEvent) arg0;
                        // Only fields present in the source overwrite this message; fields the
                        // source never set keep their current values here.
                        if (inst.hasState()) setState(inst.getState());
                        if (inst.hasTimestamp()) setTimestamp(inst.getTimestamp());
                        // Unknown fields from the source are merged in as well, so data this class
                        // cannot read is carried forward.
                        a(inst.a);
                    }
                    break;
                }
                case GET_DEFAULT_INSTANCE: {
                    return (BatteryProto.PowerEvent) PowerEvent.getDefaultInstance();
                }
                case GET_PARSER: {
                    // Double-checked locking on the volatile PARSER field makes sure only one
                    // parser is ever built, even under concurrent first calls.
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
                    ret = new PowerEvent((com.google.protobuf.CodedInputStream) arg0, (com.google.protobuf.ExtensionRegistryLite) arg1);
                    break;
                }
                default:
                    throw new UnsupportedOperationException();
            }
            return ret;
        }

        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<BatteryProto.PowerEvent, Builder> implements ThermalOrBuilder {

            public Builder setTimestamp(long value) {
                // Copies the shared message before the first change, so messages already built
                // from this builder are never changed afterwards.
                b();
                ((PowerEvent) this.a).setTimestamp(value);
                return this;
            }

            public Builder setState(PowerState value) {
                b();
                ((PowerEvent) this.a).setState(value);
                return this;
            }

            private Builder() {
                super(BatteryProto.PowerEvent.DEFAULT_INSTANCE);
            }
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Each field is written only when its presence bit is set, so a field explicitly set
            // to its zero value is still sent, while one never set is left out.
            if ((bitField0_ & 1) == 1) {
                output.d(1, state_);
            }
            if ((bitField0_ & 2) == 2) {
                output.b(2, timestamp_);
            }
            a.a(output);
        }

        @Override
        public int getSerializedSize() {
            // The size is cached in c_3, with -1 meaning not yet computed; it is only valid while
            // the message no longer changes, which the builder copy step before each setter keeps
            // true for built messages.
            int size = c_3;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField0_ & 1) == 1) {
                size += CodedOutputStream.h(1, state_);
            }
            if ((bitField0_ & 2) == 2) {
                size += CodedOutputStream.e(2, timestamp_);
            }
            size += a.e();
            c_3 = size;
            return size;
        }

        public boolean hasState() {
            return ((bitField0_ & 1) == 1);
        }

        /**
         * An unset or unrecognised stored number falls back to PLUGGED rather than returning null,
         * so callers must check hasState() to tell a real PLUGGED from no value.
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

    public interface ThermalOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    public static final class BatteryStatus extends com.google.protobuf.GeneratedMessageLite<BatteryStatus, BatteryStatus.Builder> implements BatteryStatusOrBuilder {

        private static final BatteryStatus DEFAULT_INSTANCE =
                new BatteryStatus(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
        private boolean charging_;
        private float level_;
        private int temperature_;
        private boolean usbConnected_;
        private int status_;
        private int bitField0_;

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
                        int tag = input.a();
                        switch (tag) {
                            // A zero tag marks the end of the input.
                            case 0:
                                done = true;
                                break;
                            case 8:
                                bitField0_ |= 1;
                                charging_ = input.j();
                                break;
                            // Tag 21 is field 2 with wire type 5 (2 << 3 | 5), a fixed 32-bit
                            // float, unlike the varint tags 8, 24, 32 and 40 around it.
                            case 21:
                                bitField0_ |= 2;
                                level_ = input.d();
                                break;
                            case 24:
                                bitField0_ |= 4;
                                temperature_ = input.g();
                                break;
                            case 32:
                                bitField0_ |= 8;
                                usbConnected_ = input.j();
                                break;
                            case 40:
                                bitField0_ |= 16;
                                status_ = input.g();
                                break;
                            default:
                                {
                                    if (!a(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).a(this));
                    }
                }
            } finally {
                g();
            }
        }

        /**
         * Starts a builder from the default instance and merges copy into it, so only the fields
         * set in copy come across.
         */
        public static Builder newBuilderFrom(BatteryStatus copy) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.h()).a(copy);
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
            return DEFAULT_INSTANCE.h();
        }

        public static BatteryStatus getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.BatteryStatus> PARSER;
        public static com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.BatteryStatus> parser() {
            return DEFAULT_INSTANCE.x();
        }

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
                    return new BatteryStatus(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                case MERGE_FROM: {
                    if (arg0 != getDefaultInstance()) {
                        BatteryStatus inst = (BatteryProto.BatteryStatus) arg0;
                        if (inst.hasCharging()) setCharging(inst.getCharging());
                        if (inst.hasLevel()) setLevel(inst.getLevel());
                        if (inst.hasTemperature()) setTemperature(inst.getTemperature());
                        if (inst.hasUsbConnected()) setUsbConnected(inst.getUsbConnected());
                        if (inst.hasStatus()) setStatus(inst.getStatus());
                        a(inst.a);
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
                b();
                ((BatteryStatus) this.a).setLevel(value);
                return this;
            }

            public Builder setTemperature(int value) {
                b();
                ((BatteryStatus) this.a).setTemperature(value);
                return this;
            }

            public Builder setCharging(boolean value) {
                b();
                ((BatteryStatus) this.a).setCharging(value);
                return this;
            }

            public Builder setStatus(int value) {
                b();
                ((BatteryStatus) this.a).setStatus(value);
                return this;
            }

            public Builder setUsbConnected(boolean value) {
                b();
                ((BatteryStatus) this.a).setUsbConnected(value);
                return this;
            }

            private Builder() {
                super(BatteryProto.BatteryStatus.DEFAULT_INSTANCE);
            }
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 1) == 1) {
                output.a(1, charging_);
            }
            if ((bitField0_ & 2) == 2) {
                output.a(2, level_);
            }
            if ((bitField0_ & 4) == 4) {
                output.a(3, temperature_);
            }
            if ((bitField0_ & 8) == 8) {
                output.a(4, usbConnected_);
            }
            if ((bitField0_ & 16) == 16) {
                output.a(5, status_);
            }
            a.a(output);
        }

        @Override
        public int getSerializedSize() {
            int size = c_3;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField0_ & 1) == 1) {
                size += CodedOutputStream.b(1, charging_);
            }
            if ((bitField0_ & 2) == 2) {
                size += CodedOutputStream.b(2, level_);
            }
            if ((bitField0_ & 4) == 4) {
                size += CodedOutputStream.e(3, temperature_);
            }
            if ((bitField0_ & 8) == 8) {
                size += CodedOutputStream.b(4, usbConnected_);
            }
            if ((bitField0_ & 16) == 16) {
                size += CodedOutputStream.e(5, status_);
            }
            size += a.e();
            c_3 = size;
            return size;
        }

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

    public static final class BatteryEventList extends com.google.protobuf.GeneratedMessageLite<BatteryEventList, BatteryEventList.Builder> implements BatteryEventListOrBuilder {

        private static volatile com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.BatteryEventList> PARSER;
        private static final BatteryEventList DEFAULT_INSTANCE =
                new BatteryEventList(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
        private byte memoizedIsInitialized = -1;
        private com.google.protobuf.Internal.ProtobufList<com.pelsavio.mpa.battery.BatteryProto.BatteryReport> events_ = l();

        private BatteryEventList(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
            boolean done = false;
            try {
                while (!done) {
                    try {
                        int tag = input.a();
                        switch (tag) {
                            // A zero tag marks the end of the input.
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // The list starts out as an immutable empty list, so it is swapped
                                // for a new mutable list before the first element is added.
                                if (!events_.a()) {
                                    events_ = k();
                                }
                                // Each entry is a length-delimited BatteryReport (tag 10 is field
                                // 1 with wire type 2) parsed with the same extension registry.
                                events_.add(input.a(BatteryProto.BatteryReport.parser(), extensionRegistry));
                                break;
                            default:
                                {
                                    if (!a(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).a(this));
                    }
                }
            } finally {
                // Freezes the list after parsing, even when parsing fails, so a parsed message
                // cannot be changed through its list.
                if (events_.a()) {
                    events_.b();
                }
                g();
            }
        }

        public static Builder newBuilderFrom(BatteryEventList copy) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.h()).a(copy);
        }

        /**
         * Null entries are refused so that the list never holds null, which writeTo and
         * getSerializedSize would otherwise hit.
         */
        private void addEvents(BatteryProto.BatteryReport value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureEventsIsMutable();
            events_.add(value);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.h();
        }

        public static BatteryEventList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.BatteryEventList> parser() {
            return DEFAULT_INSTANCE.x();
        }

        /**
         * Replaces a frozen list with a mutable copy before any add; a list that is already
         * mutable is reused as is.
         */
        private void ensureEventsIsMutable() {
            if (!events_.a()) {
                events_ = b(events_);
            }
        }

        /**
         * Throws IndexOutOfBoundsException when index is outside 0 to getEventsCount() - 1.
         */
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
                    // Freezing the events list is the only step needed here, as the other fields
                    // of this class are plain values.
                    events_.b();
                    return null;
                }
                case NEW_INSTANCE: {
                    return new BatteryEventList(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
                }
                case IS_INITIALIZED: {
                    // The result is cached as 1 for initialized, 0 for not, and -1 for not yet
                    // checked; later checks reuse the cached answer.
                    byte isInitialized = memoizedIsInitialized;
                    if (isInitialized == 1) {
                        return DEFAULT_INSTANCE;
                    } else if (isInitialized == 0) {
                        return null;
                    }
                    // The cache is only written when the caller asks for it, so a check made while
                    // the message can still change leaves no stale answer behind.
                    final boolean shouldMemoize = (Boolean) arg0;
                    for (int i = 0; i < getEventsCount(); i++) {
                        // A single uninitialized event makes the whole list uninitialized; an
                        // empty list counts as initialized.
                        if (!getEvents(i).a()) {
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
                case MERGE_FROM: {
                    if (arg0 != getDefaultInstance()) {
                        BatteryEventList inst = (BatteryProto.BatteryEventList) arg0;
                        if (!inst.events_.isEmpty()) {
                            // When this list is empty, the source list is shared instead of
                            // copied; ensureEventsIsMutable() makes a copy before any later add,
                            // so the source is never changed through it.
                            if (events_.isEmpty()) {
                                events_ = inst.events_;
                            } else {
                                ensureEventsIsMutable();
                                // Merged events go after the existing ones, so a merge
                                // concatenates the two lists in order.
                                events_.addAll(inst.events_);
                            }
                        }
                        a(inst.a);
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
                b();
                ((BatteryEventList) this.a).addEvents(value);
                return this;
            }

            private Builder() {
                super(BatteryProto.BatteryEventList.DEFAULT_INSTANCE);
            }
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Each event is written under field number 1 in list order; an empty list writes
            // nothing but the unknown fields.
            for (int i = 0; i < events_.size(); i++) {
                output.b(1, events_.get(i));
            }
            a.a(output);
        }

        @Override
        public int getSerializedSize() {
            int size = c_3;
            if (size != -1) {
                return size;
            }
            size = 0;
            for (int i = 0; i < events_.size(); i++) {
                size += CodedOutputStream.e(1, events_.get(i));
            }
            size += a.e();
            c_3 = size;
            return size;
        }

        public int getEventsCount() {
            return events_.size();
        }

    }

    public interface BatteryEventListOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * Holds one battery report with many numeric fields; the number of fields needs more presence
     * bits than one int has, so bitField0_ and bitField1_ are used together.
     */
    public static final class BatteryReport extends com.google.protobuf.GeneratedMessageLite<BatteryReport, BatteryReport.Builder> implements DeviceEventExtraOrBuilder {

        private static volatile com.google.protobuf.Parser<com.pelsavio.mpa.battery.BatteryProto.BatteryReport> PARSER;
        private static final BatteryReport DEFAULT_INSTANCE =
                new BatteryReport(com.google.protobuf.Internal.e, com.google.protobuf.ExtensionRegistryLite.c());
        /**
         * Cache for the initialization check, using the same 1, 0 and -1 scheme as in
         * BatteryEventList.
         */
        private byte memoizedIsInitialized;
        private String label_;
        private int code_;
        private String tag_;
        private long elapsedMs_;
        private long uptimeMs_;
        private long chargeTime_;
        private long metric1_;
        private long metric2_;
        private long metric3_;
        private long metric4_;
        private long metric5_;
        private long metric6_;
        private int sourceType_;
        private long metric7_;
        private long metric8_;
        private long metric9_;
        private double voltage_;
        private double level_;
        private long metric10_;
        private long metric11_;
        private long metric12_;
        private long metric13_;
        private long metric14_;
        private long metric15_;
        private long metric16_;
        private long metric17_;
        private long metric18_;
        private long metric19_;
        private long metric20_;
        private long metric21_;
        private long metric22_;
        private long metric23_;
        private long metric24_;
        private long metric25_;
        private long metric26_;
        private long metric27_;
        private long metric28_;
        private long metric29_;
        /**
         * Repeated entries, kept apart from the bit masks; an empty list means no entries.
         */
        private com.google.protobuf.Internal.ProtobufList<Label> entries_;
        private int bitField0_;
        private int bitField1_;
    }
}
