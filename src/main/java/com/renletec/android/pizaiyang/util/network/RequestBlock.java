/*
 * Receives the result of a request: success when the JSON status is "success", failure for any
 * other status, and error for network or parsing failures.
 */
package com.renletec.android.pizaiyang.util.network;

import org.json.JSONObject;

public interface RequestBlock {
    void success(JSONObject response);
    void failure(JSONObject response);
    void error();
}
