/*
 * A FrameLayout that draws a scaled, scrolled canvas of screen rectangles and program-file
 * rectangles, and lets the user select, move, resize and rotate the selected file's PointRect by
 * touch. setProjectInfo, setCanvasPosition and onSizeChanged feed updateScale, which sets the
 * canvas-to-view scale and the scale-dependent paint sizes; dispatchDraw then scales and
 * translates the canvas so everything is drawn in canvas coordinates. onTouchEvent converts
 * touches with screenToViewX/Y, picks a handle with hitHandle and builds snap indexes on press,
 * then on each accepted move calls moveRect, rotateRect or a resize method. Those methods edit the
 * PointRect in place and set the shared snapX, snapY and snapPoint fields that dispatchDraw reads
 * to draw guides. Panning and pinch zoom either update the local CanvasPosition or send a
 * KommanderMsg through the listener's WSClient, and the listener hears of selection, edits, drag
 * ends and drops.
 */
package com.jalrotro.kommander.widget;

import app.result.ImageCache;
import app.result.OptionalValue;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.PointRect;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.math.MathHelper;
import com.jalrotro.kommander.model.math.Point2D;
import com.jalrotro.kommander.model.math.Vector2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;
import io.reactivex.schedulers.Schedulers;

public class KommanderEditFragment extends FrameLayout {
    /**
     * Receives selection, edit, drag-end and drop callbacks and supplies the WSClient for host
     * messages; most paths skip their work while it is null.
     */
    OnPositionChangedListener listener;
    /**
     * When true, touches pan the canvas instead of editing files: a press clears the active
     * handle, moves are ignored, release sends the new canvas origin, and the selection box is not
     * drawn.
     */
    private boolean actionMove;
    /**
     * Set to true by the constructor; while false dispatchDraw outlines every screen and file,
     * while true it draws them only in display mode, with thumbnails.
     */
    private boolean auxMode;
    /**
     * Holds the host canvas origin offset (Nx, Ny), the visible top-left (X, Y) and the visible
     * size (W, H); drawing, scaling and panning all need it non-null.
     */
    private CanvasPosition canvasPosition;
    private List<ProgramFile> screenFiles;

    /**
     * 按下时的屏幕坐标
     */
    float downRawX, downRawY;
    /**
     * 折算到画布的按下坐标
     */
    float downX, downY;
    /**
     * 双指缩放时的初始距离
     */
    float pinchDistance;
    /**
     * 初始按压的文档位置
     */
    private PointRect startRect;
    /**
     * 按下时的画布偏移
     */
    float dragViewX, dragViewY;
    /**
     * 画布缩小量以适应View
     */
    private float scale;
    // 画布左上角 (全局坐标)translate 需要
    private float viewX, viewY;
    /**
     * Lowest view coordinates allowed, set to -Nx and -Ny, so touches and pans are clamped at the
     * host canvas origin.
     */
    private float minX, minY;
    float handleScale = 2f;
    float handleSize = 20f;
    /**
     * Files drawn in list order; every hit test walks it from the end so the file drawn last, on
     * top, wins.
     */
    private List<ProgramFile> programFiles;
    /**
     * 上次发送画布位置的时间
     */
    long lastMoveTime = 0;
    /**
     * Stroke widths and text sizes of these paints are reset by updateScale as a pixel size
     * divided by scale, so they keep a fixed on-screen size after canvas.scale.
     */
    Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint filePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint screenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    TextPaint labelTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    ArrayList<Vector2D> spareListK = new ArrayList<>();
    ArrayList<Vector2D> spareListL = new ArrayList<>();
    ArrayList<Vector2D> spareListM = new ArrayList<>();
    /**
     * rotateRect reads spareListN as extra axes a rotation can snap to.
     */
    ArrayList<Vector2D> spareListN = new ArrayList<>();
    private boolean displayMode;
    /**
     * Width and height from onSizeChanged; both stay 0 until the first layout, so updateScale
     * yields a scale of 0 before then.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Touch tolerance in canvas units; updateScale sets it to 20 dp divided by scale so it covers
     * the same screen distance at any zoom.
     */
    private float hitRadius = 25;
    private ProgramFile selectedFile;
    private boolean labelsEnabled = false;
    /**
     * One label per screen file, rebuilt by setScreenFiles; an empty list while labels are off.
     */
    private List<FileLabel> labels;
    /**
     * Time of the last press that selected a file; moves within 200 ms of it are ignored, and a
     * MOVE release within 200 ms is treated as a tap.
     */
    private long lastDownTime = 0;
    /**
     * When true only ACTION_DOWN is handled, boxes get no handles and hitHandle only tells inside
     * from outside.
     */
    private boolean simpleMode = false;
    /**
     * Maps the truncated x of candidate edges to the rect they came from; SparseArray keeps keys
     * sorted, which findSnap relies on for its binary search.
     */
    private SparseArray<PointRect> snapXIndex = new SparseArray<>();
    private SparseArray<PointRect> snapYIndex = new SparseArray<>();
    /**
     * Corners of the other files and screens, plus the canvas origin, for point snapping.
     */
    private List<Point2D> snapPoints = new ArrayList<>();
    /**
     * Snap distance in canvas units; updateScale overwrites it with 40.
     */
    private float snapRange = 6;
    /**
     * Result of the last axis snap; hasSnap tells dispatchDraw whether to draw the guide line at
     * its coordinate.
     */
    private SnapTarget snapX = new SnapTarget(0);
    private SnapTarget snapY = new SnapTarget(0);
    /**
     * Point chosen by the last point snap, or null; when set, dispatchDraw draws a circle there
     * instead of axis guides.
     */
    private Point2D snapPoint;
    Paint hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * File under the pointer during a drag-and-drop, outlined with hoverPaint and given the
     * dropped media in display mode.
     */
    private ProgramFile hoverFile;

