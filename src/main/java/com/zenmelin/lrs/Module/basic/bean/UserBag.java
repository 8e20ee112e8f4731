package com.zenmelin.lrs.Module.basic.bean;

import com.zenmelin.wolf.common.protocol.Auth;

/**
 * 用户背包 ("bagPack" of the login response, or the bag of the socket login). The protocol's
 * UserBag carries no fields yet, so neither does this bean; UserSession only stores it.
 */
public class UserBag {

    public UserBag() {
    }

    /**
     * Copies the bag of the socket login (Auth.SValidateLogin.getBag()).
     */
    public static UserBag fromBag(Auth.UserBag bag) {
        // The bag argument is not read. Every call, including one with null, gives an empty bean.
        return new UserBag();
    }
}
