package com.velvalia.model;

/**
 * Answers as ModelLC_RCM.
 */
public class ModelLC_REM extends ModelLC_RCM {
}
