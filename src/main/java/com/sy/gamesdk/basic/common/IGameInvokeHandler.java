/*
 * The single callback the bridge uses to deliver a named result and its JSON text to the game.
 */
package com.sy.gamesdk.basic.common;

/**
 * Calls a method of the game with one JSON text.
 */
public interface IGameInvokeHandler {
    void invokeGameMethod(String methodName, String json);
}
