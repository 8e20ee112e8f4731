package com.zenmelin.lrs.Module.game.wolf.video.rtc;

/**
 * The local user's place in the voice/video channel, shared by AgoraController and its
 * RtcEventDispatcher.
 */
public class PlayerSlotState {
    /**
     * The local user's numeric user id, used as the engine uid of the local video; set by the room
     * screen before it joins.
     */
    public int selfUid;
}
