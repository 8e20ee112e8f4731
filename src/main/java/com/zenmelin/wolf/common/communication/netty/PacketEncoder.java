/*
 * Frames a protobuf message into one heap buffer ready to write to the channel.
 */
package com.zenmelin.wolf.common.communication.netty;

import com.google.protobuf.MessageLite;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class PacketEncoder {

    // 包格式：数据长度(4字节) + 协议号(4字节) + 数据
    public static ByteBuf encode(MessageLite cmd) {

        byte[] data = cmd.toByteArray();
        int dataSize = data.length;
        int cmdType = ParseMap.getProtocolId(cmd);
        // For example, a 5-byte message gives a 13-byte buffer: length 5, then the protocol id,
        // both big-endian ints, then the 5 bytes.
        ByteBuf buffer = Unpooled.buffer(8 + dataSize);
        buffer.writeInt(dataSize);
        buffer.writeInt(cmdType);
        buffer.writeBytes(data);

        return buffer;
    }

}
