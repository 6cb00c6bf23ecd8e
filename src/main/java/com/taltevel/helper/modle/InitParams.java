package com.taltevel.helper.modle;

/**
 * Init options from the game; the channel reads its settings from the manifest, so none are needed.
 */
public class InitParams {
}
