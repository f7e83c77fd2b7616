package com.velvalia.model;

/**
 * Answers as ModelWAPP_PS.
 */
public class ModelWAPP_PSB extends ModelWAPP_PS {
}
