// Stand-in for the SatelliteMenu UI library (com.yvelabs.satellitemenu, served by no registry): a planet button with satellite items on an arc, under the names the app calls.
package com.yvelabs.satellitemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that holds one ImageView per satellite item (children 0..n-1, closed = hidden) and
 * the planet ImageView (last child). setting(d_2) builds them; n(true) opens the arc, n(false) closes it.
 * Taps are reported while the menu itself is enabled.
 */
public class SatelliteMenu extends FrameLayout {

	/** Planet tap and long tap. */
	public interface f_2 {
		void onClick(View v);

		void onLongClick(View v);
	}

	/** Satellite tap: the view and the item id given to c_2. */
	public interface g {
		void a(View v, int id);
	}

	private final List<ImageView> satellites = new ArrayList<ImageView>();
	private ImageView planet;
	private d_2 config;
	private f_2 planetListener;
	private g satelliteListener;
	private boolean open;

	public SatelliteMenu(Context context) {
		super(context);
	}

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SatelliteMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/** Builds the planet and the satellites from the configuration. */
	public void setting(d_2 configuration) {
		config = configuration;
		removeAllViews();
		satellites.clear();
		boolean right = "BOTTOM_RIGHT".equals(configuration.position);
		int gravity = Gravity.BOTTOM | (right ? Gravity.RIGHT : Gravity.LEFT);
		int planetSize = dp(64);
		int itemSize = dp(48);
		List<c_2> items = configuration.items;
		int count = items.size();
		for (int i = 0; i < count; i++) {
			final c_2 item = items.get(i);
			double deg = count == 1 ? configuration.startAngle
					: configuration.startAngle + (configuration.endAngle - configuration.startAngle) * (double) i / (count - 1);
			double rad = Math.toRadians(deg);
			int dx = (int) Math.round(Math.cos(rad) * configuration.radius);
			int dy = (int) Math.round(Math.sin(rad) * configuration.radius);
			ImageView satellite = new ImageView(getContext());
			satellite.setImageResource(item.drawableId);
			satellite.setTag(Integer.valueOf(item.id));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemSize, itemSize, gravity);
			int side = Math.max(0, dx + (planetSize - itemSize) / 2);
			if (right) {
				lp.rightMargin = side;
			} else {
				lp.leftMargin = side;
			}
			lp.bottomMargin = Math.max(0, dy + (planetSize - itemSize) / 2);
			satellite.setVisibility(open ? View.VISIBLE : View.GONE);
			satellite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SatelliteMenu.this.isEnabled() && satelliteListener != null) {
						satelliteListener.a(v, item.id);
					}
				}
			});
			satellites.add(satellite);
			addView(satellite, lp);
		}
		planet = new ImageView(getContext());
		planet.setImageResource(configuration.planetDrawableId);
		planet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SatelliteMenu.this.isEnabled() && planetListener != null) {
					planetListener.onClick(v);
				}
			}
		});
		planet.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (SatelliteMenu.this.isEnabled() && planetListener != null) {
					planetListener.onLongClick(v);
				}
				return true;
			}
		});
		addView(planet, new FrameLayout.LayoutParams(planetSize, planetSize, gravity));
	}

	/** Changes the planet's picture. */
	public void setPlanetImg(int drawableId) {
		if (planet != null) {
			planet.setImageResource(drawableId);
		}
	}

	public void setOnPlanetClickedListener(f_2 listener) {
		planetListener = listener;
	}

	public void setOnSatelliteClickedListener(g listener) {
		satelliteListener = listener;
	}

	/** Opens (true) or closes (false) the satellite arc. */
	public void n(boolean expand) {
		open = expand;
		for (ImageView satellite : satellites) {
			satellite.setVisibility(expand ? View.VISIBLE : View.GONE);
		}
	}
}
