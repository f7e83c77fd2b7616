/*
 * Holds the sign-in credentials and turns them into the JSON body that OKHttpAgent posts to
 * user/login under the server URL.
 */
package com.lorsatec.jcloud;

import org.json.JSONException;
import org.json.JSONObject;

/** Sign in (request 1001). */
public class UserLogin extends ApiRequest {
    private final String userEmail;
    private final String userPassword;

    public UserLogin(String userEmail, String userPassword) {
        super(1001, "user/login");
        this.userEmail = userEmail;
        this.userPassword = userPassword;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserPassword() {
        return userPassword;
    }

    @Override
    JSONObject toJSON() throws JSONException {
        // Uses the same "Email" key as sign up; the password goes in the body as given.
        return new JSONObject().put("Email", userEmail).put("Password", userPassword);
    }
}
