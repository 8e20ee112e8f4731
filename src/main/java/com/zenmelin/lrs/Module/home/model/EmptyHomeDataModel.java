/*
 * Implements the release-blacklist contract's model with no members of its own.
 */
package com.zenmelin.lrs.Module.home.model;

import com.zenmelin.lrs.Module.home.contract.ReleaseBlacklistContract;

public class EmptyHomeDataModel implements ReleaseBlacklistContract.Model {
}
