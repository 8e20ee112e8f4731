/*
 * Static room and game settings. They cover a general flag, two ratios preset to 0.5, the RTC SDK
 * version read once when the class loads, an icon lookup for identity numbers 1 through 6, the
 * localized no-network text and the list of room types offered for creation.
 */
package com.zenmelin.lrs.Manager;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Module.home.model.GameItem;
import com.zenmelin.lrs.ResourceHelper;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

public class RoomConfig {

    // 其它状态标记
    public static boolean enabledFlag = true;

    public static float ratioX = 0.5F;
    public static float ratioY = 0.5F;


    public static final String sdkVersion;

    static {
        String version;
        try {
            version = RtcEngine.getSdkVersion();
        } catch (Throwable e) {
            version = "undefined";
            e.printStackTrace();
        }
        sdkVersion = version;
    }


    public static boolean isFeatureLocked() {
        return false;
    }

    public static int getIdentityIcon(int identity) {
        // Any identity outside 1–6 returns 0, which is not a valid resource id. The mapping is not
        // in sequence: identity 2 uses icon 06 and identity 6 uses icon 07.
        int icon = 0;
        switch (identity) {
            case 1:
                icon = ResourceHelper.getDrawableId("ui_icon_identity_02");
                break;
            case 2:
                icon = ResourceHelper.getDrawableId("ui_icon_identity_06");
                break;
            case 3:
                icon = ResourceHelper.getDrawableId("ui_icon_identity_03");
                break;
            case 4:
                icon = ResourceHelper.getDrawableId("ui_icon_identity_04");
                break;
            case 5:
                icon = ResourceHelper.getDrawableId("ui_icon_identity_05");
                break;
            case 6:
                icon = ResourceHelper.getDrawableId("ui_icon_identity_07");
                break;
        }
        return icon;
    }

    public static String getNoNetworkText() {
        return AppController.getAppContext().getString(ResourceHelper.getStringId("no_network"));
    }

    public static List<GameItem> getRoomTypeList() {
        // Two entries are added. They differ only in their third argument (1 for the voice room, 0
        // for the video room) and in their label.
        List<GameItem> result = new ArrayList<>(3);
        result.add(new GameItem(ResourceHelper.getDrawableId("ui_frame_paging_01"), 1, 1, 9, ResourceHelper.getString("n_voice_room")));
        result.add(new GameItem(ResourceHelper.getDrawableId("ui_frame_paging_01"), 1, 0, 9, ResourceHelper.getString("n_video_room")));
        return result;
    }
}
