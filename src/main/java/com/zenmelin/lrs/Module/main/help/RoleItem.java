/*
 * Builds the list of role entries for a help screen, each pairing an icon looked up by drawable
 * name with a goal text and a skill text. getRoles creates new RoleItem objects on every call, so
 * a caller can change its list without affecting later calls.
 */
package com.zenmelin.lrs.Module.main.help;

import java.util.ArrayList;
import java.util.List;

import com.zenmelin.lrs.ResourceHelper;

public class RoleItem extends HelpItem {

    String target;
    String skill;

    /**
     * Only the icon goes to the HelpItem constructor. The other two arguments passed up are null,
     * and the goal and skill texts are kept in this class's own fields.
     */
    public RoleItem(int icon, String target, String skill) {
        super(null, icon, null);
        this.target = target;
        this.skill = skill;
    }

    /**
     * Adds eight entries in a fixed order. Icon ids are resolved through ResourceHelper on each
     * call rather than cached.
     */
    public static List<RoleItem> getRoles() {
        List<RoleItem> items = new ArrayList<>();

        items.add(new RoleItem(ResourceHelper.getDrawableId("ui_icon_identity_02_1"),
                "找出并杀掉所有村民，或神民（预言家、女巫、猎人）",
                "每晚可刀死一人，白天发言阶段可自爆"));

        items.add(new RoleItem(ResourceHelper.getDrawableId("ui_icon_identity_03_1"),
                "神民，好人阵营一员，找出并杀掉所有狼人",
                "每晚可查验一人身份"));

        items.add(new RoleItem(ResourceHelper.getDrawableId("ui_icon_identity_04_1"),
                "神民，好人阵营一员，找出并杀掉所有狼人",
                "共有一瓶解药和一瓶毒药，每晚可选择使用毒药 毒死狼人，或者用解药解救好人"));

        items.add(new RoleItem(ResourceHelper.getDrawableId("ui_icon_identity_05_1"),
                "神民，好人阵营一员，找出并杀掉所有狼人",
                "出局时可带走场上任意一名玩家（如被女巫毒死无法开枪）"));

        items.add(new RoleItem(ResourceHelper.getDrawableId("ui_icon_identity_07_1"),
                "神民，好人阵营一员，找出并杀掉所有狼人",
                "每晚可以守护一人，但不能连续两晚守护同一名玩家"));

        items.add(new RoleItem(ResourceHelper.getDrawableId("ui_icon_identity_06_1"),
                " 好人阵营一员，找出并杀掉所有狼人",
                "无特殊技能"));

        items.add(new RoleItem(ResourceHelper.getDrawableId("ui_icon_jinbaobao"),
                " 双身份的角色，两张身份卡中，拿到两张村民卡称之为“金宝宝”，好人阵营一员，找出并杀掉所有狼人",
                "无特殊技能"));

        items.add(new RoleItem(ResourceHelper.getDrawableId("ui_icon_jingzhang"),
                "  通过竞选获得警徽的玩家成为警长",
                "可以决定白天发言顺序；投票时比其他人多0.5票"));

        return items;
    }


}
