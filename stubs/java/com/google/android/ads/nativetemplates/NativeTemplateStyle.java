// Stand-in for the Google native-ad templates (not rebuilt): the style holder the app creates empty.
package com.google.android.ads.nativetemplates;

/**
 * Holds no styling here, unlike the library's class, which carries colours and typefaces set
 * through its Builder.
 */
public class NativeTemplateStyle {
}
