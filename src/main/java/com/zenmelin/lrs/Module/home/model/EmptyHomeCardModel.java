/*
 * Implements the add-blacklist contract's model with no members of its own.
 */
package com.zenmelin.lrs.Module.home.model;

import com.zenmelin.lrs.Module.home.contract.AddBlacklistContract;

public class EmptyHomeCardModel implements AddBlacklistContract.Model {
}
