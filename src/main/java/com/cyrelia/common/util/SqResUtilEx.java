/*
 * Reads app resources through the stored application context. Strings are resolved in the SDK
 * locale via SqLanguageUtil.wrap, while colors come from the unwrapped context.
 */
package com.cyrelia.common.util;

/**
 * The app's resources, in the locale the SDK speaks.
 */
public class SqResUtilEx {

    private SqResUtilEx() {
    }

    public static String getStringById(int id, Object... args) {
        // Wraps the context on each call, so a locale change takes effect at once. The args fill
        // the string's format placeholders.
        return SqLanguageUtil.wrap(SQContextWrapper.getApplicationContext()).getString(id, args);
    }

    public static int getColorById(int id) {
        return SQContextWrapper.getApplicationContext().getColor(id);
    }
}
