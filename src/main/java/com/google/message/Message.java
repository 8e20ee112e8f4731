/*
 * Adds descriptor-based access from the protobuf library's MessageOrBuilder to the lite message
 * contract, and narrows builder return types so that reflective field edits chain on a full
 * builder.
 */
package com.google.message;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;

public abstract interface Message extends MessageOrBuilder, MessageLite 
{
  /**
   * Narrows MessageLite's newBuilderForType from LiteBuilder to MessageBuilder, so callers get the
   * descriptor-aware builder without a cast.
   */
  public abstract MessageBuilder newBuilderForType();

  @Override
  public abstract String toString();

  public abstract interface MessageBuilder extends MessageOrBuilder, MessageLite.LiteBuilder 
  {
    /**
     * Every mutating method below returns MessageBuilder so calls chain, and build and
     * buildPartial narrow the lite MessageLite results to Message.
     */
    public abstract Message build();
    public abstract Message buildPartial();
    @Override
    public abstract Descriptors.Descriptor getDescriptorForType();
    public abstract MessageBuilder newBuilderForField(Descriptors.FieldDescriptor fieldDescriptor);
    public abstract MessageBuilder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object object);
    public abstract MessageBuilder clearField(Descriptors.FieldDescriptor fieldDescriptor);
    public abstract MessageBuilder mergeFrom(Message mesage);
    public abstract MessageBuilder setField(Descriptors.FieldDescriptor fieldDescriptor, Object object);
    public abstract MessageBuilder setUnknownFields(UnknownFieldSet unknownFields);
    public abstract MessageBuilder mergeFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite);
  }
}
