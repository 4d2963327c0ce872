package com.ralvero.gorurabiotech.model;

/**
 * The envelope getExpenses is parsed into. No caller reads it yet.
 */
public class GlobalRetroResponse<T> {
}
