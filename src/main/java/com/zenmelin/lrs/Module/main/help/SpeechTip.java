/*
 * Builds a glossary of speech slang: each entry gives a term, its meaning and an example sentence.
 * The content is HTML that the adapter passes through Html.fromHtml for row type 2, so <br> gives
 * the visible line break, the font tag colours the term in the example, and the "\n\n" counts only
 * as whitespace. getTips returns a new list of eleven entries in display order, all with the same
 * title frame drawable.
 */
package com.zenmelin.lrs.Module.main.help;

import com.zenmelin.lrs.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class SpeechTip extends HelpItem {

    public SpeechTip(String title, String content) {
        super(title, ResourceHelper.getDrawableId("ui_frame_title_03"), content);
    }

    public static List<SpeechTip> getTips() {
        List<SpeechTip> tips = new ArrayList<>();
        // Pattern for every entry: meaning, then <br>, then an example in which the term is
        // wrapped in a font tag with the same colour.
        tips.add(new SpeechTip("丢水包", "轻度怀疑某玩家是狼人。\n\n<br>发言用法：1号发言不好，我给他丢个<font color='#ff61ff'>水包</font>"));
        tips.add(new SpeechTip("查杀", "预言家晚上查验出狼人身份的玩家。\n\n<br>发言用法：我是预言家，昨晚1号是我的<font color='#ff61ff'>查杀</font>"));
        tips.add(new SpeechTip("金水", "预言家晚上查验出好人身份的玩家\n\n<br>发言用法：我是预言家，昨晚验出1号是我的<font color='#ff61ff'>金水</font>"));
        tips.add(new SpeechTip("银水", "女巫晚上用解药救起的玩家\n\n<br>发言用法：我是女巫，昨晚我救了1号，1号是我的<font color='#ff61ff'>银水</font>"));
        tips.add(new SpeechTip("聊爆", "形容狼人发言有矛盾或漏洞\n\n<br>发言用法：我觉得1号玩家<font color='#ff61ff'>聊爆</font>了，他就是狼人"));
        tips.add(new SpeechTip("对跳", "两个玩家自称同一个神民身份\n\n<br>发言用法：现在1号和2号<font color='#ff61ff'>对跳</font>预言家，我分不清谁是真的"));
        tips.add(new SpeechTip("挡刀", "村民自称神后晚上被狼人刀\n\n<br>发言用法：1号昨天说是猎人，晚上就被刀，应该是村民<font color='#ff61ff'>挡刀</font>了"));
        tips.add(new SpeechTip("抗推", "村民白天被公投出局\n\n<br>发言用法：1号是村民，应该是<font color='#ff61ff'>抗推</font>出局的"));
        tips.add(new SpeechTip("上警", "参与警长竞选的行为\n\n<br>发言用法：4号玩家<font color='#ff61ff'>上警</font>了，我觉得他像预言家"));
        tips.add(new SpeechTip("退水", "参与警长竞选，但在投票前放弃竞选的行为\n\n<br>发言用法：4号全场真预言家，永不<font color='#ff61ff'>退水</font>"));
        tips.add(new SpeechTip("PK", "两名以上玩家平票后再进行一轮发言\n\n<br>发言用法：我想听4号和5号玩家<font color='#ff61ff'>PK</font>"));
        return tips;
    }
}
