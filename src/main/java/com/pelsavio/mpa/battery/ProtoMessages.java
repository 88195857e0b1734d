/*
 * Defines four protocol-buffer lite message types. Bundle2 nests one Stats, one Header2 and one
 * Info message and adds one byte field; Header2 and Info hold only optional strings, and Stats
 * holds two 64-bit integers. Each type parses itself in its private constructor by reading tags
 * until the stream ends, records in a private bitField which fields arrived, and writeTo writes
 * back only those fields in field-number order. Builders change a private instance through its
 * private setters after copyOnWrite, and the library reaches parsing, merging, initialization
 * checks and parser creation through each type's dynamicMethod switch.
 */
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

/**
 * Holds the four message classes and their empty OrBuilder interfaces and has no state of its own.
 */
public final class ProtoMessages {
  /**
   * Top-level message whose fields 1 to 3 are the nested Stats, Header2 and Info messages and
   * whose field 4 is raw bytes; stats, header and data are required by the IS_INITIALIZED check,
   * while info is optional.
   */
  public static final class Bundle2 extends
      GeneratedMessageLite<Bundle2, Bundle2.Builder>
      implements BundleOrBuilder {
    // Reads the message from the stream; an empty stream yields the default instance.
    private Bundle2(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
      // Any read error is rethrown unchecked, with the partly filled instance attached, and the
      // finally block still runs doneParsing.
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input, which ends the loop through case 0; every
          // other tag packs the field number and wire type as (field << 3) | type.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is (1 << 3) | 2, meaning field 1 with a length-delimited value, the Stats
            // message.
            case 10: {
              Stats.Builder subBuilder = null;
              // When field 1 already appeared earlier in the same input, the new copy is merged
              // onto the old one instead of replacing it; for example a first Stats with startTime
              // 5 followed by a second with only endTime 9 leaves both values set.
              if (((bitField & 0x00000001) == 0x00000001)) {
                subBuilder = stats_.toBuilder();
              }
              stats_ = input.readMessage(Stats.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(stats_);
                stats_ = subBuilder.buildPartial();
              }
              // The presence bit is set only after readMessage succeeds, so a failed read leaves
              // hasStats false.
              bitField |= 0x00000001;
              break;
            }
            // Tag 18 is (2 << 3) | 2: field 2, the Header2 message, merged across repeats the same
            // way as field 1.
            case 18: {
              Header2.Builder subBuilder = null;
              if (((bitField & 0x00000002) == 0x00000002)) {
                subBuilder = header_.toBuilder();
              }
              header_ = input.readMessage(Header2.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(header_);
                header_ = subBuilder.buildPartial();
              }
              bitField |= 0x00000002;
              break;
            }
            // Tag 26 is (3 << 3) | 2: field 3, the Info message, also merged across repeats.
            case 26: {
              Info.Builder subBuilder = null;
              if (((bitField & 0x00000004) == 0x00000004)) {
                subBuilder = info_.toBuilder();
              }
              info_ = input.readMessage(Info.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(info_);
                info_ = subBuilder.buildPartial();
              }
              bitField |= 0x00000004;
              break;
            }
            // Tag 34 is (4 << 3) | 2: field 4, raw bytes; unlike the message fields a later
            // occurrence replaces the earlier one.
            case 34: {
              bitField |= 0x00000008;
              data_ = input.readBytes();
              break;
            }
            default: {
              // Unrecognized fields are kept in unknownFields, which writeTo and getSerializedSize
              // include again; a false result stops parsing as if the input had ended.
              if (!parseUnknownField(tag, input)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // setUnfinishedMessage attaches this partly parsed instance, so a caller catching the
        // error can see every field read before the failure.
        throw new RuntimeException(e.setUnfinishedMessage(this));
      } catch (IOException e) {
        // Plain I/O failures are converted to InvalidProtocolBufferException first so callers see
        // one exception type either way.
        throw new RuntimeException(
            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
      } finally {
        // Runs on success and on failure, finishing the unknown-field set that parseUnknownField
        // filled.
        doneParsing();
      }
    }

    /**
     * Cached answer of the IS_INITIALIZED check: -1 not yet computed, 0 a required field is
     * absent, 1 all required fields are present; written only when the caller asks for
     * memoization.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Presence bits: 0x1 stats, 0x2 header, 0x4 info, 0x8 data. Presence is tracked here rather
     * than by value, so a field set to its default still counts as present and is still written.
     */
    private int bitField;
    /**
     * Stays null until the field is parsed, set or merged; getStats hides the null by returning
     * the default instance.
     */
    private Stats stats_;

    public boolean hasStats() {
      return ((bitField & 0x00000001) == 0x00000001);
    }

    /**
     * Never returns null, so callers can read nested values of an absent Stats and get zeros.
     */
    public Stats getStats() {
      return stats_ == null ? Stats.getDefaultInstance() : stats_;
    }

    /**
     * Builds the Stats from the builder at call time and stores the result, not the builder
     * itself.
     */
    private void setStats(
        Stats.Builder builderForValue) {
      stats_ = builderForValue.build();
      bitField |= 0x00000001;
    }

    /**
     * An existing non-default Stats is merged field by field with the new one, so fields present
     * in value win and the others are kept; for example existing startTime 5 merged with value
     * endTime 9 gives both. With nothing stored yet, value is taken as is.
     */
    private void mergeStats(Stats value) {
      if (stats_ != null &&
          stats_ != Stats.getDefaultInstance()) {
        stats_ =
            Stats.newBuilder(stats_).mergeFrom(value).buildPartial();
      } else {
        stats_ = value;
      }
      bitField |= 0x00000001;
    }

    /**
     * Null until set; getHeader substitutes Header2's default instance.
     */
    private Header2 header_;

    public boolean hasHeader() {
      return ((bitField & 0x00000002) == 0x00000002);
    }

    public Header2 getHeader() {
      return header_ == null ? Header2.getDefaultInstance() : header_;
    }

    private void setHeader(
        Header2.Builder builderForValue) {
      header_ = builderForValue.build();
      bitField |= 0x00000002;
    }

    /**
     * Same merge rule as mergeStats: existing header strings stay unless value has the same field
     * present, in which case value's string wins.
     */
    private void mergeHeader(Header2 value) {
      if (header_ != null &&
          header_ != Header2.getDefaultInstance()) {
        header_ =
            Header2.newBuilder(header_).mergeFrom(value).buildPartial();
      } else {
        header_ = value;
      }
      bitField |= 0x00000002;
    }

    /**
     * Null until set; getInfo substitutes Info's default instance.
     */
    private Info info_;

    public boolean hasInfo() {
      return ((bitField & 0x00000004) == 0x00000004);
    }

    public Info getInfo() {
      return info_ == null ? Info.getDefaultInstance() : info_;
    }

    private void setInfo(
        Info.Builder builderForValue) {
      info_ = builderForValue.build();
      bitField |= 0x00000004;
    }

    /**
     * Merges like mergeStats and mergeHeader; with no stored Info, value is used directly.
     */
    private void mergeInfo(Info value) {
      if (info_ != null &&
          info_ != Info.getDefaultInstance()) {
        info_ =
            Info.newBuilder(info_).mergeFrom(value).buildPartial();
      } else {
        info_ = value;
      }
      bitField |= 0x00000004;
    }

    /**
     * Starts as the empty ByteString, so getData never returns null; only hasData tells an unset
     * field from one set to zero bytes.
     */
    private com.google.protobuf.ByteString data_ = com.google.protobuf.ByteString.EMPTY;

    public boolean hasData() {
      return ((bitField & 0x00000008) == 0x00000008);
    }

    public com.google.protobuf.ByteString getData() {
      return data_;
    }

    /**
     * The null check runs before the presence bit is set, so a rejected call leaves the message
     * unchanged.
     */
    private void setData(com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField |= 0x00000008;
      data_ = value;
    }

    /**
     * Writes only present fields, in ascending field number, then replays the unknown fields; it
     * must stay in step with getSerializedSize, which counts the same fields.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (((bitField & 0x00000001) == 0x00000001)) {
        output.writeMessage(1, getStats());
      }
      if (((bitField & 0x00000002) == 0x00000002)) {
        output.writeMessage(2, getHeader());
      }
      if (((bitField & 0x00000004) == 0x00000004)) {
        output.writeMessage(3, getInfo());
      }
      if (((bitField & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, data_);
      }
      unknownFields.writeTo(output);
    }

    /**
     * The size is computed once and then returned from memoizedSerializedSize, where -1 means not
     * yet computed, so it depends on the fields not changing after the first call.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeMessageSize(1, getStats());
      }
      if (((bitField & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeMessageSize(2, getHeader());
      }
      if (((bitField & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeMessageSize(3, getInfo());
      }
      if (((bitField & 0x00000008) == 0x00000008)) {
        // For example, 3 bytes of data cost 1 tag byte plus 1 length byte plus the 3 bytes, 5 in
        // total.
        size += CodedOutputStream
          .computeBytesSize(4, data_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Starts from the empty default instance, so no fields are present until a setter is called.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Each setter calls copyOnWrite before changing the wrapped instance so that a message already
     * returned by build() is not altered by later builder calls.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<Bundle2, Builder>
        implements BundleOrBuilder {
      /**
       * Private; instances come from newBuilder or from the NEW_BUILDER case of dynamicMethod.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      public Builder setStats(Stats.Builder builderForValue) {
        copyOnWrite();
        ((Bundle2) this.instance).setStats(builderForValue);
        return this;
      }

      public Builder setHeader(Header2.Builder builderForValue) {
        copyOnWrite();
        ((Bundle2) this.instance).setHeader(builderForValue);
        return this;
      }

      public Builder setInfo(Info.Builder builderForValue) {
        copyOnWrite();
        ((Bundle2) this.instance).setInfo(builderForValue);
        return this;
      }

      public Builder setData(com.google.protobuf.ByteString value) {
        copyOnWrite();
        ((Bundle2) this.instance).setData(value);
        return this;
      }
    }

    /**
     * Single entry point the protobuf-lite runtime uses for per-type operations; each case answers
     * one MethodToInvoke value.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg1, Object arg2) {
      switch (method) {
        case PARSE_PARTIAL_FROM: {
          // Parsing is done by the constructor; required fields are not checked here, which is why
          // the result is only partial.
          return new Bundle2((CodedInputStream) arg1, (ExtensionRegistryLite) arg2);
        }
        case NEW_INSTANCE: {
          // Parsing an empty stream gives a fresh instance with no fields present, separate from
          // DEFAULT_INSTANCE.
          Bundle2 type = new Bundle2(Internal.EMPTY_CODED_INPUT_STREAM,
              ExtensionRegistryLite.getEmptyRegistry());
          return type;
        }
        case IS_INITIALIZED: {
          // The runtime reads a non-null result as initialized and null as not, so
          // DEFAULT_INSTANCE here stands for true.
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // stats, header and data have to be present
          boolean shouldMemoize = ((Boolean) arg1).booleanValue();
          // Info is not checked, so a message with stats, header and data but no info passes; one
          // missing only data returns null and, if memoizing, stores 0.
          if (!hasStats()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasHeader()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasData()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (shouldMemoize) {
            memoizedIsInitialized = 1;
          }
          return DEFAULT_INSTANCE;
        }
        // There are no lists or maps among the fields to freeze, so nothing needs doing.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case MERGE_FROM: {
          // Merging the empty default instance cannot change anything, so it returns early.
          if (arg1 == DEFAULT_INSTANCE) {
            return this;
          }
          // Nested messages are merged recursively, the byte field is replaced, and the other
          // message's unknown fields are appended to this one's.
          Bundle2 substitute = (Bundle2) arg1;
          if (substitute.hasStats()) {
            mergeStats(substitute.getStats());
          }
          if (substitute.hasHeader()) {
            mergeHeader(substitute.getHeader());
          }
          if (substitute.hasInfo()) {
            mergeInfo(substitute.getInfo());
          }
          if (substitute.hasData()) {
            setData(substitute.getData());
          }
          mergeUnknownFields(substitute.unknownFields);
          return this;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Double-checked locking on the volatile field creates at most one parser per class, and
        // volatile makes the finished parser visible to other threads.
        case GET_PARSER: {
          if (memoizedParser == null) {
            synchronized (Bundle2.class) {
              if (memoizedParser == null) {
                memoizedParser = new DefaultInstanceBasedParser<Bundle2>(DEFAULT_INSTANCE);
              }
            }
          }
          return memoizedParser;
        }
        default: {
          // Any operation not handled above is rejected.
          throw new UnsupportedOperationException();
        }
      }
    }

    /**
     * Built by parsing an empty stream, so it has no presence bits set; it is the starting point
     * of every builder and the value merged away in MERGE_FROM.
     */
    private static final Bundle2 DEFAULT_INSTANCE = new Bundle2(
        Internal.EMPTY_CODED_INPUT_STREAM, ExtensionRegistryLite.getEmptyRegistry());

    public static Bundle2 getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Lazily filled by the GET_PARSER case and shared by all instances of Bundle2.
     */
    private static volatile Parser<Bundle2> memoizedParser;
  }

  /**
   * Empty marker interface implemented by both Bundle2 and its Builder.
   */
  public interface BundleOrBuilder extends MessageLiteOrBuilder {
  }

  /**
   * Message of four optional strings, fields 1 to 4, with no required fields.
   */
  public static final class Header2 extends
      GeneratedMessageLite<Header2, Header2.Builder>
      implements HeaderOrBuilder {
    // Reads the message from the stream; an empty stream yields the default instance.
    private Header2(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Tag 10 is (1 << 3) | 2, a length-delimited field 1. The string is read before the
              // presence bit is set, so a failed read leaves hasKey false; a repeated field 1
              // simply replaces the earlier value.
              String s = input.readString();
              bitField |= 0x00000001;
              key_ = s;
              break;
            }
            case 18: {
              // Tag 18 is field 2; a later occurrence replaces the earlier value.
              String s = input.readString();
              bitField |= 0x00000002;
              value_ = s;
              break;
            }
            case 26: {
              // Tag 26 is field 3, stored in scope_.
              String s = input.readString();
              bitField |= 0x00000004;
              scope_ = s;
              break;
            }
            case 34: {
              // Tag 34 is field 4, stored in source_.
              String s = input.readString();
              bitField |= 0x00000008;
              source_ = s;
              break;
            }
            default: {
              if (!parseUnknownField(tag, input)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw new RuntimeException(e.setUnfinishedMessage(this));
      } catch (IOException e) {
        throw new RuntimeException(
            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
      } finally {
        doneParsing();
      }
    }

    /**
     * Presence bits: 0x1 key, 0x2 value, 0x4 scope, 0x8 source.
     */
    private int bitField;
    /**
     * Defaults to the empty string, so getKey never returns null; hasKey tells unset from set to
     * empty.
     */
    private String key_ = "";

    public boolean hasKey() {
      return ((bitField & 0x00000001) == 0x00000001);
    }

    public String getKey() {
      return key_;
    }

    private void setKey(
        String value) {
      // Null is rejected before the bit is set, keeping the instance unchanged on failure; the
      // same holds for the other three setters.
      if (value == null) { throw new NullPointerException(); }
      bitField |= 0x00000001;
      key_ = value;
    }

    private String value_ = "";

    public boolean hasValue() {
      return ((bitField & 0x00000002) == 0x00000002);
    }

    public String getValue() {
      return value_;
    }

    private void setValue(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      bitField |= 0x00000002;
      value_ = value;
    }

    private String scope_ = "";

    public boolean hasScope() {
      return ((bitField & 0x00000004) == 0x00000004);
    }

    public String getScope() {
      return scope_;
    }

    private void setScope(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      bitField |= 0x00000004;
      scope_ = value;
    }

    private String source_ = "";

    public boolean hasSource() {
      return ((bitField & 0x00000008) == 0x00000008);
    }

    public String getSource() {
      return source_;
    }

    private void setSource(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      bitField |= 0x00000008;
      source_ = value;
    }

    /**
     * Writes present strings in field order 1 to 4, then the unknown fields.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (((bitField & 0x00000001) == 0x00000001)) {
        output.writeString(1, getKey());
      }
      if (((bitField & 0x00000002) == 0x00000002)) {
        output.writeString(2, getValue());
      }
      if (((bitField & 0x00000004) == 0x00000004)) {
        output.writeString(3, getScope());
      }
      if (((bitField & 0x00000008) == 0x00000008)) {
        output.writeString(4, getSource());
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // Cached the same way as in Bundle2; for example a key of "ab" alone costs 1 tag byte plus 1
      // length byte plus 2 bytes, 4 in total, plus any unknown fields.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeStringSize(1, getKey());
      }
      if (((bitField & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeStringSize(2, getValue());
      }
      if (((bitField & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeStringSize(3, getScope());
      }
      if (((bitField & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeStringSize(4, getSource());
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Copies every present field of prototype into a new builder; Bundle2.mergeHeader uses this to
     * combine two headers.
     */
    public static Builder newBuilder(Header2 prototype) {
      return ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<Header2, Builder>
        implements HeaderOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      public Builder setKey(
          String value) {
        copyOnWrite();
        ((Header2) this.instance).setKey(value);
        return this;
      }

      public Builder setValue(
          String value) {
        copyOnWrite();
        ((Header2) this.instance).setValue(value);
        return this;
      }

      public Builder setScope(
          String value) {
        copyOnWrite();
        ((Header2) this.instance).setScope(value);
        return this;
      }

      public Builder setSource(
          String value) {
        copyOnWrite();
        ((Header2) this.instance).setSource(value);
        return this;
      }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg1, Object arg2) {
      switch (method) {
        case PARSE_PARTIAL_FROM: {
          return new Header2((CodedInputStream) arg1, (ExtensionRegistryLite) arg2);
        }
        case NEW_INSTANCE: {
          Header2 type = new Header2(Internal.EMPTY_CODED_INPUT_STREAM,
              ExtensionRegistryLite.getEmptyRegistry());
          return type;
        }
        case IS_INITIALIZED: {
          // With no required fields every Header2 counts as initialized, so the check always
          // returns the non-null value meaning true.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case MERGE_FROM: {
          // For scalar strings a present field in the other message overwrites this one and absent
          // fields leave this one alone; for example this key "a" merged with other value "b"
          // gives key "a" and value "b".
          if (arg1 == DEFAULT_INSTANCE) {
            return this;
          }
          Header2 substitute = (Header2) arg1;
          if (substitute.hasKey()) {
            bitField |= 0x00000001;
            key_ = substitute.key_;
          }
          if (substitute.hasValue()) {
            bitField |= 0x00000002;
            value_ = substitute.value_;
          }
          if (substitute.hasScope()) {
            bitField |= 0x00000004;
            scope_ = substitute.scope_;
          }
          if (substitute.hasSource()) {
            bitField |= 0x00000008;
            source_ = substitute.source_;
          }
          mergeUnknownFields(substitute.unknownFields);
          return this;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same one-time lazy creation as in Bundle2, locked on Header2.class.
          if (memoizedParser == null) {
            synchronized (Header2.class) {
              if (memoizedParser == null) {
                memoizedParser = new DefaultInstanceBasedParser<Header2>(DEFAULT_INSTANCE);
              }
            }
          }
          return memoizedParser;
        }
        default: {
          throw new UnsupportedOperationException();
        }
      }
    }

    /**
     * Empty instance with no bits set, returned by Bundle2.getHeader when no header is stored.
     */
    private static final Header2 DEFAULT_INSTANCE = new Header2(
        Internal.EMPTY_CODED_INPUT_STREAM, ExtensionRegistryLite.getEmptyRegistry());

    public static Header2 getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Used by the Bundle2 constructor to read field 2.
     */
    public static Parser<Header2> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    private static volatile Parser<Header2> memoizedParser;
  }

  /**
   * Empty marker interface shared by Header2 and its Builder.
   */
  public interface HeaderOrBuilder extends MessageLiteOrBuilder {
  }

  /**
   * Message of five optional strings, fields 1 to 5, with no required fields; name is field 1.
   */
  public static final class Info extends
      GeneratedMessageLite<Info, Info.Builder>
      implements InfoOrBuilder {
    // Reads the message from the stream; an empty stream yields the default instance.
    private Info(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Tag 10 is field 1, read into name_; each string case reads first and sets its bit
              // afterward, and a repeat replaces the earlier value.
              String s = input.readString();
              bitField |= 0x00000001;
              name_ = s;
              break;
            }
            case 18: {
              String s = input.readString();
              bitField |= 0x00000002;
              version_ = s;
              break;
            }
            case 26: {
              String s = input.readString();
              bitField |= 0x00000004;
              path_ = s;
              break;
            }
            case 34: {
              String s = input.readString();
              bitField |= 0x00000008;
              hash_ = s;
              break;
            }
            case 42: {
              // Tag 42 is (5 << 3) | 2, the length-delimited field 5.
              String s = input.readString();
              bitField |= 0x00000010;
              label_ = s;
              break;
            }
            default: {
              if (!parseUnknownField(tag, input)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw new RuntimeException(e.setUnfinishedMessage(this));
      } catch (IOException e) {
        throw new RuntimeException(
            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
      } finally {
        doneParsing();
      }
    }

    /**
     * Presence bits: 0x1 name, 0x2 version, 0x4 path, 0x8 hash, 0x10 label.
     */
    private int bitField;
    /**
     * Assigned only by the parsing constructor and by MERGE_FROM, since Info has no setter for it.
     */
    private String name_ = "";

    public boolean hasName() {
      return ((bitField & 0x00000001) == 0x00000001);
    }

    public String getName() {
      return name_;
    }

    private String version_ = "";

    public boolean hasVersion() {
      return ((bitField & 0x00000002) == 0x00000002);
    }

    public String getVersion() {
      return version_;
    }

    private void setVersion(
        String value) {
      // Null is rejected before the presence bit is set; the path, hash and label setters follow
      // the same order.
      if (value == null) { throw new NullPointerException(); }
      bitField |= 0x00000002;
      version_ = value;
    }

    private String path_ = "";

    public boolean hasPath() {
      return ((bitField & 0x00000004) == 0x00000004);
    }

    public String getPath() {
      return path_;
    }

    private void setPath(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      bitField |= 0x00000004;
      path_ = value;
    }

    private String hash_ = "";

    public boolean hasHash() {
      return ((bitField & 0x00000008) == 0x00000008);
    }

    public String getHash() {
      return hash_;
    }

    private void setHash(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      bitField |= 0x00000008;
      hash_ = value;
    }

    private String label_ = "";

    public boolean hasLabel() {
      return ((bitField & 0x00000010) == 0x00000010);
    }

    public String getLabel() {
      return label_;
    }

    private void setLabel(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      bitField |= 0x00000010;
      label_ = value;
    }

    /**
     * Writes present strings in field order 1 to 5, then the unknown fields.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (((bitField & 0x00000001) == 0x00000001)) {
        output.writeString(1, getName());
      }
      if (((bitField & 0x00000002) == 0x00000002)) {
        output.writeString(2, getVersion());
      }
      if (((bitField & 0x00000004) == 0x00000004)) {
        output.writeString(3, getPath());
      }
      if (((bitField & 0x00000008) == 0x00000008)) {
        output.writeString(4, getHash());
      }
      if (((bitField & 0x00000010) == 0x00000010)) {
        output.writeString(5, getLabel());
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // Cached after the first call like the other types; each present string costs 1 tag byte,
      // its length varint and its UTF-8 bytes.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeStringSize(1, getName());
      }
      if (((bitField & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeStringSize(2, getVersion());
      }
      if (((bitField & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeStringSize(3, getPath());
      }
      if (((bitField & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeStringSize(4, getHash());
      }
      if (((bitField & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeStringSize(5, getLabel());
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Copies the present fields of prototype into a new builder; Bundle2.mergeInfo relies on this.
     */
    public static Builder newBuilder(Info prototype) {
      return ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<Info, Builder>
        implements InfoOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      public Builder setVersion(
          String value) {
        copyOnWrite();
        ((Info) this.instance).setVersion(value);
        return this;
      }

      public Builder setPath(
          String value) {
        copyOnWrite();
        ((Info) this.instance).setPath(value);
        return this;
      }

      public Builder setHash(
          String value) {
        copyOnWrite();
        ((Info) this.instance).setHash(value);
        return this;
      }

      public Builder setLabel(
          String value) {
        copyOnWrite();
        ((Info) this.instance).setLabel(value);
        return this;
      }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg1, Object arg2) {
      switch (method) {
        case PARSE_PARTIAL_FROM: {
          return new Info((CodedInputStream) arg1, (ExtensionRegistryLite) arg2);
        }
        case NEW_INSTANCE: {
          Info type = new Info(Internal.EMPTY_CODED_INPUT_STREAM,
              ExtensionRegistryLite.getEmptyRegistry());
          return type;
        }
        case IS_INITIALIZED: {
          // No required fields, so every Info is reported initialized.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case MERGE_FROM: {
          // Same overwrite-if-present rule as Header2, applied to all five strings, followed by
          // appending unknown fields.
          if (arg1 == DEFAULT_INSTANCE) {
            return this;
          }
          Info substitute = (Info) arg1;
          if (substitute.hasName()) {
            bitField |= 0x00000001;
            name_ = substitute.name_;
          }
          if (substitute.hasVersion()) {
            bitField |= 0x00000002;
            version_ = substitute.version_;
          }
          if (substitute.hasPath()) {
            bitField |= 0x00000004;
            path_ = substitute.path_;
          }
          if (substitute.hasHash()) {
            bitField |= 0x00000008;
            hash_ = substitute.hash_;
          }
          if (substitute.hasLabel()) {
            bitField |= 0x00000010;
            label_ = substitute.label_;
          }
          mergeUnknownFields(substitute.unknownFields);
          return this;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // One-time lazy parser creation, locked on Info.class.
          if (memoizedParser == null) {
            synchronized (Info.class) {
              if (memoizedParser == null) {
                memoizedParser = new DefaultInstanceBasedParser<Info>(DEFAULT_INSTANCE);
              }
            }
          }
          return memoizedParser;
        }
        default: {
          throw new UnsupportedOperationException();
        }
      }
    }

    /**
     * Empty instance with no bits set, returned by Bundle2.getInfo when no info is stored.
     */
    private static final Info DEFAULT_INSTANCE = new Info(
        Internal.EMPTY_CODED_INPUT_STREAM, ExtensionRegistryLite.getEmptyRegistry());

    public static Info getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Used by the Bundle2 constructor to read field 3.
     */
    public static Parser<Info> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    private static volatile Parser<Info> memoizedParser;
  }

  public interface InfoOrBuilder extends MessageLiteOrBuilder {
  }

  /**
   * Message of two optional signed 64-bit values, fields 1 and 2, with no required fields.
   */
  public static final class Stats extends
      GeneratedMessageLite<Stats, Stats.Builder>
      implements StatsOrBuilder {
    // Reads the message from the stream; an empty stream yields the default instance.
    private Stats(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is (1 << 3) | 0, field 1 encoded as a varint; no length prefix is involved.
            case 8: {
              bitField |= 0x00000001;
              startTime_ = input.readInt64();
              break;
            }
            case 16: {
              // Tag 16 is (2 << 3) | 0, field 2 as a varint; the bit is set before the read here,
              // so a failed read leaves hasEndTime true with endTime still 0.
              bitField |= 0x00000002;
              endTime_ = input.readInt64();
              break;
            }
            default: {
              if (!parseUnknownField(tag, input)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw new RuntimeException(e.setUnfinishedMessage(this));
      } catch (IOException e) {
        throw new RuntimeException(
            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
      } finally {
        doneParsing();
      }
    }

    /**
     * Presence bits: 0x1 startTime, 0x2 endTime.
     */
    private int bitField;
    /**
     * Defaults to 0, so only hasStartTime tells an explicit 0 from an unset value.
     */
    private long startTime_ = 0L;

    public boolean hasStartTime() {
      return ((bitField & 0x00000001) == 0x00000001);
    }

    public long getStartTime() {
      return startTime_;
    }

    private void setStartTime(long value) {
      bitField |= 0x00000001;
      startTime_ = value;
    }

    private long endTime_ = 0L;

    public boolean hasEndTime() {
      return ((bitField & 0x00000002) == 0x00000002);
    }

    public long getEndTime() {
      return endTime_;
    }

    private void setEndTime(long value) {
      bitField |= 0x00000002;
      endTime_ = value;
    }

    /**
     * Writes present values as varints in field order, then the unknown fields.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (((bitField & 0x00000001) == 0x00000001)) {
        output.writeInt64(1, startTime_);
      }
      if (((bitField & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, endTime_);
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField & 0x00000001) == 0x00000001)) {
        // For example startTime 300 needs 9 bits, so it costs 1 tag byte plus 2 varint bytes, 3 in
        // total; any negative value costs 1 plus 10 because int64 varints sign-extend to 64 bits.
        size += CodedOutputStream
          .computeInt64Size(1, startTime_);
      }
      if (((bitField & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeInt64Size(2, endTime_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Copies prototype's present values into a new builder; Bundle2.mergeStats and the Bundle2
     * parsing loop use this path.
     */
    public static Builder newBuilder(Stats prototype) {
      return ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<Stats, Builder>
        implements StatsOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      public Builder setStartTime(long value) {
        copyOnWrite();
        ((Stats) this.instance).setStartTime(value);
        return this;
      }

      public Builder setEndTime(long value) {
        copyOnWrite();
        ((Stats) this.instance).setEndTime(value);
        return this;
      }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg1, Object arg2) {
      switch (method) {
        case PARSE_PARTIAL_FROM: {
          return new Stats((CodedInputStream) arg1, (ExtensionRegistryLite) arg2);
        }
        case NEW_INSTANCE: {
          Stats type = new Stats(Internal.EMPTY_CODED_INPUT_STREAM,
              ExtensionRegistryLite.getEmptyRegistry());
          return type;
        }
        case IS_INITIALIZED: {
          // No required fields, so every Stats is reported initialized.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case MERGE_FROM: {
          // Present values in the other message overwrite this one through the setters, which also
          // set the presence bits; absent values are kept.
          if (arg1 == DEFAULT_INSTANCE) {
            return this;
          }
          Stats substitute = (Stats) arg1;
          if (substitute.hasStartTime()) {
            setStartTime(substitute.getStartTime());
          }
          if (substitute.hasEndTime()) {
            setEndTime(substitute.getEndTime());
          }
          mergeUnknownFields(substitute.unknownFields);
          return this;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // One-time lazy parser creation, locked on Stats.class.
          if (memoizedParser == null) {
            synchronized (Stats.class) {
              if (memoizedParser == null) {
                memoizedParser = new DefaultInstanceBasedParser<Stats>(DEFAULT_INSTANCE);
              }
            }
          }
          return memoizedParser;
        }
        default: {
          throw new UnsupportedOperationException();
        }
      }
    }

    /**
     * Empty instance with both values 0 and no bits set, returned by Bundle2.getStats when no
     * stats are stored.
     */
    private static final Stats DEFAULT_INSTANCE = new Stats(
        Internal.EMPTY_CODED_INPUT_STREAM, ExtensionRegistryLite.getEmptyRegistry());

    public static Stats getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Used by the Bundle2 constructor to read field 1.
     */
    public static Parser<Stats> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    private static volatile Parser<Stats> memoizedParser;
  }

  /**
   * Empty marker interface shared by Stats and its Builder.
   */
  public interface StatsOrBuilder extends MessageLiteOrBuilder {
  }
}
