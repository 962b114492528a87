/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served:
 * only the members the app calls, written from the callers.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/** A View that marks the selected title. */
public interface IPagerIndicator {

    void onPageSelected(View title);
}
