package com.velvalia.model;

/**
 * Answers as ModelTypeGM.
 */
public class ModelWAPP_QS extends ModelTypeGM {
}
