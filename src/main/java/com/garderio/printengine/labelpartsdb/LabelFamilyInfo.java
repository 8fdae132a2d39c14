package com.garderio.printengine.labelpartsdb;

/**
 * The family a label part belongs to. The parts catalogue gives it no data, so it stays empty.
 */
public class LabelFamilyInfo {
}
