/*
 * Names two values of MaintenanceDetails.STATE: 1 for enabled and 3 for completed.
 */
package com.calvodex.sdpod.v3api.utils;

/** Values of MaintenanceDetails.STATE (2 is suspended). */
public final class MaintenanceConstants
{
    public static final int MAINTENANCE_STATE_ENABLE = 1;
    public static final int MAINTENANCE_STATE_COMPLETED = 3;

    private MaintenanceConstants() {
    }
}
