/*
 * Starts the DIGameVideoRoom screen with the given room info; the registry maps the key 2_3_0 to
 * this launcher.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import android.content.Context;

import com.zenmelin.lrs.Module.game.wolf.video.DIGameVideoRoom;
import com.zenmelin.wolf.common.protocol.Room;

 class DIGameVideoRoomLauncher implements RoomLauncher {


    @Override
    public void launch(Context context, Room.SRoomInfo roomInfo) {
        DIGameVideoRoom.start(context, DIGameVideoRoom.class,roomInfo);
    }
}
