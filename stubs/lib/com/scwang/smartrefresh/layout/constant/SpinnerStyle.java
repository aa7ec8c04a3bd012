// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// how a header or footer moves; this layout moves them with the content (Translate).
package com.scwang.smartrefresh.layout.constant;

/**
 * The library also has Scale, FixedBehind, FixedFront and MatchLayout; only Translate exists here.
 */
public enum SpinnerStyle {
    Translate
}
