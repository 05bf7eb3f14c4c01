package com.radiusnetworks.proximity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A representation of a region.
 *
 * @see #getAttributes()
 * @see #getIdentifier()
 * @see #getName()
 */
public interface ProximityRegion {
  /**
   * Get all custom attributes for the region.
   *
   * @return a non-null instance may be empty but never {@code null}
   */
  @NonNull
  Map<String, String> getAttributes();

  /**
   * Get the unique identifier of the region.
   *
   * @return the unique identifier or {@code null} if not available
   */
  @Nullable
  String getIdentifier();

  /**
   * Get the display name of the region.
   *
   * @return the display name or {@code null} if not available
   */
  @Nullable
  String getName();
}
