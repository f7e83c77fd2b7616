package com.velvalia.model;

/**
 * Answers as ModelLC_RCM.
 */
public class ModelLC_RFM extends ModelLC_RCM {
}
