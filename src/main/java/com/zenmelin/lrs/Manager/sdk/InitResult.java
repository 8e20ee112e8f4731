/*
 * Empty marker that SdkManager.initSdk emits once on a successful init.
 */
package com.zenmelin.lrs.Manager.sdk;

public class InitResult {
}
