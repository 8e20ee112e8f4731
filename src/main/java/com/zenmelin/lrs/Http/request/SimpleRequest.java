/*
 * Request type with no fields of its own, extending BaseRequest.
 */
package com.zenmelin.lrs.Http.request;

public class SimpleRequest extends BaseRequest {
}
