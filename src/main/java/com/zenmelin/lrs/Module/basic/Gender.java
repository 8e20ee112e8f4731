/*
 * Two gender values with no extra data; ordinal 0 is MALE and 1 is FEMALE.
 */
package com.zenmelin.lrs.Module.basic;

public enum Gender {

    MALE,
    FEMALE
}
