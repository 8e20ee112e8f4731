/*
 * Builds a registry key from a room's game, num and media type numbers, then opens the matching
 * room screen, or shows a toast when no launcher is registered for that key.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import android.content.Context;

import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.ToastUtils;

import java.util.Locale;

public class RoomRouter {



    public void open(Context context, Room.SRoomInfo roomInfo) {
        //解析出这个房间对应的值.
        String tag = String.format(Locale.getDefault(), "%d_%d_%d", roomInfo.getGameType().getNumber(), roomInfo.getNumType().getNumber(), roomInfo.getMediaType().getNumber());

        // For example, gameType 1, numType 9 and mediaType 1 format to "1_9_1", which selects
        // NineLrsVoiceRoomLauncher.
        RoomLauncher roomLauncher = LauncherRegistry.getInstance().get(tag);
        if (roomLauncher != null) {
            roomLauncher.launch(context, roomInfo);
        } else {
            ToastUtils.show(context,"未找到的房间类型");
        }
    }
}
