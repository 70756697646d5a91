package me.xiaopan.sketch.display;

/**
 * Stand-in for the Sketch loader's displayer that fades a loaded picture in; the code only hands
 * one to the loader's configuration.
 */
public class TransitionImageDisplayer {
}
