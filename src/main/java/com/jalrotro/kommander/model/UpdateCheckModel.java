package com.jalrotro.kommander.model;

import java.io.Serializable;
import java.util.List;

/**
 * A new app version found by an update check: version, download url, whether the update is
 * mandatory, and its description or list of features. Passed between screens as an Intent extra.
 */
public class UpdateCheckModel implements Serializable {
    private String version;
    private String url;
    private boolean must;
    private String description;
    private List<String> features;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMust() {
        return must;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getFeatures() {
        return features;
    }
}
