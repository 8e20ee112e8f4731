/*
 * Declares a room with no members of its own, so all its behaviour comes from NineLrsVideoRoom.
 */
package com.zenmelin.lrs.Module.game.wolf.video;

public class NineWHVideoRoom extends NineLrsVideoRoom {


}
