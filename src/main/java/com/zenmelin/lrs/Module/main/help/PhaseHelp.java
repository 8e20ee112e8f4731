/*
 * Builds the game phase entries, each a title and plain multi-line text framed by the same
 * drawable, looked up by name. getPhaseRules returns a new list of three entries in play order.
 * The adapter shows them as row type 0, which sets the text without HTML parsing, so the newlines
 * show as line breaks.
 */
package com.zenmelin.lrs.Module.main.help;

import com.zenmelin.lrs.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏阶段规则说明
 */
public class PhaseHelp extends HelpItem {

    public PhaseHelp(String title, String content) {
        super(title, ResourceHelper.getDrawableId("ui_frame_fenye_01"), content);
    }

    public static List<PhaseHelp> getPhaseRules() {
        List<PhaseHelp> rules = new ArrayList<>();
        // Each line that starts with "-" is one step of that phase, shown in order.
        rules.add(new PhaseHelp("第一夜", "如板子不含以下角色，则依次跳过角色行动：\n" +
                "-狼人，袭击玩家。如意见不统一，则先下刀玩家先死。\n" +
                "-预言家，查验可疑玩家身份\n" +
                "-守卫，守护一名好人\n" +
                "-女巫，救/毒一名玩家"));
        rules.add(new PhaseHelp("第一天白天", "如板子不含以下环节，则依次跳过阶段：\n" +
                "-上警环节，选出“警长”\n" +
                "-公布夜里死亡信息\n" +
                "-死亡玩家发布遗言\n" +
                "-幸存玩家依次发言\n" +
                "-投票可疑狼人出局\n" +
                "-出局玩家发表遗言\n" +
                "-出局玩家发表遗言/或发动技能"));
        rules.add(new PhaseHelp("多个回合后", "-狼人全部阵亡，好人胜利\n" +
                "-村民或神民全部阵亡，狼人胜利"));
        return rules;
    }
}
