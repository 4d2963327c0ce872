/*
 * Stand-in server paths for leave, expenses and orders.
 */
package com.ralvero.gorurabiotech.standin;

public class OfficeRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
    }
}
