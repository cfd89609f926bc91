package com.ixnezo.clib;

/**
 * Temperature control settings of an air conditioner.
 */
public class AcTempCtrl {
}
