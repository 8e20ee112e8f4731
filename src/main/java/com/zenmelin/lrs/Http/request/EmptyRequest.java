/*
 * A class with no fields, which Gson serializes as an empty JSON object.
 */
package com.zenmelin.lrs.Http.request;

public class EmptyRequest {}
