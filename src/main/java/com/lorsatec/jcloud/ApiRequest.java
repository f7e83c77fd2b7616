package com.lorsatec.jcloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One jcloud API call: its path under the server URL, the request code that the listener reads
 * back from OKHttpAgent.getRequestCode(), and the JSON body that is posted.
 */
abstract class ApiRequest {
    final int requestCode;
    final String path;

    ApiRequest(int requestCode, String path) {
        this.requestCode = requestCode;
        this.path = path;
    }

    abstract JSONObject toJSON() throws JSONException;
}
