// Stand-in for appcompat (DrawableContainerCompat, the same name, in the package of its subclass StatefulDrawable): a drawable that shows one of its children.
package drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

class DrawableContainerCompat extends Drawable {
    private DrawableContainerState state;
    private Drawable current;
    private int currentIndex = -1;

    void setConstantState(DrawableContainerState state) {
        this.state = state;
    }

    DrawableContainerState cloneConstantState() {
        return state;
    }

    /**
     * Swaps at once; the library can fade children in and out.
     */
    boolean selectDrawable(int index) {
        if (index == currentIndex) return false;
        if (current != null) current.setVisible(false, false);
        current = index >= 0 && index < state.count ? state.children[index] : null;
        currentIndex = current == null ? -1 : index;
        if (current != null) {
            current.setVisible(isVisible(), true);
            current.setState(getState());
            current.setBounds(getBounds());
        }
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (current != null) current.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the current child gets it, and it is not kept for a later selection; the library
        // stores it.
        if (current != null) current.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (current != null) current.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return current == null ? PixelFormat.TRANSPARENT : current.getOpacity();
    }

    abstract static class DrawableContainerState extends Drawable.ConstantState {
        Drawable[] children;
        int count;

        DrawableContainerState(DrawableContainerState orig, DrawableContainerCompat owner, Resources res) {
            children = orig != null ? orig.children.clone() : new Drawable[10];
            count = orig != null ? orig.count : 0;
        }

        public void growArray(int oldSize, int newSize) {
            Drawable[] grown = new Drawable[newSize];
            System.arraycopy(children, 0, grown, 0, oldSize);
            children = grown;
        }

        final int getCapacity() {
            return children.length;
        }

        final int addChild(Drawable drawable) {
            if (count >= children.length) growArray(count, count + 10);
            children[count] = drawable;
            return count++;
        }

        void mutate() {
            for (int i = 0; i < count; i++) children[i].mutate();
        }

        final int getChildCount() {
            return count;
        }

        @Override
        public int getChangingConfigurations() {
            // Always 0; the library combines its own and the children's changing configurations.
            return 0;
        }
    }
}
