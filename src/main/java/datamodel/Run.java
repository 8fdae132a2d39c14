package datamodel;

/**
 * A run of characters of the desktop text model. Only a placeholder here: the methods that take it throw or do nothing.
 */
public class Run {
}
