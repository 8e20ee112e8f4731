/*
 * Starts the NineLrsVoiceRoom screen with the given room info; the registry maps the key 1_9_1 to
 * this launcher.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import android.content.Context;

import com.zenmelin.lrs.Module.game.wolf.voice.NineLrsVoiceRoom;
import com.zenmelin.wolf.common.protocol.Room;

class NineLrsVoiceRoomLauncher implements RoomLauncher {

    @Override
    public void launch(Context context, Room.SRoomInfo roomInfo) {
        NineLrsVoiceRoom.start(context, NineLrsVoiceRoom.class, roomInfo);
    }
}
