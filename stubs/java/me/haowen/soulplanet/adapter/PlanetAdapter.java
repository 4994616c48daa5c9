// Stand-in for SoulPlanet (me.haowen.soulplanet), not served: only the members this app calls.
package me.haowen.soulplanet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the tag views of a SoulPlanetsView, one per position.
 */
public abstract class PlanetAdapter {

    private Runnable onDataSetChange;

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);

    /**
     * Called as a tag turns towards the back (themeColor darker) or the front (lighter).
     */
    public void onThemeColorChanged(View view, int themeColor) {
    }

    /** Makes the planets view ask for all its tag views again. */
    public void notifyDataSetChanged() {
        if (onDataSetChange != null) {
            onDataSetChange.run();
        }
    }

    public void setOnDataSetChangeListener(Runnable listener) {
        onDataSetChange = listener;
    }
}
