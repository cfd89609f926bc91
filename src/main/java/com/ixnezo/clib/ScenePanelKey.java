package com.ixnezo.clib;

/**
 * One key of a scene panel.
 */
public class ScenePanelKey {
	public boolean valid;
	public String name;
}
