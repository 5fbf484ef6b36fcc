// Stand-in for part of the Elo M50 barcode-reader library (not served by any registry): a scan
// profile of the zebra_bcr service. Written from ZBCRManager.getScanProfileByName, which only
// constructs it.
package com.jalmetro.library;

import android.elo.zbcr.IZebraBCRService;
import android.os.Bundle;

public class ScanProfile {
    private final IZebraBCRService mService;
    private final Bundle mProfile;

    public ScanProfile(IZebraBCRService service, Bundle profile) {
        mService = service;
        mProfile = profile;
    }
}
