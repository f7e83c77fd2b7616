package com.velvalia.model;

/**
 * GMAPP3 and GMAPP3B answer as ModelGMAPP2.
 */
public class ModelGMAPP3 extends ModelGMAPP2 {
}
