/*
 * A single launch method, implemented by each launcher to start its room screen from the room
 * info.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import android.content.Context;

import com.zenmelin.wolf.common.protocol.Room;

interface RoomLauncher {
    void launch(Context context, Room.SRoomInfo roomInfo);
}
