package com.lorsatec.jcloud;

import org.json.JSONObject;

/** Sign out of the session that the last sign in opened (request 1002). */
public class UserSignOut extends ApiRequest {
    public UserSignOut() {
        super(1002, "user/logout");
    }

    @Override
    JSONObject toJSON() {
        return new JSONObject();
    }
}
