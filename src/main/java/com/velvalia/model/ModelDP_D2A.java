package com.velvalia.model;

/**
 * Answers as ModelDP_D2.
 */
public class ModelDP_D2A extends ModelDP_D2 {
}
