/*
 * String constants naming the feature types that Platform.performFeature passes on to
 * SqPerformFeature.
 */
package com.cyrelia.platform37;

/**
 * The features {@link Platform#performFeature} performs.
 */
public interface PerformFeature {

    interface PerformFeatureType {
        /** Answers the age rating icon under "AGE_APPROPRIATE_ICON" ("" when none). */
        String AGE_APPROPRIATE_CONFIG = "AGE_APPROPRIATE_CONFIG";
        /** Shows the age rating text in a dialog. */
        String SHOW_AGE_APPROPRIATE = "SHOW_AGE_APPROPRIATE";
    }
}
