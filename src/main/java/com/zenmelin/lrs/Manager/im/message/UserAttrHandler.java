/*
 * Writes user attribute results from the IM SDK into the matching cached conversation on the
 * AsyncExecutor thread and saves it through AgoraImManager. Results for accounts with no cached
 * session are dropped.
 */
package com.zenmelin.lrs.Manager.im.message;

import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.im.AsyncExecutor;
import com.zenmelin.lrs.Manager.im.db.entity.Conversation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAttrHandler implements UserAttrListener {

    @Override
    public void onUserAttrResult(final String account, final String name, final String value) {
        AsyncExecutor.runAsync(new AsyncExecutor.Action() {
            @Override
            public void run() {
                Conversation session = AgoraImManager.getInstance().getSession(account);
                if (session != null) {
                    // Only nickname and avatar are applied; any other attribute name is ignored,
                    // and a single-attribute update posts no event.
                    switch (name) {
                        case "nickname":
                            session.setChatUserNickname(value);
                            AgoraImManager.getInstance().saveSession(session);
                            break;

                        case "avatar":
                            session.setChatUserAvatar(value);
                            AgoraImManager.getInstance().saveSession(session);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onQueryUserStatusResult(String name, String status) {
    }

    @Override
    public void onUserAttrAllResult(final String account, final String json) {
        AsyncExecutor.runAsync(new AsyncExecutor.Action() {
            @Override
            public void run() {
                try {
                    Conversation session = AgoraImManager.getInstance().getSession(account);
                    if (session != null) {
                        JSONObject obj = new JSONObject(json);
                        // Absent keys become null, so a reply without an avatar clears any avatar
                        // stored before.
                        session.setChatUserNickname(obj.optString("nickname", null));
                        session.setChatUserAvatar(obj.optString("avatar", null));
                        AgoraImManager.getInstance().saveSession(session);

                        // The saved session is posted on EventBus for subscribers that show the
                        // nickname and avatar.
                        EventBus.getDefault().post(session);
                    }
                } catch (JSONException je) {
                    // Unparsable JSON leaves the session unchanged.
                    je.printStackTrace();
                }
            }
        });
    }
}
