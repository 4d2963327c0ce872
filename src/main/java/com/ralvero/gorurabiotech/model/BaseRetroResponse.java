package com.ralvero.gorurabiotech.model;

/**
 * The envelope most server calls answer with: {"status": bool, "message": String, "result": T}.
 * Some callers read the fields directly, others through the getters.
 */
public class BaseRetroResponse<T> {
    public boolean status;
    public String message;
    public T result;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
