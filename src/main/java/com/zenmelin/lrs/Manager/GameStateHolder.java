/*
 * Lazily created, unsynchronized singleton holding the current player's game session state. It
 * keeps a ready flag (1 means ready, 0 means not), an active flag, the selected room item, and the
 * review data for a finished game. Players and review are set and cleared together. Clearing the
 * room item also drops the active flag. enterRoomAndActivate raises the active flag and then opens
 * the home socket connection.
 */
package com.zenmelin.lrs.Manager;

import android.support.annotation.Nullable;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Module.game.wolf.base.RoomReadyActivity;
import com.zenmelin.lrs.Module.game.wolf.base.bean.IdCard;
import com.zenmelin.lrs.Module.home.model.GameItem;
import com.zenmelin.lrs.util.SocketManager;
import com.zenmelin.wolf.common.protocol.Game;

import java.util.List;

public class GameStateHolder {

    private static GameStateHolder instance;

    // 准备状态
    private int readyState;

    private boolean active;

    // 房间信息
    private GameItem roomItem;

    private Game.SGameReview gameReview;

    private List<IdCard> players;

    private GameStateHolder(){}

    public static GameStateHolder getInstance() {
        if (instance == null) {
            instance = new GameStateHolder();
        }
        return instance;
    }

    public void markReady(RoomReadyActivity roomReadyActivity) {
        readyState = 1;
    }

    public void markNotReady(RoomReadyActivity roomReadyActivity) {
        readyState = 0;
    }

    public void resetReady() {
        readyState = 0;
    }

    public boolean isReady() {
        // Any positive value counts as ready, but only 0 and 1 are ever written here.
        return readyState > 0;
    }


    public void setReviewData(List<IdCard> players, Game.SGameReview gameReview) {
        this.gameReview = gameReview;
        this.players = players;
    }

    public void clearReviewData() {
        this.gameReview = null;
        this.players = null;
    }

    public Game.SGameReview getGameReview() {
        return gameReview;
    }


    public void setRoomItem(GameItem item) {
        roomItem = item;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void clearRoomItem() {
        active = false;
        roomItem = null;
    }

    /**
     * Null until setRoomItem is called, and null again after clearRoomItem.
     */
    @Nullable
    public GameItem getRoomItem() {
        return roomItem;
    }

    public boolean isActive() {
        return active;
    }

    public void enterRoomAndActivate() {
        // The flag is set before the connection call starts.
        GameStateHolder.getInstance().setActive(true);
        SocketManager.connectHome(AppController.getAppContext());
    }

}
