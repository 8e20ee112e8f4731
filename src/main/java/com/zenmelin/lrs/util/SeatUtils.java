/*
 * Lists the seat numbers, counted from 1, that no player holds.
 */
package com.zenmelin.lrs.util;

import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;

import java.util.ArrayList;
import java.util.List;

public class SeatUtils {
    /**
     * 空座位
     */
    public static List<Integer> unoccupiedSeats(int playerCount, List<Player> players) {
        // playerCount must not be negative, because ArrayList rejects a negative capacity. With 6
        // seats and players on 2 and 5 the result is [1, 3, 4, 6]; removeAll ignores player
        // numbers outside 1..playerCount.
        List<Integer> seats = new ArrayList<>(playerCount);
        for (int i = 1; i <= playerCount; i++) {
            seats.add(i);
        }
        if (players != null && !players.isEmpty()) {
            List<Integer> occupiedSeats = new ArrayList<>(players.size());
            for (int i = 0; i < players.size(); i++) {
                occupiedSeats.add(players.get(i).number);
            }
            seats.removeAll(occupiedSeats);
        }
        return seats;
    }

}
