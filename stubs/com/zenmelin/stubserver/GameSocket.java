/*
 * Stand-in for the game's socket server: frames of int32 body length, int32 protocol id and
 * protobuf bytes, parsed with the client's ParseRegistryMap. It checks the login token issued by
 * the stand-in's HTTP login, answers every request with Resp.SResponse, keeps rooms, seats,
 * readiness and passwords, and relays room messages and invitations. It runs no game rules.
 */
package com.zenmelin.stubserver;

import com.google.protobuf.MessageLite;
import com.zenmelin.wolf.common.communication.netty.PacketEncoder;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Home;
import com.zenmelin.wolf.common.protocol.ParseRegistryMap;
import com.zenmelin.wolf.common.protocol.Resp;
import com.zenmelin.wolf.common.protocol.Room;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.DefaultThreadFactory;

class GameSocket {

    private static final AttributeKey<String> USER = AttributeKey.valueOf("stubUser");

    static class RoomState {
        String no, pwd, master;
        Defined.GameType gameType;
        Defined.NumType numType;
        Defined.MediaType mediaType;
        final TreeMap<Integer, String> seats = new TreeMap<>();
        final Set<String> ready = new HashSet<>();
        final List<String> viewers = new ArrayList<>();

        int seatOf(String userId) {
            for (Map.Entry<Integer, String> e : seats.entrySet()) {
                if (e.getValue().equals(userId)) return e.getKey();
            }
            return 0;
        }

        int freeSeat() {
            for (int i = 1; i <= numType.getNumber(); i++) {
                if (!seats.containsKey(i)) return i;
            }
            return 0;
        }

        List<String> members() {
            List<String> all = new ArrayList<>(seats.values());
            all.addAll(viewers);
            return all;
        }
    }

    private final StubServer server;
    final Map<String, Channel> online = new HashMap<>();
    final Map<String, RoomState> rooms = new LinkedHashMap<>();
    final Map<String, List<MessageLite>> received = new HashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private int nextRoomNo = 100001;
    private EventLoopGroup group;
    private Channel serverChannel;

    GameSocket(StubServer server) {
        this.server = server;
    }

