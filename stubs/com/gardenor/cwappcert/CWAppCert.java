// Stand-in for the maker's device-certification library, which no registry serves.
// It is a device licence check and this is no certified device, so it always refuses.
package com.gardenor.cwappcert;

public class CWAppCert {
    public static boolean isCertifiedDevice() {
        return false;
    }
}
