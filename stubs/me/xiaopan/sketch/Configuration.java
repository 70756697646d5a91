package me.xiaopan.sketch;

import me.xiaopan.sketch.display.TransitionImageDisplayer;

/**
 * Stand-in for the Sketch loader's configuration, with the short member names that the code calls:
 * b(boolean) sets a switch of the loader (the code turns it off; its meaning is not in the tree),
 * a(displayer) sets the displayer of loaded pictures. Each returns the configuration.
 */
public class Configuration {

    private boolean b = true;
    private TransitionImageDisplayer displayer;

    public Configuration b(boolean on) {
        b = on;
        return this;
    }

    public Configuration a(TransitionImageDisplayer imageDisplayer) {
        displayer = imageDisplayer;
        return this;
    }
}
