/*
 * Empty model for chat messages, holding neither state nor behaviour.
 */
package com.zenmelin.lrs.Module.game.wolf.word.model;

import com.zenmelin.lrs.Module.game.wolf.word.contract.MessageContract;

public class MessageModelImpl implements MessageContract.MessageModel {
}
