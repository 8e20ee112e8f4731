/*
 * Splash model that holds no state and no methods of its own.
 */
package com.zenmelin.lrs.Module.index.impl;

import com.zenmelin.lrs.Module.index.contract.SplashContract;

public class SplashModelImpl implements SplashContract.SplashModel {

}
