// Stand-in for the Pmpd SDK's several-day heart-rate analysis (the maker's SDK, served nowhere).
package com.obteto.core.component.model.heart.analysis;

import java.util.List;

public class HeartMultiModel {
    public final List<HeartSingleModel> days;

    public HeartMultiModel(List<HeartSingleModel> days) {
        this.days = days;
    }
}
