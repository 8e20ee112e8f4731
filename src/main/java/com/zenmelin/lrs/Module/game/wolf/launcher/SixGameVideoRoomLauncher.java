/*
 * Starts the DISixGameVideoRoom screen with the given room info; the registry maps the key 2_6_0
 * to this launcher.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import android.content.Context;

import com.zenmelin.lrs.Module.game.wolf.video.DISixGameVideoRoom;
import com.zenmelin.wolf.common.protocol.Room;

class SixGameVideoRoomLauncher implements RoomLauncher {

    @Override
    public void launch(Context context, Room.SRoomInfo roomInfo) {
        DISixGameVideoRoom.start(context, DISixGameVideoRoom.class, roomInfo);
    }
}
