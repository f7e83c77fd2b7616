package com.velvalia.model;

/**
 * Answers as ModelTypeGM.
 */
public class ModelWAPP_JS extends ModelTypeGM {
}
