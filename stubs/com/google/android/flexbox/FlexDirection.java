// Stand-in for Flexbox's FlexDirection (not served for the support library); only the members
// this app calls.
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
}
