package com.velvalia.model;

/**
 * Answers as ModelRVDP_RAS.
 */
public class ModelRVDP_RCS extends ModelRVDP_RAS {
}
