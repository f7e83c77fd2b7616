package com.velvalia.model;

/**
 * GMAPP3D and GMAPP3E answer as ModelGMAPP3.
 */
public class ModelGMAPP3D extends ModelGMAPP3 {
}
