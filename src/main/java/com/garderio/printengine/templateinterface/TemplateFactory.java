package com.garderio.printengine.templateinterface;

import android.content.Context;

import com.garderio.api.templates.Template;

import java.io.InputStream;

/**
 * Template factory
 */
public class TemplateFactory {
	
	/**
	 * Creates the template object from an InputStream
	 * 
	 * @param inputStream an InputStream that returns the bytes of the print template (.udf)
	 * @param context     the Android application context
	 * @return an instance of the Template object
	 */
	public static Template getTemplate(InputStream inputStream, Context context) {
		// Throws TemplateNotLoadedException when the stream or context is null, or the template
		// cannot be read or fails validation.
		return new TemplateImpl(inputStream, context);
	}

	/**
	 * Creates the template object from a file that resides in Android resources
	 * 
	 * @param filePath The file path to the template in an Android "raw" resource
	 * @param context The Android application context
	 * @return an instance of the Template object
	 */
	public static Template getTemplate(String filePath, String resType, Context context) {
		// resType is an Android resource type name such as "raw"; the path is reduced to its
		// lowercase base name.
		return new TemplateImpl(filePath, resType, context);
	}

}
