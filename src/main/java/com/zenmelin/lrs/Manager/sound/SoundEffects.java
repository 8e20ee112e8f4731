package com.zenmelin.lrs.Manager.sound;

/**
 * 游戏音效
 */
public final class SoundEffects {

    /**
     * Ids are keys shared with playEffect and playMusic; loadEffect ids go to both sound pools,
     * loadMusic ids only to the music path table, so an id must be played with the matching
     * method.
     */
    public static void registerGameSounds() {
        MusicManager musicManager = MusicManager.getInstance();
        musicManager.loadEffect(0, "good_win.mp3");
        musicManager.loadEffect(1, "wolf_win.mp3");

        musicManager.loadEffect(2, "god_begin_vote.m4a");
        musicManager.loadMusic(3, "god_wolf_action.m4a");
        musicManager.loadMusic(4, "god_witch_action.m4a");  // 女巫睁眼
        musicManager.loadMusic(5, "god_seer_action.m4a");

        // 守人
        musicManager.loadMusic(19, "defend_action.mp3");
        // 竞选
        musicManager.loadMusic(21, "campaign_sheriff_action.mp3");

        musicManager.loadEffect(7, "god_day_coming.m4a"); // 天亮请睁眼
        musicManager.loadEffect(6, "god_night_coming.m4a");
        musicManager.loadEffect(8, "button.m4a");
        musicManager.loadEffect(9, "over_wheat.m4a"); // 麦切
        musicManager.loadEffect(10, "death.m4a");
        musicManager.loadEffect(22, "id_card_out_effect.mp3");

        // Names without an extension get "mp3" from splitFileName.
        musicManager.loadMusic(12, "god_good_win");
        musicManager.loadMusic(13, "god_wolf_win");

        // Id 14 is the one playMusic skips when background music is off but effects are on.
        musicManager.loadMusic(14, "bgm_night.mp3");
    }

    public static void registerLoginMusic() {
        MusicManager.getInstance().loadMusic(15, "bgm_login.mp3");
    }

    public static void registerHomeMusic() {
        MusicManager.getInstance().loadMusic(16, "bgm_home.mp3");
    }

}
