package com.dradevan.fragments;

/** Type of crop shape. */
enum CropDemoPreset {
  /**
   * Crop shape choices; this package's crop code picks its setup by these constants.
   */
  RECT,
  CIRCULAR,
  CUSTOMIZED_OVERLAY,
  MIN_MAX_OVERRIDE,
  SCALE_CENTER_INSIDE,
  CUSTOM
}
