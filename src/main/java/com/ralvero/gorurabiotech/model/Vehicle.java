package com.ralvero.gorurabiotech.model;

/**
 * A vehicle type from getVehicleType. A spinner shows its name. fld_opening_closing_km "0" means
 * the punch needs no kilometres; fld_vehicle_type_id_admin, when set and not "0", marks the
 * vehicle to preselect.
 */
public class Vehicle {
    private String fld_vehicle_type_id;
    private String fld_vehicle_type_name;
    private String fld_opening_closing_km;
    private String fld_vehicle_type_id_admin;

    public String getFld_vehicle_type_id() {
        return fld_vehicle_type_id;
    }

    public String getFld_opening_closing_km() {
        return fld_opening_closing_km;
    }

    public String getFld_vehicle_type_id_admin() {
        return fld_vehicle_type_id_admin;
    }

    @Override
    public String toString() {
        return fld_vehicle_type_name;
    }
}
