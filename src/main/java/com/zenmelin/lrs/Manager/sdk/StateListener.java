/*
 * Type with no members, held in stateListeners through addStateListener.
 */
package com.zenmelin.lrs.Manager.sdk;

public interface StateListener {
}
