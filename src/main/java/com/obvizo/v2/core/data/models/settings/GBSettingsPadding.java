package com.obvizo.v2.core.data.models.settings;

import com.obvizo.v2.core.data.models.GBPadding;

/**
 * The paddings of an element, as the settings give them
 */
public class GBSettingsPadding extends GBPadding {

    public GBSettingsPadding() {
    }

    public GBSettingsPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        super(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
