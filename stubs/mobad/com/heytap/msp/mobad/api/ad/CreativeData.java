// Part of the stand-in for the OPPO ad SDK, written for this project (serves registered test
// creatives, no network): the creative's texts and files, shared by the native data classes.
package com.heytap.msp.mobad.api.ad;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.params.INativeAdFile;

import java.util.List;

abstract class CreativeData {
    final AdInventory.Creative c;

    CreativeData(AdInventory.Creative c) {
        this.c = c;
    }

    public String getTitle() {
        return c.title;
    }

    public String getDesc() {
        return c.desc;
    }

    public String getClickBnText() {
        return c.buttonText;
    }

    public List<INativeAdFile> getImgFiles() {
        return Slot.files(c.imageUrls);
    }

    public List<INativeAdFile> getIconFiles() {
        return Slot.files(c.iconUrl);
    }

    public INativeAdFile getLogoFile() {
        List<INativeAdFile> logo = Slot.files(c.logoUrl);
        return logo.isEmpty() ? null : logo.get(0);
    }
}
