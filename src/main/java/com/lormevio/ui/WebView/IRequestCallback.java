package com.lormevio.ui.WebView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Result callback for the HTTP requests that InvokeWebViewClient makes for a page.
 */
public interface IRequestCallback {

    enum RequestType {
        GET, POST
    }

    void getRequestResult(InvokeRequestResult result);

    /**
     * Outcome of one request: on success the response (body not yet read), on failure the
     * request and the exception.
     */
    class InvokeRequestResult {

        private final boolean mSuccess;
        private final Response mResponse;
        private final Request mRequest;
        private final Exception mException;

        public InvokeRequestResult(boolean success, Response response, Request request, Exception exception) {
            mSuccess = success;
            mResponse = response;
            mRequest = request;
            mException = exception;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public Response getResponse() {
            return mResponse;
        }
    }
}
