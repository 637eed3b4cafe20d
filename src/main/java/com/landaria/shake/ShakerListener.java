package com.landaria.shake;

/**
 * What the demo shaker's dialog asks for: a configuration by its id, or the bundled one back.
 */
public interface ShakerListener {

    void onConfigurationSelected(String card);

    void onConfigurationReset();
}
