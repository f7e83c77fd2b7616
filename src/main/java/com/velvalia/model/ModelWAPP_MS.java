package com.velvalia.model;

/**
 * WAPP-MS and WAPP-EMS answer as ModelTypeGM.
 */
public class ModelWAPP_MS extends ModelTypeGM {
}
