/*
 * Immutable pair of a data id and a data url, fixed by the constructor and exposed only through
 * getters.
 */
package com.lanvolia.android.wrap;

public class BindData {
    private String dataId;
    private String dataUrl;

    public BindData(String dataId, String dataUrl) {
        this.dataId = dataId;
        this.dataUrl = dataUrl;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataUrl() {
        return dataUrl;
    }

}
