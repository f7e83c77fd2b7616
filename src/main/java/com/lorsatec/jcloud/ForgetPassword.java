package com.lorsatec.jcloud;

import org.json.JSONException;
import org.json.JSONObject;

/** Forgotten password: the server mails a new password to the address (request 1011). */
public class ForgetPassword extends ApiRequest {
    private final String email;

    public ForgetPassword(String email) {
        super(1011, "user/forget_password");
        this.email = email;
    }

    @Override
    JSONObject toJSON() throws JSONException {
        return new JSONObject().put("Email", email);
    }
}
