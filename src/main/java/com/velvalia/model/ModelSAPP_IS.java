package com.velvalia.model;

/**
 * Answers as ModelTypeGM.
 */
public class ModelSAPP_IS extends ModelTypeGM {
}
