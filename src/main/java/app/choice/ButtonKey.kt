package app.choice

/**
 * Common type of the keys a panel button stands for (ControlItem, ControlMapItem); a button
 * keeps its key and hands it back on click.
 */
abstract class ButtonKey
