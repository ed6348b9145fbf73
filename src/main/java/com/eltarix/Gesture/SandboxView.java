/*
 * Draws a bitmap through a Matrix that touch gestures change step by step. Each move event applies
 * only the change since the previous event, so the last pointer position, finger distance and
 * finger angle are kept between events. One pointer pans the image. With two or more pointers,
 * pointers 0 and 1 scale it by the ratio of their distances and rotate it by the change in their
 * angle, both about their midpoint. Every move invalidates the view, so onDraw repaints with the
 * updated matrix.
 */
package com.eltarix.Gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the user's photo through a Matrix: one finger moves it, two fingers zoom and rotate it
 * about the point between them.
 */
public class SandboxView extends View {

	private final Bitmap mBitmap;
	final Matrix matrix = new Matrix();

	// Last touch state, relative to which each move event is applied.
	private float mLastX, mLastY;
	private float mLastDistance, mLastAngle;

	public SandboxView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Sets the two-finger baseline. Without it, the first two-finger move would scale and
			// rotate against values left over from an earlier gesture.
			mLastDistance = distance(event);
			mLastAngle = angle(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays down carries on the drag from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			} else {
				float distance = distance(event);
				float angle = angle(event);
				float midX = (event.getX(0) + event.getX(1)) / 2;
				float midY = (event.getY(0) + event.getY(1)) / 2;
				// Two fingers on the same point give a distance of 0, and dividing by it would
				// scale by infinity or NaN. Example: a distance going from 100 to 150 gives a
				// scale of 1.5.
				if (mLastDistance > 0) {
					float scale = distance / mLastDistance;
					matrix.postScale(scale, scale, midX, midY);
				}
				// The angle is in degrees from atan2, in -180..180. Crossing that border gives a
				// step of about ±360, which rotates back to nearly the same place.
				matrix.postRotate(angle - mLastAngle, midX, midY);
				mLastDistance = distance;
				mLastAngle = angle;
			}
			invalidate();
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture.
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
	}
}