    /**
     * Starts in aux mode, so nothing but labels and selection is drawn until display mode or
     * non-aux mode is chosen.
     */
    public KommanderEditFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        auxMode = true;
        initPaints();
    }

    /**
     * Turns a view origin back into host coordinates by adding Nx/Ny, the inverse of
     * setCanvasPosition; with Nx = 100, a view x of -100 becomes 0. In display mode the position
     * is applied locally and redrawn; otherwise a canvasPosition message is sent and its result
     * and errors go to empty handlers.
     */
    private void sendCanvasPosition(float newViewX, float newViewY) {
        // 发送给主机的是相对原点的坐标
        if (canvasPosition == null) return;
        newViewX = newViewX + canvasPosition.getNx();
        newViewY = newViewY + canvasPosition.getNy();
        if (listener == null) return;
        if (displayMode) {
            if (canvasPosition != null) {
                canvasPosition.setX(newViewX);
                canvasPosition.setY(newViewY);
                setCanvasPosition(canvasPosition);
            }
            return;
        }
        WSClient client = listener.getClient();
        if (client == null) return;
        KommanderMsg msg = KommanderMsg.canvasPosition(newViewX, newViewY);
        client.requestAs(msg, Object.class).subscribe(t -> onPositionSent((OptionalValue) t), e -> onPositionError((Throwable) e));
    }

    /**
     * Shrinks (factor 0.8) or grows (factor 1.2) the visible canvas size; since scale is view size
     * over W/H, a smaller size enlarges the drawing, e.g. W 1000 becomes 800 and an 800 px view
     * goes from scale 0.8 to 1.0. Outside display mode only the direction is sent to the host.
     */
    private void scaleCanvas(boolean isScaleDown) {
        if (listener == null) return;
        if (displayMode) {
            if (canvasPosition != null) {
                float newWidth = isScaleDown ? canvasPosition.getW() * .8f : canvasPosition.getW() * 1.2f;
                canvasPosition.setW(newWidth);
                float newHeight = isScaleDown ? canvasPosition.getH() * .8f : canvasPosition.getH() * 1.2f;
                canvasPosition.setH(newHeight);
                setCanvasPosition(canvasPosition);
            }
            return;
        }
        WSClient client = listener.getClient();
        if (client == null) return;
        KommanderMsg msg = KommanderMsg.canvasScaleChanged(isScaleDown);
        client.requestAs(msg, Object.class).subscribe(t -> onScaleSent((OptionalValue) t), e -> onScaleError((Throwable) e));
    }

    /**
     * Point snapping takes priority; if no corner is within snapRange the per-axis snap is used,
     * which returns a point even when nothing snaps.
     */
    private Point2D snapToPoints(float x, float y) {
        Point2D p;
        p = snapToPoint(x, y);
        if (p == null) p = snapToAxes(x, y);
        return p;
    }


    /**
     * Coordinates are truncated to int before the search, so the returned point is whole-numbered
     * even when neither axis snaps.
     */
    private Point2D snapToAxes(float x, float y) {
        Point2D point2D = new Point2D(x, y);
        point2D.y = findSnapY((int) y);
        point2D.x = findSnapX((int) x);
        return point2D;
    }

    /**
     * Stores the full result in snapX so dispatchDraw can draw its guide, and returns only the
     * coordinate.
     */
    private int findSnapX(int x) {
        snapX = findSnap(x, snapXIndex);
        return snapX.coordinate;
    }

    /**
     * Linear scan for the nearest snap point; the search starts at twice snapRange but a point is
     * accepted only under snapRange. With snapRange 40, a corner 30 away is returned; at 60 the
     * method returns null and snapPoint stays null. On success the axis snaps are cleared so only
     * the circle is drawn.
     */
    private Point2D snapToPoint(float x, float y) {
        snapPoint = null;
        Point2D testPoint = new Point2D(x, y);
        float minDist = snapRange * 2;
        Point2D bestPoint = null;
        for (Point2D p : snapPoints) {
            float d = p.distanceTo(testPoint);
            if (d < minDist) {
                minDist = d;
                bestPoint = p;
            }
        }
        if (minDist < snapRange) {
            snapY.clear();
            snapX.clear();
            snapPoint = bestPoint;
            return bestPoint;
        }
        return null;
    }

    private int findSnapY(int y) {
        snapY = findSnap(y, snapYIndex);
        return snapY.coordinate;
    }


    /**
     * Fits the whole visible canvas into the view by taking the smaller ratio; a 1080x720 view
     * over a 1920x1080 canvas gives 0.5625 and 0.667, so 0.5625. With density 2, hitRadius becomes
     * 40 / 0.5625, about 71 canvas units. Paint widths are divided by scale because the canvas
     * transform multiplies them back.
     */
    private void updateScale() {
        float scaleX = (float) viewWidth / canvasPosition.getW();
        float scaleY = (float) viewHeight / canvasPosition.getH();
        scale = Math.min(scaleX, scaleY);
        float px = 20 * getResources().getDisplayMetrics().density;
        hitRadius = px / scale;
        snapRange = 40;
        guidePaint.setStrokeWidth(4 / scale);
        hoverPaint.setStrokeWidth(4 / scale);
        selectPaint.setStrokeWidth(4 / scale);
        filePaint.setStrokeWidth(1 / scale);
        handlePaint.setStrokeWidth(1 / scale);
        screenPaint.setTextSize(18f / scale);
        labelTextPaint.setTextSize(24f / scale);
    }

    /**
     * Needs at least two pointers, as it reads pointer indices 0 and 1.
     */
    private float pointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Inverts the dispatchDraw transform; with scale 0.5 and viewX 100, screen x 200 maps to
     * canvas x 500.
     */
    private float screenToViewX(float screenX) {
        return screenX / scale + viewX;
    }

    private float screenToViewY(float screenY) {
        return screenY / scale + viewY;
    }

    private static void onThumbError(Throwable err) {
    }

    /**
     * Subscribers for the position and scale requests; results and errors are ignored.
     */
    private static void onPositionSent(OptionalValue obj) {
    }

    private static void onPositionError(Throwable err) {
    }

    private static void onScaleSent(OptionalValue obj) {
    }

    private static void onScaleError(Throwable err) {
    }

    /**
     * Centers the handle drawable on (x, y) and divides its intrinsic size by scale so it keeps
     * its pixel size under the scaled canvas.
     */
    private void drawHandle(Canvas canvas, float x, float y) {
        // 控制点图标
        Drawable d = getResources().getDrawable(2131230962);
        float w = d.getIntrinsicWidth() / scale;
        float h = d.getIntrinsicHeight() / scale;
        d.setBounds((int) (x - w / 2), (int) (y - h / 2), (int) (x + w / 2), (int) (y + h / 2));
        d.draw(canvas);
    }

    /**
     * Edges are drawn corner to corner so rotated rects are outlined correctly.
     */
    private void drawBox(Canvas canvas, Paint paint, PointRect rect, boolean notDrawGuide) {
        canvas.drawLine(rect.lt_x, rect.lt_y, rect.rt_x, rect.rt_y, paint);
        canvas.drawLine(rect.lt_x, rect.lt_y, rect.lb_x, rect.lb_y, paint);
        canvas.drawLine(rect.rb_x, rect.rb_y, rect.rt_x, rect.rt_y, paint);
        canvas.drawLine(rect.lb_x, rect.lb_y, rect.rb_x, rect.rb_y, paint);
        if (simpleMode) return;
        // Handles are drawn only when the last argument is true and simple mode is off.
        if (!notDrawGuide) return;
        // 绘制顶点
        float[][] handless = new float[][]{
                new float[]{rect.lt_x, rect.lt_y},
                new float[]{rect.rt_x, rect.rt_y},
                new float[]{rect.lb_x, rect.lb_y},
                new float[]{rect.rb_x, rect.rb_y},
                new float[]{(rect.lt_x + rect.lb_x) / 2, (rect.lt_y + rect.lb_y) / 2},
                new float[]{(rect.lt_x + rect.rt_x) / 2, (rect.lt_y + rect.rt_y) / 2},
                new float[]{(rect.rt_x + rect.rb_x) / 2, (rect.rt_y + rect.rb_y) / 2},
                new float[]{(rect.lb_x + rect.rb_x) / 2, (rect.lb_y + rect.rb_y) / 2},
        };

        for (float[] parts : handless) {
            // 画顶点及四边中点
            drawHandle(canvas, parts[0], parts[1]);
        }
        // rotate
        Vector2D dist = rect.getRotateVector().multiply(120f / scale);
        float centerx = (rect.lt_x + rect.rb_x) / 2;
        float centery = (rect.lt_y + rect.rb_y) / 2;

        canvas.drawLine(centerx, centery, centerx + dist.x, centery + dist.y, paint);
        drawHandle(canvas, centerx, centery);
        drawHandle(canvas, centerx + dist.x, centery + dist.y);
    }

    /**
     * Finds the nearest indexed coordinate within snapRange; the returned target keeps the input
     * coordinate and a null snapRect when nothing snaps. An exact key match also counts as no
     * snap, so an edge already aligned shows no guide. With keys 0, 500 and 1000, coord 520 and
     * snapRange 40, the insertion point is 2, 500 is nearer than 1000, and 20 < 40 so the result
     * is 500 with that key's rect.
     */
    private SnapTarget findSnap(int coord, SparseArray<PointRect> snapIndex) {
        SnapTarget best = new SnapTarget(coord);
        int size = snapIndex.size();
        if (size == 0) return best;
        int idx = snapIndex.indexOfKey(coord);
        if (idx >= 0) {
            // 已经有坐标了啊 由于已经对齐忽略 已经对齐的边框
            return best;
        }
        // 没有找到 idx = -插入点 -1
        int insert = ~idx;
        if (insert == 0) {
            // 比最小的还小
            int min = snapIndex.keyAt(insert);
            if (Math.abs(min - coord) < snapRange) {
                best.coordinate = min;
                best.snapRect = snapIndex.valueAt(insert);
            }
            return best;
        } else if (insert >= size) {
            // 比最大的还大
            int max = snapIndex.keyAt(insert - 1);
            if (Math.abs(max - coord) < snapRange) {
                best.coordinate = max;
                best.snapRect = snapIndex.valueAt(insert - 1);
            }
            return best;
        } else {
            // 介于两者之间 取近的那个
            int less = snapIndex.keyAt(insert - 1);
            int more = snapIndex.keyAt(insert);
            int min = more;
            // 取更近的那个
            if (coord - less > more - coord) {
                insert = insert + 1;
                min = more;
            } else {
                min = less;
            }
            if (Math.abs(min - coord) < snapRange) {
                best.coordinate = min;
                best.snapRect = snapIndex.valueAt(insert - 1);
            }
            return best;
        }
    }

    /**
     * Stroke widths of 20 set here are replaced by updateScale once a canvas position is known.
     */
    private void initPaints() {
        setKeepScreenOn(true);
        // 辅助线
        guidePaint.setColor(0xffff0000);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(20);
        // 选中的
        selectPaint.setColor(0xff00ffff);
        selectPaint.setStrokeWidth(20);
        hoverPaint.setColor(0xffffff00);
        hoverPaint.setStrokeWidth(20);
        filePaint.setColor(0xff00ffff);
        filePaint.setStyle(Paint.Style.STROKE);
        screenPaint.setColor(0xff131313);
        screenPaint.setStyle(Paint.Style.FILL);
        screenPaint.setTextAlign(Paint.Align.CENTER);
        handlePaint.setColor(0xff363738);
        handlePaint.setStyle(Paint.Style.STROKE);
        labelTextPaint.setColor(0xffffffff);
        labelTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Runs on press after selection; rebuilds snap indexes around the selected file. Axis snapping
     * is enabled only when the selected x axis is parallel to the canvas x axis or, as tested, to
     * the canvas y axis; every other file and screen always contributes its four corners.
     * screenFiles must be set, as addAll needs a non-null list.
     */
    private void buildSnapTargets() {
        if (activeHandle == -1) {
            // 没有活动顶点
            return;
        }
        snapY.clear();
        snapX.clear();
        snapPoint = null;
        // 生成可吸附坐标的
        snapXIndex.clear();
        snapYIndex.clear();
        snapPoints.clear();
        boolean simple = false;
        Vector2D xAxis = selectedFile.getPosition().xAxis();
        Vector2D yAxis = selectedFile.getPosition().yAxis();
        boolean xParallel = xAxis.isParallelDirTo(Vector2D.xAxis);
        boolean yParallel = xAxis.isParallelDirTo(Vector2D.yAxis);
        if (xParallel || yParallel) {
            simple = true;
        }
        // The canvas origin is always a point target, and a zero key on both axes when axis
        // snapping is on.
        snapPoints.add(new Point2D(0, 0));
        if (simple) {
            snapXIndex.put(0, new PointRect());
            snapYIndex.put(0, new PointRect());
        }
        // A copy, so adding the screens does not change programFiles.
        List<ProgramFile> programFileList = new ArrayList<>(programFiles);
        programFileList.addAll(screenFiles);
        for (ProgramFile file : programFileList) {
            if (file == selectedFile) continue;
            PointRect rect = file.getPosition();
            Point2D pp1 = new Point2D(rect.lt_x, rect.lt_y);
            Point2D pp2 = new Point2D(rect.rt_x, rect.rt_y);
            Point2D pp3 = new Point2D(rect.lb_x, rect.lb_y);
            Point2D pp4 = new Point2D(rect.rb_x, rect.rb_y);
            snapPoints.add(pp1);
            snapPoints.add(pp2);
            snapPoints.add(pp3);
            snapPoints.add(pp4);
            if (simple) {
                Vector2D fileXaxis = rect.xAxis();
                // Only rects whose x axis lines up with one of the selected file's axes add edge
                // keys; keys are truncated to int and a later rect with the same key replaces the
                // earlier one.
                if (fileXaxis.isParallelDirTo(xAxis) || fileXaxis.isParallelDirTo(yAxis)) {
                    snapXIndex.put((int) rect.lt_x, rect);
                    snapXIndex.put((int) rect.rt_x, rect);
                    snapYIndex.put((int) rect.lt_y, rect);
                    snapYIndex.put((int) rect.lb_y, rect);
                }
            }
        }
        // Edge handles move along one axis, so the index for the other axis is emptied; which
        // index that is depends on xParallel. Corner, move and rotate handles keep both indexes.
        switch (activeHandle) {
            case 0:
            case 4:
                if (xParallel) {
                    // snapX 为移动方向
                    snapYIndex.clear();
                } else {
                    snapXIndex.clear();
                }
                break;
            case 2:
            case 6:
                if (xParallel) {
                    snapXIndex.clear();
                } else {
                    snapYIndex.clear();
                }
                break;
            default:
        }
    }

    /**
     * Runs on the io scheduler; resolves the thumbnail path for the media, then emits once so
     * onThumbReady redraws.
     */
    private static void generateThumb(Media media, ObservableEmitter em) {
        WSClient.resolveThumbnailPath(media);
        em.onNext(1);
    }

    /**
     * postInvalidate is used because this runs on an io thread, not the UI thread.
     */
    private void onThumbReady(Object obj) {
        postInvalidate();
        Logger.log("postInva");
    }

    /**
     * Returns the handle code under (x, y): 0 to 7 for edge midpoints and corners, ROTATE for the
     * knob, MOVE inside the rect, -1 outside. The nearest handle wins if it is within hitRadius;
     * otherwise the inside test decides. With hitRadius 71, a touch 10 units from the top-right
     * corner returns 3, which onTouchEvent sends to resizeTopRight.
     */
    private int hitHandle(float x, float y, PointRect rect) {
        int handle = -1;
        int handleType;
        if (simpleMode) {
            handle = -1;
            if (rect.contains(x, y)) return 8;
            else return handle;
        }
        Vector2D v = rect.getRotateVector().multiply(120f / scale);
        {
            float[][] handless = new float[][]{
                    new float[]{rect.lt_x, rect.lt_y},
                    new float[]{rect.rt_x, rect.rt_y},
                    new float[]{rect.lb_x, rect.lb_y},
                    new float[]{rect.rb_x, rect.rb_y},
                    new float[]{(rect.lt_x + rect.lb_x) / 2, (rect.lt_y + rect.lb_y) / 2},
                    new float[]{(rect.lt_x + rect.rt_x) / 2, (rect.lt_y + rect.rt_y) / 2},
                    new float[]{(rect.rt_x + rect.rb_x) / 2, (rect.rt_y + rect.rb_y) / 2},
                    new float[]{(rect.lb_x + rect.rb_x) / 2, (rect.lb_y + rect.rb_y) / 2},
                    new float[]{(rect.lt_x + rect.rb_x) / 2 + v.x, (rect.lt_y + rect.rb_y) / 2 + v.y}
            };
            // Codes per entry above: corners lt 1, rt 3, lb 7, rb 5; midpoints left 0, top 2,
            // right 4, bottom 6; the knob ROTATE. They must match the switch in onTouchEvent.
            int[] types = new int[]{1, 3, 7, 5, 0, 2, 4, 6, ROTATE};
            //点触到边缘后 触发的事件
            float distance = Float.MAX_VALUE;
            for (int i = 0; i < handless.length; i++) {
                float[] handles = handless[i];
                float dist = Point2D.distance(x, y, handles[0], handles[1]);
                if (dist < distance) {
                    distance = dist;
                    handle = types[i];
                }
            }
            if (distance < hitRadius) {
                handleType = handle;
                return handleType;
            }
        }
        if (rect.contains(x, y)) {
            handle = 8;
            return handle;
        }
        return -1;
    }


    /**
     * Keeps rb fixed and moves lt to the snapped point. The axes are read before any corner
     * changes so the orientation is kept. The vector from lt to rb is projected on each axis to
     * get signed width and height; a projection that MathHelper.isZero finds within 40 of zero is
     * forced to 40 in its sign (0 takes the negative branch) and its snap marks are cleared. For
     * an axis-aligned rect with rb (200,100) and lt dragged to (50,20), dx 150 and dy 80 give rt
     * (200,20) and lb (50,100).
     */
    public void resizeTopLeft(PointRect pr, float x, float y) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();

        Point2D snap = snapToPoints(x, y);
        x = snap.x;
        y = snap.y;
        pr.lt_x = x;
        pr.lt_y = y;
        // 缩放在X方向的长度 , 缩放在Y方向的长度
        Vector2D ds = new Vector2D(pr.lt_x, pr.lt_y, pr.rb_x, pr.rb_y);
        float dx = ds.dotProduct(xAxis);
        float dy = ds.dotProduct(yAxis);
        // 限制最小尺寸
        float epsilon = 40f;
        if (MathHelper.isZero(dx, epsilon)) {
            if (dx > 0) dx = epsilon;
            else dx = -epsilon;
            snapX.clear();
            snapPoint = null;
        }
        if (MathHelper.isZero(dy, epsilon)) {
            if (dy > 0) dy = epsilon;
            else dy = -epsilon;
            snapY.clear();
            snapPoint = null;
        }
        Vector2D xv = xAxis.multiply(dx);
        Vector2D yv = yAxis.multiply(dy);
        Vector2D scale = xv.add(yv);
        pr.lt_x = pr.rb_x - scale.x;
        pr.lt_y = pr.rb_y - scale.y;
        pr.rt_x = pr.lt_x + xv.x;
        pr.rt_y = pr.lt_y + xv.y;
        pr.lb_x = pr.lt_x + yv.x;
        pr.lb_y = pr.lt_y + yv.y;
    }

    /**
     * Keeps lt fixed and the start height, taking only the width from the dragged rb; snapping is
     * per axis so the edge lines up with other edges. The vector runs from rb to lt, so width is
     * negative for a normal rect and the height is passed negated to match.
     */
    public void resizeRightEdge(PointRect pr, float x, float y, float height) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 缩放时 可以对齐其他边
        Point2D snap = snapToAxes(x, y);
        x = snap.x;
        y = snap.y;
        pr.rb_x = x;
        pr.rb_y = y;
        // 缩放在X方向的长度 , 缩放在Y方向的长度
        Vector2D ds = new Vector2D(pr.rb_x, pr.rb_y, pr.lt_x, pr.lt_y);
        float dx = ds.dotProduct(xAxis);
        float dy = -height;
        float epsilon = 40f;
        // 限制缩放范围
        if (MathHelper.isZero(dx, epsilon)) {
            if (dx > 0) dx = epsilon;
            else dx = -epsilon;
            snapX.clear();
            snapPoint = null;
        }
        Vector2D xv = xAxis.multiply(dx);
        Vector2D yv = yAxis.multiply(dy);
        Vector2D scale = xv.add(yv);
        pr.rb_x = pr.lt_x - scale.x;
        pr.rb_y = pr.lt_y - scale.y;
        pr.rt_x = pr.rb_x + yv.x;
        pr.rt_y = pr.rb_y + yv.y;
        pr.lb_x = pr.rb_x + xv.x;
        pr.lb_y = pr.rb_y + xv.y;
    }

    /**
     * Keeps lt fixed while rb follows the snapped point; the vector runs from rb back to lt, so
     * both projections are negative for a normal rect, and rt and lb are rebuilt from rb by adding
     * the y and x parts.
     */
    public void resizeBottomRight(PointRect pr, float x, float y) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();

        Point2D snap = snapToPoints(x, y);
        x = snap.x;
        y = snap.y;

        pr.rb_x = x;
        pr.rb_y = y;

        Vector2D ds = new Vector2D(pr.rb_x, pr.rb_y, pr.lt_x, pr.lt_y);
        float dx = ds.dotProduct(xAxis);
        float dy = ds.dotProduct(yAxis);
        // 限制缩放范围
        float epsilon = 40f;
        if (MathHelper.isZero(dx, epsilon)) {
            if (dx > 0) dx = epsilon;
            else dx = -epsilon;
            snapX.clear();
            snapPoint = null;
        }
        if (MathHelper.isZero(dy, epsilon)) {
            if (dy > 0) dy = epsilon;
            else dy = -epsilon;
            snapY.clear();
            snapPoint = null;
        }
        Vector2D xv = xAxis.multiply(dx);
        Vector2D yv = yAxis.multiply(dy);
        Vector2D scale = xv.add(yv);
        pr.rb_x = pr.lt_x - scale.x;
        pr.rb_y = pr.lt_y - scale.y;
        pr.rt_x = pr.rb_x + yv.x;
        pr.rt_y = pr.rb_y + yv.y;
        pr.lb_x = pr.rb_x + xv.x;
        pr.lb_y = pr.rb_y + xv.y;
    }

    /**
     * Keeps lb fixed while rt follows the snapped point; projections of the vector from rt to lb
     * give the signed size, and lt and rb are rebuilt from rt.
     */
    public void resizeTopRight(PointRect pr, float x, float y) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();

        Point2D snap = snapToPoints(x, y);
        x = snap.x;
        y = snap.y;
        pr.rt_x = x;
        pr.rt_y = y;
        // 缩放在X方向的长度 , 缩放在Y方向的长度
        Vector2D ds = new Vector2D(pr.rt_x, pr.rt_y, pr.lb_x, pr.lb_y);

        float dx = ds.dotProduct(xAxis);
        float dy = ds.dotProduct(yAxis);
        // 限制缩放范围
        float epsilon = 40f;
        if (MathHelper.isZero(dx, epsilon)) {
            if (dx > 0) dx = epsilon;
            else dx = -epsilon;
            snapX.clear();
            snapPoint = null;
        }
        if (MathHelper.isZero(dy, epsilon)) {
            if (dy > 0) dy = epsilon;
            else dy = -epsilon;
            snapY.clear();
            snapPoint = null;
        }
        Vector2D xv = xAxis.multiply(dx);
        Vector2D yv = yAxis.multiply(dy);
        Vector2D scale = xv.add(yv);
        pr.rt_x = pr.lb_x - scale.x;
        pr.rt_y = pr.lb_y - scale.y;
        pr.lt_x = pr.rt_x + xv.x;
        pr.lt_y = pr.rt_y + xv.y;
        pr.rb_x = pr.rt_x + yv.x;
        pr.rb_y = pr.rt_y + yv.y;
    }

    /**
     * Keeps rb fixed and the start width, taking only the height from the dragged lt with per-axis
     * snapping.
     */
    public void resizeTopEdge(PointRect pr, float x, float y, float width) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 缩放时 可以对齐其他边
        Point2D snap = snapToAxes(x, y);
        x = snap.x;
        y = snap.y;
        pr.lt_x = x;
        pr.lt_y = y;
        Vector2D ds = new Vector2D(pr.lt_x, pr.lt_y, pr.rb_x, pr.rb_y);
        float dx = width;
        float dy = ds.dotProduct(yAxis);
        float epsilon = 40f;
        if (MathHelper.isZero(dy, epsilon)) {
            if (dy > 0) dy = epsilon;
            else dy = -epsilon;
            snapY.clear();
            snapPoint = null;
        }
        Vector2D xv = xAxis.multiply(dx);
        Vector2D yv = yAxis.multiply(dy);
        Vector2D scale = xv.add(yv);
        pr.lt_x = pr.rb_x - scale.x;
        pr.lt_y = pr.rb_y - scale.y;
        pr.rt_x = pr.lt_x + xv.x;
        pr.rt_y = pr.lt_y + xv.y;
        pr.lb_x = pr.lt_x + yv.x;
        pr.lb_y = pr.lt_y + yv.y;
    }

    /**
     * Shifts every corner of the start rect by (dx, dy), so the offset is always measured from the
     * press position. Corners lt, lb, rt, rb are tried in order: a point snap fixes the offset and
     * ends the loop; the first axis snap adjusts the offset and later corners then try only point
     * snaps. If lt starts at x 95, dx is 10 and an edge key is at 100, dx becomes 5.
     */
    public void moveRect(PointRect rect, PointRect start, float dx, float dy) {
        Point2D lt = new Point2D(start.lt_x, start.lt_y);
        Point2D lb = new Point2D(start.lb_x, start.lb_y);
        Point2D rt = new Point2D(start.rt_x, start.rt_y);
        Point2D rb = new Point2D(start.rb_x, start.rb_y);

        boolean snap = false;
        for (Point2D v : new Point2D[]{lt, lb, rt, rb}) {
            Point2D p;
            if (snap) p = snapToPoint(v.x + dx, v.y + dy);
            else p = snapToPoints(v.x + dx, v.y + dy);
            if (snapPoint != null || (!snap && (snapX.hasSnap() || snapY.hasSnap()))) {
                dx = p.x - v.x;
                dy = p.y - v.y;
                if (snapPoint != null) break;
                snap = true;
            }
        }

        // 改为原来点的位置
        rect.lt_x = start.lt_x + dx;
        rect.lt_y = start.lt_y + dy;
        rect.lb_x = start.lb_x + dx;
        rect.lb_y = start.lb_y + dy;
        rect.rb_x = start.rb_x + dx;
        rect.rb_y = start.rb_y + dy;
        rect.rt_x = start.rt_x + dx;
        rect.rt_y = start.rt_y + dy;
    }

    /**
     * Searches only programFiles; a null id or no match clears the selection. The listener is not
     * notified.
     */
    public ProgramFile selectById(String fileId) {
        selectedFile = null;
        if (fileId != null)
            for (ProgramFile file : programFiles) {
                String id = file.getId();
                if (fileId.equals(id)) {
                    selectedFile = file;
                    invalidate();
                    return selectedFile;
                }
            }
        invalidate();
        return null;
    }

    /**
     * Converts the host position into view coordinates by subtracting Nx/Ny; with Nx 100 and X
     * 250, viewX is 150 and minX -100. Labels are rebuilt because their text size depends on the
     * new scale. A null argument is ignored.
     */
    public void setCanvasPosition(CanvasPosition canvasPosition) {
        if (canvasPosition == null) return;
        this.canvasPosition = canvasPosition;
        viewX = canvasPosition.getX() - this.canvasPosition.getNx();
        viewY = canvasPosition.getY() - this.canvasPosition.getNy();
        minX = -this.canvasPosition.getNx();
        minY = -this.canvasPosition.getNy();
        updateScale();
        setScreenFiles(screenFiles);
        invalidate();
    }

    /**
     * Notifies the listener only when the updated object is the selected instance itself.
     */
    public void onFileUpdated(ProgramFile itemFile) {
        if (itemFile == selectedFile) {
            if (listener != null) listener.onFileChanged(selectedFile);
        }
        invalidate();
    }

    /**
     * Null becomes an empty list. The selection is carried over by id onto the new object and
     * reported; if the id is gone the selection is cleared without a callback. Each file's id must
     * be non-null here.
     */
    public void setProgramFiles(List<ProgramFile> programFiles) {
        this.programFiles = programFiles != null ? programFiles : new ArrayList<>();

        if (selectedFile != null) {
            String id = selectedFile.getId();
            selectedFile = null;
            for (ProgramFile file : this.programFiles) {
                if (file.getId().equals(id)) {
                    selectedFile = file;
                    if (listener != null) listener.onFileChanged(file);
                    break;
                }
            }
            invalidate();
            return;
        }
        invalidate();
    }

    /**
     * Builds a one-line StaticLayout of each screen name, as wide as its rect truncated to int;
     * the builder is used from API 23 and the older constructor below it.
     */
    public void setScreenFiles(List<ProgramFile> screenFiles) {
        this.screenFiles = screenFiles != null ? screenFiles : new ArrayList<>();
        if (labelsEnabled) {
            labels = new ArrayList<>(this.screenFiles.size());
            for (ProgramFile file : this.screenFiles) {
                StaticLayout layout;
                CharSequence text = file.getName();
                int w = (int) file.getPosition().getWidth();
                Logger.log(w);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(),
                            labelTextPaint, w);
                    layout = builder
                            .setMaxLines(1)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .build();
                } else {
                    layout = new StaticLayout(text, 0, text.length(), labelTextPaint, w, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false, null, 0);
                }
                // Each label shares screenPaint as its background and turns it red, which is why
                // dispatchDraw resets screenPaint's color before outlining screens.
                labels.add(new FileLabel(file, layout, labelTextPaint, screenPaint));
            }
        } else labels = Collections.emptyList();

        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the canvas overlay lies on top of them.
        super.dispatchDraw(canvas);
        if (programFiles == null) return;
        if (canvasPosition == null) return;
        // Scale then translate, so canvas point (viewX, viewY) lands at the view's top-left
        // corner.
        canvas.scale(scale, scale, 0, 0);
        canvas.translate(-viewX, -viewY);
        // 画屏
        if (screenFiles != null) {
            for (FileLabel fileLabel : labels) {
                fileLabel.draw(canvas);
            }
        }
        if (!auxMode) {
            if (screenFiles != null) {
                screenPaint.setColor(0xff131313);
                for (ProgramFile screenFile : screenFiles) {
                    PointRect rect = screenFile.getPosition();
                    drawBox(canvas, screenPaint, rect, false);
                }
            }
            for (ProgramFile programFile : programFiles) {
                PointRect programFileRect = programFile.getPosition();
                Media media = programFile.getMedia();
                drawBox(canvas, filePaint, programFileRect, false);
            }
        } else {
            // 显示模式下绘制缩略图
            if (displayMode) {
                if (screenFiles != null) {
                    screenPaint.setColor(0xff131313);
                    for (ProgramFile screenFile : screenFiles) {
                        PointRect rect = screenFile.getPosition();
                        drawBox(canvas, screenPaint, rect, false);
                    }
                }
                for (ProgramFile programFile : programFiles) {
                    PointRect programFileRect = programFile.getPosition();
                    Media media = programFile.getMedia();
                    if (media.getThumb() == null) {
                        // A missing thumbnail starts background generation and only the outline is
                        // drawn; onThumbReady redraws when it finishes.
                        Observable.create(em -> generateThumb(media, em)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(this::onThumbReady, KommanderEditFragment::onThumbError);
                    } else {
                        Bitmap bitmap = ImageCache.decodeBitmap(media.getThumb());
                        if (bitmap != null) {
                            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            RectF dst = programFileRect.rect();
                            canvas.drawBitmap(bitmap, src, dst, filePaint);
                        }
                    }
                    drawBox(canvas, filePaint, programFileRect, false);
                }
            }
        }

        if (hoverFile != null) {
            drawBox(canvas, hoverPaint, hoverFile.getPosition(), false);
        }
        // The selection box is hidden in pan mode and when the hover box already outlines the same
        // file; handles are drawn unless the media is type 2, which onTouchEvent only ever moves.
        if (!actionMove && selectedFile != null && selectedFile != hoverFile)
            drawBox(canvas, selectPaint, selectedFile.getPosition(), selectedFile.getMedia() == null || selectedFile.getMedia().getType() != 2);
        // 提示绘制到最上层 绘制吸附点 和 辅助线
        if (snapPoint == null) {
            if (snapY.hasSnap()) {
                float y = snapY.coordinate;
                float x = viewX;
                canvas.drawLine(x, y, x + canvasPosition.getW(), y, guidePaint);
            }
            if (snapX.hasSnap()) {
                float x = snapX.coordinate;
                float y = viewY;
                canvas.drawLine(x, y, x, y + canvasPosition.getH(), guidePaint);
            }
        } else {
            canvas.drawCircle(snapPoint.x, snapPoint.y, hitRadius / 3, guidePaint);
        }
    }

    public ProgramFile getSelect() {
        return selectedFile;
    }

    /**
     * Rebuilds labels so the change shows at once.
     */
    public void setLabelsEnabled(boolean enabled) {
        labelsEnabled = enabled;
        setScreenFiles(screenFiles);
    }

    public boolean isLabelsEnabled() {
        return labelsEnabled;
    }

    /**
     * DRAG_LOCATION finds the topmost file under the pointer; DROP in display mode gives it the
     * dragged media, whose local state must be a Media, then tells the listener whether a file was
     * hit. The listener must be set before a drop. Returning true keeps drag events coming.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                if (displayMode) {
                    if (hoverFile != null) hoverFile.setMedia((Media) event.getLocalState());
                }
                listener.onFileDropped(this, event, hoverFile != null);
                hoverFile = null;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
            case DragEvent.ACTION_DRAG_EXITED:
                hoverFile = null;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                hoverFile = null;
                if (programFiles != null) {
                    for (int i = programFiles.size() - 1; i >= 0; i--) {
                        ProgramFile f = programFiles.get(i);
                        float vx = screenToViewX(event.getX());
                        float vy = screenToViewY(event.getY());
                        if (f.getPosition().contains(vx, vy)) {
                            hoverFile = f;
                            break;
                        }
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Scale and labels can only be recomputed once a canvas position is known.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (canvasPosition != null) {
            updateScale();
            setScreenFiles(screenFiles);
        }
    }

    /**
     * Current gesture: -1 none, 0 to 7 the resize handle codes from hitHandle, then MOVE, ROTATE
     * and ZOOM.
     */
    int activeHandle = -1;
    private static final int MOVE = 8;
    private static final int ROTATE = 9;
    private static final int ZOOM = 10;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (programFiles == null) return false;
        if (simpleMode && (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN)
            return false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Records the press in screen and canvas coordinates and the current view origin. The
            // selected file's handles are tested first so a handle outside any rect can be
            // grabbed; otherwise the topmost file containing the press becomes selected. No hit
            // clears the selection, and the listener is told either way.
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getX();
                downRawY = event.getY();
                downX = screenToViewX(downRawX);
                downY = screenToViewY(downRawY);
                dragViewX = viewX;
                dragViewY = viewY;
                if (actionMove) {
                    activeHandle = -1;
                } else {
                    if (!simpleMode && selectedFile != null)
                        activeHandle = hitHandle(downX, downY, selectedFile.getPosition());
                    else
                        activeHandle = -1;
                    if (activeHandle == -1) {
                        // 点选
                        for (int i = programFiles.size() - 1; i >= 0; i--) {
                            ProgramFile f = programFiles.get(i);
                            PointRect position = f.getPosition();
                            activeHandle = position.contains(downX, downY) ? MOVE : -1;
                            if (activeHandle != -1) {
                                selectedFile = f;
                                break;
                            }
                        }
                    }
                    if (activeHandle == -1) {
                        selectedFile = null;
                        invalidate();
                    }
                    if (listener != null) listener.onFileSelected(selectedFile);

                    if (selectedFile != null) {
                        // 类型 2 的区域始终为移动
                        if (selectedFile.getMedia() != null && selectedFile.getMedia().getType() == 2) activeHandle = MOVE;
                        Logger.log(selectedFile);
                        lastDownTime = System.currentTimeMillis();
                        // All edits during the gesture start from this copy plus the total drag
                        // offset, so repeated moves do not build on each other.
                        startRect = new PointRect(selectedFile.getPosition());
                        buildSnapTargets();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchDistance = pointerDistance(event);
                // A second finger closer than 10 px does not start a pinch.
                if (pinchDistance > 10) {
                    activeHandle = ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (activeHandle == ZOOM) {
                    float d = pointerDistance(event);
                    // Fingers spreading apart passes true, which shrinks the visible canvas size
                    // and so enlarges the drawing.
                    scaleCanvas(d > pinchDistance);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored during a pinch, in the first 200 ms after a press and in pan
                // mode.
                if (activeHandle == ZOOM || System.currentTimeMillis() - lastDownTime < 200 || actionMove) {
                    break;
                }
                float vx = screenToViewX(event.getX());
                float vy = screenToViewY(event.getY());

                // 限制在画布范围内
                vx = Math.max(vx, minX);
                vy = Math.max(vy, minY);
                // The offset from the press point is added to the start corner for each handle.
                float dx = vx - downX;
                float dy = vy - downY;
                switch (activeHandle) {
                    case MOVE:
                        moveRect(selectedFile.getPosition(), startRect, dx, dy);
                        break;
                    case ROTATE:
                        rotateRect(selectedFile.getPosition(), vx, vy);
                        break;
                    case 0:  //左
                        resizeLeftEdge(selectedFile.getPosition(), startRect.lt_x + dx, startRect.lt_y + dy, startRect.getHeight());
                        break;
                    case 1:  //左上
                        resizeTopLeft(selectedFile.getPosition(), startRect.lt_x + dx, startRect.lt_y + dy);
                        break;
                    case 2: //上
                        resizeTopEdge(selectedFile.getPosition(), startRect.lt_x + dx, startRect.lt_y + dy, startRect.getWidth());
                        break;
                    case 3: //右上
                        resizeTopRight(selectedFile.getPosition(), startRect.rt_x + dx, startRect.rt_y + dy);
                        break;
                    case 4: //右
                        resizeRightEdge(selectedFile.getPosition(), startRect.rb_x + dx, startRect.rb_y + dy, startRect.getHeight());
                        break;
                    case 5: //右下
                        resizeBottomRight(selectedFile.getPosition(), startRect.rb_x + dx, startRect.rb_y + dy);
                        break;
                    case 6: //下
                        resizeBottomEdge(selectedFile.getPosition(), startRect.rb_x + dx, startRect.rb_y + dy, startRect.getWidth());
                        break;
                    case 7: //左下
                        resizeBottomLeft(selectedFile.getPosition(), startRect.lb_x + dx, startRect.lb_y + dy);
                        break;
                    case -1:
                    default:
                        break;
                }
                if (selectedFile != null && listener != null) listener.onFileChanged(selectedFile);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pan mode: the new origin is the press origin minus the drag in canvas units,
                // clamped at minX/minY; at scale 0.5 a 100 px drag to the right lowers viewX by
                // 200. Sends are held back to one per 80 ms.
                if (activeHandle != ZOOM && actionMove) {
                    float dragX = screenToViewX(event.getX());
                    float dragY = screenToViewY(event.getY());
                    float dragDx = dragX - downX;
                    float dragDy = dragY - downY;

                    float newViewX = dragViewX - dragDx;
                    float newViewY = dragViewY - dragDy;
                    newViewX = Math.max(minX, newViewX);
                    newViewY = Math.max(minY, newViewY);

                    if (System.currentTimeMillis() - lastMoveTime > 80) {
                        // 防止频繁 发送拖动
                        lastMoveTime = System.currentTimeMillis();
                        sendCanvasPosition(newViewX, newViewY);
                    }
                }
                // A quick MOVE release is a tap: the topmost file under the press is selected and
                // reported. Any other release reports a drag end for the selected file.
                if (activeHandle == MOVE && System.currentTimeMillis() - lastDownTime < 200) {
                    for (int i = programFiles.size() - 1; i >= 0; i--) {
                        ProgramFile f = programFiles.get(i);
                        PointRect position = f.getPosition();
                        activeHandle = hitHandle(downX, downY, position);
                        if (position.contains(downX, downY)) {
                            selectedFile = programFiles.get(i);
                            break;
                        }
                    }
                    if (listener != null) listener.onFileSelected(selectedFile);
                } else {
                    if (selectedFile != null && listener != null)
                        listener.onFileDragEnd(selectedFile);
                }
                // Resetting the handle and snap state removes the guides on the next draw.
                activeHandle = -1;
                snapY.clear();
                snapX.clear();
                snapPoint = null;
                break;
        }
        invalidate();
        return true;
    }

    public void setActionMove(boolean actionMove) {
        this.actionMove = actionMove;
        invalidate();
    }

    public void setAuxMode(boolean auxMode) {
        this.auxMode = auxMode;
        postInvalidate();
    }

    /**
     * Does not redraw; the next draw picks it up.
     */
    public void setDisplayMode(boolean displayMode) {
        this.displayMode = displayMode;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: setCanvasPosition rebuilds labels with the old screen list, then
     * setScreenFiles rebuilds them for the new one. projectInfo must be non-null.
     */
    public void setProjectInfo(ProjectInfo projectInfo) {
        setProgramFiles(projectInfo.getProgramFiles());
        setCanvasPosition(projectInfo.getCanvasPosition());
        setScreenFiles(projectInfo.getScreens());
        invalidate();
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
        invalidate();
    }

    /**
     * Keeps the center, width and height and turns the rect so its y axis points from the center
     * toward the touch; the top corners take +newY. A touch straight above the center gives newY
     * (0,-1), snapped to that axis, newX (1,0) and an upright rect.
     */
    public void rotateRect(PointRect rect, float x, float y) {
        float cx = (rect.lt_x + rect.rb_x) / 2;
        float cy = (rect.lt_y + rect.rb_y) / 2;

        float width = rect.getWidth();
        float height = rect.getHeight();

        // 计算以距离为半径的 x , y 轴正方向向量
        Vector2D newY = new Vector2D(cx, cy, x, y).normalize();
        // A touch on the center has no direction, so the rect is left as it is.
        if (newY.length() == 0) return;


        // 夹角在 180° 或 0° 的 3° 以内时对齐到轴向量
        float curc = newY.angleTo(Vector2D.yAxis);
        // Directions within 3 degrees of the y or x axis, either sign, are snapped onto that axis.
        if (MathHelper.equals(curc, (float) Math.PI, (float) (Math.PI / 180 * 3))) {
            newY = Vector2D.yAxis.multiply(-1);
        } else if (MathHelper.isZero(curc, (float) (Math.PI / 180 * 3))) {
            newY = Vector2D.yAxis.multiply(1);
        } else {
            curc = newY.angleTo(Vector2D.xAxis);
            if (MathHelper.equals(curc, (float) Math.PI, (float) (Math.PI / 180 * 3))) {
                newY = Vector2D.xAxis.multiply(-1f);
            } else if (MathHelper.isZero(curc, (float) (Math.PI / 180 * 3))) {
                newY = Vector2D.xAxis.multiply(1f);
            } else {
                // 吸附到与新方向平行的轴向量
                for (Vector2D axis : spareListN) {
                    if (newY.isParallelTo(axis, 100 * scale)) {
                        newY = axis.multiply(newY.isParallelDirTo(axis, 100 * scale) ? 1f : -1f);
                        break;
                    }
                }
            }
        }
        // newX is newY turned a quarter turn, keeping the corners square.
        Vector2D newX = new Vector2D(-newY.y, newY.x);
        // 修改各角点
        newX = newX.multiply(width / 2);
        newY = newY.multiply(height / 2);
        rect.lt_x = cx - newX.x + newY.x;
        rect.lt_y = cy - newX.y + newY.y;
        rect.lb_x = cx - newX.x - newY.x;
        rect.lb_y = cy - newX.y - newY.y;
        rect.rt_x = cx + newX.x + newY.x;
        rect.rt_y = cy + newX.y + newY.y;
        rect.rb_x = cx + newX.x - newY.x;
        rect.rb_y = cy + newX.y - newY.y;
    }

    /**
     * Keeps lt fixed and the start width, taking only the height from the dragged rb with per-axis
     * snapping; the width is negated because the vector runs from rb to lt.
     */
    public void resizeBottomEdge(PointRect pr, float x, float y, float width) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 缩放时 可以对齐其他边
        Point2D snap = snapToAxes(x, y);
        x = snap.x;
        y = snap.y;
        pr.rb_x = x;
        pr.rb_y = y;
        // 缩放在X方向的长度 , 缩放在Y方向的长度
        Vector2D ds = new Vector2D(pr.rb_x, pr.rb_y, pr.lt_x, pr.lt_y);
        float dx = -width;
        float dy = ds.dotProduct(yAxis);
        float epsilon = 40f;
        if (MathHelper.isZero(dy, epsilon)) {
            if (dy > 0) dy = epsilon;
            else dy = -epsilon;
            snapY.clear();
            snapPoint = null;
        }
        Vector2D xv = xAxis.multiply(dx);
        Vector2D yv = yAxis.multiply(dy);
        Vector2D scale = xv.add(yv);
        pr.rb_x = pr.lt_x - scale.x;
        pr.rb_y = pr.lt_y - scale.y;
        pr.rt_x = pr.rb_x + yv.x;
        pr.rt_y = pr.rb_y + yv.y;
        pr.lb_x = pr.rb_x + xv.x;
        pr.lb_y = pr.rb_y + xv.y;
    }

    /**
     * Keeps rb fixed and the start height, taking only the width from the dragged lt with per-axis
     * snapping.
     */
    public void resizeLeftEdge(PointRect pr, float x, float y, float height) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 缩放时 可以对齐其他边
        Point2D snap = snapToAxes(x, y);
        x = snap.x;
        y = snap.y;
        pr.lt_x = x;
        pr.lt_y = y;
        Vector2D ds = new Vector2D(pr.lt_x, pr.lt_y, pr.rb_x, pr.rb_y);
        float dx = ds.dotProduct(xAxis);
        float dy = height;
        float epsilon = 40f;
        if (MathHelper.isZero(dx, epsilon)) {
            if (dx > 0) dx = epsilon;
            else dx = -epsilon;
            snapX.clear();
            snapPoint = null;
        }
        Vector2D xv = xAxis.multiply(dx);
        Vector2D yv = yAxis.multiply(dy);
        Vector2D scale = xv.add(yv);
        pr.lt_x = pr.rb_x - scale.x;
        pr.lt_y = pr.rb_y - scale.y;
        pr.rt_x = pr.lt_x + xv.x;
        pr.rt_y = pr.lt_y + xv.y;
        pr.lb_x = pr.lt_x + yv.x;
        pr.lb_y = pr.lt_y + yv.y;
    }

    /**
     * Keeps rt fixed while lb follows the snapped point; projections of the vector from lb to rt
     * give the signed size, and lt and rb are rebuilt from lb.
     */
    public void resizeBottomLeft(PointRect pr, float x, float y) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();

        Point2D snap = snapToPoints(x, y);
        x = snap.x;
        y = snap.y;
        pr.lb_x = x;
        pr.lb_y = y;
        // 缩放在X方向的长度 , 缩放在Y方向的长度
        Vector2D ds = new Vector2D(pr.lb_x, pr.lb_y, pr.rt_x, pr.rt_y);
        float dx = ds.dotProduct(xAxis);
        float dy = ds.dotProduct(yAxis);
        // 限制缩放范围
        float epsilon = 40f;
        if (MathHelper.isZero(dx, epsilon)) {
            if (dx > 0) dx = epsilon;
            else dx = -epsilon;
            snapX.clear();
            snapPoint = null;
        }
        if (MathHelper.isZero(dy, epsilon)) {
            if (dy > 0) dy = epsilon;
            else dy = -epsilon;
            snapY.clear();
            snapPoint = null;
        }
        Vector2D xv = xAxis.multiply(dx);
        Vector2D yv = yAxis.multiply(dy);
        Vector2D scale = xv.add(yv);
        pr.lb_x = pr.rt_x - scale.x;
        pr.lb_y = pr.rt_y - scale.y;
        pr.lt_x = pr.lb_x + yv.x;
        pr.lt_y = pr.lb_y + yv.y;
        pr.rb_x = pr.lb_x + xv.x;
        pr.rb_y = pr.lb_y + xv.y;
    }

    /**
     * coordinate holds the result, snapped or the input; a non-null snapRect marks a real snap.
     * clear keeps the coordinate.
     */
    private static class SnapTarget {
        SnapTarget(int coordinate) {
            this.coordinate = coordinate;
        }

        int coordinate;
        PointRect snapRect;

        boolean hasSnap() {
            return snapRect != null;
        }

        void clear() {
            snapRect = null;
        }
    }

    /**
     * Callbacks from the view; getClient may return null, in which case nothing is sent.
     */
    public interface OnPositionChangedListener {
        void onFileDragEnd(ProgramFile file);

        void onFileChanged(ProgramFile file);

        WSClient getClient();

        void onFileDropped(View view, DragEvent event, boolean changeMedia);

        void onFileSelected(ProgramFile file);
    }

    private static class FileLabel {
        StaticLayout layout;
        String text;
        RectF bounds;
        float textX, textY;
        TextPaint textPaint;
        ProgramFile file;
        Paint bgPaint;

        /**
         * Sizes the label to the first line's width plus three line heights, capped at the layout
         * width, centered across that width from lb_x and vertically on the left edge's midpoint.
         * With layout width 300, line width 100 and line height 30, the label is 190 wide and
         * starts at lb_x + 55.
         */
        public FileLabel(ProgramFile file, StaticLayout layout, TextPaint textPaint, Paint bgPaint) {
            this.file = file;
            this.layout = layout;
            this.textPaint = textPaint;
            this.bgPaint = bgPaint;
            bgPaint.setColor(0xffff0000);

            float w = layout.getLineWidth(0);
            float width = layout.getWidth();

            float h = layout.getLineBottom(0) - layout.getLineTop(0);

            float labelWidth = Math.min(width, w + h * 3);
            PointRect programFileRect = file.getPosition();
            float left = (width - labelWidth) / 2 + programFileRect.lb_x;
            float top = (programFileRect.lb_y + programFileRect.lt_y) / 2 - h / 2;
            bounds = new RectF(left, top, left + labelWidth, top + h);
            // Only the text of the first line is kept, matching the one-line layout.
            text = layout.getText().subSequence(0, layout.getLineEnd(0)).toString();
            textX = bounds.centerX();
            // The baseline is pushed 0.2 line heights below center so centered text looks
            // vertically centered.
            textY = bounds.centerY() + h * 0.2f;
        }

        void draw(Canvas canvas) {
            // The color is set again because the paint is shared with screen outlines.
            bgPaint.setColor(0xffff0000);
            canvas.drawRect(bounds, bgPaint);
            canvas.drawText(text, textX, textY, textPaint);
        }
    }
}
