package drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

@SuppressLint("RestrictedAPI")
class StatefulDrawable extends DrawableContainerCompat
{
    private StateListState stateList;
    private boolean mutated;

    @Override
    public void applyTheme(Resources.Theme t) {
        super.applyTheme(t);
        // Runs child selection again after the theme is applied, so the shown child matches the
        // current state.
        onStateChange(getState());
    }

    /**
     * A state list drawable is always stateful.
     *
     * @return always {@code true}.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    void setConstantState(DrawableContainerCompat.DrawableContainerState state) {
        super.setConstantState(state);
        // stateList changes only for a StateListState; any other state type leaves the previous
        // value in place.
        if (state instanceof StateListState) stateList = (StateListState) state;
    }
    /**
     * @param attrs the attribute set
     * @return an array of state_ attributes, negative where the value is false
     */
    int[] extractStateSet(AttributeSet attrs) {
        int j = 0;
        final int numAttrs = attrs.getAttributeCount();
        int[] states = new int[numAttrs];
        for (int i = 0; i < numAttrs; i++) {
            final int attrResId = attrs.getAttributeNameResource(i);
            // Attributes without a resource id, and the id and drawable attributes, are not states
            // and are skipped.
            if (attrResId != 0 && attrResId != android.R.attr.id && attrResId != android.R.attr.drawable) {
                // Example: state_pressed="true" state_enabled="false" gives [pressed, -enabled], j
                // = 2, and trimStateSet cuts the array to those 2 entries.
                states[j++] = attrs.getAttributeBooleanValue(i, false) ?
                        attrResId : -attrResId;
            }
        }
        return StateSet.trimStateSet(states, j);
    }

    @Override
    public Drawable mutate() {
        // Runs once. The state sets are copied only when the superclass mutated this same
        // drawable.
        if (!mutated && super.mutate() == this) {
            stateList.mutate();
            mutated = true;
        }
        return this;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        // The first match in add order wins, so specific state sets must be added before general
        // ones.
        int idx = stateList.indexOfMatchingState(stateSet);
        if (idx < 0) {
            idx = stateList.indexOfMatchingState(StateSet.WILD_CARD);
        }
        // selectDrawable is evaluated first, so it runs even when the superclass already reported
        // a change.
        return selectDrawable(idx) || changed;
    }


    static class StateListState extends DrawableContainerCompat.DrawableContainerState
    {
        int[][] stateSets;

        StateListState(StateListState orig, StatefulDrawable owner, Resources res) {
            super(orig, owner, res);
            if (orig != null) {
                // The state sets array is shared with orig, not copied; mutate() gives this state
                // its own copy.
                stateSets = orig.stateSets;
            } else {
                stateSets = new int[getCapacity()][];
            }
        }

        @Override
        public void growArray(int children, int newCapacity) {
            super.growArray(children, newCapacity);
            final int[][] ess = new int[newCapacity][];
            // Only the first `children` slots hold entries; the rest stay null.
            System.arraycopy(stateSets, 0, ess, 0, children);
            stateSets = ess;
        }

        int addStateSet(int[] stateSet, Drawable drawable) {
            final int pos = addChild(drawable);
            stateSets[pos] = stateSet;
            return pos;
        }

        // Gives this state its own copies of the state sets.
        @Override
        void mutate() {
            final int[][] cloneStateSets = new int[stateSets.length][];
            for (int i = stateSets.length - 1; i >= 0; i--) {
                // Null slots stay null; each non-null set gets its own array.
                cloneStateSets[i] = stateSets[i] != null ? stateSets[i].clone() : null;
            }
            stateSets = cloneStateSets;
        }

        int indexOfMatchingState(int[] stateSet) {
            final int[][] stateSetss = stateSets;
            final int N = getChildCount(); // only ever traverse N items
            for (int i = 0; i < N; i++) {
                final int[] thisStateSet = stateSetss[i];
                if (StateSet.stateSetMatches(thisStateSet, stateSet)) {
                    return i;
                }
            }
            return -1;
        }


        /**
         * Create a StatefulDrawable to house the content of this ConstantState.
         */
        @Override
        public Drawable newDrawable() {
            return new StatefulDrawable(this, null);
        }

        /**
         * Create a StatefulDrawable to house the content of this ConstantState.
         */
        @Override
        public Drawable newDrawable(Resources res) {
            return new StatefulDrawable(this, res);
        }
    }

    /**
     * Create the state list drawable with a copy of the given state.
     *
     * @param state Constant state to copy.
     */
    StatefulDrawable(StateListState state, Resources res) {
        setConstantState(new StateListState(state, this, res));
        onStateChange(getState());
    }

    /**
     * @param state Constant state to use directly, or {@code null} to set none.
     */
    StatefulDrawable(StateListState state) {
        if (state != null) {
            setConstantState(state);
        }
    }

    @Override
    StateListState cloneConstantState() {
        // The clone shares stateSets with the current state until one of them is mutated.
        return new StateListState(stateList, this, null);
    }

}
