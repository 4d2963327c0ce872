/*
 * Stand-in server paths for farmer registration, list, update and remarks.
 */
package com.ralvero.gorurabiotech.standin;

public class FarmerRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
    }
}
