/*
 * Builds the rule cards shown for each game mode. Each list starts with plain title and body cards
 * made with the two-argument constructor, which also sets a fixed frame icon. Each list ends with
 * one player-count card made with the six-argument constructor, which carries role icon counts and
 * three short rule lines. The six-argument form passes a null title, icon 0 and null content to
 * HelpItem, so a reader of these items tells the two kinds apart by which fields are set. Each
 * call builds new lists and new objects, and cards are appended in the order they are shown.
 */
package com.zenmelin.lrs.Module.main.help;

import java.util.ArrayList;
import java.util.List;

import com.zenmelin.lrs.ResourceHelper;

public class GameRuleItem extends HelpItem {

    /**
     * This field and the five below are set only by the six-argument constructor and stay null on
     * plain text cards.
     */
    String ruleName;
    String ruleText;
    /**
     * Pairs of role icon and card count; in each list below the counts add up to the total card
     * number given in ruleText.
     */
    RoleCount[] identityCounts;
    String explosionRule;
    String sheriffRule;
    String speechRule;

    /**
     * Leaves the inherited title, icon and content empty (null, 0, null); this card's text lives
     * in the fields of this class instead.
     */
    public GameRuleItem(String ruleName, String ruleText, RoleCount[] identityCounts, String explosionRule, String sheriffRule, String speechRule) {
        super(null, 0, null);
        this.ruleName = ruleName;
        this.ruleText = ruleText;
        this.identityCounts = identityCounts;
        this.explosionRule = explosionRule;
        this.sheriffRule = sheriffRule;
        this.speechRule = speechRule;
    }

    public GameRuleItem(String title, String content) {
        // Every plain text card gets the same frame drawable.
        super(title, ResourceHelper.getDrawableId("ui_frame_fenye_01"), content);
    }

    /**
     * Nine players and nine cards: the counts 3 + 1 + 1 + 1 + 3 add up to 9; self-explode is
     * allowed, with no sheriff election, and both video and voice speech.
     */
    public static List<GameRuleItem> getNinePlayerRules() {
        List<GameRuleItem> games = new ArrayList<>();

        final GameRuleItem standard = new GameRuleItem("标准局说明",
                "玩家分为狼人阵营，和好人阵营。互相对立，让彼此出局游戏，通过发动技能，发言，投票等方式，最终阵营幸存者获胜游戏。");
        games.add(standard);

        final GameRuleItem kill = new GameRuleItem("狼人阵营",
                "通过晚上杀人，将村民，或神民（预言家、女巫、猎人等）全部出局游戏则胜利。");
        games.add(kill);

        final GameRuleItem farmer = new GameRuleItem("好人阵营",
                "包含村民，和神民（预言家、女巫、猎人等）。全部狼人出局则游戏胜利。");
        games.add(farmer);

        final GameRuleItem quantity = new GameRuleItem("游戏人数：9人",
                "9张牌",
                new RoleCount[]{
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_02"), 3),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_03"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_04"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_05"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_06"), 3),
                }, "狼人自爆：允许", "竞选警长：无", "发言方式：视频、语音");
        games.add(quantity);

        return games;
    }

