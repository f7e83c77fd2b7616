package com.velvalia.model;

/**
 * Answers as ModelRVDP_RCS.
 */
public class ModelRVDP_RCSU extends ModelRVDP_RCS {
}
