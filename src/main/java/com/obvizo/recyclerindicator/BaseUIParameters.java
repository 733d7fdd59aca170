package com.obvizo.recyclerindicator;

/**
 * Base type of the UI parameters a cell is drawn with (colors, fonts, shapes read from the settings)
 */
public class BaseUIParameters {
}
