/*
 * Sets out the compact message contract: a message writes itself to bytes, a ByteString or a
 * CodedOutputStream and reports its encoded size, and a builder merges encoded input before
 * building.
 */
package com.google.message;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Parser;

import java.io.IOException;

public abstract interface MessageLite extends LiteOrBuilder 
{
  public abstract byte[] toByteArray();
  public abstract ByteString toByteString();
  public abstract void writeTo(CodedOutputStream codedOutputStream) throws IOException;
  public abstract int getSerializedSize();
  public abstract LiteBuilder newBuilderForType();
  public abstract LiteBuilder toBuilder();
  /**
   * The wildcard lets an implementation return a parser typed to its own concrete message class.
   */
  public abstract Parser<? extends MessageLite> getParserForType();

  public abstract interface LiteBuilder extends LiteOrBuilder, Cloneable
  {
    public abstract MessageLite build();
    public abstract MessageLite buildPartial();
    /**
     * These overloads read an array slice, a whole array or a coded stream, with or without an
     * extension registry.
     */
    public abstract LiteBuilder mergeFrom(byte[] data, int offset, int length, ExtensionRegistryLite extensionRegistryLite);
    public abstract LiteBuilder mergeFrom(byte[] data, int offset, int length);
    public abstract LiteBuilder mergeFrom(byte[] data);
    public abstract LiteBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistryLite);
  }
}
