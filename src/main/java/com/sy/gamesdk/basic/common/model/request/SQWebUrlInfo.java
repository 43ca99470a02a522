/*
 * Holds only the url the game wants opened; it has no parse helper of its own.
 */
package com.sy.gamesdk.basic.common.model.request;

/**
 * The web page the game asks to open.
 */
public class SQWebUrlInfo {
    public String url;
}
