// Stand-in for Google's flexbox-layout FlexWrap, which no registry here serves (the support-library
// builds are on Google Maven / JCenter only): only the constants this project uses, with the
// library's values.
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Whether a FlexboxLayout puts its children on one line or wraps them onto several. */
@Retention(RetentionPolicy.SOURCE)
public @interface FlexWrap {
    /** All children on a single line. */
    int NOWRAP = 0;
    /** Children that do not fit go on a new line below. */
    int WRAP = 1;
}
