/*
 * Feeds PacketDecoder on an EmbeddedChannel with frames made by PacketEncoder. It checks that
 * exactly one whole message comes out per frame, however the bytes are split across reads.
 */
package com.zenmelin.wolf.common.communication.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenmelin.wolf.common.protocol.Resp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;

public class PacketDecoderTest {

    private static Resp.SResponse response(int protoNum) {
        return Resp.SResponse.newBuilder().setProtoNum(protoNum).setDesc("d" + protoNum).build();
    }

    /** Two frames in one read, the second split across two more reads, decode to the messages PacketEncoder framed. */
    @Test
    public void decodesFramesJoinedAndSplitAcrossReads() {
        EmbeddedChannel channel = new EmbeddedChannel(new PacketDecoder());
        ByteBuf third = PacketEncoder.encode(response(4103));
        // The first read holds two whole frames plus the first 6 bytes of the third.
        // readRetainedSlice moves third's reader index past those 6 bytes, so writing third later
        // delivers only the rest of that frame.
        ByteBuf first = Unpooled.wrappedBuffer(PacketEncoder.encode(response(1103)), PacketEncoder.encode(response(4101)),
                third.readRetainedSlice(6));

        channel.writeInbound(first);
        assertEquals(response(1103), channel.readInbound());
        assertEquals(response(4101), channel.readInbound());
        assertNull(channel.readInbound());

        channel.writeInbound(third);
        assertEquals(response(4103), channel.readInbound());
    }
}
