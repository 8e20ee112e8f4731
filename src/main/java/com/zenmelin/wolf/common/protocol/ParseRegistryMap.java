package com.zenmelin.wolf.common.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Protocol numbers shared by the client and the server.
 * <p>
 * A socket frame is int32 body length, int32 protocol id, protobuf body. The client sends C*
 * messages as frames; the server always sends Resp.SResponse, whose protoNum names the payload
 * message held in its data bytes. A request's id equals the protoNum of its answer where there is
 * one.
 * <pre>
 * Frame ids (client to server; answer protoNum in brackets)
 *   1001 Resp.CHeartbeat
 *   1103 Auth.CValidateLogin      [1103]
 *   1104 Auth.CLogout
 *   3116 Game.CUseItem            [3116]
 *   3117 Game.CGameElect          [by type: 3102, 3106, 3111, 3112, 3113...]
 *   3118 Game.CActionStart
 *   4100 Room.CCreateRoom         [4101]
 *   4101 Room.CMatchRoom          [4101]
 *   4102 Room.CReadyOne           [4102]
 *   4103 Room.CRoomMessage        [4103]
 *   4105 Room.CLeaveRoom          [4105]
 *   4106 Room.CGameStart          [4106]
 *   4107 Room.CRoomPwd            [4107]
 *   4108 Room.CSearchRoom         [4108]
 *   4109 Room.CChangePosition     [4109]
 *   4110 Room.CViewerInfo         [4110]
 *   4112 Room.CRoomKick           [4105 to the room]
 *   4113 Room.CGameConfirm
 *   4114 Room.CInviteFriend       [5101 to the friend]
 * Frame id (server to client)
 *   1000 Resp.SResponse
 * Payload protoNum (SResponse.protoNum -> message in SResponse.data)
 *   1103 Auth.SValidateLogin
 *   3101 Game.SGameAction      3102 Game.SGameWolfElect   3103 Game.SActorDead
 *   3104 Game.SActorAction     3105 Game.SOnline          3106 Game.SVoteResult
 *   3107 Game.SSystemMsg       3108 Game.SActionFinished  3109 Game.SGameReview
 *   3110 Game.SGameResult      3111 Game.SSeerCheck       3112 Game.SPoliceInsignia
 *   3113 Game.SPoliceElect     3114 Game.SPK              3115 Game.SEventAction
 *   3116 Game.SIncrSpeakTime
 *   4101 Room.SRoomInfo        4102 Room.SReadyPlayers    4103 Room.SRoomMessage
 *   4104 Room.SJoinRoom        4105 Room.SLeaveRoom       4106 Room.SGameStart
 *   4107 Room.SRoomPwd         4108 Room.SRoomSearch      4109 Room.SChangePosition
 *   4110 Room.SViewerInfo      4111 Room.SViewerCount
 *   5101 Home.SInviteMsg       5102 Home.SRoomServer
 *   3100, 5103, 9001: listened for, no payload.
 * </pre>
 */
public class ParseRegistryMap {

    /**
     * Frame id -> parser of the frame body.
     */
    private static final Map<Integer, Parser<? extends MessageLite>> frameParsers = new HashMap<>();

    /**
     * SResponse protoNum -> parser of the payload in SResponse.data.
     */
    private static final Map<Integer, Parser<? extends MessageLite>> payloadParsers = new HashMap<>();

    /**
     * Message class -> its frame id (C* and SResponse) or payload protoNum (S*).
     */
    private static final Map<Class<?>, Integer> protocolIds = new HashMap<>();

