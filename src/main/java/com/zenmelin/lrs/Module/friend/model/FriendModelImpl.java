/*
 * Empty friend model; it adds nothing beyond what FriendModel inherits.
 */
package com.zenmelin.lrs.Module.friend.model;

import com.zenmelin.lrs.Module.friend.contract.FriendContract;

public class FriendModelImpl implements FriendContract.FriendModel {
}
