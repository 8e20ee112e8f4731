/*
 * Empty base type extended by several request bodies in this package.
 */
package com.zenmelin.lrs.Http.request;

public class BaseRequest {
}