    /**
     * Twelve players: the counts 4 + 1 + 1 + 1 + 1 + 4 add up to 12 and include one icon,
     * identity_07, that the nine-player list does not use; this is the only list here with a
     * sheriff election.
     */
    public static List<GameRuleItem> getTwelvePlayerRules() {
        List<GameRuleItem> games = new ArrayList<>();

        final GameRuleItem standard = new GameRuleItem("标准局说明",
                "玩家分为狼人阵营，和好人阵营。互相对立，让彼此出局游戏，通过发动技能，发言，投票等方式，最终阵营幸存者获胜游戏。");
        games.add(standard);

        final GameRuleItem kill = new GameRuleItem("狼人阵营",
                "通过晚上杀人，将村民，或神民（预言家、女巫、猎人等）全部出局游戏则胜利。");
        games.add(kill);

        final GameRuleItem farmer = new GameRuleItem("好人阵营",
                "包含村民，和神民（预言家、女巫、猎人等）。全部狼人出局则游戏胜利。");
        games.add(farmer);

        final GameRuleItem quantity = new GameRuleItem("游戏人数：12人",
                "12张牌",
                new RoleCount[]{
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_02"), 4),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_03"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_04"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_05"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_07"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_06"), 4),
                }, "狼人自爆：允许", "竞选警长：有", "发言方式：视频");
        games.add(quantity);

        return games;
    }

    /**
     * Six players and six cards: the counts 2 + 1 + 1 + 2 add up to 6; the camp texts name a
     * different set of special roles from the nine-player lists.
     */
    public static List<GameRuleItem> getSixPlayerStandardRules() {
        List<GameRuleItem> games = new ArrayList<>();

        final GameRuleItem standard = new GameRuleItem("标准局说明",
                "玩家分为狼人阵营，和好人阵营。互相对立，让彼此出局游戏，通过发动技能，发言，投票等方式，最终阵营幸存者获胜游戏。");
        games.add(standard);

        final GameRuleItem kill = new GameRuleItem("狼人阵营",
                "通过晚上杀人，将村民，或神民（预言家、守卫等）全部出局游戏则胜利。");
        games.add(kill);

        final GameRuleItem farmer = new GameRuleItem("好人阵营",
                "包含村民，和神民（预言家、守卫等）。全部狼人出局则游戏胜利。");
        games.add(farmer);

        final GameRuleItem quantity = new GameRuleItem("游戏人数：6人",
                "6张牌",
                new RoleCount[]{
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_02"), 2),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_03"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_07"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_06"), 2),
                }, "狼人自爆：允许", "竞选警长：无", "发言方式：视频");
        games.add(quantity);

        return games;
    }

    /**
     * In the double-identity mode each player holds two cards, so six players need 12 cards, and
     * the counts 2 + 1 + 1 + 1 + 1 + 6 add up to 12; self-explode is not allowed.
     */
    public static List<GameRuleItem> getSixPlayerDoubleRules() {
        List<GameRuleItem> games = new ArrayList<>();

        final GameRuleItem standard = new GameRuleItem("双身份说明",
                "每位玩家有两张身份卡，和两条命。先使用【上身份卡】进行游戏，死后使用【下身份卡】进行游戏，两张身份卡都死亡，则出局游戏");
        games.add(standard);

        final GameRuleItem kill = new GameRuleItem("狼人阵营",
                "两张身份卡中，含有“狼人卡”则为“狼人阵营”；令所有“金宝宝”，或神民（含有神牌为神民）出局则胜利。");
        games.add(kill);

        final GameRuleItem farmer = new GameRuleItem("好人阵营",
                "不含“狼人卡”，则为“好人阵营”；令所有狼人出局则游戏胜利。");
        games.add(farmer);

        final GameRuleItem quantity = new GameRuleItem("游戏人数：6人",
                "12张牌",
                new RoleCount[]{
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_02"), 2),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_03"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_04"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_05"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_07"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_06"), 6),
                }, "狼人自爆：不允许", "竞选警长：无", "发言方式：视频");
        games.add(quantity);

        return games;
    }

    /**
     * The same double-identity rules at three players: 3 × 2 = 6 cards, matching the counts 1 + 1
     * + 1 + 3.
     */
    public static List<GameRuleItem> getThreePlayerRules() {
        List<GameRuleItem> games = new ArrayList<>();

        final GameRuleItem standard = new GameRuleItem("双身份说明",
                "每位玩家有两张身份卡，和两条命。先使用【上身份卡】进行游戏，死后使用【下身份卡】进行游戏，两张身份卡都死亡，则出局游戏");
        games.add(standard);

        final GameRuleItem kill = new GameRuleItem("狼人阵营",
                "两张身份卡中，含有“狼人卡”则为“狼人阵营”；令所有“金宝宝”，或神民（含有神牌为神民）出局则胜利。");
        games.add(kill);

        final GameRuleItem farmer = new GameRuleItem("好人阵营",
                "不含“狼人卡”，则为“好人阵营”；令所有狼人出局则游戏胜利。");
        games.add(farmer);

        final GameRuleItem quantity = new GameRuleItem("游戏人数：3人",
                "6张牌",
                new RoleCount[]{
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_02"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_03"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_07"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_06"), 3),
                }, "狼人自爆：不允许", "竞选警长：无", "发言方式：视频");
        games.add(quantity);

        return games;
    }

    /**
     * Five cards instead of four, with a random-event card second; the player-count card matches
     * the nine-player list except that self-explode is not allowed.
     */
    public static List<GameRuleItem> getRandomEventRules() {
        List<GameRuleItem> games = new ArrayList<>();

        final GameRuleItem standard = new GameRuleItem("随机事件局说明",
                "玩家分为狼人阵营，和好人阵营。互相对立，让彼此出局游戏，通过发动技能，发言，投票等方式，最终阵营幸存者获胜游戏。\n\n其中包含随机触发事件，增强游戏趣味性，加快节奏。");
        games.add(standard);

        final GameRuleItem randomEvent = new GameRuleItem("随机事件说明",
                "公投祝福，白天发言直接进入投票\n\n猎人祝福，白天出局玩家均可开枪\n\n疾风祝福，白天发言减少为30秒");
        games.add(randomEvent);

        final GameRuleItem kill = new GameRuleItem("狼人阵营",
                "通过晚上杀人，将村民，或神民（预言家、女巫、猎人等）全部出局游戏则胜利。");
        games.add(kill);

        final GameRuleItem farmer = new GameRuleItem("好人阵营",
                "包含村民，和神民（预言家、女巫、猎人等）。全部狼人出局则游戏胜利。");
        games.add(farmer);

        final GameRuleItem quantity = new GameRuleItem("游戏人数：9人",
                "9张牌",
                new RoleCount[]{
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_02"), 3),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_03"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_04"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_05"), 1),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_06"), 3),
                }, "狼人自爆：不允许", "竞选警长：无", "发言方式：视频、语音");
        games.add(quantity);

        return games;
    }

    /**
     * Only two role icons: 3 + 6 = 9 cards, matching the three wolves and six hunters named in the
     * camp texts.
     */
    public static List<GameRuleItem> getWolfHuntRules() {
        List<GameRuleItem> games = new ArrayList<>();

        final GameRuleItem standard = new GameRuleItem("狼猎局说明",
                "玩家分为狼人阵营，和好人阵营。互相对立，让彼此出局游戏，通过发动技能，发言，投票等方式，最终阵营幸存者获胜游戏。");
        games.add(standard);

        final GameRuleItem kill = new GameRuleItem("狼人阵营",
                "3个狼人，通过晚上杀人，将6个猎人全部出局游戏则胜利。");
        games.add(kill);

        final GameRuleItem farmer = new GameRuleItem("好人阵营",
                "6个猎人。全部狼人出局则游戏胜利。");
        games.add(farmer);

        final GameRuleItem quantity = new GameRuleItem("游戏人数：9人",
                "9张牌",
                new RoleCount[]{
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_02"), 3),
                        new RoleCount(ResourceHelper.getDrawableId("ui_icon_identity_05"), 6),
                }, "狼人自爆：不允许", "竞选警长：无", "发言方式：视频");
        games.add(quantity);

        return games;
    }

    /**
     * One role icon, as a drawable resource id, paired with how many cards of that role are in the
     * deck.
     */
    public static class RoleCount {

        int iconRes;
        int count;

        public RoleCount(int iconRes, int count) {
            this.iconRes = iconRes;
            this.count = count;
        }
    }
}
