/*
 * Stand-in server paths for product categories and products, crops and their schedules, and the gallery.
 */
package com.ralvero.gorurabiotech.standin;

public class CatalogRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
    }
}
