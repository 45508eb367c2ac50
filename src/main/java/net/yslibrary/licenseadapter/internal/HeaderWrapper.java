/*
 * Wraps a license entry as a header item with one expand flag: count and type come from the flag,
 * license and content come from the entry, and open, close and setExpanded are three ways to write
 * that same flag.
 */
package net.yslibrary.licenseadapter.internal;

import net.yslibrary.licenseadapter.License;
import net.yslibrary.licenseadapter.LicenseEntry;

public class HeaderWrapper implements Wrapper {
  private final LicenseEntry entry;
  private boolean expanded;

  public HeaderWrapper(LicenseEntry entry) {
    this.entry = entry;
  }

  public void close() {
    expanded = false;
  }

  @Override public LicenseEntry entry() {
    return entry;
  }

  /**
   * Counts the header itself, plus one further item while expanded.
   */
  public int getItemCount() {
    if (expanded) {
      return 2;
    } else {
      return 1;
    }
  }

  public boolean hasContent() {
    return entry.hasContent();
  }

  @Override public boolean isExpanded() {
    return expanded;
  }

  public License license() {
    return entry.license();
  }

  public void open() {
    expanded = true;
  }

  @Override public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  @Override public ViewType type() {
    return ViewType.HEADER;
  }
}
