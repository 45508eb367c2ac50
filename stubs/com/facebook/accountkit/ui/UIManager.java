// Stand-in for Facebook Account Kit's ui.UIManager (not served): the type the configuration
// builder's setUIManager takes. The stand-in shows no sign-in screens, so it asks nothing of it.
package com.facebook.accountkit.ui;

public interface UIManager {
}
