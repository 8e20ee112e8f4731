/*
 * Starts the NineLrsVideoRoom screen with the given room info; the registry maps the key 1_9_0 to
 * this launcher.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import android.content.Context;

import com.zenmelin.lrs.Module.game.wolf.video.NineLrsVideoRoom;
import com.zenmelin.wolf.common.protocol.Room;

class NineLrsVideoRoomLauncher implements RoomLauncher {

    @Override
    public void launch(Context context, Room.SRoomInfo roomInfo) {
        NineLrsVideoRoom.start(context, NineLrsVideoRoom.class, roomInfo);
    }
}
