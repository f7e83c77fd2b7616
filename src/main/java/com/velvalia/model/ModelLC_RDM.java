package com.velvalia.model;

/**
 * Answers as ModelLC_RCM.
 */
public class ModelLC_RDM extends ModelLC_RCM {
}
