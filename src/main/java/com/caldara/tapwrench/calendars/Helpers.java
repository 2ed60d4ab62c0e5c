/*
 * Gives the calendar package the shared helpers under a local class name.
 */
package com.caldara.tapwrench.calendars;

public class Helpers extends com.caldara.tapwrench.shared.Helpers {
}
