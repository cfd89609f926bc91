package com.ixnezo.clib;

/**
 * One point of an air conditioner temperature curve.
 */
public class AcTempCurve {
}
