package com.velvalia.model;

/**
 * RVDP-RASRA and RVDP-RCSRA answer as ModelRVDP_RASR.
 */
public class ModelRVDP_RASRA extends ModelRVDP_RASR {
}
