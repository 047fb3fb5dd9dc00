/*
 * Draws an image view on a round two-colour background whose colour follows the view's enabled
 * state. createBackground builds a StateListDrawable of two ovals, one for the enabled state and
 * one for all others. From Lollipop on, the shadow comes from a 4 dp elevation; before that it
 * comes from a software-layer shadow on the paint plus a gradient ring drawn by ShadowOval. On
 * older versions the view is also padded and measured larger by the shadow radius on every side,
 * so the shadow has room to show.
 */
package com.uzmap.pkg.uzcore.external.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

public class ShadowImageView extends ImageView {
	private int shadowRadius;

	public ShadowImageView(Context context) {
		super(context);
		setBackgroundDrawable(createBackground());
	}

	/**
	 * Sizes scale with density: at density 3.0 the circle diameter is 120 px, the shadow falls 5
	 * px down, and shadowRadius is 10 px.
	 */
	private Drawable createBackground() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		float d = metrics.density;
		int diameter = (int) (20.0f * d * 2);
		int shadowYOffset = (int) (1.75f * d);
		int shadowXOffset = (int) (0.0f * d);
		shadowRadius = (int) (3.5f * d);

		ShapeDrawable shapeDrawable;

		if (isLollipopOrLater()) {
			shapeDrawable = new ShapeDrawable(new OvalShape());
			ViewCompat.setElevation(this, 4.0f * d);
		} else {
			shapeDrawable = new ShapeDrawable(new ShadowOval(shadowRadius, diameter));
			// Paint shadow layers on shapes are drawn only in software rendering, hence the
			// software layer type.
			ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
			shapeDrawable.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset, 503316480);
			setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
		}

		// Light grey, used for every state other than enabled.
		int color = 0xffe5e5e5;
		shapeDrawable.getPaint().setColor(color);

		ShapeDrawable activeDrawable;
		if (isLollipopOrLater()) {
			activeDrawable = new ShapeDrawable(new OvalShape());
			ViewCompat.setElevation(this, 4.0f * d);
		} else {
			activeDrawable = new ShapeDrawable(new ShadowOval(shadowRadius, diameter));
			ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, activeDrawable.getPaint());
			activeDrawable.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset, 503316480);
			setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
		}
		// Green, used while the view is enabled.
		int activeColor = 0xff68c98f;
		activeDrawable.getPaint().setColor(activeColor);

		StateListDrawable drawable = new StateListDrawable();
		// Order matters: the empty state set matches every state, so it must follow the enabled
		// entry or it would always win.
		drawable.addState(new int[] {android.R.attr.state_enabled}, activeDrawable);
		drawable.addState(new int[] {}, shapeDrawable);
		return drawable;
	}

	private boolean isLollipopOrLater() {
		return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Before Lollipop the shadow needs room outside the image: a measured 144 px grows to 164
		// px with a 10 px shadowRadius.
		if (!isLollipopOrLater()) setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2,
					getMeasuredHeight() + shadowRadius * 2);
	}

	/**
	 * Recolours only a ShapeDrawable background and never calls super. With the StateListDrawable
	 * set in the constructor, the call changes nothing.
	 */
	@Override
	public void setBackgroundColor(int color) {
		if (getBackground() instanceof ShapeDrawable) {
			((ShapeDrawable) getBackground()).getPaint().setColor(color);
		}
	}

	/**
	 * Used only before Lollipop; paints a soft ring behind the filled circle.
	 */
	private class ShadowOval extends OvalShape {
		private RadialGradient gradient;
		private Paint shadowPaint = new Paint();
		private int diameter;

		public ShadowOval(int shadowRadius, int circleDiameter) {
			// Also writes the outer view's shadowRadius, which the padding and onMeasure rely on.
			ShadowImageView.this.shadowRadius = shadowRadius;
			this.diameter = circleDiameter;
			float centerX = this.diameter / 2;
			float centerY = this.diameter / 2;
			float radius = ShadowImageView.this.shadowRadius;
			gradient = new RadialGradient(centerX, centerY, radius, new int[] {0x3d000000, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
			shadowPaint.setShader(gradient);
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			final int viewWidth = ShadowImageView.this.getWidth();
			final int viewHeight = ShadowImageView.this.getHeight();
			// Draws the gradient ring first, reaching shadowRadius past the circle's edge, then
			// the filled circle in the paint's colour on top; both are centred in the view.
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter / 2) + shadowRadius, shadowPaint);
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter / 2), paint);
		}
	}
}
