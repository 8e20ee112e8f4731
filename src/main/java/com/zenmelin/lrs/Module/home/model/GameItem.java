package com.zenmelin.lrs.Module.home.model;

/**
 * One room kind offered on the home screen: its picture and label, and the protocol numbers that
 * HomePresenter.enterRoom sends as game type, media type and seat count.
 */
public class GameItem {

    public int image;
    public String text;
    /** Defined.GameType number. */
    public int roomId;
    /** Defined.MediaType number. */
    public int roomType;
    /** Defined.NumType number. */
    public int state;

    public GameItem(int image, int gameType, int mediaType, int numType) {
        this(image, gameType, mediaType, numType, null);
    }

    /**
     * The fields roomId, roomType and state hold the game type, media type and seat count given
     * here. Text stays null when the four-argument constructor is used.
     */
    public GameItem(int image, int gameType, int mediaType, int numType, String text) {
        this.image = image;
        this.roomId = gameType;
        this.roomType = mediaType;
        this.state = numType;
        this.text = text;
    }
}
