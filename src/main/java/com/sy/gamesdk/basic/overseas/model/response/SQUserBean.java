/*
 * An immutable pair of uid and account type that toJson turns into an org.json object.
 */
package com.sy.gamesdk.basic.overseas.model.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user: uid and account type.
 */
public class SQUserBean {
    public final String uid;
    public final String accountType;

    public SQUserBean(String uid, String accountType) {
        this.uid = uid;
        this.accountType = accountType;
    }

    public JSONObject toJson() {
        try {
            // put removes a key whose value is null, so a null uid gives JSON without it. The
            // catch branch falls back to an empty object.
            return new JSONObject().put("uid", uid).put("accountType", accountType);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
