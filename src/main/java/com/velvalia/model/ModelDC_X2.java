package com.velvalia.model;

/**
 * DC-X1 and DC-X2 answer as ModelWAPP_ES, as DC-X2R does as ModelWAPP_ESR.
 */
public class ModelDC_X2 extends ModelWAPP_ES {
}
