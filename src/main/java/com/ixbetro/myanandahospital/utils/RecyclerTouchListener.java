/*
 * Turns raw touches on a RecyclerView into item click and long-press callbacks, each passing the
 * child view under the finger and its position. A GestureDetector built in the constructor
 * classifies each event; taps come through onInterceptTouchEvent, long presses through the
 * detector's own callback.
 */
package com.ixbetro.myanandahospital.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

  private final ClickListener clickListener;
  private final GestureDetector gestureDetector;

  public boolean onInterceptTouchEvent(@NotNull final RecyclerView rv, @NotNull MotionEvent e) {
    View child = rv.findChildViewUnder(e.getX(), e.getY());
    // The detector returns true for the finger-up of a single tap because onSingleTapUp returns
    // true, so only that event fires onClick.
    if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
      clickListener.onClick(child, rv.getChildPosition(child));
    }

    // Never intercepts, so the RecyclerView still scrolls and its children still get every event.
    // For the same reason this listener's onTouchEvent is never called.
    return false;
  }

  public void onTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent e) {
  }

  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }

  public RecyclerTouchListener(@NotNull Context context, @NotNull final RecyclerView recyclerView, ClickListener clickListener) {


    this.clickListener = clickListener;
    this.gestureDetector = new GestureDetector(context,new android.view.GestureDetector.SimpleOnGestureListener() {
      public boolean onSingleTapUp(@NotNull MotionEvent e) {

        return true;
      }

      public void onLongPress(@NotNull MotionEvent e) {

        // Long presses are reported from inside the detector rather than from
        // onInterceptTouchEvent, so this uses the RecyclerView captured by the constructor.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && clickListener != null) {
          clickListener.onLongClick(child, recyclerView.getChildPosition(child));
        }

      }


    });


  }


}
