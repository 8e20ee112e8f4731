/*
 * Implements the blacklist list contract's model with no members of its own.
 */
package com.zenmelin.lrs.Module.home.model;

import com.zenmelin.lrs.Module.home.contract.BlacklistListContract;

public class EmptyHomeBannerModel implements BlacklistListContract.Model {
}
