package com.talsaren.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * The SDK keeps some dialogs in static fields; one built for an Activity that has since gone must
 * be built again for the current one.
 */
public class DialogOwner {

    /** Whether dialog exists and was built with this context (the base of its theme wrapper). */
    public static boolean isBuiltFor(Dialog dialog, Context context) {
        // The cast expects the dialog's context to be a ContextWrapper, and the base is compared
        // by identity, not by equality.
        return dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() == context;
    }
}
