/*
 * Checks the bottom-bar rules of a started single game driven by GamePlay, which pushes server
 * prompts with action, long-presses seats and records the elect requests sent. One test feeds a
 * table of prompts through one game and reads each bar's state and button labels. The other counts
 * elects around repeated presses on the same seat.
 */
package com.zenmelin.lrs.Module.game.wolf.base;

import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import com.zenmelin.lrs.Module.game.wolf.RoomTesting;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Defined.ActionType;
import com.zenmelin.wolf.common.protocol.Defined.ActorType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the steps rest on: the bottom bar of each prompt, and which seats answer a press. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @After
    public void tearDown() throws Exception {
        RoomTesting.closeAll();
    }

    /**
     * Returns the label, or "-" unless the view is VISIBLE, so INVISIBLE and GONE both read as
     * "-".
     */
    private static String shown(GamePlay g, String id) {
        TextView v = (TextView) g.room.bottomBar.findViewById(ResourceHelper.getViewId(id));
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-";
    }

    /** Each prompt's bar: its state, the red button's word and the blue one's ("-" when hidden). */
    @Test
    public void barOfEachPrompt() throws Exception {
        // Playing the witch lets the WITCH_DRUG prompts at the end reach this user's bar.
        GamePlay g = new GamePlay(Defined.GameType.SINGLE, ActorType.WITCH);
        g.action(ActionType.GAME_START, null);
        // Each row holds the action, its expected bar state, the red button's string key, and the
        // blue one's key or null when hidden; for example, DECIDE_ORDER expects state 9,
        // reverse_order and order.
        Object[][] prompts = {
                {ActionType.VOTE, 11, "drop", null}, {ActionType.WITCH_POSION, 17, "drop", null},
                {ActionType.GUARD_ACT, 19, "drop", null}, {ActionType.HUNTER_FIRE, 14, "drop", null},
                {ActionType.SERGEANT, 22, "drop", "sergeant"}, {ActionType.DECIDE_ORDER, 9, "reverse_order", "order"},
                {ActionType.CHANGE_POLICE, 8, "drop", null}, {ActionType.POLICE_SPEAK, 10, "finish_speak", "drop_sergeant"}};
        for (Object[] p : prompts) {
            // Every row reuses one game and the same "[2]" argument, so each prompt starts from
            // the previous row's bar.
            g.action((ActionType) p[0], "[2]");
            await(g.barState((Integer) p[1]));
            // The action name prefixes each failure message, so a wrong row is named.
            assertEquals(p[0] + " red", ResourceHelper.getString((String) p[2]), shown(g, "btn_cancel"));
            assertEquals(p[0] + " blue", p[3] == null ? "-" : ResourceHelper.getString((String) p[3]), shown(g, "btn_save"));
        }
        // The witch is asked to save only when someone died.
        g.action(ActionType.WITCH_DRUG, null);
        // Without the third argument the witch's save bar, state 18, is not shown.
        assertNotEquals(18, g.room.bottomBar.getCurrentState());
        g.action(ActionType.WITCH_DRUG, null, 4);
        await(g.barState(18));
        assertEquals(ResourceHelper.getString("dont_save"), shown(g, "btn_cancel"));
        assertEquals(ResourceHelper.getString("save"), shown(g, "btn_save"));
    }

    /** A vote goes once: pressing the chosen seat again sends nothing more. */
    @Test
    public void aVoteIsSentOnce() throws Exception {
        GamePlay g = new GamePlay(Defined.GameType.SINGLE, ActorType.VILLAGE);
        g.action(ActionType.GAME_START, null);
        g.action(ActionType.VOTE, "[9]");
        // n counts the elects so far; the first press adds the entry read by elect(n), and the
        // second press must leave the count at n + 1.
        int n = g.elects();
        g.longPress(9);
        assertEquals("7,0,9,false", g.elect(n));
        g.longPress(9);
        // No condition can await nothing being sent, so the sleep gives a stray second elect time
        // to arrive before the count is read.
        Thread.sleep(300);
        assertEquals(n + 1, g.elects());
    }
}
