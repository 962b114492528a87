/*
 * Builds a bottom-sheet beauty panel in code: tabs 0 and 1 list adjustable parameters, tab 2 lists
 * filters, and a 0–100 seek bar edits whichever option is current. Every edit takes store.get(),
 * derives a new BeautyValues and writes it back with store.set; bindSelection then re-reads the
 * store to refresh the title, value label, seek bar and highlight. While the panel is visible, a
 * self-reposting runnable polls the StatusProvider every 500 ms, and hide and release cancel it.
 * Callers attach listeners, call show and hide, and call release to detach the panel and drop its
 * listeners.
 */
package com.CyriNix.common.beauty;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class FaceUnityBeautyPanel extends FrameLayout {
    public interface StatusProvider { String getStatus(); }
    public interface CompareListener { void onCompare(boolean compare); }
    public interface VisibilityListener { void onChanged(boolean visible); }

    /**
     * Accent colour for selected text, the seek bar tint and the stroke around the highlighted
     * option.
     */
    private static final int PINK = 0xffff4aa4;

    private final BeautyStore store;
    private final TextView titleView;
    private final TextView valueView;
    private final LinearLayout whiteningScope;
    private final TextView globalWhitening;
    private final TextView skinOnlyWhitening;
    private final SeekBar seekBar;
    private final TextView statusView;
    private final TextView compareView;
    private final HorizontalScrollView optionsScroll;
    private final LinearLayout optionRow;
    private final List<View> optionViews = new ArrayList<>();
    /**
     * Holds one selected parameter for each parameter tab, indexed by category 0 or 1. Index 2 is
     * never read, because every use checks category == 2 first or runs only on a parameter tab.
     */
    private final BeautyValues.Parameter[] selectedParameters = {BeautyValues.Parameter.BLUR, BeautyValues.Parameter.THIN_FACE};
    /**
     * Keeps the saved horizontal scroll offset for each of the three tabs. showCategory writes the
     * slot of the tab being left and restores the slot of the tab being entered.
     */
    private final int[] scrollPositions = new int[3];
    private final TextView enableView;

    private int category;
    /**
     * Is true only while setSeek moves the seek bar, so programmatic progress updates are never
     * written back into the store.
     */
    private boolean bindingSeekBar;
    private VisibilityListener visibilityListener;
    private StatusProvider statusProvider;
    private CompareListener compareListener;

    /**
     * Stops rescheduling itself once the panel is no longer visible. A missing provider, a null
     * status or an empty status all fall back to the waiting text. The colour is red if the status
     * contains "失败", green if it contains "正常" or "生效", and gray otherwise.
     */
    private final Runnable statusRefresh = new Runnable() {
        @Override public void run() {
            if (!isShowing()) return;
            String status = statusProvider == null ? "等待视频画面…" : statusProvider.getStatus();
            if (status == null || status.length() == 0) status = "等待视频画面…";
            statusView.setText(status);
            statusView.setTextColor(status.contains("失败") ? Color.rgb(220, 50, 50)
                    : status.contains("正常") || status.contains("生效") ? Color.rgb(35, 150, 80) : Color.GRAY);
            postDelayed(this, 500);
        }
    };

    public FaceUnityBeautyPanel(Context context) {
        super(context);
        store = BeautyStore.getInstance(context);
        // The root consumes touches, so taps anywhere on the overlay never reach the views
        // underneath it.
        setClickable(true);

        // This full-screen view sits behind the sheet, so a tap outside the sheet hides the panel.
        // The sheet itself is clickable, so taps on it are absorbed and do not fall through to
        // this view.
        View backdrop = new View(context);
        backdrop.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        backdrop.setOnClickListener(v -> hide());
        addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setClickable(true);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dip(14), dip(12), dip(14), dip(10));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xfafafafa);
        // The radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top two corners are rounded.
        background.setCornerRadii(new float[]{dip(18), dip(18), dip(18), dip(18), 0, 0, 0, 0});
        panel.setBackground(background);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = text("磨皮", 15, Color.DKGRAY);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // This initial value is overwritten by bindSelection when the constructor calls
        // showCategory(0).
        valueView = text("55", 14, PINK);
        valueView.setGravity(Gravity.CENTER);
        TextView reset = text("重置", 14, PINK);
        reset.setGravity(Gravity.CENTER);
        reset.setOnClickListener(v -> resetCurrentCategory());
        TextView done = text("完成", 14, PINK);
        done.setGravity(Gravity.CENTER);
        done.setOnClickListener(v -> hide());
        header.addView(titleView, new LinearLayout.LayoutParams(0, dip(36), 1));
        header.addView(valueView, new LinearLayout.LayoutParams(dip(48), dip(36)));
        header.addView(reset, new LinearLayout.LayoutParams(dip(56), dip(36)));
        header.addView(done, new LinearLayout.LayoutParams(dip(56), dip(36)));
        panel.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip(36)));

        whiteningScope = new LinearLayout(context);
        whiteningScope.setGravity(Gravity.CENTER);
        globalWhitening = text("全局美白", 12, Color.DKGRAY);
        globalWhitening.setGravity(Gravity.CENTER);
        globalWhitening.setOnClickListener(v -> setSkinOnlyWhitening(false));
        whiteningScope.addView(globalWhitening, new LinearLayout.LayoutParams(0, dip(36), 1));
        // The skin-only choice is created only on devices that support it. Otherwise the field
        // stays null, and updateWhiteningScope then always shows global whitening as selected.
        if (FaceUnityDeviceProfile.supportsSkinOnlyWhitening(context)) {
            skinOnlyWhitening = text("仅皮肤美白", 12, Color.DKGRAY);
            skinOnlyWhitening.setGravity(Gravity.CENTER);
            skinOnlyWhitening.setOnClickListener(v -> setSkinOnlyWhitening(true));
            whiteningScope.addView(skinOnlyWhitening, new LinearLayout.LayoutParams(0, dip(36), 1));
        } else {
            skinOnlyWhitening = null;
        }
        // Stays hidden until bindSelection finds the whitening parameter selected on tab 0.
        whiteningScope.setVisibility(GONE);
        panel.addView(whiteningScope, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip(36)));

        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        seekBar.setProgressTintList(ColorStateList.valueOf(PINK));
        seekBar.setThumbTintList(ColorStateList.valueOf(PINK));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // On the filter tab the raw progress is stored as the filter strength and also
                // shown as the label. On the parameter tabs the progress is stored for the
                // selected parameter, but the label shows parameter.displayValue(progress), which
                // can differ from the bar position.
                if (!fromUser || bindingSeekBar) return;
                BeautyValues current = store.get();
                if (category == 2) {
                    store.set(current.withFilterStrength(progress));
                    valueView.setText(String.valueOf(progress));
                } else {
                    BeautyValues.Parameter parameter = selectedParameters[category];
                    store.set(current.withProgress(parameter, progress));
                    valueView.setText(String.valueOf(parameter.displayValue(progress)));
                }
            }
            @Override public void onStartTrackingTouch(SeekBar bar) {}
            @Override public void onStopTrackingTouch(SeekBar bar) {}
        });
        panel.addView(seekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip(48)));

        statusView = text("等待视频画面…", 12, Color.GRAY);
        statusView.setGravity(Gravity.CENTER);
        panel.addView(statusView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip(24)));

        compareView = text("按住看原图", 12, PINK);
        compareView.setGravity(Gravity.CENTER);
        // Returns true for every event so the view keeps receiving the whole gesture. Down starts
        // the comparison, and up or cancel ends it through stopComparing. performClick runs only
        // on a real up. updateEnabled disables this view while beauty is off.
        compareView.setOnTouchListener((v, e) -> {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                if (compareListener != null) compareListener.onCompare(true);
                compareView.setText("松开恢复美颜");
                return true;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                stopComparing();
                if (action == MotionEvent.ACTION_UP) v.performClick();
                return true;
            }
            return true;
        });
        TextView recommend = text("推荐参数", 12, PINK);
        recommend.setGravity(Gravity.CENTER);
        // Replaces all stored values with the recommended set, not just the current tab. It then
        // rebinds the current tab, refreshes the on/off state and scrolls the current selection
        // into view.
        recommend.setOnClickListener(v -> {
            stopComparing();
            store.set(store.recommendedValues());
            bindSelection();
            updateEnabled();
            revealSelection();
            recommend.announceForAccessibility("已恢复推荐参数");
        });
        LinearLayout actions = new LinearLayout(context);
        actions.addView(compareView, new LinearLayout.LayoutParams(0, dip(36), 1));
        actions.addView(recommend, new LinearLayout.LayoutParams(0, dip(36), 1));
        panel.addView(actions, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip(36)));

        optionsScroll = new HorizontalScrollView(context);
        optionsScroll.setHorizontalScrollBarEnabled(false);
        optionRow = new LinearLayout(context);
        optionRow.setOrientation(LinearLayout.HORIZONTAL);
        optionRow.setGravity(Gravity.CENTER_VERTICAL);
        // The row wraps its content width, so the row can grow wider than the scroll view and be
        // scrolled horizontally.
        optionsScroll.addView(optionRow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        panel.addView(optionsScroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip(116)));

        LinearLayout tabs = new LinearLayout(context);
        tabs.setGravity(Gravity.CENTER);
        tabs.addView(tab("美肤", 0), new LinearLayout.LayoutParams(0, dip(48), 1));
        tabs.addView(tab("美型", 1), new LinearLayout.LayoutParams(0, dip(48), 1));
        tabs.addView(tab("滤镜", 2), new LinearLayout.LayoutParams(0, dip(48), 1));
        enableView = text("", 15, Color.DKGRAY);
        enableView.setGravity(Gravity.CENTER);
        // Ends any comparison first, then flips only the enabled flag and leaves every other value
        // as it was.
        enableView.setOnClickListener(v -> {
            stopComparing();
            BeautyValues current = store.get();
            store.set(current.withEnabled(!current.enabled));
            updateEnabled();
        });
        tabs.addView(enableView, new LinearLayout.LayoutParams(0, dip(48), 1));
        panel.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip(48)));

        // Fills the option row and binds tab 0 before the panel is first shown. The panel starts
        // GONE until show is called.
        showCategory(0);
        updateEnabled();
        setVisibility(GONE);
    }

    public void setVisibilityListener(VisibilityListener listener) { visibilityListener = listener; }
    public void setStatusProvider(StatusProvider provider) { statusProvider = provider; }
    public void setCompareListener(CompareListener listener) { compareListener = listener; }

    /**
     * Rebinds from the store before becoming visible, so the panel reflects the values stored at
     * that moment. removeCallbacks runs before post, so calling show twice never runs two refresh
     * loops at once.
     */
    public void show() {
        bindSelection();
        updateEnabled();
        setVisibility(VISIBLE);
        bringToFront();
        revealSelection();
        removeCallbacks(statusRefresh);
        post(statusRefresh);
        if (visibilityListener != null) visibilityListener.onChanged(true);
    }

    /**
     * Always reports false to the listener, even when no comparison is active. It is called before
     * every action that changes state or visibility.
     */
    public void stopComparing() {
        if (compareListener != null) compareListener.onCompare(false);
        compareView.setText("按住看原图");
        compareView.setPressed(false);
    }

    /**
     * stopComparing runs before the visibility check, so a comparison is ended even if the panel
     * is already hidden. The listener is notified only when the panel actually goes from shown to
     * hidden.
     */
    public void hide() {
        stopComparing();
        if (getVisibility() == GONE) return;
        removeCallbacks(statusRefresh);
        setVisibility(GONE);
        if (visibilityListener != null) visibilityListener.onChanged(false);
    }

    public boolean isShowing() { return getVisibility() == VISIBLE; }

    /**
     * The compare listener is told to stop while it is still attached, and only then are the
     * listeners cleared. The refresh runnable is cancelled and the panel removes itself from its
     * parent if it has one.
     */
    public void release() {
        stopComparing();
        compareListener = null;
        visibilityListener = null;
        statusProvider = null;
        removeCallbacks(statusRefresh);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }

    private TextView tab(String text, int target) {
        TextView view = text(text, 15, Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        // Clicking the tab that is already open does nothing, so the row is not rebuilt and the
        // saved scroll offset is not overwritten.
        view.setOnClickListener(v -> { if (category != target) showCategory(target); });
        return view;
    }

    private void updateEnabled() {
        boolean enabled = store.get().enabled;
        enableView.setText(enabled ? "已开启" : "已关闭");
        enableView.setTextColor(enabled ? PINK : Color.GRAY);
        compareView.setEnabled(enabled);
        compareView.setAlpha(enabled ? 1 : 0.5f);
    }

    /**
     * Saves the old tab's scroll offset before switching. For example, leaving tab 0 at scrollX
     * 120 stores 120 in slot 0, and entering tab 1 later restores slot 1. The restore is posted
     * because scrollTo needs the rebuilt row to be laid out. It is skipped if another tab was
     * opened before the posted code ran.
     */
    private void showCategory(int value) {
        scrollPositions[category] = optionsScroll.getScrollX();
        category = value;
        optionRow.removeAllViews();
        optionViews.clear();
        if (category == 2) {
            for (BeautyValues.Filter filter : BeautyValues.Filter.values()) addFilter(filter);
        } else {
            for (BeautyValues.Parameter parameter : BeautyValues.Parameter.values()) {
                // Parameter options are listed only if they belong to this tab and the device
                // profile supports them, so a tab can end up with fewer options than the enum
                // defines.
                if (parameter.category == category && FaceUnityDeviceProfile.supportsParameter(getContext(), parameter)) {
                    addParameter(parameter);
                }
            }
        }
        bindSelection();
        optionsScroll.post(() -> {
            if (category != value) return;
            optionsScroll.scrollTo(scrollPositions[value], 0);
            ensureSelectionVisible();
        });
    }

    /**
     * The enum constant is set as the tag so options can be matched by identity. Clicking only
     * changes the local selection and writes nothing to the store.
     */
    private void addParameter(BeautyValues.Parameter parameter) {
        LinearLayout option = option(parameter.label, BeautyIcons.parameter(parameter), false);
        option.setTag(parameter);
        option.setOnClickListener(v -> {
            selectedParameters[category] = parameter;
            bindSelection();
        });
        optionViews.add(option);
        optionRow.addView(option, new LinearLayout.LayoutParams(dip(76), LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike a parameter option, clicking a filter writes the chosen filter into the store at
     * once.
     */
    private void addFilter(BeautyValues.Filter filter) {
        LinearLayout option = option(filter.label, BeautyIcons.filter(filter), true);
        option.setTag(filter);
        option.setOnClickListener(v -> {
            store.set(store.get().withFilter(filter));
            bindSelection();
        });
        optionViews.add(option);
        optionRow.addView(option, new LinearLayout.LayoutParams(dip(76), LayoutParams.MATCH_PARENT));
    }

    /**
     * Filter icons are cropped to fill a white circle, and parameter icons are inset inside a pink
     * circle. clipToOutline trims both to the oval background.
     */
    private LinearLayout option(String label, int icon, boolean filter) {
        LinearLayout option = new LinearLayout(getContext());
        option.setOrientation(LinearLayout.VERTICAL);
        option.setGravity(Gravity.CENTER);
        option.setPadding(dip(4), dip(4), dip(4), dip(2));
        ImageView image = new ImageView(getContext());
        image.setImageResource(icon);
        image.setScaleType(filter ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
        if (!filter) image.setPadding(dip(4), dip(4), dip(4), dip(4));
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(filter ? Color.WHITE : Color.rgb(255, 112, 183));
        image.setBackground(circle);
        image.setClipToOutline(true);
        option.addView(image, new LinearLayout.LayoutParams(dip(52), dip(52)));
        TextView labelView = text(label, 11, Color.DKGRAY);
        labelView.setGravity(Gravity.CENTER);
        labelView.setSingleLine(true);
        option.addView(labelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip(28)));
        return option;
    }

    /**
     * Returns the stored filter on tab 2 and the locally selected parameter otherwise. The result
     * is compared by reference with the option tags.
     */
    private Object currentOption() {
        return category == 2 ? store.get().filter : selectedParameters[category];
    }

    private void bindSelection() {
        BeautyValues values = store.get();
        // The whitening scope row appears only on tab 0, and only while the whitening parameter is
        // selected there.
        boolean showScope = category == 0 && selectedParameters[0] == BeautyValues.Parameter.WHITE;
        whiteningScope.setVisibility(showScope ? VISIBLE : GONE);
        if (showScope) updateWhiteningScope();
        if (category == 2) {
            BeautyValues.Filter filter = values.filter;
            int strength = values.strength(filter);
            titleView.setText(filter.label);
            // The seek bar is disabled and made invisible for the ORIGIN filter, so no strength
            // can be set for it.
            setSeek(strength, strength, filter != BeautyValues.Filter.ORIGIN);
        } else {
            BeautyValues.Parameter parameter = selectedParameters[category];
            int progress = values.progress(parameter);
            titleView.setText(parameter.label);
            setSeek(progress, parameter.displayValue(progress), true);
        }
        updateSelection(currentOption());
    }

    private void setSkinOnlyWhitening(boolean skinOnly) {
        store.set(store.get().withSkinOnlyWhitening(skinOnly));
        updateWhiteningScope();
    }

    private void updateWhiteningScope() {
        boolean skinOnly = skinOnlyWhitening != null && store.get().skinOnlyWhitening;
        globalWhitening.setSelected(!skinOnly);
        globalWhitening.setTextColor(skinOnly ? Color.DKGRAY : PINK);
        if (skinOnlyWhitening != null) {
            skinOnlyWhitening.setSelected(skinOnly);
            skinOnlyWhitening.setTextColor(skinOnly ? PINK : Color.DKGRAY);
        }
    }

    private void revealSelection() { optionsScroll.post(this::ensureSelectionVisible); }

    /**
     * Does nothing before layout, while the width is still 0. For example, with scrollX 0, width
     * 300 and an option spanning 380 to 456, it scrolls to 156 so the option's right edge lines up
     * with the visible edge.
     */
    private void ensureSelectionVisible() {
        int scroll = optionsScroll.getScrollX();
        int width = optionsScroll.getWidth();
        if (width <= 0) return;
        Object current = currentOption();
        for (View option : optionViews) {
            if (option.getTag() != current) continue;
            if (option.getLeft() < scroll) optionsScroll.scrollTo(option.getLeft(), 0);
            else if (option.getRight() > scroll + width) optionsScroll.scrollTo(option.getRight() - width, 0);
            return;
        }
    }

    /**
     * A new drawable is created for each option. Unselected options get a transparent fill, and
     * the selected one gets a pale pink fill with a one-dip pink stroke.
     */
    private void updateSelection(Object value) {
        for (View option : optionViews) {
            boolean selected = option.getTag() == value;
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(selected ? 0x22ff4aa4 : Color.TRANSPARENT);
            shape.setCornerRadius(dip(10));
            if (selected) shape.setStroke(dip(1), PINK);
            option.setBackground(shape);
        }
    }

    /**
     * The flag is raised around setProgress so the listener ignores this update. INVISIBLE, unlike
     * GONE, keeps the bar's space, so the layout does not jump when the filter changes.
     */
    private void setSeek(int progress, int label, boolean enabled) {
        bindingSeekBar = true;
        seekBar.setEnabled(enabled);
        seekBar.setVisibility(enabled ? VISIBLE : INVISIBLE);
        seekBar.setProgress(progress);
        valueView.setText(String.valueOf(label));
        bindingSeekBar = false;
    }

    /**
     * Resets only the current tab's values toward the recommended set. The whole BeautyValues
     * still passes through store.set.
     */
    private void resetCurrentCategory() {
        store.set(store.get().resetCategory(category, store.recommendedValues()));
        bindSelection();
        revealSelection();
    }

    private TextView text(String value, int size, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        return view;
    }

    /**
     * Converts dip to pixels and rounds to the nearest pixel. For example, with density 2.75,
     * dip(14) gives 38.5, which rounds to 39.
     */
    private int dip(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
