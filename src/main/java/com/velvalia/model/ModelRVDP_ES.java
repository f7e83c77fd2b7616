package com.velvalia.model;

/**
 * Answers as ModelRVDP_JS.
 */
public class ModelRVDP_ES extends ModelRVDP_JS {
}