    int start(int port) throws InterruptedException {
        group = new NioEventLoopGroup(1, new DefaultThreadFactory("stub-socket", true));
        serverChannel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(1 << 20, 0, 4, 4, 0), new Handler());
                    }
                }).bind("127.0.0.1", port).sync().channel();
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    void stop() {
        if (serverChannel != null) serverChannel.close();
        if (group != null) group.shutdownGracefully();
    }

    private class Handler extends SimpleChannelInboundHandler<ByteBuf> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) throws Exception {
            frame.readInt();
            int id = frame.readInt();
            byte[] body = new byte[frame.readableBytes()];
            frame.readBytes(body);
            MessageLite msg = ParseRegistryMap.parse(id, body);
            if (msg != null) {
                synchronized (server) {
                    handle(ctx.channel(), id, msg);
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (server) {
                String userId = ctx.channel().attr(USER).get();
                if (userId != null && online.get(userId) == ctx.channel()) online.remove(userId);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    void send(Channel ch, int protoNum, int code, String desc, MessageLite data) {
        Resp.SResponse.Builder r = Resp.SResponse.newBuilder().setProtoNum(protoNum).setCode(code)
                .setSt(System.currentTimeMillis()).setSequence(sequence.incrementAndGet());
        if (desc != null) r.setDesc(desc);
        if (data != null) r.setData(data.toByteString());
        ch.writeAndFlush(PacketEncoder.encode(r.build()));
    }

    boolean toUser(String userId, int protoNum, MessageLite msg) {
        Channel ch = online.get(userId);
        if (ch != null) send(ch, protoNum, 0, null, msg);
        return ch != null;
    }

    /** Drops the user's connection as a failing network does: reset, not closed in order. */
    boolean drop(String userId) {
        synchronized (server) {
            Channel ch = online.remove(userId);
            if (ch != null) ch.config().setOption(ChannelOption.SO_LINGER, 0);
            if (ch != null) ch.close();
            return ch != null;
        }
    }

    private void toRoom(RoomState r, int protoNum, MessageLite msg) {
        for (String member : r.members()) toUser(member, protoNum, msg);
    }

    private void handle(Channel ch, int id, MessageLite msg) {
        if (msg instanceof Auth.CValidateLogin) {
            login(ch, (Auth.CValidateLogin) msg);
            return;
        }
        String uid = ch.attr(USER).get();
        if (uid == null) {
            send(ch, id, 401, "not logged in", null);
            return;
        }
        List<MessageLite> log = received.get(uid);
        if (log == null) received.put(uid, log = new ArrayList<>());
        log.add(msg);
        StubServer.User me = server.users.get(uid);
        if (msg instanceof Room.CCreateRoom) {
            Room.CCreateRoom m = (Room.CCreateRoom) msg;
            leaveAll(uid);
            RoomState r = newRoom(m.getGameType(), m.getNumType(), m.getMediaType(), m.getPasswd());
            r.seats.put(1, uid);
            r.master = uid;
            send(ch, 4101, 0, null, roomInfo(r, uid));
        } else if (msg instanceof Room.CMatchRoom) {
            Room.CMatchRoom m = (Room.CMatchRoom) msg;
            leaveAll(uid);
            RoomState found = null;
            for (RoomState r : rooms.values()) {
                if (found == null && r.pwd.isEmpty() && r.freeSeat() > 0 && r.gameType == m.getGameType()
                        && r.numType == m.getNumType() && r.mediaType == m.getMediaType()) found = r;
            }
            if (found == null) found = newRoom(m.getGameType(), m.getNumType(), m.getMediaType(), "");
            join(found, me, ch);
        } else if (msg instanceof Room.CSearchRoom) {
            Room.CSearchRoom m = (Room.CSearchRoom) msg;
            RoomState r = rooms.get(m.getRoomNo());
            if (r == null) {
                send(ch, 4108, 501, "room not exist", null);
            } else if (!r.pwd.isEmpty() && !r.pwd.equals(m.getPwd())) {
                send(ch, 4108, 502, "wrong password", null);
            } else {
                send(ch, 4108, 0, null, Room.SRoomSearch.getDefaultInstance());
                if (r.members().contains(uid)) {
                    send(ch, 4101, 0, null, roomInfo(r, uid));
                } else {
                    leaveAll(uid);
                    join(r, me, ch);
                }
            }
        } else if (msg instanceof Room.CInviteFriend) {
            Room.CInviteFriend m = (Room.CInviteFriend) msg;
            RoomState r = memberRoom(ch, 4114, m.getRoomNo(), uid);
            if (r == null) return;
            Home.SInviteMsg invite = Home.SInviteMsg.newBuilder().setNickname(me.nickname).setRoomNo(r.no)
                    .setPwd(r.pwd).setGameType(r.gameType).setNumType(r.numType).build();
            if (toUser(m.getUserId(), 5101, invite)) {
                send(ch, 4114, 0, null, null);
            } else {
                send(ch, 4114, 502, "user offline", null);
            }
        } else if (msg instanceof Room.CLeaveRoom) {
            RoomState r = memberRoom(ch, 4105, ((Room.CLeaveRoom) msg).getRoomNo(), uid);
            if (r != null) leave(r, uid);
        } else if (msg instanceof Room.CReadyOne) {
            Room.CReadyOne m = (Room.CReadyOne) msg;
            RoomState r = seatedRoom(ch, 4102, m.getRoomNo(), uid);
            if (r == null) return;
            if (m.getAction() == Room.CReadyOne.Action.READY) r.ready.add(uid); else r.ready.remove(uid);
            Room.SReadyPlayers.Builder b = Room.SReadyPlayers.newBuilder().setRoomNo(r.no);
            for (Map.Entry<Integer, String> e : r.seats.entrySet()) {
                b.addPlayers(Room.SReadyPlayers.Player.newBuilder().setNumber(e.getKey()).setReady(r.ready.contains(e.getValue())));
            }
            toRoom(r, 4102, b.build());
        } else if (msg instanceof Room.CRoomMessage) {
            Room.CRoomMessage m = (Room.CRoomMessage) msg;
            RoomState r = memberRoom(ch, 4103, m.getRoomNo(), uid);
            if (r == null) return;
            toRoom(r, 4103, Room.SRoomMessage.newBuilder().setRoomNo(r.no).setNumber(r.seatOf(uid))
                    .setNickname(me.nickname).setText(m.getText()).build());
        } else if (msg instanceof Room.CRoomPwd) {
            Room.CRoomPwd m = (Room.CRoomPwd) msg;
            RoomState r = masterRoom(ch, 4107, m.getRoomNo(), uid);
            if (r == null) return;
            r.pwd = m.getPwd();
            toRoom(r, 4107, Room.SRoomPwd.newBuilder().setRoomNo(r.no).setPwd(r.pwd).build());
        } else if (msg instanceof Room.CRoomKick) {
            Room.CRoomKick m = (Room.CRoomKick) msg;
            RoomState r = masterRoom(ch, 4105, m.getRoomNo(), uid);
            if (r == null) return;
            String target = r.seats.get(m.getNumber());
            if (target == null || target.equals(uid)) {
                send(ch, 4105, 502, "no player to kick", null);
            } else {
                leave(r, target);
            }
        } else if (msg instanceof Room.CChangePosition) {
            changePosition(ch, (Room.CChangePosition) msg, me);
        } else if (msg instanceof Room.CViewerInfo) {
            Room.CViewerInfo m = (Room.CViewerInfo) msg;
            RoomState r = memberRoom(ch, 4110, m.getRoomNo(), uid);
            if (r == null) return;
            Room.SViewerInfo.Builder b = Room.SViewerInfo.newBuilder().setRoomNo(r.no);
            int end = m.getLimit() > 0 ? m.getViewerStartIndex() + m.getLimit() : r.viewers.size();
            for (int i = Math.max(0, m.getViewerStartIndex()); i < Math.min(end, r.viewers.size()); i++) {
                StubServer.User v = server.users.get(r.viewers.get(i));
                b.addPlayer(Room.SViewerInfo.Player.newBuilder().setUserId(v.id).setNickName(v.nickname).setAvatar(v.avatar));
            }
            send(ch, 4110, 0, null, b.build());
        } else if (msg instanceof Auth.CLogout) {
            if (me.token != null && me.token.equals(((Auth.CLogout) msg).getAccessToken())) me.token = null;
            online.remove(uid, ch);
            send(ch, id, 0, null, null);
            ch.close();
        } else {
            // Heartbeat and game actions: kept above for the test that plays the game's server.
            send(ch, id, 0, null, null);
        }
    }

    private void login(Channel ch, Auth.CValidateLogin m) {
        StubServer.User u = server.userByToken(m.getAccessToken());
        if (u == null) {
            send(ch, 1103, 401, "invalid token", null);
            return;
        }
        if (!StubServer.md5(m.getAccessToken() + m.getTimestamp() + u.secret).equals(m.getSign())) {
            send(ch, 1103, 400, "invalid sign", null);
            return;
        }
        ch.attr(USER).set(u.id);
        Channel earlier = online.put(u.id, ch);
        if (earlier != null && earlier != ch) send(earlier, 1103, 504, "Your account has logged in on another device", null);
        Auth.SValidateLogin.Builder b = Auth.SValidateLogin.newBuilder().setBag(Auth.UserBag.getDefaultInstance())
                .setUserRecord(Auth.UserRecord.newBuilder().setStandardWin(u.standardWin).setStandardLost(u.standardLost)
                        .setEnterWin(u.enterWin).setEnterLost(u.enterLost));
        RoomState r = roomOf(u.id);
        b.setCurrentStat(r == null ? 0 : 1);
        if (r != null) b.setRoomId(Integer.parseInt(r.no));
        send(ch, 1103, 0, null, b.build());
    }

    private RoomState newRoom(Defined.GameType gameType, Defined.NumType numType, Defined.MediaType mediaType, String pwd) {
        RoomState r = new RoomState();
        r.no = String.valueOf(nextRoomNo++);
        r.pwd = pwd;
        r.gameType = gameType;
        r.numType = numType;
        r.mediaType = mediaType;
        rooms.put(r.no, r);
        return r;
    }

    private RoomState roomOf(String uid) {
        for (RoomState r : rooms.values()) {
            if (r.members().contains(uid)) return r;
        }
        return null;
    }

    /** The room of roomNo if uid is in it; otherwise answers answerNum with 501 and returns null. */
    private RoomState memberRoom(Channel ch, int answerNum, String roomNo, String uid) {
        RoomState r = rooms.get(roomNo);
        if (r == null || !r.members().contains(uid)) {
            send(ch, answerNum, 501, "room not exist", null);
            return null;
        }
        return r;
    }

    private RoomState seatedRoom(Channel ch, int answerNum, String roomNo, String uid) {
        RoomState r = memberRoom(ch, answerNum, roomNo, uid);
        if (r != null && r.seatOf(uid) == 0) {
            send(ch, answerNum, 502, "not seated", null);
            return null;
        }
        return r;
    }

    private RoomState masterRoom(Channel ch, int answerNum, String roomNo, String uid) {
        RoomState r = memberRoom(ch, answerNum, roomNo, uid);
        if (r != null && !uid.equals(r.master)) {
            send(ch, answerNum, 502, "not the room master", null);
            return null;
        }
        return r;
    }

    private Room.SRoomInfo roomInfo(RoomState r, String forUser) {
        Room.SRoomInfo.Builder b = Room.SRoomInfo.newBuilder().setRoomNo(r.no).setPwd(r.pwd)
                .setGameType(r.gameType).setNumType(r.numType).setMediaType(r.mediaType).setRoomStatus(0)
                .setYourNumber(r.seatOf(forUser)).setViewerCount(r.viewers.size());
        for (Map.Entry<Integer, String> e : r.seats.entrySet()) {
            StubServer.User u = server.users.get(e.getValue());
            b.addPlayers(Room.SRoomInfo.Player.newBuilder().setNumber(e.getKey()).setUserId(u.id)
                    .setNickName(u.nickname).setAvatar(u.avatar).setMaster(u.id.equals(r.master))
                    .setOnline(online.containsKey(u.id)).setReady(r.ready.contains(u.id)));
        }
        return b.build();
    }

    private void join(RoomState r, StubServer.User u, Channel ch) {
        int seat = r.freeSeat();
        if (seat > 0) {
            if (r.master == null) r.master = u.id;
            toRoom(r, 4104, Room.SJoinRoom.newBuilder().setRoomNo(r.no).setNumber(seat).setUserId(u.id)
                    .setNickName(u.nickname).setAvatar(u.avatar).setMaster(u.id.equals(r.master)).setOnline(true).build());
            r.seats.put(seat, u.id);
        } else {
            r.viewers.add(u.id);
            toRoom(r, 4111, Room.SViewerCount.newBuilder().setRoomNo(r.no).setCount(r.viewers.size()).build());
        }
        send(ch, 4101, 0, null, roomInfo(r, u.id));
    }

    private void leaveAll(String uid) {
        RoomState r;
        while ((r = roomOf(uid)) != null) leave(r, uid);
    }

    private void leave(RoomState r, String uid) {
        int seat = r.seatOf(uid);
        r.seats.remove(seat);
        r.viewers.remove(uid);
        r.ready.remove(uid);
        if (uid.equals(r.master)) r.master = r.seats.isEmpty() ? null : r.seats.firstEntry().getValue();
        Room.SLeaveRoom left = Room.SLeaveRoom.newBuilder().setRoomNo(r.no).setLeaveNum(seat)
                .setMasterNum(r.master == null ? 0 : r.seatOf(r.master)).build();
        toUser(uid, 4105, left);
        if (seat > 0) {
            toRoom(r, 4105, left);
        } else {
            toRoom(r, 4111, Room.SViewerCount.newBuilder().setRoomNo(r.no).setCount(r.viewers.size()).build());
        }
        if (r.members().isEmpty()) rooms.remove(r.no);
    }

    /** to_num: a seat; 0 stands up to the watchers; 99 sits a watcher down on the first free seat. */
    private void changePosition(Channel ch, Room.CChangePosition m, StubServer.User me) {
        RoomState r = memberRoom(ch, 4109, m.getRoomNo(), me.id);
        if (r == null) return;
        int from = r.seatOf(me.id);
        int to = m.getToNum() == 99 ? r.freeSeat() : m.getToNum();
        if (to == 0 ? from == 0 : to < 0 || to > r.numType.getNumber() || r.seats.containsKey(to)) {
            send(ch, 4109, 502, "seat not available", null);
            return;
        }
        if (from > 0) r.seats.remove(from); else r.viewers.remove(me.id);
        r.ready.remove(me.id);
        if (to > 0) {
            r.seats.put(to, me.id);
        } else {
            r.viewers.add(me.id);
            if (me.id.equals(r.master) && !r.seats.isEmpty()) r.master = r.seats.firstEntry().getValue();
        }
        toRoom(r, 4109, Room.SChangePosition.newBuilder().setRoomNo(r.no).setFromNum(from).setToNum(to)
                .setMasterNum(r.master == null ? 0 : r.seatOf(r.master))
                .setFromPlayer(Room.SChangePosition.Player.newBuilder().setUserId(me.id)
                        .setNickName(me.nickname).setAvatar(me.avatar)).build());
    }
}
