/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served:
 * only the members the app calls, written from the callers.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A tab title View. */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
