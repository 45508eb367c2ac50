// Stand-in for Flexbox's JustifyContent (not served for the support library); only the members
// this app calls.
package com.google.android.flexbox;

public interface JustifyContent {
    int FLEX_START = 0;
    int CENTER = 2;
}
