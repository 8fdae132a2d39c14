package com.garderio.printengine.common;

/**
 * Base of the JSON data contracts. It declares no members, so it adds no property to their JSON.
 *
 * @param <T> the contract type
 */
public abstract class JsonDataContractBase<T> {
}
