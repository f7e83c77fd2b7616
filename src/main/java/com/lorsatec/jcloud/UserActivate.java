package com.lorsatec.jcloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign up (request 1003). The server mails an activation link to the address; the account can
 * sign in once the link has been opened.
 */
public class UserActivate extends ApiRequest {
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String password;

    public UserActivate(String email, String firstName, String lastName, String password) {
        super(1003, "user/signup");
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    @Override
    JSONObject toJSON() throws JSONException {
        return new JSONObject().put("Email", email).put("FirstName", firstName)
                .put("LastName", lastName).put("Password", password);
    }
}
