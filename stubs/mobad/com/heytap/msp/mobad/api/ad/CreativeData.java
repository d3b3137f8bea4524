// Part of the stand-in for the OPPO ad SDK, written for this project (serves registered test
// creatives, no network): the creative's texts and files, shared by the native data classes.
package com.heytap.msp.mobad.api.ad;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.params.INativeAdFile;

import java.util.List;

abstract class CreativeData {
    final AdInventory.Creative creative;

    CreativeData(AdInventory.Creative creative) {
        this.creative = creative;
    }

    public String getTitle() {
        return creative.title;
    }

    public String getDesc() {
        return creative.desc;
    }

    public String getClickBnText() {
        return creative.buttonText;
    }

    public List<INativeAdFile> getImgFiles() {
        return Slot.files(creative.imageUrls);
    }

    public List<INativeAdFile> getIconFiles() {
        return Slot.files(creative.iconUrl);
    }

    public INativeAdFile getLogoFile() {
        List<INativeAdFile> logo = Slot.files(creative.logoUrl);
        return logo.isEmpty() ? null : logo.get(0);
    }
}
