package com.telriren.liveness.cw.api.network;

/**
 * Answer of a {@link ReportClient} request.
 */
public interface HttpCallback {

    void onSuccess(String response);

    void onFailure(String error);
}
