package com.belvirex.toolkit.AdNative;

/**
 * Style handed to the pop-up templates' setStyles. The templates keep it and apply nothing from
 * it.
 */
public class NativeTemplateStyle {
}
