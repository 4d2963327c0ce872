/*
 * Stand-in server paths for dealers near the user, dealer registration, update, location and remarks, and enquiries.
 */
package com.ralvero.gorurabiotech.standin;

public class DealerRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
    }
}
