/*
 * Lazily created singleton with one method, which builds the final picture's path from a name.
 */
package com.norvomex.module.cropview.main;

import com.norvomex.module.cropview.util.CropViewConstant;

import java.io.File;

public class CropBuilder {
	private static volatile CropBuilder instance = null;

	private CropBuilder() {
	}

	/**
	 * synchronized makes concurrent first calls share one instance.
	 */
	public static synchronized CropBuilder getInstance() {
		if (instance == null) {
			instance = new CropBuilder();
		}
		return instance;
	}

	/**
	 * The file that CropPictureView.saveFinalPicture(name) writes.
	 */
	public String getFinalPicturePath(String name) {
		// For example, name "a" gives finalPicturesPath/a_FinalPicture.PNG.
		return new File(CropViewConstant.finalPicturesPath, name + "_FinalPicture.PNG").getPath();
	}
}
