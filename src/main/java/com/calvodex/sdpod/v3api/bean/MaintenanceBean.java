package com.calvodex.sdpod.v3api.bean;

/** A scheduled request (maintenance); its state maps to MaintenanceDetails.STATE. */
public class MaintenanceBean extends EntityBeanObject
{
    private Integer maintenanceState;

    public Integer getMaintenanceState() {
        return maintenanceState;
    }

    public void setMaintenanceState(Integer maintenanceState) {
        this.maintenanceState = maintenanceState;
    }
}
