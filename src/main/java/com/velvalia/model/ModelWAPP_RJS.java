package com.velvalia.model;

/**
 * Answers as ModelWAPP_RS.
 */
public class ModelWAPP_RJS extends ModelWAPP_RS {
}
