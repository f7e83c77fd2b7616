package com.velvalia.model;

/**
 * Answers as ModelRVDP_RCS.
 */
public class ModelRVDP_RCSC extends ModelRVDP_RCS {
}
