package com.ralrotro.service;

/**
 * Reads typed option values from the input data of a service.
 * The same reader as {@link ServiceInputReader}.
 */
public interface ServiceAttributeReader extends ServiceInputReader {
}
