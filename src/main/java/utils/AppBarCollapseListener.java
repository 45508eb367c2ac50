/*
 * Turns raw AppBarLayout offset callbacks into expanded, collapsed or in-between states, and
 * reports a state to the subclass only when it differs from the last one recorded.
 */
package utils;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarCollapseListener implements AppBarLayout.OnOffsetChangedListener {
  /**
   * Starting at IDLE means a first callback with a partial offset reports nothing.
   */
  private State mCurrentState = State.IDLE;

  @Override public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    if (offset == 0) {
      if (mCurrentState != State.EXPANDED) {
        onStateChanged(appBarLayout, State.EXPANDED);
      }
      mCurrentState = State.EXPANDED;
    } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
      if (mCurrentState != State.COLLAPSED) {
        onStateChanged(appBarLayout, State.COLLAPSED);
      }
      mCurrentState = State.COLLAPSED;
    } else {
      if (mCurrentState != State.IDLE) {
        onStateChanged(appBarLayout, State.IDLE);
      }
      mCurrentState = State.IDLE;
    }
  }

  public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

  public enum State {
    EXPANDED, COLLAPSED, IDLE
  }
}
