package com.ralvero.gorurabiotech.model;

/**
 * The signed-in user from login: {"user_id", "user_name", "user_type", "locationTryTimeout"}.
 * FragmentLogin stores each under the same key in the "gorura_biotech" preferences. A missing
 * locationTryTimeout keeps 30 seconds, ActHome's own default.
 */
public class ModelUser {
    private String user_id;
    private String user_name;
    private String user_type;
    private int locationTryTimeout = 30;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_type() {
        return user_type;
    }

    public int getLocationTryTimeout() {
        return locationTryTimeout;
    }
}
