/*
 * Forwards drawing, sizing, state, level, tint and other settings to a single inner drawable, and
 * registers itself as that drawable's callback. Invalidation and scheduling requests from the
 * inner drawable are raised again as this wrapper's own, so whatever hosts the wrapper receives
 * them. Most methods use the inner drawable without a null check, so one must be set before the
 * wrapper is drawn or configured.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class WrappedDrawable extends Drawable implements Drawable.Callback
{
  private Drawable wrapped;

  public WrappedDrawable(Drawable wrapped)
  {
    setWrappedDrawable(wrapped);
  }

  public void setWrappedDrawable(Drawable wrapped)
  {
    // Detaching the old callback stops a replaced drawable from invalidating this wrapper; passing
    // null leaves no inner drawable.
    if (this.wrapped != null) this.wrapped.setCallback(null);
    this.wrapped = wrapped;
    if (wrapped != null)  wrapped.setCallback(this);
  }

  public Drawable getWrappedDrawable()
  {
    return wrapped;
  }

  @Override
  public void draw(Canvas c)
  {
    wrapped.draw(c);
  }

  @Override
  public int getChangingConfigurations()
  {
    // Reports only the inner drawable's configurations, matching setChangingConfigurations, which
    // stores them on the inner drawable.
    return wrapped.getChangingConfigurations();
  }

  @Override
  public Drawable getCurrent()
  {
    return wrapped.getCurrent();
  }

  @Override
  public int getIntrinsicHeight()
  {
    return wrapped.getIntrinsicHeight();
  }

  @Override
  public int getIntrinsicWidth()
  {
    return wrapped.getIntrinsicWidth();
  }

  @Override
  public int getMinimumHeight()
  {
    return wrapped.getMinimumHeight();
  }

  @Override
  public int getMinimumWidth()
  {
    return wrapped.getMinimumWidth();
  }

  @Override
  public int getOpacity()
  {
    return wrapped.getOpacity();
  }

  @Override
  public boolean getPadding(Rect padding)
  {
    return wrapped.getPadding(padding);
  }

  @Override
  public int[] getState()
  {
    // Reads state back from the inner drawable, because setState below bypasses Drawable.setState
    // and the wrapper keeps no copy of its own.
    return wrapped.getState();
  }

  @Override
  public Region getTransparentRegion()
  {
    return wrapped.getTransparentRegion();
  }

  @Override
  public void invalidateDrawable(Drawable who)
  {
    // The who argument is ignored; any invalidation from the inner drawable redraws the whole
    // wrapper through the wrapper's own callback.
    invalidateSelf();
  }

  @Override
  public boolean isAutoMirrored()
  {
    // DrawableCompat hides platform-version differences for auto-mirroring, hotspots and tinting,
    // so these calls work on older API levels where those features may be absent.
    return DrawableCompat.isAutoMirrored(wrapped);
  }

  @Override
  public boolean isStateful()
  {
    return wrapped.isStateful();
  }

  @Override
  public void jumpToCurrentState()
  {
    DrawableCompat.jumpToCurrentState(wrapped);
  }

  @Override
  protected void onBoundsChange(Rect r)
  {
    // Copies the wrapper's bounds so the inner drawable draws in the same rectangle.
    wrapped.setBounds(r);
  }

  @Override
  protected boolean onLevelChange(int l)
  {
    // The wrapper reports a level change, and so redraws, only when the inner drawable says its
    // level change mattered.
    return wrapped.setLevel(l);
  }

  @Override
  public void scheduleDrawable(Drawable who, Runnable what, long when)
  {
    // Scheduling is re-raised as the wrapper's own, so the host schedules against the wrapper
    // rather than the inner drawable.
    scheduleSelf(what, when);
  }

  @Override
  public void setAlpha(int a)
  {
    wrapped.setAlpha(a);
  }

  @Override
  public void setAutoMirrored(boolean mirrored)
  {
    DrawableCompat.setAutoMirrored(wrapped, mirrored);
  }

  @Override
  public void setChangingConfigurations(int configs)
  {
    wrapped.setChangingConfigurations(configs);
  }

  @Override
  public void setColorFilter(ColorFilter cf)
  {
    wrapped.setColorFilter(cf);
  }

  @Override
  public void setDither(boolean d)
  {
    wrapped.setDither(d);
  }

  @Override
  public void setFilterBitmap(boolean f)
  {
    wrapped.setFilterBitmap(f);
  }

  @Override
  public void setHotspot(float x, float y)
  {
    DrawableCompat.setHotspot(wrapped, x, y);
  }

  @Override
  public void setHotspotBounds(int left, int top, int right, int bottom)
  {
    DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
  }

  @Override
  public boolean setState(int[] state)
  {
    return wrapped.setState(state);
  }

  @Override
  public void setTint(int tintColor)
  {
    DrawableCompat.setTint(wrapped, tintColor);
  }

  @Override
  public void setTintList(ColorStateList tint)
  {
    DrawableCompat.setTintList(wrapped, tint);
  }

  @Override
  public void setTintMode(PorterDuff.Mode tintMode)
  {
    DrawableCompat.setTintMode(wrapped, tintMode);
  }

  @Override
  public boolean setVisible(boolean visible, boolean restart)
  {
    // Because of the short-circuit ||, the inner drawable is told only when the wrapper's own
    // visibility did not change.
    return super.setVisible(visible, restart) || wrapped.setVisible(visible, restart);
  }

  @Override
  public void unscheduleDrawable(Drawable who, Runnable what)
  {
    unscheduleSelf(what);
  }
}
