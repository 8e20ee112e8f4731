package com.zenmelin.lrs.Module.game.wolf.video.rtc;

/**
 * A random event of the random-event mode as shown to the players: its title and what it does.
 */
public class EventInfo {
    public String title;
    public String desc;

    public static EventInfo create(String title, String desc) {
        EventInfo info = new EventInfo();
        info.title = title;
        info.desc = desc;
        return info;
    }
}
