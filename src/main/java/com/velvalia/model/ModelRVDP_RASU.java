package com.velvalia.model;

/**
 * Answers as ModelRVDP_RAS.
 */
public class ModelRVDP_RASU extends ModelRVDP_RAS {
}
