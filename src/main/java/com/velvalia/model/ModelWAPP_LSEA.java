package com.velvalia.model;

/**
 * Answers as ModelWAPP_LSE; ModelHelper.isSmartPir names WAPP-LSEA, so its PIR counts as smart.
 */
public class ModelWAPP_LSEA extends ModelWAPP_LSE {
}
