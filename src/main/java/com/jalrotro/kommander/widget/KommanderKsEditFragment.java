/*
 * Edits the layer layout of one grid screen and takes all touch and drag input for it. Each child
 * view stands for one Layer, which is stored as that view's tag and placed by scaling the layer's
 * logical bound by the current zoom. A touch can select a layer, move or resize it with snapping,
 * draw a new one with a marquee, pan or pinch-zoom, and a dropped item changes a layer's source.
 * Layout checks go through the CmdProtocol chosen in setDeviceType, and edits are committed
 * through the listener Observables, with the old values put back when a change is rejected.
 * setDeviceType and setScreens must run before editing, and the child order is kept equal to the
 * order of screen.items.
 */
package com.jalrotro.kommander.widget;

import protocol.CmdProtocol;
import protocol.CmdProtocolHelper;
import protocol.DefaultCmdProtocol;
import protocol.ProtocolV1;
import protocol.ProtocolV2;
import protocol.ProtocolV3;
import protocol.ProtocolV5;
import protocol.ProtocolV6;
import protocol.ServerProtocol;

import io.reactivex.Observable;

import app.result.DisplayUtils;

import videoplayer.VideoPlayer;

import logging.Logger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.cmd.sv16.Cmd7;
import com.jalrotro.kommander.http.DeviceConnection;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the Layer tags on its children, the view's own tag is read as a DeviceConnection when a
 * source change is sent on protocol type 6.
 */
public class KommanderKsEditFragment extends ViewGroup implements View.OnDragListener {
    /**
     * These three sizes are in screen pixels. Each use divides them by scale, so the distance
     * stays the same on screen at any zoom.
     */
    private static final int SNAP_DISTANCE_DP = DisplayUtils.dpToPx(6);
    private static final int HIT_DISTANCE_DP = DisplayUtils.dpToPx(24);
    private static final int MIN_LAYER_SIZE_DP = DisplayUtils.dpToPx(48);
    /**
     * Sorted snap coordinates in logical units, held as keys with null values. buildSnapPoints
     * fills them when a drag starts, and findSnap searches them.
     */
    private SparseArray xSnaps = new SparseArray();
    private SparseArray ySnaps = new SparseArray();
    /**
     * Results of the last snapX and snapY calls. While hit is set, dispatchDraw draws a guide line
     * at value.
     */
    private SnapHit xSnap = new SnapHit(0);
    private SnapHit ySnap = new SnapHit(0);
    Paint textPaint;
    Paint selectionPaint;
    Paint guidePaint;
    Paint highlightPaint;
    Paint overlayPaint;
    int labelColor;
    /**
     * Device type from setDeviceType. It picks the protocol and turns on the type-specific paths
     * in createLayer, changeSource and removeSelectedLayer.
     */
    private int protocolType = 0;
    private CmdProtocol protocol;
    private GridConfig screen;
    private BoundChangedListener boundChangedListener;
    /**
     * Total grid size in logical units, from the current screen. It bounds drags, marquees and
     * scrolling.
     */
    private int contentWidth;
    private int contentHeight;
    View selectedView;
    /**
     * Copy of the selected layer's bound taken on ACTION_DOWN. Every drag offset is measured from
     * it, and a cancelled drag goes back to it.
     */
    Bound dragStartBound;
    int backgroundColor = 0;
    int gridColor = 0;
    /**
     * Stays -1 until selectScreen runs. It is also written into new layers as winId.
     */
    private int currentScreenIndex = -1;
    private List screens;
    /**
     * Pixels per logical unit, kept between minScale and maxScale by setScale.
     */
    private float scale;
    private float maxScale;
    private float minScale;
    private boolean moveMode = false;
    private boolean showLayerInfo = true;
    /**
     * Gesture state: -1 none, 0 to 7 a resize handle, 8 move, 9 marquee, 10 pinch, 11 pan in move
     * mode.
     */
    int dragMode = -1;
    private RectF marqueeRect = new RectF();
    float xDown, yDown;
    private long downTime;
    /**
     * Counts downs that each come within 300 ms of the one before. A value of 2 or more on a quick
     * release is treated as a double tap.
     */
    private int tapCount = 0;
    private VideoPlayer videoPlayer;
    /**
     * Extra scale applied only to the children while a pinch is in progress. The grid and overlays
     * use scale, so children preview the zoom until relayout places them again.
     */
    private float displayScale = 1f;
    private int scrollStartX, scrollStartY;
    private float pinchStartScale, pinchStartDistance, pinchCenterX, pinchCenterY;
    /**
     * Layer under the pointer during a drag-and-drop, outlined with highlightPaint.
     */
    Layer dropTarget = null;
    private LayerCreatedListener layerCreatedListener;
    private boolean loading;
    /**
     * Only blocks the start of a pinch. Taps, drags and panning are still handled.
     */
    private boolean interactionLocked = false;
    private Drawable loadingIcon;

