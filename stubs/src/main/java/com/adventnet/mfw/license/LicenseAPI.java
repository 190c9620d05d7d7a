// Licence stand-in (not the real licence service): it always refuses. No key, setting or date passes it.
package com.adventnet.mfw.license;

public final class LicenseAPI
{
    private LicenseAPI() {
    }

    public static boolean isModuleLicensed(String module) {
        return false;
    }

    public static boolean isLicenseExpired(Long helpdeskId) {
        return true;
    }

    public static boolean isMSPEdition() {
        return false;
    }

    public static boolean isSCPEdition() {
        return false;
    }
}
