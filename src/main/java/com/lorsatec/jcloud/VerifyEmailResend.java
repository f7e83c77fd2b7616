package com.lorsatec.jcloud;

import org.json.JSONException;
import org.json.JSONObject;

/** Mail the activation link again, with a new code (request 1004). */
public class VerifyEmailResend extends ApiRequest {
    private final String email;

    public VerifyEmailResend(String email) {
        super(1004, "user/verify_resend");
        this.email = email;
    }

    @Override
    JSONObject toJSON() throws JSONException {
        return new JSONObject().put("Email", email);
    }
}
