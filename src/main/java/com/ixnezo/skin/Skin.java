package com.ixnezo.skin;

/**
 * A skin package found on disk: its file name and absolute path.
 */
public class Skin {
	public String Name;
	public String Path;

	public Skin(String name, String path) {
		Name = name;
		Path = path;
	}
}
