/*
 * Names the string keys under which the platform's result bundles carry error text, token and user
 * id.
 */
package com.cyrelia.common.constants;

/**
 * Keys of the bundles the platform answers with.
 */
public interface BundleConstants {

    interface KeyBundle {
        String KEY_PLATFORM_ERROR_MESSAGE = "platform_error_message";
        String KEY_PLATFORM_TOKEN = "platform_token";
        String KEY_PLATFORM_USER_ID = "platform_user_id";
    }
}
