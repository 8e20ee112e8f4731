/*
 * Serializable holder of one role card: an actor type plus a flag that says whether the card is
 * checked. The setters return this, so calls can be chained.
 */
package com.zenmelin.lrs.Module.game.wolf.base.bean;

import com.zenmelin.wolf.common.protocol.Defined;

import java.io.Serializable;

public class IdCard implements Serializable {

    /**
     * 角色身份牌
     */
    private Defined.ActorType actorType;

    /**
     * 是否选中身份牌
     */
    private boolean checked;

    public IdCard(Defined.ActorType actorType, boolean checked) {
        this.actorType = actorType;
        this.checked = checked;
    }

    public Defined.ActorType getActorType() {
        return actorType;
    }

    public IdCard setActorType(Defined.ActorType actorType) {
        this.actorType = actorType;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public IdCard setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /**
     * Created already checked with the UNKNOW actor type; Player.currentIdCard returns one of
     * these when a player has no cards.
     */
    public static IdCard createUnknown() {
        return new IdCard(Defined.ActorType.UNKNOW, true);
    }
}