    /**
     * Fills the maps once; later calls do nothing.
     */
    public static synchronized void initRegistry() throws IOException {
        // A non-empty protocolIds marks the maps as filled, since both register methods add to it.
        if (!protocolIds.isEmpty()) {
            return;
        }
        // 1000 is the only frame id the server sends. Every server message arrives as an SResponse
        // with its payload inside.
        registerFrame(1000, Resp.SResponse.class, Resp.SResponse.parser());
        registerFrame(1001, Resp.CHeartbeat.class, Resp.CHeartbeat.parser());
        registerFrame(1103, Auth.CValidateLogin.class, Auth.CValidateLogin.parser());
        registerFrame(1104, Auth.CLogout.class, Auth.CLogout.parser());
        registerFrame(3116, Game.CUseItem.class, Game.CUseItem.parser());
        registerFrame(3117, Game.CGameElect.class, Game.CGameElect.parser());
        registerFrame(3118, Game.CActionStart.class, Game.CActionStart.parser());
        registerFrame(4100, Room.CCreateRoom.class, Room.CCreateRoom.parser());
        registerFrame(4101, Room.CMatchRoom.class, Room.CMatchRoom.parser());
        registerFrame(4102, Room.CReadyOne.class, Room.CReadyOne.parser());
        registerFrame(4103, Room.CRoomMessage.class, Room.CRoomMessage.parser());
        registerFrame(4105, Room.CLeaveRoom.class, Room.CLeaveRoom.parser());
        registerFrame(4106, Room.CGameStart.class, Room.CGameStart.parser());
        registerFrame(4107, Room.CRoomPwd.class, Room.CRoomPwd.parser());
        registerFrame(4108, Room.CSearchRoom.class, Room.CSearchRoom.parser());
        registerFrame(4109, Room.CChangePosition.class, Room.CChangePosition.parser());
        registerFrame(4110, Room.CViewerInfo.class, Room.CViewerInfo.parser());
        registerFrame(4112, Room.CRoomKick.class, Room.CRoomKick.parser());
        registerFrame(4113, Room.CGameConfirm.class, Room.CGameConfirm.parser());
        registerFrame(4114, Room.CInviteFriend.class, Room.CInviteFriend.parser());

        // Payload numbers live in their own parser map, so they may reuse frame ids. For example,
        // 1103 parses as CValidateLogin for a frame and SValidateLogin for a payload. Both classes
        // map to 1103 in protocolIds.
        registerPayload(1103, Auth.SValidateLogin.class, Auth.SValidateLogin.parser());
        registerPayload(3101, Game.SGameAction.class, Game.SGameAction.parser());
        registerPayload(3102, Game.SGameWolfElect.class, Game.SGameWolfElect.parser());
        registerPayload(3103, Game.SActorDead.class, Game.SActorDead.parser());
        registerPayload(3104, Game.SActorAction.class, Game.SActorAction.parser());
        registerPayload(3105, Game.SOnline.class, Game.SOnline.parser());
        registerPayload(3106, Game.SVoteResult.class, Game.SVoteResult.parser());
        registerPayload(3107, Game.SSystemMsg.class, Game.SSystemMsg.parser());
        registerPayload(3108, Game.SActionFinished.class, Game.SActionFinished.parser());
        registerPayload(3109, Game.SGameReview.class, Game.SGameReview.parser());
        registerPayload(3110, Game.SGameResult.class, Game.SGameResult.parser());
        registerPayload(3111, Game.SSeerCheck.class, Game.SSeerCheck.parser());
        registerPayload(3112, Game.SPoliceInsignia.class, Game.SPoliceInsignia.parser());
        registerPayload(3113, Game.SPoliceElect.class, Game.SPoliceElect.parser());
        registerPayload(3114, Game.SPK.class, Game.SPK.parser());
        registerPayload(3115, Game.SEventAction.class, Game.SEventAction.parser());
        registerPayload(3116, Game.SIncrSpeakTime.class, Game.SIncrSpeakTime.parser());
        registerPayload(4101, Room.SRoomInfo.class, Room.SRoomInfo.parser());
        registerPayload(4102, Room.SReadyPlayers.class, Room.SReadyPlayers.parser());
        registerPayload(4103, Room.SRoomMessage.class, Room.SRoomMessage.parser());
        registerPayload(4104, Room.SJoinRoom.class, Room.SJoinRoom.parser());
        registerPayload(4105, Room.SLeaveRoom.class, Room.SLeaveRoom.parser());
        registerPayload(4106, Room.SGameStart.class, Room.SGameStart.parser());
        registerPayload(4107, Room.SRoomPwd.class, Room.SRoomPwd.parser());
        registerPayload(4108, Room.SRoomSearch.class, Room.SRoomSearch.parser());
        registerPayload(4109, Room.SChangePosition.class, Room.SChangePosition.parser());
        registerPayload(4110, Room.SViewerInfo.class, Room.SViewerInfo.parser());
        registerPayload(4111, Room.SViewerCount.class, Room.SViewerCount.parser());
        registerPayload(5101, Home.SInviteMsg.class, Home.SInviteMsg.parser());
        registerPayload(5102, Home.SRoomServer.class, Home.SRoomServer.parser());
    }

    /**
     * Registering an id twice replaces the earlier parser, while the old class keeps its entry in
     * protocolIds.
     */
    private static void registerFrame(int id, Class<?> clz, Parser<? extends MessageLite> parser) {
        frameParsers.put(id, parser);
        protocolIds.put(clz, id);
    }

    /**
     * Same as registerFrame, but into the payload map, so a number here never shadows a frame id.
     */
    private static void registerPayload(int protoNum, Class<?> clz, Parser<? extends MessageLite> parser) {
        payloadParsers.put(protoNum, parser);
        protocolIds.put(clz, protoNum);
    }

    /**
     * Parses a frame body by its frame id; returns null for an id that is not registered.
     */
    public static MessageLite parse(int protoNum, byte[] body) throws InvalidProtocolBufferException {
        // Builds the maps on first use, so parsing works even without an earlier initRegistry
        // call.
        ensureRegistry();
        Parser<? extends MessageLite> parser = frameParsers.get(protoNum);
        // A malformed body throws InvalidProtocolBufferException, which propagates to the caller.
        // An unknown id gives null.
        return parser == null ? null : parser.parseFrom(body);
    }

    /**
     * Parses the data of an SResponse by its protoNum; returns null when the number has no payload.
     */
    public static MessageLite parsePayload(int protoNum, ByteString data) throws InvalidProtocolBufferException {
        ensureRegistry();
        Parser<? extends MessageLite> parser = payloadParsers.get(protoNum);
        // Numbers listened for without a payload, such as 3100, 5103 and 9001, have no parser and
        // give null. Callers must handle that.
        return parser == null ? null : parser.parseFrom(data);
    }

    /**
     * Frame id of a C* message or SResponse, or payload protoNum of an S* message.
     *
     * @throws IllegalArgumentException for a message class that is not registered
     */
    public static int getProtocolId(MessageLite msg) {
        ensureRegistry();
        // The lookup uses the message's exact runtime class.
        Integer id = protocolIds.get(msg.getClass());
        if (id == null) {
            throw new IllegalArgumentException("unregistered protocol message " + msg.getClass().getName());
        }
        return id;
    }

    private static void ensureRegistry() {
        try {
            initRegistry();
        } catch (IOException e) {
            // Wrapped as unchecked so the parse and lookup methods need not declare IOException.
            throw new IllegalStateException(e);
        }
    }
}
