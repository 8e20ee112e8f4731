/*
 * Starts the TwelveLrsVideoRoom screen with the given room info; the registry maps the key 1_12_0
 * to this launcher.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import android.content.Context;

import com.zenmelin.lrs.Module.game.wolf.video.TwelveLrsVideoRoom;
import com.zenmelin.wolf.common.protocol.Room;

class TwelveLrsVideoRoomLauncher implements RoomLauncher {

    @Override
    public void launch(Context context, Room.SRoomInfo roomInfo) {
        TwelveLrsVideoRoom.start(context, TwelveLrsVideoRoom.class, roomInfo);

    }
}