    public KommanderKsEditFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Reads the theme attribute, builds the paints and picks colours. Theme 0 sets an opaque view
     * background. Any other theme leaves the grid cells transparent.
     */
    private void init() {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[] {
                R.attr.ksTheme
        });
        int theme = a.getInteger(0,0);
        a.recycle();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(Color.CYAN);
        selectionPaint.setStyle(Style.STROKE);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.YELLOW);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.YELLOW);
        highlightPaint.setStyle(Style.STROKE);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(Color.argb(200, 0, 0, 0));
        overlayPaint.setStyle(Style.FILL);
        // Goes through the override below. Passing this takes its else branch, so the view is its
        // own drag listener from the start.
        setOnDragListener(this);
        setKeepScreenOn(true);

        if (theme == 0) {
            backgroundColor = 0xFF2F3341;
            gridColor = 0xFFBDC4DC;
            labelColor = 0xFFBDC4DC;
            setBackgroundColor(0xFF0E111C);
        } else {
            gridColor = 0xFF77BAFF;
            labelColor = 0xFFA1E6FF;
            backgroundColor = 0x00000000;
        }

    }

    /**
     * Collects the coordinates a dragged layer can snap to: grid lines and cell midpoints, plus
     * the edges and centres of every other layer. For example, column widths {100, 200} give x
     * keys 0, 50, 100, 200 and 300. The selected view is skipped so it cannot snap to its own
     * edges. This method must run after dragMode is set.
     */
    private void buildSnapPoints() {
        if (dragMode == -1) return; // 不在拖拽状态不触发
        if (screen == null) return;
        if (selectedView == null) return;

        xSnaps.clear();
        ySnaps.clear();

        // SparseArray keeps its keys sorted and overwrites duplicates, so a shared edge is stored
        // only once.
        xSnaps.put(0, null);
        int x = 0;
        for (int w : screen.colWidths) {
            xSnaps.put(x + w / 2, null);
            xSnaps.put(x += w, null);
        }
        ySnaps.put(0, null);
        int y = 0;
        for (int h : screen.rowHeights) {
            ySnaps.put(y + h / 2, null);
            ySnaps.put(y += h, null);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == selectedView) continue;
            // Reads each child's tag as a Layer, so every child must have been added through
            // addLayerView.
            Layer l = (Layer) child.getTag();
            Bound b = l.pos;
            xSnaps.put(b.x, null);
            xSnaps.put(b.x + b.width, null);
            xSnaps.put(b.x + b.width / 2, null);
            ySnaps.put(b.y, null);
            ySnaps.put(b.y + b.height, null);
            ySnaps.put(b.y + b.height / 2, null);
        }
    }

    /**
     * Draws in layers. First the grid and cell numbers at scale, then the children at
     * displayScale, then either the loading overlay or the selection, handles, snap guides,
     * marquee and drop highlight, again at scale. Nothing at all is drawn while no screen is set.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 子view在绘制之前，绘制grid
        if (screen == null) return;
        canvas.save();

        // true scale
        canvas.scale(scale, scale);

        // 绘制grid
        textPaint.setColor(backgroundColor);
        // textPaint is reused for the background fill, the grid lines and the labels, so its
        // colour is set before each pass.
        canvas.drawRect(0, 0, contentWidth, contentHeight, textPaint);

        textPaint.setColor(gridColor);
        canvas.drawLine(0, 0, contentWidth, 0, textPaint);
        canvas.drawLine(0, 0, 0, contentHeight, textPaint);

        int[] c = screen.colWidths;
        int[] r = screen.rowHeights;

        int x = 0;
        for (int w : c) {
            x += w;
            canvas.drawLine(x, 0, x, contentHeight, textPaint);
        }

        int y = 0;
        for (int h : r) {
            y += h;
            canvas.drawLine(0, y, contentWidth, y, textPaint);
        }

        // draw grid labels
        textPaint.setColor(labelColor);
        // Cells are numbered from 1 row by row. A zero-size cell gets no label but still uses up
        // its number, so the labels after it keep their grid positions.
        int i = 1;
        y = 0;
        for (int h : r) {
            y += h;
            x = 0;
            for (int w : c) {
                x += w;
                if (h != 0 && w != 0) {
                    canvas.drawText(String.valueOf(i), x - w / 2, y - h / 2, textPaint);
                }
                i++;
            }
        }

        canvas.restore();

        // Children are laid out in pixels at the current scale. displayScale only stretches them
        // during a pinch.
        canvas.save();
        // display scale
        canvas.scale(displayScale, displayScale);

        super.dispatchDraw(canvas);
        canvas.restore();

        if (loading) {
            // loading
            canvas.save();
            // The translation cancels the scroll so the dim overlay and the centred icon cover the
            // visible area, not the content origin.
            canvas.translate(getScrollX(), getScrollY());
            canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
            if (loading) {
                if (loadingIcon == null)
                    loadingIcon = getResources().getDrawable(R.drawable.loading);
                int w = loadingIcon.getIntrinsicWidth();
                int h = loadingIcon.getIntrinsicHeight();
                int left = getWidth() / 2 - w / 2;
                int top = getHeight() / 2 - h / 2;
                loadingIcon.setBounds(left, top, left + w, top + h);
                loadingIcon.draw(canvas);
            }

            canvas.restore();
            // While loading, the selection and guides are not drawn.
            return;
        }

        // 绘制窗口选择框/网格对齐线
        canvas.scale(scale, scale);
        // From here on the canvas is in logical units, so the bounds can be drawn directly.
        if (selectedView != null) {
            Bound b = ((Layer) selectedView.getTag()).pos;
            canvas.drawRect(b.toRect(), selectionPaint);
            // draw handles
            if (!moveMode) {
                float left = b.x, top = b.y, right = b.x + b.width, bottom = b.y + b.height;
                float cy = top + b.height / 2f, cx = left + b.width / 2f;
                float[] ps = new float[] {
                        left, cy,
                        left, top,
                        cx, top,
                        right, top, right, cy, right, bottom, cx, bottom, left, bottom
                };
                for (int p = 0; p < ps.length; p += 2) {
                    drawHandle(ps[p], ps[p + 1], canvas);
                }
            }
        }

        if (ySnap.hit) {
            float guideY = ySnap.value;
            canvas.drawLine(0, guideY, contentWidth, guideY, guidePaint);
        }

        if (xSnap.hit) {
            float guideX = xSnap.value;
            canvas.drawLine(guideX, 0, guideX, contentHeight, guidePaint);
        }

        // The marquee is only shown once both sides pass the minimum layer size in pixels, which
        // is the same test ACTION_UP uses before it creates a layer.
        if (dragMode == 9 && Math.abs(marqueeRect.width() * scale) > MIN_LAYER_SIZE_DP
                && Math.abs(marqueeRect.height() * scale) > MIN_LAYER_SIZE_DP) {
            canvas.drawRect(marqueeRect, selectionPaint);
        }

        if (dropTarget != null) {
            canvas.drawRect(dropTarget.pos.toRect(), highlightPaint);
        }
    }

    /**
     * The handle size is divided by scale because the canvas is scaled, so the drawable keeps its
     * size in pixels at any zoom.
     */
    private void drawHandle(float x, float y, Canvas canvas) {
        Drawable drawable = getResources().getDrawable(R.drawable.point_start);
        float w = drawable.getIntrinsicWidth() / scale;
        float h = drawable.getIntrinsicHeight() / scale;
        drawable.setBounds((int) (x - w / 2), (int) (y - h / 2), (int) (x + w / 2), (int) (y + h / 2));
        drawable.draw(canvas);
    }

    private static void ignoreError(Throwable throwable) {
        // do nothing
    }

    // 0-7: handles clockwise from the left edge, 8: inside, -1: miss
    private int hitTest(float x, float y, Bound b) {
        // Checks the nearest of the eight handles first, so a touch near an edge resizes even when
        // it is also inside the layer. Only when no handle is within the hit distance does an
        // inside point give 8. Edge points that are not near a handle miss, because the inside
        // test is strict.
        float w = b.width;
        float h = b.height;
        float left = b.x;
        float top = b.y;
        float right = left + w;
        float bottom = top + h;
        // Converts the pixel hit radius to logical units. At scale 0.5, for example, a 48-pixel
        // radius covers 96 units.
        float hitDistance = HIT_DISTANCE_DP / scale;
        float hitDistanceSquared = hitDistance * hitDistance;
        float cy = top + h / 2, cx = left + w / 2;
        float[][] points = {
                { left, cy }, { left, top }, { cx, top },
                { right, top }, { right, cy }, { right, bottom },
                { cx, bottom }, { left, bottom }
        };
        // Find handle by distance
        int modeID = -1;
        // The loop compares squared distances, which avoids a square root for every handle.
        float min = Float.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            float[] p = points[i];
            float dis = distanceSquared(x, y, p[0], p[1]);
            if (dis < min) {
                modeID = i;
                min = dis;
            }
        }

        if (min < hitDistanceSquared) return modeID;
        if (x > left && x < right && y > top && y < bottom) return 8;
        return -1;
    }

    private float distanceSquared(float x1, float y1, float x2, float y2) {
        float diff_x = x1 - x2;
        float diff_y = y1 - y2;
        return (diff_x * diff_x) + (diff_y * diff_y);
    }

    private void showError(String descr) {
        ToastUtil.showText(descr);
    }

    /**
     * Returns a SnapHit whose value is either the nearest key within the snap distance (hit true)
     * or pos unchanged (hit false). An exact key match counts as a hit. A miss leaves value at
     * pos, so callers can use value either way.
     */
    private SnapHit findSnap(int pos, SparseArray array) {
        // 近适配
        float snapDistance = SNAP_DISTANCE_DP / scale;
        SnapHit prob = new SnapHit(pos);
        prob.hit = true;
        int amount = array.size();
        if (amount == 0) {
            prob.hit = false;
            return prob;
        }
        // SparseArray.indexOfKey is a binary search. On a miss it returns the bitwise complement
        // of the insertion point, which the next line turns back into the index of the first key
        // above pos.
        int index = array.indexOfKey(pos);
        if (index >= 0) {
            return prob;
        }
        index = ~index;
        if (index == 0) {
            int key = array.keyAt(index);
            if (Math.abs(key - pos) < snapDistance) {
                prob.value = key;
                prob.rect = (Rect) array.valueAt(index);
                return prob;
            }
        } else if (index >= amount) {
            int key = array.keyAt(index - 1);
            if (Math.abs(key - pos) < snapDistance) {
                prob.value = key;
                prob.rect = (Rect) array.valueAt(index - 1);
                return prob;
            }
        } else {
            // Example with keys {0, 50, 100}, pos 62 and a snap distance of 15. The insertion
            // index is 2, so the candidates are 50 and 100. Since 62 - 50 = 12 is not more than
            // 100 - 62 = 38, the result is 50, and 12 < 15 makes it a hit. A tie goes to the lower
            // key.
            int nearest = array.keyAt(index - 1);
            int upper = array.keyAt(index);
            if (pos - nearest > upper - pos) {
                nearest = upper;
                // The index is moved up with nearest, so the valueAt(index - 1) below reads the
                // entry that belongs to the chosen key.
                index++;
            }

            if (Math.abs(nearest - pos) < snapDistance) {
                prob.value = nearest;
                prob.rect = (Rect) array.valueAt(index - 1);
                return prob;
            }
        }

        prob.hit = false;
        return prob;
    }

    /**
     * These helpers also store the result in the xSnap and ySnap fields, which the drag code
     * checks with isHit and dispatchDraw reads for guides.
     */
    private int snapX(int v) {
        xSnap = findSnap(v, xSnaps);
        return xSnap.value;
    }

    private int snapY(int v) {
        ySnap = findSnap(v, ySnaps);
        return ySnap.value;
    }

    /**
     * Places each child from its Layer tag's pos at the current scale. The passed bounds and the
     * LayoutParams are not used.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // load children size & position
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            Layer item = (Layer) child.getTag();
            Bound b2 = item.pos;
            layoutView(child, b2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScreenLayout();
    }

    /**
     * Rebuilds the editor for the current screen at the current view size. It recreates every
     * child, computes a zoom that fits the content, sets the zoom limits and centres the content.
     * It returns early until both a screen and a non-zero size exist, so it works whichever of
     * setScreens and the first layout comes first.
     */
    private void updateScreenLayout() {
        if (screen == null) return;
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return;

        // The selection is remembered by its Layer object, because the view itself is about to be
        // discarded and then looked up again among the new children.
        Object selectedLayer = selectedView != null ? selectedView.getTag() : null;
        removeAllViews();
        selectedView = null;
        // Label text size is 20% of the smaller average cell side. For example, content 1920x1080
        // with 4 columns and 3 rows gives min(480, 360) * 0.2 = 72.
        contentWidth = screen.getTotalWidth();
        contentHeight = screen.getTotalHeight();

        // 调整textPaint
        textPaint.setTextSize(Math.min(contentWidth / screen.colWidths.length,
                contentHeight / screen.rowHeights.length) * 0.2f);

        // Leaves 50 dp of margin on every side when fitting the content.
        int padding = DisplayUtils.dpToPx(50) * 2;
        Logger.log(padding, "padding");
        width -= padding;
        height -= padding;
        // 适配显示区域的缩放比例
        float newScale;
        // Compares aspect ratios without dividing. For example, a 1000x500 area and 1920x1080
        // content give 1000 * 1080 > 500 * 1920, so height limits the scale, which becomes 500 /
        // 1080 ≈ 0.46.
        if (width * contentHeight > height * contentWidth) {
            newScale = (float) height / contentHeight;
        } else {
            newScale = (float) width / contentWidth;
        }
        // maxScale lets about one cell fill the area along its larger dimension. minScale allows
        // zooming out to half the fitted size.
        float maxWidthScale = (float) width / contentWidth * screen.colWidths.length;
        float maxHeightScale = (float) height / contentHeight * screen.rowHeights.length;
        maxScale = Math.max(maxHeightScale, maxWidthScale);
        minScale = newScale * 0.5f;
        setScale(newScale);

        // view关联layer, 放到合适位置
        for (Layer layer : screen.items) {
            // Views are added in list order, which keeps child index equal to item index.
            // removeSelectedLayer and the reorder methods depend on that.
            addLayerView(layer);
            if (layer == selectedLayer) selectedView = getChildAt(getChildCount() - 1);
        }
        // The scrollTo that follows centres the content. Its negative offsets place content
        // smaller than the view in the middle, and scrollTo clamps them to its allowed range.
        invalidate();

        // 滚动到屏幕中央
        scrollTo(-(int) (getWidth() - contentWidth * this.scale) / 2,
                -(int) (getHeight() - contentHeight * this.scale) / 2);

        // Calls setScale again with the current value, so it is re-clamped and the stroke widths
        // are set for it.
        setScale(this.scale);
    }

    /**
     * Appends the layer with its order set to its list index, so it becomes the topmost item and
     * child.
     */
    public void addLayer(Layer l) {
        l.order = screen.items.size();
        screen.items.add(l);
        addLayerView(l);
    }

    /**
     * Creates the view for a layer. The screen index is passed only when there are at least two
     * screens, and -1 otherwise. The texture is shown only while the player is opened or about to
     * open.
     */
    private void addLayerView(Layer l) {
        WindowInfoView v = new WindowInfoView(getContext(), protocolType,
                screens != null && screens.size() >= 2 ? currentScreenIndex : -1);
        v.setTag(l);
        Bound b = l.pos;
        LayoutParams lp = new LayerLayoutParams(b);
        if (videoPlayer != null) {
            videoPlayer.bindTextureViewModel(v.textureView, l);
        }
        v.setShowInfo(showLayerInfo);
        VideoPlayer player = videoPlayer;
        boolean textureShown = player != null
                && (player.getState() == VideoPlayer.PlayerState.opened
                        || player.getState() == VideoPlayer.PlayerState.willOpen);
        v.setTextureShown(textureShown);
        addView(v, lp);
    }

    /**
     * Converts a logical bound to pixels. For example, at scale 0.5 a bound of x 100 and width 300
     * becomes left 50 and right 200. Fractions are cut off.
     */
    public void layoutView(View v, Bound b) {
        int left = b.x, top = b.y;
        v.layout((int) (left * scale), (int) (top * scale), (int) ((left + b.width) * scale),
                (int) ((top + b.height) * scale));
    }

    /**
     * Disables pinch zoom while locked.
     */
    public void setInteractionLocked(boolean locked) {
        this.interactionLocked = locked;
    }

    /**
     * Shows or hides the texture of every layer view.
     */
    public void setAllTexturesShown(boolean show) {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            WindowInfoView v = (WindowInfoView) getChildAt(i);
            v.setTextureShown(show);
        }
    }

    /**
     * Asks the protocol whether the whole current item list is a valid layout. A KommanderError is
     * shown and reported as false, while any other exception propagates.
     */
    public boolean validateLayers() {
        try {
            return protocol.validate(screen, screen.items);
        } catch (KommanderError e) {
            showError(e.toString());
            return false;
        }
    }

    /**
     * Without layers, the new layer fills the first cell. Otherwise it copies the last layer's
     * bound and shifts it 65 units per axis. For example, x 1800 with width 200 in content 1920:
     * 2065 does not fit, so x moves back to 1735. Shifting either way would leave x 30 outside, so
     * x is pinned to the far edge.
     */
    public Layer addDefaultLayer() {
        if (screen == null) return null;
        Bound rect = null;
        if (!screen.items.isEmpty()) {
            rect = new Bound(screen.items.get(screen.items.size() - 1).pos);
        }
        if (rect == null) {
            rect = new Bound(0, 0, screen.colWidths[0], screen.rowHeights[0]);
        } else {
            if (rect.width < contentWidth) {
                if (rect.x + rect.width + 65 < contentWidth) {
                    rect.x += 65;
                } else if (rect.x > 65) {
                    rect.x -= 65;
                } else {
                    rect.x = contentWidth - rect.width;
                }
            }

            if (rect.height < contentHeight) {
                if (rect.y + rect.height + 65 < contentHeight) {
                    rect.y += 65;
                } else if (rect.y > 65) {
                    rect.y -= 65;
                } else {
                    rect.y = contentHeight - rect.height;
                }
            }
        }

        Logger.log(rect.x, rect.y, rect.width, rect.height, ":", rect.x + rect.width,
                rect.y + rect.height, contentWidth, contentHeight);

        return createLayer(rect);
    }

    /**
     * Builds a layer from the protocol and validates it on a copy of the list, so screen.items is
     * unchanged until the listener's Observable emits. The layer is returned at once, but it is
     * added only in onLayerCreatedResult. Null means the screen is missing or the check failed. An
     * exception from validation or from starting the request is shown as an error.
     */
    public Layer createLayer(Bound r) {
        if (screen == null) return null;
        Layer l = protocol.newLayer();
        l.sourceType = protocolType;
        l.pos = r;
        l.winId = currentScreenIndex;
        l.flag = screen.items.size();

        // On type 6 the flag is the lowest of slots 0 to 7 that no layer uses. If all eight are
        // taken, it keeps the item count.
        if (protocolType == 6) {// 取第一个未占用的flag
            List list = screen.items;
            boolean[] vals = new boolean[8];
            for (Layer l2 : (List<Layer>) list) {
                vals[l2.flag] = true;
            }
            for (int i = 0; i < vals.length; i++) {
                if (!vals[i]) {
                    l.flag = i;
                    break;
                }
            }
        }

        List temp = new ArrayList(screen.items.size() + 1);
        temp.addAll(screen.items);
        temp.add(l);
        try {
            if (protocol.validate(screen, temp)) {
                Observable promise = layerCreatedListener.createLayer(l);
                promise.subscribe(v -> onLayerCreatedResult(l, (Boolean) v), e -> logError((Throwable) e));
                return l;
            }
        } catch (Exception ex) {
            showError(ex.toString());
        }
        return null;
    }

    /**
     * The layer is added only when the promise emits true. Otherwise the failure hook runs.
     */
    private void onLayerCreatedResult(Layer l, Boolean result) {
        if (Boolean.TRUE.equals(result)) {
            addLayer(l);
        } else {
            layerCreatedListener.onLayerCreateFailed(l);
        }
    }

    private void logError(Throwable e) {
        Logger.log(e, e.getMessage());
        showError(e.getMessage());
    }

    /**
     * Coordinates are converted to logical units first. While loading, events are consumed without
     * any effect. The default path returns true, which keeps this view receiving events for the
     * whole drag.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (loading) return true;
        if (screen == null) return false;
        float x = (event.getX() + getScrollX()) / scale;
        float y = (event.getY() + getScrollY()) / scale;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_LOCATION:
            case DragEvent.ACTION_DRAG_ENTERED:
                dropTarget = null;
                List<Layer> data = screen.items;
                // Searches from the end of the list, so overlapping layers resolve to the topmost
                // one. The strict comparisons leave the edges outside.
                for (int i = data.size() - 1; i >= 0; i--) {
                    Layer b = data.get(i);
                    Bound r = b.pos;
                    if (x > r.x && x < r.x + r.width && y > r.y && y < r.y + r.height) {
                        dropTarget = b;
                        break;
                    }
                }
                invalidate();
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                dropTarget = null;
                invalidate();
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                dropTarget = null;
                invalidate();
                break;
            case DragEvent.ACTION_DROP:
                // Returning false with no target rejects the drop.
                if (dropTarget == null) return false;
                // The clip's first item carries an Intent with the ids. A local Source, when
                // present, supplies its start and end as the group and source ids, and cropId
                // still comes from the Intent.
                Intent intent = event.getClipData().getItemAt(0).getIntent();
                Source local = (Source) event.getLocalState();
                if (local == null) {
                    int g = intent.getIntExtra("groupId", 0);
                    int s = intent.getIntExtra("sourceId", 0);
                    changeSource(findView(dropTarget), g, s, intent.getIntExtra("cropId", 0));
                } else {
                    changeSource(findView(dropTarget), local.start, local.end,
                            intent.getIntExtra("cropId", 0));
                }
                dropTarget = null;
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * Matches by object identity and searches from the top.
     */
    public WindowInfoView findView(Layer l) {
        int n = getChildCount();
        while (n > 0) {
            n--;
            View v = getChildAt(n);
            if (v.getTag() == l) {
                return (WindowInfoView) v;
            }
        }
        return null;
    }

    /**
     * Does nothing when the group, source and crop are all unchanged. Type 6 sends a command and
     * waits for the device. Type 1 may first ask to confirm a swap. All other cases apply the
     * change, validate it, update the view and the player, then send it through the listener,
     * which puts the old values back if it fails.
     */
    public void changeSource(WindowInfoView view, int groupId, int sourceId, int cropId) {
        Logger.log();
        Logger.log(groupId, sourceId, cropId);
        if (view == null) return;
        Layer layer = (Layer) view.getTag();
        if (layer.groupId == groupId && layer.sourceId == sourceId && layer.cropMode == cropId) {
            return;
        }

        if (protocolType == 6) {
            // Here the layer changes only when the reply is ok. The crop id is not sent, local
            // validation is skipped, and errors are dropped.
            Cmd7 cmd = Cmd7.create(sourceId, layer.flag);
            ((DeviceConnection) getTag()).sendCommandAsync(cmd)
                    .subscribe(v -> applyCellIfOk(layer, groupId, sourceId, view, (Cmd7) v),
                            e -> ignoreError((Throwable) e));
            return;
        }

        if (protocolType == 1) {
            // Source ids are paired by integer division, so ids 2 and 3 share type 1, and 4 and 5
            // share type 2.
            int type = sourceId / 2;
            if (type == 1 || type == 2) {
                // find confirm
                for (Layer item : screen.items) {
                    if (layer == item || item.sourceId / 2 != type
                            || item.sourceId == sourceId) continue;
                    // A dialog is shown for the first other layer of the same type with a
                    // different source, and the method then returns. Nothing changes until the
                    // dialog is confirmed.
                    AlertDialog dialog = new AlertDialog(getContext());
                    dialog.setMessage(R.string.txt_sure_to_swap)
                            .setOkButton(R.string.lbl_confirm,
                                    (d, v) -> confirmSwap(layer, type, sourceId,
                                            groupId, view, d, v))
                            .setCancelButton(R.string.lbl_cancel, null);
                    dialog.show();
                    return;
                }
            }
        }

        // The previous values are captured so that both a failed validation and a failed request
        // can restore them.
        int lastGroupId = layer.groupId;
        int lastSourceId = layer.sourceId;
        int lastCropId = layer.cropMode;

        layer.setGroupAndSource(groupId, sourceId);
        layer.cropMode = cropId;
        if (!validateLayers()) {
            layer.setGroupAndSource(lastGroupId, lastSourceId);
            layer.cropMode = lastCropId;
            return;
        }

        view.refreshInfo();
        VideoPlayer player = videoPlayer;
        if (player != null) {
            player.setVideoView(view.textureView, layer);
        }
        if (boundChangedListener != null) {
            // A successful result is only logged. The error callback undoes the change in the
            // model, the view and the video binding.
            Observable promise = boundChangedListener.changeSource(layer, groupId, sourceId, cropId);
            promise.subscribe(result -> logResult((Boolean) result),
                    e -> onSourceFailed(layer, lastGroupId, lastSourceId, lastCropId, view, (Throwable) e));
        }
    }

    /**
     * Gives every other layer of the same type with a different source, and then the dropped
     * layer, the new group and source. Each affected view and its video binding is refreshed. Only
     * the dropped layer is reported as accepted. The crop id is not applied and no validation runs
     * here.
     */
    private void confirmSwap(Layer layer, int type, int sourceId, int groupId,
                             WindowInfoView view, DialogInterface dialog, int which) {
        for (Layer item : screen.items) {
            if (layer == item || item.sourceId / 2 != type
                    || item.sourceId == sourceId) continue;
            item.setGroupAndSource(groupId, sourceId);
            // force refresh
            WindowInfoView infoView = findView(item);
            if (infoView != null) {
                infoView.refreshInfo();
                VideoPlayer player1 = videoPlayer;
                if (player1 != null) {
                    player1.setVideoView(infoView.textureView, item);
                }
            }
        }
        layer.setGroupAndSource(groupId, sourceId);
        view.refreshInfo();
        VideoPlayer player = videoPlayer;
        if (player != null) {
            player.setVideoView(view.textureView, layer);
        }
        if (boundChangedListener != null)
            boundChangedListener.onBoundAccepted(layer);
        dialog.dismiss();
    }

    private static void logResult(Boolean result) {
        Logger.log(result);
    }

    private void onSourceFailed(Layer layer, int groupId, int sourceId, int cropId,
                                WindowInfoView view, Throwable e) {
        layer.setGroupAndSource(groupId, sourceId);
        layer.cropMode = cropId;
        view.refreshInfo();
        VideoPlayer player = videoPlayer;
        if (player != null) {
            player.setVideoView(view.textureView, layer);
        }
        showError(com.jalrotro.kommander.model.KommanderError.valueOf(e));
    }

    /**
     * Static, so it uses only its arguments. A reply that is not ok leaves the layer unchanged.
     */
    private static void applyCellIfOk(Layer layer, int groupId, int sourceId,
                                      WindowInfoView view, Cmd7 result) {
        if (result.isOk()) {
            layer.setGroupAndSource(groupId, sourceId);
            view.refreshInfo();
        }
    }

    /**
     * Receives edit events. onBoundChanged fires for live drag changes and after a rejected
     * change. onBoundAccepted fires after a committed change, and onLayerSelected fires when the
     * selection changes, with null when nothing is selected.
     */
    public interface BoundChangedListener {
        /**
         * If this returns null, changeBound validates with the protocol instead of waiting for a
         * remote answer.
         */
        default Observable checkBound(Layer l, Bound r) {
            return KsEditCommands.setBound(this, l, r);
        }

        void onBoundChanged(Layer l);

        void onBoundAccepted(Layer l);

        default Observable changeSource(Layer l, int groupId, int sourceId, int cropId) {
            return KsEditCommands.setGroupAndSource(this, l, groupId, sourceId, cropId);
        }

        void onLayerSelected(Layer l);
    }

    /**
     * createLayer's Observable must emit a Boolean. True adds the layer, and anything else calls
     * onLayerCreateFailed.
     */
    public interface LayerCreatedListener {
        default Observable createLayer(Layer l) {
            return KsEditSender.send(this, l);
        }

        void submit(Layer l);

        default void onLayerCreateFailed(Layer l) {
        }
    }

    /**
     * Carries the layer's size as the view size. onLayout places children from the tag's pos, not
     * from these fields.
     */
    public static class LayerLayoutParams extends LayoutParams {
        int x, y;

        public LayerLayoutParams(Bound r) {
            super(r.width, r.height);

            this.x = r.x;
            this.y = r.y;
        }
    }

    /**
     * value holds the snapped coordinate on a hit, or the input on a miss. hit decides whether a
     * guide is drawn.
     */
    private static class SnapHit {
        Rect rect;
        int value;
        boolean hit;

        SnapHit(int v) {
            value = v;
        }

        boolean isHit() {
            return hit;
        }

        void reset() {
            rect = null;
            hit = false;
        }
    }

    /**
     * Places the children again at the current scale. A pinch needs this once it ends, because
     * during the pinch the children were only stretched by displayScale.
     */
    public void relayout() {
        onLayout(true, 0, 0, 0, 0);
    }

    /**
     * Clears the current screen's layers and views and returns the screen.
     */
    public GridConfig releaseScreen() {
        // Empties the screen's item list and sets its id to its index in screens, which
        // List.indexOf gives as -1 if it is absent.
        if (screen == null) return null;

        screen.items.clear();
        removeAllViews();
        selectView(null);

        screen.id = screens.indexOf(screen);

        return screen;
    }

    /**
     * 移除选择的图层
     * 
     * @return 返回删除的图层
     */
    public Layer removeSelectedLayer() {
        if (selectedView == null) return null;
        if (screen == null) return null;
        Layer removed = (Layer) selectedView.getTag();
        // Uses the item index as the child index, which relies on the lists being kept in the same
        // order.
        int index = screen.items.indexOf(removed);
        screen.items.remove(index);
        removeViewAt(index);

        selectView(null);
        // Flags above the removed one move down by one, so the flags stay contiguous from 0. On
        // protocol 6 a flag is the device's window slot, so it stays.
        int flag = removed.flag;
        // For example, with flags 0, 1 and 2, removing flag 1 changes the layer with flag 2 to
        // flag 1 and refreshes its label.
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            WindowInfoView v = (WindowInfoView) getChildAt(i);
            Layer l = (Layer) v.getTag();
            if (l.flag > flag && protocolType != 6) {
                l.flag--;
                v.refreshInfo();
            }
        }
        return removed;
    }

    /**
     * 选择的图层置顶
     * 
     * @return 返回置顶的图层
     */
    public Layer bringSelectedToFront() {
        // Moves the layer to the end of both the item list and the child list. This puts it on top
        // for drawing and for hit tests, which search from the end.
        if (selectedView == null) return null;
        if (screen == null) return null;
        Layer l = (Layer) selectedView.getTag();
        int index = screen.items.indexOf(l);
        screen.items.remove(index);
        View v = getChildAt(index);
        removeViewAt(index);
        screen.items.add(l);
        // Adding the detached view back without parameters reuses the LayoutParams it already had.
        addView(v);
        return l;
    }

    public BoundChangedListener getBoundChangedListener() {
        return boundChangedListener;
    }

    public Layer getCurrentLayer() {
        if (selectedView != null) {
            return (Layer) selectedView.getTag();
        }
        return null;
    }

    public int getCurrentScreenIndex() {
        return currentScreenIndex;
    }

    public View getCurrentSelectView() {
        return selectedView;
    }

    public GridConfig getScreen() {
        return screen;
    }

    /**
     * 选择的图层置底
     * 
     * @return 返回置底的图层
     */
    public Layer sendSelectedToBack() {
        // Moves the layer to index 0 in both lists, so it is drawn first and checked last.
        if (selectedView == null) return null;
        if (screen == null) return null;
        Layer l = (Layer) selectedView.getTag();
        int index = screen.items.indexOf(l);
        screen.items.remove(index);
        screen.items.add(0, l);
        View v = getChildAt(index);
        removeViewAt(index);
        addView(v, 0);
        return l;
    }

    /**
     * Commits a new bound for the layer while laying out the selected view, so callers pass the
     * selected layer. With a listener that returns an Observable, the result is applied only when
     * it replies, and an error restores the earlier bound. Otherwise the bound is checked by the
     * protocol right away and undone if the layout is invalid.
     */
    public void changeBound(Layer layer, final Bound bound) {
        // Read before any change. Callers that changed layer.pos during a drag put the start bound
        // back first, so this is the bound to return to.
        Bound lastPos = layer.pos;
        View selectView = selectedView;
        if (selectView == null) return;
        if (boundChangedListener != null) {
            Observable callback = boundChangedListener.checkBound(layer, bound);
            if (callback != null) {
                callback.subscribe(b -> {
                    onBoundApplied(layer, lastPos, bound, selectView, (Boolean) b);
                }, e -> {
                    onBoundFailed(layer, lastPos, selectView, (Throwable) e);
                });
                return;
            }
        }

        layer.pos = bound;
        if (!validateLayers()) {
            layer.pos = lastPos;
            layoutView(selectedView, lastPos);
            if (boundChangedListener != null)
                boundChangedListener.onBoundChanged(layer);
            return;
        }

        // lastPos records the bound before the change, which toggleFit uses to go back.
        layer.lastPos = lastPos;
        layoutView(selectedView, layer.pos);
        if (boundChangedListener != null)
            boundChangedListener.onBoundAccepted(layer);
    }

    private void onBoundApplied(Layer layer, Bound lastPos, Bound bound, View view, Boolean b) {
        layer.lastPos = lastPos;
        layer.pos = bound;
        layoutView(view, bound);
        if (boundChangedListener != null)
            boundChangedListener.onBoundAccepted(layer);
    }

    private void onBoundFailed(Layer layer, Bound bound, View selectView, Throwable e) {
        showError(e.getMessage());

        layer.pos = bound;
        layoutView(selectView, bound);
        if (boundChangedListener != null)
            boundChangedListener.onBoundChanged(layer);
    }

    /**
     * Returns early for the current view, so listeners are told only about real changes.
     */
    private void selectView(View v) {
        if (selectedView == v) return;
        selectedView = v;
        if (boundChangedListener != null)
            boundChangedListener.onLayerSelected(v == null ? null : (Layer) v.getTag());
        invalidate();
    }

    /**
     * An index at or past the end leaves no screen, and dispatchDraw then draws nothing.
     */
    public void selectScreen(int screenIndex) {
        if (screens == null) return;
        currentScreenIndex = screenIndex;
        if (screenIndex < screens.size()) {
            screen = (GridConfig) screens.get(screenIndex);
        } else {
            screen = null;
        }
        selectView(null);
        updateScreenLayout();
    }

    /**
     * Returns 0 when fewer than two pointers are down, which stays below the 10-pixel threshold
     * the pinch code needs.
     */
    private float pointerDistance(MotionEvent e) {
        if (e.getPointerCount() < 2) return 0f;
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Drives every gesture through dragMode. Move mode uses raw pixels for panning, and all other
     * modes use logical coordinates. Live drags write straight into layer.pos and relayout the
     * view. ACTION_UP commits through changeBound, and ACTION_CANCEL goes back to dragStartBound.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (loading) return true;
        float x, y;
        if (moveMode) {
            x = event.getX();
            y = event.getY();
        } else {
            x = (event.getX() + getScrollX()) / scale;
            y = (event.getY() + getScrollY()) / scale;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!interactionLocked) {
                    pinchStartDistance = pointerDistance(event);
                    // Fingers closer than 10 pixels do not start a pinch, which avoids a ratio
                    // near zero.
                    if (pinchStartDistance > 10f) {
                        dragMode = 10;
                        selectView(null);
                        displayScale = 1f;
                        pinchStartScale = scale;
                        scrollStartX = getScrollX();
                        scrollStartY = getScrollY();
                        pinchCenterX = (event.getX(0) + event.getX(1)) / 2f;
                        pinchCenterY = (event.getY(0) + event.getY(1)) / 2f;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Any second-finger release ends the gesture. After a pinch the children are
                // placed again at the final scale.
                if (dragMode == 10) {
                    displayScale = 1f;
                    relayout();
                }
                dragMode = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                // Compares against the previous down, so a second down within 300 ms counts as a
                // double tap.
                if (event.getEventTime() - downTime < 300L) {
                    tapCount++;
                } else {
                    tapCount = 1;
                }

                downTime = event.getEventTime();
                xDown = x;
                yDown = y;
                scrollStartX = getScrollX();
                scrollStartY = getScrollY();
                dragMode = -1;
                if (moveMode) {
                    dragMode = 11;
                } else {
                    // 先当前选中范围
                    if (selectedView != null) {
                        Bound b = ((Layer) selectedView.getTag()).pos;
                        dragMode = hitTest(x, y, b);
                    }
                    // 命中测试非选中
                    int n;
                    if (dragMode == -1) {
                        for (n = getChildCount() - 1; n >= 0; n--) {
                            View v = getChildAt(n);
                            Layer l = (Layer) v.getTag();
                            dragMode = hitTest(x, y, l.pos);
                            if (dragMode != -1) {
                                selectView(v);
                                break;
                            }
                        }
                    }

                    if (dragMode == -1) {
                        // A large negative count means a tap on empty space can never be part of a
                        // double tap. Even a quick next down only raises it to -99.
                        tapCount = -100;
                        selectView(null);
                        // A down outside the content clears the selection without starting a
                        // marquee.
                        if (x < 0 || y < 0 || x > contentWidth || y > contentHeight) {
                            break;
                        }
                        dragMode = 9;
                        marqueeRect.set(x, y, x, y);
                    } else {
                        Layer l = (Layer) selectedView.getTag();
                        dragStartBound = new Bound(l.pos);
                        // Snap points are built only once dragMode and the selection are set,
                        // because buildSnapPoints returns early otherwise.
                        buildSnapPoints();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (dragMode == 10) {
                    float d = pointerDistance(event);
                    if (d > 10f) {
                        // setScale clamps the result, so displayScale is taken from the clamped
                        // scale rather than the raw ratio.
                        float ratio = d / pinchStartDistance;
                        setScale(pinchStartScale * ratio);
                        displayScale = scale / pinchStartScale;
                        // Keeps the content point that started under the finger midpoint under the
                        // current midpoint. That point is p = pinchCenterX + scrollStartX in
                        // pixels, and after stretching by displayScale it lands at p *
                        // displayScale. Scrolling to p * displayScale - fmx, written as
                        // scrollStartX + pinchCenterX - ax - fmx, keeps it under the fingers.
                        float ax = (pinchCenterX + scrollStartX) * (1f - displayScale);
                        float ay = (pinchCenterY + scrollStartY) * (1f - displayScale);
                        float fmx = (event.getX(0) + event.getX(1)) / 2f;
                        float fmy = (event.getY(0) + event.getY(1)) / 2f;
                        scrollTo((int) (scrollStartX - ax - fmx + pinchCenterX),
                                (int) (scrollStartY - ay - fmy + pinchCenterY));
                    }
                    break;
                }
                float offsetX = x - xDown, offsetY = y - yDown;
                if (dragMode == 11) {
                    scrollTo(scrollStartX - (int) offsetX, scrollStartY - (int) offsetY);
                    break;
                }
                // Moves within 300 ms of the down are ignored, so a tap does not nudge a layer.
                if (event.getEventTime() - downTime < 300L) {
                    break;
                }

                if (dragMode == -1) break;
                if (dragMode == 9) {
                    // The marquee's moving corner is clamped to the content, while its start
                    // corner stays where the finger went down.
                    if (x < 0) x = 0;
                    if (x > contentWidth) x = contentWidth;
                    if (y < 0) y = 0;
                    if (y > contentHeight) y = contentHeight;
                    marqueeRect.right = x;
                    marqueeRect.bottom = y;
                    break;
                }

                View view = selectedView;
                if (view == null) break;

                Layer layer = (Layer) view.getTag();
                // Converts the pixel minimum to logical units. For example, a 96-pixel minimum at
                // scale 0.5 becomes 192 units.
                int minSize = (int) (MIN_LAYER_SIZE_DP / scale);
                Bound bound = layer.pos;

                switch (dragMode) {
                    // Left edge: the right edge stays fixed and the left edge is limited so the
                    // width never falls below minSize. It snaps unless it goes past 0, where it is
                    // clamped.
                    case 0: {
                        int left = (int) (dragStartBound.x + offsetX);
                        int originRight = dragStartBound.x + dragStartBound.width;
                        if (originRight - left < minSize) left = originRight - minSize;
                        bound.x = left < 0 ? 0 : snapX(left);
                        bound.width = originRight - bound.x;
                        break;
                    }
                    case 1: {
                        int left = (int) (dragStartBound.x + offsetX);
                        int originRight = dragStartBound.x + dragStartBound.width;
                        if (originRight - left < minSize) left = originRight - minSize;
                        bound.x = left < 0 ? 0 : snapX(left);
                        bound.width = originRight - bound.x;

                        int top = (int) (dragStartBound.y + offsetY);
                        int originBottom = dragStartBound.y + dragStartBound.height;
                        if (originBottom - top < minSize) top = originBottom - minSize;
                        bound.y = top < 0 ? 0 : snapY(top);
                        bound.height = originBottom - bound.y;
                        break;
                    }
                    case 2: {
                        int top = (int) (dragStartBound.y + offsetY);
                        int bottom = dragStartBound.y + dragStartBound.height;
                        if (bottom - top < minSize) top = bottom - minSize;
                        bound.y = top < 0 ? 0 : snapY(top);
                        bound.height = bottom - bound.y;
                        break;
                    }
                    // Top-right corner: the width grows from the start bound, is clamped to the
                    // content's right edge, or snaps its right edge. The top edge is handled as in
                    // the top-middle case.
                    case 3: {
                        int width = (int) (dragStartBound.width + offsetX);
                        if (width < minSize) width = minSize;
                        int right = dragStartBound.x + width;
                        bound.width = right > contentWidth ? contentWidth - dragStartBound.x
                                : snapX(right) - dragStartBound.x;

                        int top = (int) (dragStartBound.y + offsetY);
                        int originBottom = dragStartBound.y + dragStartBound.height;
                        if (originBottom - top < minSize) top = originBottom - minSize;
                        bound.y = top < 0 ? 0 : snapY(top);
                        bound.height = originBottom - bound.y;
                        break;
                    }
                    case 4: {
                        int width = (int) (dragStartBound.width + offsetX);
                        if (width < minSize) width = minSize;
                        int right = dragStartBound.x + width;
                        bound.width = right > contentWidth ? contentWidth - dragStartBound.x
                                : snapX(right) - dragStartBound.x;
                        break;
                    }
                    case 5: {
                        int width = (int) (dragStartBound.width + offsetX);
                        if (width < minSize) width = minSize;
                        bound.width = dragStartBound.x + width > contentWidth ? contentWidth
                                - dragStartBound.x : snapX(dragStartBound.x + width)
                                - dragStartBound.x;

                        int height = (int) (dragStartBound.height + offsetY);
                        if (height < minSize) height = minSize;
                        bound.height = dragStartBound.y + height > contentHeight ? contentHeight
                                - dragStartBound.y : snapY(dragStartBound.y + height)
                                - dragStartBound.y;
                        break;
                    }
                    case 6: {
                        int height = (int) (dragStartBound.height + offsetY);
                        if (height < minSize) height = minSize;
                        bound.height = dragStartBound.y + height > contentHeight ? contentHeight
                                - dragStartBound.y : snapY(dragStartBound.y + height)
                                - dragStartBound.y;
                        break;
                    }
                    case 7: {
                        int left = (int) (dragStartBound.x + offsetX);
                        int originRight = dragStartBound.x + dragStartBound.width;
                        if (originRight - left < minSize) left = originRight - minSize;
                        bound.x = left < 0 ? 0 : snapX(left);
                        bound.width = originRight - bound.x;

                        int height = (int) (dragStartBound.height + offsetY);
                        if (height < minSize) height = minSize;
                        bound.height = dragStartBound.y + height > contentHeight ? contentHeight
                                - dragStartBound.y : snapY(dragStartBound.y + height)
                                - dragStartBound.y;
                        break;
                    }
                    // Move: the left edge tries to snap first. If it misses, the right edge tries,
                    // and the result is shifted back by the width. The bound is clamped so it
                    // stays inside the content, and a negative top pins y to 0.
                    case 8: {
                        int left = (int) (dragStartBound.x + offsetX);
                        int top = (int) (dragStartBound.y + offsetY);
                        // 命中: 取x, y, 未命中 计算整体偏移
                        int newX;
                        if (left < 0) {
                            newX = 0;
                        } else if (left + dragStartBound.width > contentWidth) {
                            newX = contentWidth - dragStartBound.width;
                        } else {
                            newX = snapX(left);
                            if (!xSnap.isHit()) {
                                newX = snapX(newX + dragStartBound.width) - dragStartBound.width;
                            }
                        }
                        int newY = 0;
                        if (top >= 0) {
                            if (top + dragStartBound.height > contentHeight) {
                                newY = contentHeight - dragStartBound.height;
                            } else {
                                newY = snapY(top);
                                if (!ySnap.isHit()) {
                                    newY = snapY(newY + dragStartBound.height) - dragStartBound.height;
                                }
                            }
                        }
                        bound.x = newX;
                        bound.y = newY;
                        break;
                    }
                }

                // Only the view and listeners are updated during the drag. The protocol check
                // waits until ACTION_UP.
                layoutView(selectedView, bound);
                if (boundChangedListener != null)
                    boundChangedListener.onBoundChanged(layer);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Resize and move drags have already changed layer.pos, so the bound from the
                // start of the drag is put back.
                if (dragMode >= 0 && dragMode <= 8 && selectedView != null) {
                    Layer layer = (Layer) selectedView.getTag();
                    layer.pos = dragStartBound;
                    layoutView(selectedView, dragStartBound);
                    if (boundChangedListener != null)
                        boundChangedListener.onBoundChanged(layer);
                }
                ySnap.reset();
                xSnap.reset();
                dragMode = -1;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A quick release is a tap and never commits a bound. A single tap selects the
                // topmost layer under the finger. A double tap whose second down landed inside the
                // selected layer (mode 8) toggles its fit.
                if (event.getEventTime() - downTime < 300L) {
                    if (tapCount <= 1) {
                        // 选中图层
                        int n = getChildCount();
                        // 转为逻辑坐标
                        float x2 = (event.getX() + getScrollX()) / scale;
                        float y2 = (event.getY() + getScrollY()) / scale;
                        for (int i = n - 1; i >= 0; i--) {
                            View child = getChildAt(i);
                            Layer l = (Layer) child.getTag();
                            if (l.pos.contains(x2, y2)) {
                                selectView(child);
                                break;
                            }
                        }
                    } else {
                        // 双击触发
                        if (dragMode == 8) {
                            toggleFit();
                        }
                    }

                    dragMode = -1;
                    break;
                }

                if (dragMode == 9) { // 新建图层
                    if (layerCreatedListener != null) {
                        // sort orders the corners, so a marquee drawn up or to the left still
                        // gives a positive width and height.
                        marqueeRect.sort();
                        if (marqueeRect.width() * scale > MIN_LAYER_SIZE_DP
                                && marqueeRect.height() * scale > MIN_LAYER_SIZE_DP) {
                            Bound r2 = new Bound((int) marqueeRect.left, (int) marqueeRect.top,
                                    (int) marqueeRect.width(), (int) marqueeRect.height());
                            createLayer(r2);
                            ySnap.reset();
                            xSnap.reset();
                            dragMode = -1;
                        }
                    } else {
                        ySnap.reset();
                        xSnap.reset();
                        dragMode = -1;
                    }
                    break;
                }

                if (dragMode >= 0 && dragMode <= 8) {
                    View view = selectedView;
                    if (view != null) {
                        Layer layer = (Layer) view.getTag();
                        Bound r = layer.pos;
                        // Puts the start bound back before committing, so changeBound records it
                        // as lastPos and returns to it if the change is rejected.
                        layer.pos = dragStartBound;
                        changeBound(layer, r);
                        Logger.log("move");
                    }
                }

                ySnap.reset();
                xSnap.reset();
                dragMode = -1;
                break;
            }
        }

        invalidate();
        return true;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // The WindowInfoView palette restarts along with the views, so rebuilt layers get the same
        // colours again.
        WindowInfoView.ColorPalette.resetIndex();
    }

    public void setBoundChangedListener(BoundChangedListener changeListener) {
        this.boundChangedListener = changeListener;
    }

    /**
     * Chooses the layout protocol by device type. Types 1 and 7 both use ProtocolV1. Any unknown
     * type gets a protocol whose validate always returns false, so every layer creation and layout
     * change is rejected.
     */
    public void setDeviceType(KServer server) {
        protocolType = server.getType();

        switch (protocolType) {
            case 10:
                protocol = new ServerProtocol(server.getProductName());
                break;
            case 1:
                protocol = new ProtocolV1(server.getProductName());
                break;
            case 2:
                protocol = new ProtocolV2(server.getProductName());
                break;
            case 3:
                protocol = new ProtocolV3();
                break;
            case 4:
                protocol = new DefaultCmdProtocol();
                break;
            case 5:
                protocol = new ProtocolV5(server.getProductName());
                break;
            case 6:
                protocol = new ProtocolV6();
                break;
            case 7:
                protocol = new ProtocolV1(server.getProductName());
                break;
            default:
                protocol = new CmdProtocol() {
                    @Override
                    public boolean validate(GridConfig grid, List items) {
                        return false;
                    }

                    @Override
                    public Layer newLayer() {
                        return CmdProtocolHelper.defaultNewLayer(this);
                    }
                };
                break;
        }
    }

    public void setLayerCreatedListener(LayerCreatedListener layerCreatedListener) {
        this.layerCreatedListener = layerCreatedListener;
    }

    public void setLayerInfo(boolean isShow) {
        showLayerInfo = isShow;
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            WindowInfoView v = (WindowInfoView) getChildAt(i);
            v.setShowInfo(showLayerInfo);
        }
    }

    public void setMove(boolean enable) {
        selectView(null);
        moveMode = enable;
    }

    @Override
    public void setOnDragListener(OnDragListener listener) {
        // An outside listener is wrapped so that it runs before this view's handling. Its return
        // value is ignored, and the result of onDrag decides.
        if (listener != null && listener != this) {
            // 先外部监听，再本控件
            super.setOnDragListener(new OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    listener.onDrag(v, event);
                    return KommanderKsEditFragment.this.onDrag(v, event);
                }
            });
        } else {
            super.setOnDragListener(this);
        }
    }

    /**
     * Clamps to the zoom limits. Stroke widths are divided by the scale because the canvas is
     * scaled: at scale 0.5 a width of 8 units draws 4 pixels wide.
     */
    public void setScale(float s) {
        if (s > maxScale) {
            s = maxScale;
        } else if (s < minScale) {
            s = minScale;
        }
        this.scale = s;

        textPaint.setStrokeWidth(2f / scale);

        selectionPaint.setStrokeWidth(4f / scale);
        guidePaint.setStrokeWidth(4f / scale);
        highlightPaint.setStrokeWidth(4f / scale);
    }

    /**
     * Limits scrolling. Horizontally the content may go half a view width past either side.
     * Vertically, taller content scrolls between 0 and its overflow. Shorter content may scroll
     * negative by up to the gap, which lets it sit in the middle. For example, a 600-pixel view
     * with 400 pixels of content allows -200 to 0.
     */
    @Override
    public void scrollTo(int x, int y) {
        int halfWidth = getWidth() / 2;
        int maxScrollX = (int) (contentWidth * scale - getWidth());
        int maxScrollY = (int) (contentHeight * scale - getHeight());

        int minX = 0, maxX = 0, minY = 0, maxY = 0;
        if (maxScrollX > 0) {
            maxX = maxScrollX + halfWidth;
            minX = -halfWidth;
        } else {
            maxX = halfWidth;
            minX = maxScrollX - halfWidth;
        }

        if (maxScrollY > 0) {
            maxY = maxScrollY;
            minY = 0;
        } else {
            maxY = 0;
            minY = maxScrollY;
        }

        x = Math.max(Math.min(x, maxX), minX);
        y = Math.max(Math.min(y, maxY), minY);
        super.scrollTo(x, y);
    }

    /**
     * Keeps the current screen index when it is still in range, and otherwise falls back to the
     * first screen. An empty list leaves no screen.
     */
    public void setScreens(List<GridConfig> list) {
        screens = list;
        selectView(null);
        if (currentScreenIndex >= 0 && currentScreenIndex < screens.size()) {
            selectScreen(currentScreenIndex);
        } else {
            selectScreen(0);
        }
    }

    /**
     * Binds each existing child's texture view to its layer. Later children are bound in
     * addLayerView.
     */
    public void setSurfaceHelper(VideoPlayer helper) {
        this.videoPlayer = helper;
        if (helper == null) return;

        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            WindowInfoView child = (WindowInfoView) getChildAt(i);
            Layer l = (Layer) child.getTag();
            helper.bindTextureViewModel(child.textureView, l);
        }
    }

    /**
     * While loading, the selection is cleared and touch and drag events are consumed without
     * effect.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            selectView(null);
        }
        invalidate();
    }

    /**
     * Toggles the selected layer between its fitted bound and its previous bound.
     */
    public void toggleFit() {
        View view = selectedView;
        if (view == null) return;

        Layer layer = (Layer) view.getTag();
        Bound bound = new Bound(layer.pos);
        screen.fitToCell(bound);
        // A layer that is already fitted goes back to lastPos. Each committed change stores the
        // previous bound in lastPos, so repeated calls switch between the fitted bound and the one
        // before it. With no lastPos the current bound is reused, so nothing changes.
        if (bound.equals(layer.pos)) {
            // Origin
            if (layer.lastPos == null)
                layer.lastPos = new Bound(layer.pos);
            changeBound(layer, layer.lastPos);
        } else {
            // Fit
            changeBound(layer, bound);
        }
    }

    /**
     * Applies the screen's fit to the selected layer.
     */
    public Layer fitSelected() {
        View view = selectedView;
        if (view == null) return null;
        Layer layer = (Layer) view.getTag();
        Bound bound = new Bound(layer.pos);
        // Uses the bound that fitToCell returns as the new position.
        changeBound(layer, screen.fitToCell(bound));
        return layer;
    }

    /**
     * "expand" layer to screen
     */
    public Layer fillSelected() {
        View view = selectedView;
        if (view == null) return null;
        Layer layer = (Layer) view.getTag();
        // The bound covers the whole content, so the change still passes through changeBound's
        // listener or protocol check.
        Bound pos = new Bound(0, 0, contentWidth, contentHeight);
        changeBound(layer, pos);
        return layer;
    }
}
