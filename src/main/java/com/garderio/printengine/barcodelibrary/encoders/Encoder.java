package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.List;

public abstract class Encoder {
	public final CheckDigitAlgorithm defaultAlgorithm;
	public final List<CheckDigitAlgorithm> supportedAlgorithms;
	public double density;

	public Encoder(CheckDigitAlgorithm defaultChecDigitAlgorithm, List<CheckDigitAlgorithm> supportedAlgorithms){
		density = 0.001;

		this.defaultAlgorithm = defaultChecDigitAlgorithm;
		this.supportedAlgorithms = supportedAlgorithms;
	}

	public CheckDigitAlgorithm GetDefaultAlgorithm() {return this.defaultAlgorithm; }
	public double GetDensity() {return this.density; }
	public List<CheckDigitAlgorithm> GetSupportedAlgorithms() {return this.supportedAlgorithms; }
	public void SetDensity(double density) {this.density = density; }

	/**
	 * Encodes text by removing invalid characters and creating a list of Segments
	 * @param text source string to encode
	 * @return Barcode model that can be consumed by a renderer
	 */
	public BarcodeModel encode(String text) {
		return encode(text, CheckDigitAlgorithm.None);
	}

	public BarcodeModel encode(String text, CheckDigitAlgorithm algorithm) {
		// STEP 1: Remove invalid characters
		String cleaned = validate(text);

		// Step 2: figure out what algorithm we're using
		if (algorithm == null)
			throw new InvalidArgumentException("Check digit algorithm not defined","");
		if (algorithm == CheckDigitAlgorithm.None){ //lookup default
			if (!this.supportedAlgorithms.contains(CheckDigitAlgorithm.None)) {
				algorithm = this.defaultAlgorithm;
			}
		}

		// Step 3: Check to see if algorithm is supported
		Method method = null;
		if (algorithm != CheckDigitAlgorithm.None) {
			if (!this.supportedAlgorithms.contains(algorithm)) {
				throw new InvalidArgumentException(
						"Check digit algorithm not supported",
						algorithm.name()
				);
			}

			method = CheckDigitAlgorithmCollection.Get(algorithm);
		}

		// Step 4: Append check digit if applicable and encode segments
		return encode(cleaned, method);
	}

	public abstract BarcodeModel encode(String text, Method algorithm);

	public abstract String validate(String text);
}
