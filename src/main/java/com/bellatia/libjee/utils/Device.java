/*
 * Exposes PDevice's static members under the name Device, adding nothing.
 */
package com.bellatia.libjee.utils;

public class Device extends PDevice {
}
