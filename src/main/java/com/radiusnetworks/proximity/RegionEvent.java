package com.radiusnetworks.proximity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Details of Proximity Region transitions. This class defines specific Actions for region
 * transitions, eg {@link #ACTION_REGION_ENTER}, and builds and reads the intents carrying them.
 */
public class RegionEvent {
  /**
   * Describes the possible region monitoring actions that can occur. The transition from {@link
   * #OUTSIDE} to {@link #INSIDE} is {@link #ACTION_REGION_ENTER} and
   * {@link #INSIDE} to {@link #OUTSIDE} is {@link #ACTION_REGION_EXIT}.
   */
  @Retention(RetentionPolicy.CLASS)
  public @interface MonitorActions {}

  /**
   * Describes all the possible region states for states of {@link #UNKNOWN}, {@link #INSIDE}, and
   * {@link #OUTSIDE}.
   */
  @Retention(RetentionPolicy.CLASS)
  public @interface RegionState {}

  /**
   * Broadcast action when region monitoring determines current state.
   *
   * @see #getRegionState()
   * @see #getTriggeringRegion()
   */
  @NonNull
  public static final String ACTION_REGION_STATE_DETERMINED =
    "com.radiusnetworks.proximity.action.REGION_DETERMINE_STATE";

  /**
   * Broadcast action when the device has crossed from {@link #OUTSIDE} to {@link #INSIDE} of a
   * region.
   *
   * @see #getTriggeringRegion()
   * @see #getRegionState()
   */
  @NonNull
  public static final String ACTION_REGION_ENTER =
    "com.radiusnetworks.proximity.action.REGION_ENTER";

  /**
   * Broadcast action when the device has crossed from {@link #INSIDE} to {@link #OUTSIDE} of a
   * region.
   *
   * @see #getTriggeringRegion()
   * @see #getRegionState()
   */
  @NonNull
  public static final String ACTION_REGION_EXIT =
    "com.radiusnetworks.proximity.action.REGION_EXIT";

  /**
   * Indicator of an unknown region state.
   */
  public static final int UNKNOWN = -1;

  /**
   * Indicator that the state of the device has crossed into a region. Comparable to {@link
   * #ACTION_REGION_ENTER}.
   */
  public static final int INSIDE = 1;

  /**
   * Indicator that the state of the device has crossed out of a region. Comparable to {@link
   * #ACTION_REGION_EXIT}.
   */
  public static final int OUTSIDE = 0;

  @NonNull
  private static final String BASE_ACTION_PACKAGE =
    "com.radiusnetworks.proximity.action.";
  @NonNull
  private static final String BASE_EXTRA_PACKAGE =
    "com.radiusnetworks.proximity.intent.extra.";
  @NonNull
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  static final String EXTRA_REGION_ATTRIBUTES =
    BASE_EXTRA_PACKAGE + "region_attributes";
  @NonNull
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  static final String EXTRA_REGION_IDENTIFIER =
    BASE_EXTRA_PACKAGE + "region_identifier";
  @NonNull
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  static final String EXTRA_REGION_NAME =
    BASE_EXTRA_PACKAGE + "region_name";
  @NonNull
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  static final String EXTRA_REGION_STATE =
    BASE_EXTRA_PACKAGE + "region_state";
  @NonNull
  private static final String PROXIMITY_REGION_STRING_FORMAT =
    "ProximityRegion[identifier=%s name=%s attributes=%s]";
  @NonNull
  private static final String REGION_EVENT_STRING_FORMAT =
    "%s[state=%s region=%s]";
  @NonNull
  private static final String REGION_STATE_STRING_FORMAT =
    "%s(%d)";
  private static final int STATE_INTENT_FLAGS = Intent.FLAG_FROM_BACKGROUND;

  /**
   * Create a region event from an intent. Intents without a state extra yield a
   * {@link #getRegionState()} of {@link #UNKNOWN}.
   *
   * @param intent the intent to read the region data from
   * @return a non-null region event
   */
  @NonNull
  public static RegionEvent fromIntent(@NonNull Intent intent) {
    // The attributes map is wrapped read-only so every caller of getAttributes() on the same event
    // shares one map that none can alter.
    final Map<String, String> attributes = Collections.unmodifiableMap(
      safeExtractAttributes(intent.getBundleExtra(EXTRA_REGION_ATTRIBUTES))
    );
    final String name = intent.getStringExtra(EXTRA_REGION_NAME);
    final String identifier = intent.getStringExtra(EXTRA_REGION_IDENTIFIER);

    final ProximityRegion region = new ProximityRegion() {
      @NonNull
      @Override
      public Map<String, String> getAttributes() {
        return attributes;
      }

      @Nullable
      @Override
      public String getIdentifier() {
        return identifier;
      }

      @Nullable
      @Override
      public String getName() {
        return name;
      }

      @Override
      public String toString() {
        return String.format(
          PROXIMITY_REGION_STRING_FORMAT,
          identifier, name, attributes
        );
      }
    };

    // The intent's action is not read; the state comes only from the state extra, so an enter
    // intent whose extra is missing reports UNKNOWN.
    return new RegionEvent(region, safeExtractState(intent));
  }

  /**
   * @param region the region the event is triggered by
   * @return a non-null enter event for the region
   */
  @NonNull
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public static Intent newEnterIntent(@NonNull ProximityRegion region) {
    return newIntent(ACTION_REGION_ENTER, region, INSIDE);
  }

  /**
   * @param region the region the event is triggered by
   * @return a non-null exit event for the region
   */
  @NonNull
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public static Intent newExitIntent(@NonNull ProximityRegion region) {
    return newIntent(ACTION_REGION_EXIT, region, OUTSIDE);
  }

  /**
   * @param region the region the event is triggered by
   * @param state the state of transition for the event
   * @return a new intent with the required state
   */
  @NonNull
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public static Intent newStateIntent(@NonNull ProximityRegion region, @RegionState int state) {
    return newIntent(ACTION_REGION_STATE_DETERMINED, region, state);
  }

  @NonNull
  private static Bundle newBundle(@NonNull Map<String, String> map) {
    // Sizing the bundle to the map avoids regrowth; an empty map yields an empty bundle, which
    // fromIntent reads back as an empty attributes map.
    final Bundle bundle = new Bundle(map.size());
    for (Map.Entry<String, String> entry : map.entrySet()) {
      bundle.putString(entry.getKey(), entry.getValue());
    }
    return bundle;
  }

  @NonNull
  private static Intent newIntent(
    @NonNull @MonitorActions String action,
    @NonNull ProximityRegion region,
    @RegionState int regionState
  ) {
    Intent intent = new Intent(action);
    // The identifier and name may be null; putExtra stores the null, and fromIntent reads it back
    // as null, matching the nullable getters.
    intent.setFlags(STATE_INTENT_FLAGS)
      .putExtra(EXTRA_REGION_ATTRIBUTES, newBundle(region.getAttributes()))
      .putExtra(EXTRA_REGION_IDENTIFIER, region.getIdentifier())
      .putExtra(EXTRA_REGION_NAME, region.getName())
      .putExtra(EXTRA_REGION_STATE, regionState);
    return intent;
  }

  @NonNull
  private static Map<String, String> safeExtractAttributes(@Nullable Bundle bundle) {
    if (bundle == null) {
      return Collections.emptyMap();
    }
    Map<String, String> map = new HashMap<>();
    for (String key : bundle.keySet()) {
      final String value = bundle.getString(key);
      // Entries whose value is not a String, or is null, are dropped, so the returned map holds
      // only non-null keys and values.
      if (key != null && value != null) {
        map.put(key, value);
      }
    }
    return map;
  }

  @SuppressWarnings("ResourceType")
  @RegionState
  private static int safeExtractState(@NonNull Intent intent) {
    // A missing extra defaults to UNKNOWN, and any value other than INSIDE (1) or OUTSIDE (0) is
    // folded to UNKNOWN, so callers only ever see the three declared states; for example 7 becomes
    // -1.
    final int val = intent.getIntExtra(EXTRA_REGION_STATE, UNKNOWN);
    switch (val) {
      case INSIDE:
      case OUTSIDE:
        return val;
      default:
        return UNKNOWN;
    }
  }

  @SuppressLint("DefaultLocale")
  @NonNull
  private static String stateToString(@RegionState int state) {
    final String stateName;
    switch (state) {
      case INSIDE:
        stateName = "INSIDE";
        break;
      case OUTSIDE:
        stateName = "OUTSIDE";
        break;
      // Out-of-range values are labelled UNKNOWN but still print their raw number, e.g.
      // "UNKNOWN(7)".
      default:
      case UNKNOWN:
        stateName = "UNKNOWN";
        break;
    }

    // Produces text such as "INSIDE(1)"; the locale suppression covers the %d conversion.
    return String.format(
      REGION_STATE_STRING_FORMAT,
      stateName, state
    );
  }

  @NonNull
  private final ProximityRegion region;
  @RegionState
  private final int state;

  /**
   * Only fromIntent calls this constructor, so state has always passed through safeExtractState.
   */
  private RegionEvent(@NonNull ProximityRegion region, @RegionState int state) {
    this.region = region;
    this.state = state;
  }

  /**
   * @return the state the region transitioned to or {@link #UNKNOWN} if unavailable
   */
  @RegionState
  public int getRegionState() {
    return state;
  }

  /**
   * @return the region that triggered the event
   */
  @NonNull
  public ProximityRegion getTriggeringRegion() {
    return region;
  }

  @Override
  public String toString() {
    return String.format(
      REGION_EVENT_STRING_FORMAT,
      getClass().getSimpleName(), stateToString(state), region
    );
  }
}
