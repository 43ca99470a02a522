/*
 * Lists the two kinds of content a share can carry: a photo or a link.
 */
package com.cyrelia.common.data.share;

/**
 * The kind of content shared.
 */
public enum ShareContentType {
    PHOTO,
    LINK
}
