package com.zenmelin.wolf.common.communication.netty;

import com.google.protobuf.MessageLite;
import com.zenmelin.wolf.common.protocol.ParseRegistryMap;

/**
 * Protocol id lookup for outgoing frames; the numbers live in ParseRegistryMap.
 */
public class ParseMap {

    /**
     * Protocol id written in the frame header of msg.
     */
    public static int getProtocolId(MessageLite msg) {
        // Builds the registry on first use. Throws IllegalArgumentException for an unregistered
        // message class.
        return ParseRegistryMap.getProtocolId(msg);
    }
}
