package com.cyrelia.common.data.share;

/**
 * What is shared: a picture ({@link ShareImageBean}) or a link ({@link ShareWebBean}).
 */
public interface IShareMedia {
}
