package com.mirero.ecloud.ui;

/**
 * Base of the screen interfaces: what a controller is given to show its results on.
 * getUiScreen gives the object that stands for the screen (the activity or fragment itself).
 */
public interface Screen {

	Object getUiScreen();
}
