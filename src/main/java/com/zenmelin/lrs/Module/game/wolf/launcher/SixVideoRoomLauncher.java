/*
 * Starts the SixVideoRoom screen with the given room info; the registry maps the key 1_6_0 to this
 * launcher.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import android.content.Context;

import com.zenmelin.lrs.Module.game.wolf.video.SixVideoRoom;
import com.zenmelin.wolf.common.protocol.Room;

class SixVideoRoomLauncher implements RoomLauncher {

    @Override
    public void launch(Context context, Room.SRoomInfo roomInfo) {
        SixVideoRoom.start(context, SixVideoRoom.class, roomInfo);
    }
}
