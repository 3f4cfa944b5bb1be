// Stand-in for the Pangle ad SDK (not served here; an ad service is not rebuilt): a plain
// stand-in that lets the app's code run, with only the members the app calls.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/** A reason a user can give for not liking an ad, possibly with finer options. */
public class FilterWord {

    private final String name;
    private final List<FilterWord> options;

    public FilterWord(String name, List<FilterWord> options) {
        this.name = name;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public boolean hasSecondOptions() {
        return options != null && !options.isEmpty();
    }

    public List<FilterWord> getOptions() {
        return options;
    }
}
