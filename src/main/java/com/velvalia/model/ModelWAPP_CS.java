package com.velvalia.model;

/**
 * WAPP-CS and WAPP-EHS answer as ModelTypeGM.
 */
public class ModelWAPP_CS extends ModelTypeGM {
}
