/*
 * Starts the NineRandomVideoRoom screen with the given room info; the registry maps the key 4_9_0
 * to this launcher.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import android.content.Context;

import com.zenmelin.lrs.Module.game.wolf.video.NineRandomVideoRoom;
import com.zenmelin.wolf.common.protocol.Room;

class NineRandomVideoRoomLauncher implements RoomLauncher {

    @Override
    public void launch(Context context, Room.SRoomInfo roomInfo) {
        NineRandomVideoRoom.start(context, NineRandomVideoRoom.class, roomInfo);
    }
}
