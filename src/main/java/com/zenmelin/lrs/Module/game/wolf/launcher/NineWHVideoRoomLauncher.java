/*
 * Starts the NineWHVideoRoom screen with the given room info; the registry maps the key 3_9_0 to
 * this launcher.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import android.content.Context;

import com.zenmelin.lrs.Module.game.wolf.video.NineWHVideoRoom;
import com.zenmelin.wolf.common.protocol.Room;

class NineWHVideoRoomLauncher implements RoomLauncher {

    @Override
    public void launch(Context context, Room.SRoomInfo roomInfo) {
        NineWHVideoRoom.start(context, NineWHVideoRoom.class, roomInfo);
    }
}
