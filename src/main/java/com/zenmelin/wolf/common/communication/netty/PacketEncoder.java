package com.zenmelin.wolf.common.communication.netty;

import com.google.c.x;

import io.netty.a.al;
import io.netty.a.j;

public class PacketEncoder {

    // 包格式：数据长度(4字节) + 协议号(4字节) + 数据
    public static j encode(x cmd) {

        byte[] data = cmd.toByteArray();
        int dataSize = data.length;
        int cmdType = ParseMap.getProtocolId(cmd);
        j buffer = al.a(8 + dataSize);
        // The length field counts only the body, not the 8 header bytes.
        buffer.H(dataSize);
        buffer.H(cmdType);
        buffer.b(data);

        return buffer;
    }

}
