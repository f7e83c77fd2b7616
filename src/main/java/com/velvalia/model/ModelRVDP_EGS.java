package com.velvalia.model;

/**
 * Answers as ModelRVDP_ES.
 */
public class ModelRVDP_EGS extends ModelRVDP_ES {
}
