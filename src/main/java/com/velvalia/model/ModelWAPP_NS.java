package com.velvalia.model;

/**
 * Answers as ModelTypeGM.
 */
public class ModelWAPP_NS extends ModelTypeGM {
}
