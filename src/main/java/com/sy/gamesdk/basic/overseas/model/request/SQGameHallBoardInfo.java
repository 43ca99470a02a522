/*
 * Names the game-hall board to show by boardId. parseJson gives an empty instance on bad JSON.
 */
package com.sy.gamesdk.basic.overseas.model.request;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * What the game sends with the call, as JSON whose names are these fields.
 */
public class SQGameHallBoardInfo {
    public String boardId;

    public static SQGameHallBoardInfo parseJson(String json) {
        return SQSDKUtils.parse(json, SQGameHallBoardInfo.class);
    }
}
