package com.taltevel.helper.callback;

/**
 * What the channel provides itself after init: its own exit dialog and its own user center entry.
 */
public class InitInfo {
    private boolean hasExitDialog;
    private boolean hasUserCenter;

    public InitInfo(boolean hasExitDialog, boolean hasUserCenter) {
        this.hasExitDialog = hasExitDialog;
        this.hasUserCenter = hasUserCenter;
    }

    @Override
    public String toString() {
        return "InitInfo{hasExitDialog=" + hasExitDialog + ", hasUserCenter=" + hasUserCenter + "}";
    }
}
