// Stand-in for Google's flexbox-layout JustifyContent, which no registry here serves: only the
// constants this project uses, with the library's values.
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** How a FlexboxLayout distributes the free space of a line along it. */
@Retention(RetentionPolicy.SOURCE)
public @interface JustifyContent {
    /** Items packed at the start of the line. */
    int FLEX_START = 0;
    /** Items packed at the end of the line. */
    int FLEX_END = 1;
    /** Items packed in the middle of the line. */
    int CENTER = 2;
    /** First item at the start, last at the end, the free space shared evenly between items. */
    int SPACE_BETWEEN = 3;
    /** Every item gets an equal share of the free space, half of it on each side. */
    int SPACE_AROUND = 4;
}
