/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu). The app
 * only declares unused fields of this type, so an empty class is enough.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public class SlidingMenu {
}
