package com.lorlerel.manager.api;

import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.IOException;

import okhttp3.ResponseBody;

public class APIException extends Exception {
    private APIError apiError;

    /**
     * Receive ResponseBody from the server and build full error object using gson
     *
     * @param body  body of the error ({@link com.lorlerel.manager.api.APIException.APIError})
     */
    public APIException(ResponseBody body) {
        try {
            // body.string() consumes the body, so it can be read only once.
            apiError = Tools.getGson().fromJson(body.string(), APIError.class);
        } catch (JsonSyntaxException | IOException | NullPointerException e) {
            // Any unreadable, non-JSON or null body becomes code 400 with the localized generic
            // API error text.
            apiError = new APIError(400, WineRing.getAppContext().getString(R.string.api_error));
        }
    }

    @Override
    public String toString() {
        // Gson yields null for an empty body
        return getMessage();
    }

    @Override
    public String getMessage() {
        // Never returns null; falls back to a fixed text when no message was parsed.
        if (apiError != null && apiError.getMessage() != null) {
            return apiError.getMessage();
        }
        return "Error is null";
    }

    @Override
    public void printStackTrace() {
        super.printStackTrace();
        // Logs under the simple class name, for example "APIException".
        Log.e(getClass().getSimpleName(), getMessage());
    }

    /**
     * Error to parse the json on error response
     */
    public static class APIError {

        private int code;
        private String message;

        public APIError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
