package com.radiusnetworks.statuskit.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.Closeable;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Abstract class to expose a {@link Cursor} as a {@link Iterator}.
 * <p>
 * Subclasses must provide a method that converts a single record, given as a
 * {@link ContentValues}, into a resource.
 *
 * @param <E> The resource type. This may be a primitive or a heavy model.
 */
public abstract class CursorIterator<E> implements Iterator<E>, Closeable {
  /**
   * Position -1 is the cursor's before-first state, so the first moveToNext() lands on row 0.
   */
  private static final int BEFORE_FIRST_ROW = -1;

  private Cursor mCursor;
  private int mCurrentPosition;
  private final int mLastPosition;

  /** Initializes a {@link CursorIterator} to manage the given {@link Cursor}. */
  public CursorIterator(Cursor cursor) {
    if (cursor == null) throw new NullPointerException("Cursor must not be null");
    if (cursor.isClosed()) throw new IllegalArgumentException("Cursor must be open");

    mCursor = cursor;
    // For an empty cursor this is -1, equal to the start position, so hasNext() is false at once.
    mLastPosition = mCursor.getCount() - 1;

    mCurrentPosition = BEFORE_FIRST_ROW;
    // Resets the cursor so the iterator's position and the cursor's agree; isCursorModified()
    // depends on them matching.
    mCursor.moveToPosition(mCurrentPosition);
  }

  /** Closes the iterator and all associated resources. */
  @Override public final void close() {
    if (mCursor == null) return;
    if (!mCursor.isClosed()) mCursor.close();
    // Nulling the cursor makes close() idempotent and makes later hasNext()/next() calls fail with
    // IllegalStateException.
    mCursor = null;
  }

  /** Returns {@code true} if there remains more data to return. */
  @Override public final boolean hasNext() {
    if (mCursor == null) {
      throw new IllegalStateException("Calling hasNext() on a closed iterator.");
    }
    if (isCursorModified()) {
      throw new ConcurrentModificationException();
    }

    // Decides from the count taken at construction, so it never moves the cursor.
    return mCurrentPosition < mLastPosition;
  }

  /** Returns the next resource in the handle. */
  @Override public E next() {
    if (mCursor == null) {
      throw new IllegalStateException("Calling next() on a closed iterator.");
    }
    if (isCursorModified()) {
      throw new ConcurrentModificationException();
    }
    if (!mCursor.moveToNext()) {
      // Re-syncs the tracked position after the failed move so the next call is not misread as
      // outside modification.
      mCurrentPosition = mCursor.getPosition();
      throw new NoSuchElementException();
    }

    // Advanced only after a successful move, keeping the tracked position equal to the cursor's.
    mCurrentPosition++;
    return valueOf(currentRow());
  }

  /** remove() is not supported by a CursorIterator. */
  @Override public final void remove() {
    throw new UnsupportedOperationException("remove() not supported by CursorIterators");
  }

  /** Returns the current record from {@code Cursor} as a {@link ContentValues}. */
  protected final ContentValues currentRow() {
    ContentValues currentRow = new ContentValues();
    DatabaseUtils.cursorRowToContentValues(mCursor, currentRow);
    return currentRow;
  }

  /**
   * Returns {@code true} if the {@link Cursor} has been closed, or if it has been moved
   * away from the position this iterator expects.
   */
  protected final boolean isCursorModified() {
    // Detects moves made on the shared cursor by other code between calls, such as a subclass or
    // caller repositioning it.
    return mCursor.isClosed() || mCurrentPosition != mCursor.getPosition();
  }

  /**
   * Returns the resource from a {@link ContentValues}.
   */
  protected abstract E valueOf(ContentValues currentRow);
}
