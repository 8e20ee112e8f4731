/*
 * Stand-in for the Tapjoy SDK's com.tapjoy.TJActionRequest, which no registry here serves. The
 * project only names the type.
 */
package com.tapjoy;

/**
 * Empty here; Tapjoy's has completed() and cancelled().
 */
public interface TJActionRequest {
}
