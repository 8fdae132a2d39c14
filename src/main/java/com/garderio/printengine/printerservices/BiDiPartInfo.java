package com.garderio.printengine.printerservices;

/**
 * Part information a printer reports about its installed supply.
 */
public class BiDiPartInfo {
}
