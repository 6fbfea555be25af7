/*
 * Declares the one hook subclasses fill in: return header names and values for a request, or throw
 * BinaryDataException.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;

/**
 * Gives the headers that authorize a request.
 */
public abstract class AbstractTokenUtils {

    public abstract HashMap<String, String> getRequestHeaders() throws BinaryDataException;
}
