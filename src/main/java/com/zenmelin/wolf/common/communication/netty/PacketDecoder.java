package com.zenmelin.wolf.common.communication.netty;

import com.zenmelin.wolf.common.protocol.ParseRegistryMap;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Reverses PacketEncoder: data length (4 bytes) + protocol id (4 bytes) + data, parsed into the
 * message that ParseRegistryMap names for the id. A frame not yet complete waits for more bytes;
 * a frame with an unknown id is skipped.
 */
public class PacketDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // 8 bytes are the two int headers. With fewer bytes buffered, the decoder waits for more
        // data.
        while (in.readableBytes() >= 8) {
            in.markReaderIndex();
            int dataSize = in.readInt();
            int cmdType = in.readInt();
            // If the header says 20 bytes but only 12 are buffered, the reader index rewinds to
            // the mark. The header is then read again once the body arrives.
            if (in.readableBytes() < dataSize) {
                in.resetReaderIndex();
                return;
            }
            byte[] data = new byte[dataSize];
            in.readBytes(data);
            Object msg = ParseRegistryMap.parse(cmdType, data);
            // An unknown id parses to null and is dropped. Its bytes are already consumed, so the
            // next frame still starts at the right place.
            if (msg != null) {
                out.add(msg);
            }
        }
    }
}
