/*
 * A tile for one window, built from three layers: a full-size TextureView for video, the view's
 * own background, and an overlay drawn in dispatchDraw. While the texture is hidden, the tile
 * shows a palette color taken at creation and a white header strip. When showInfo is set, it also
 * shows a one-line title in the header with wrapped details below. refreshInfo() builds both texts
 * from the Layer in the view's tag, displayType and channelIndex, then posts updateLayout() to
 * wrap the details at the current width. onLayout() and setShowInfo() both call refreshInfo().
 */
package com.jalrotro.kommander.widget;

import app.result.DisplayUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.cmd.model.WindowCell;

import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class WindowInfoView extends FrameLayout {
    /**
     * Selects which title format and detail lines refreshInfo() produces; the values 2, 3, 4, 5, 6
     * and 10 each have their own branches.
     */
    private int displayType;
    /**
     * When non-negative, it is shown one-based before the window number; a negative value leaves
     * out that prefix.
     */
    private int channelIndex;
    Paint paint = new Paint();
    int backgroundColor = 0;
    int headerHeight = 0;
    String infoText;
    String detailText;
    /**
     * Holds the wrapped form of detailText and stays null until the view first has a width greater
     * than leftPadding.
     */
    StaticLayout textLayout;
    TextPaint textPaint;
    private int lineOffset;
    private int leftPadding;
    public TextureView textureView;
    boolean showInfo;

    public WindowInfoView(Context ctx, int displayType, int channelIndex) {
        super(ctx);
        init(ctx);
        this.displayType = displayType;
        this.channelIndex = channelIndex;
    }

    private void init(Context ctx) {
        setBackgroundColor(Color.BLACK);
        lineOffset = DisplayUtils.dpToPx(3);
        leftPadding = DisplayUtils.dpToPx(5);
        headerHeight = DisplayUtils.dpToPx(18);

        textureView = new TextureView(ctx);
        // Not opaque: where no video frame has been drawn, the tile's own background shows
        // instead of a hole through the window.
        textureView.setOpaque(false);
        textureView.setVisibility(INVISIBLE);
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.dpToPx(11));

        // This uses the same size as textPaint. dispatchDraw places the title baseline at this
        // size plus lineOffset, so a size of 22 with an offset of 6 puts it at y = 28.
        paint.setTextSize(DisplayUtils.dpToPx(11));

        // Each new tile takes the next color in the shared palette, so tiles created one after
        // another get different colors until resetIndex() is called.
        backgroundColor = ColorPalette.nextColor();
        setTextureShown(false);
        LayoutParams lp = new LayoutParams(-1, -1);
        addView(textureView, lp);
        lp = new LayoutParams(-1, -1);
    }

    private void updateLayout() {
        // The layout width is the view width minus leftPadding, so it is positive only when this
        // check passes. Before the first layout getWidth() is 0, and no layout is built.
        if (getWidth() > leftPadding) {
            textLayout = new StaticLayout(detailText, textPaint,
                    getWidth() - leftPadding, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);
        }
        invalidate();
    }

    public void setTextureShown(boolean value) {
        if (value) {
            setBackgroundResource(2131231137);
            textureView.setVisibility(VISIBLE);
        } else {
            setBackgroundColor(backgroundColor);
            textureView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // This runs after the children are drawn, so the overlay sits on top of them; it is
        // skipped entirely while the video texture is visible.
        super.dispatchDraw(canvas);
        if (textureView.getVisibility() == VISIBLE) {
            return;
        }
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getWidth(), headerHeight, paint);

        if (!showInfo) {
            return;
        }

        paint.setColor(0xFF0186B7);
        canvas.drawText(infoText, leftPadding, paint.getTextSize() + lineOffset, paint);

        if (textLayout != null) {
            // Moves the origin to the left padding and just below the header, so the wrapped
            // details start under the title strip.
            canvas.translate(leftPadding, headerHeight);
            textLayout.draw(canvas);
        }

    }

    public void refreshInfo() {
        // The tag must hold a Layer; without one nothing is rebuilt and the previous text stays.
        Layer w = (Layer) this.getTag();
        if (w == null) {
            return;
        }
        if (!showInfo) {
            infoText = "";
            detailText = "";
            invalidate();
            return;
        }
        Source source = w.getSource();
        StringBuffer stringBuffer = new StringBuffer();
        Bound bound = w.pos;
        stringBuffer.append("WIN:");
        // Title example: displayType 2, channelIndex 0 and flag 3 give "WIN:1-4". Types 5 and 6
        // use a fixed name indexed by flag instead, so flag 2 gives "WIN:PIP-1".
        if (displayType != 5 && displayType != 6) {
            if (channelIndex >= 0) {
                stringBuffer.append(channelIndex + 1).append("-");
            }
            if (displayType == 10) {
                stringBuffer.append(w.frame);
            } else {
                stringBuffer.append(w.flag + 1);
            }
        } else {
            String[] mNames = new String[]{
                    "MAIN-1", "MAIN-2", "PIP-1", "PIP-2", "PIP-3", "PIP-4", "PIP-5", "PIP-6",
            };
            stringBuffer.append(mNames[w.flag]);
        }
        stringBuffer.append('(');
        if (displayType == 10) {
            // With a non-zero cropMode, the label is the name of the matching input; when no input
            // matches, the parentheses stay empty.
            if (w.cropMode != 0) {
                Logger.log(w.cropMode);
                WindowCell input = source.findInput(w.cropMode);
                if (input != null) {
                    stringBuffer.append(input.name);
                }
            } else {
                // 获取名称
                String name = KSData.getCurrent().getSourceName(source, null);
                // Without a configured name, the label is the one-based source range, so start 0
                // and end 3 give "S1-4" and the title reads "WIN:1-4(S1-4)".
                if (name == null) {
                    stringBuffer.append('S').append(source.start + 1)
                            .append('-').append(source.end + 1);
                } else {
                    stringBuffer.append(name);
                }
            }
        } else if (displayType == 2 || displayType == 3 ||
                displayType == 4) {
            String name = KSData.getCurrent().getSourceName(source, null);
            if (name == null) {
                stringBuffer.append('S').append(source.start + 1)
                        .append('-').append(source.end + 1);
            } else {
                stringBuffer.append(name);
            }
        } else if (displayType == 5 || displayType == 6) {
            // Types 5 and 6 show only the one-based start; every other type shows only the
            // one-based end.
            stringBuffer.append('S').append(source.start + 1);
        } else {
            stringBuffer.append('S').append(source.end + 1);
        }
        stringBuffer.append(')');
        infoText = stringBuffer.toString();

        stringBuffer.setLength(0);
        if (displayType == 2) {
            KommanderKsEditFragment parent = (KommanderKsEditFragment) this.getParent();
            // Exceptions inside the lookup, such as from a null parent, just leave the alias line
            // out.
            try {
                String alias = KSData.getCurrent().getWinText(parent.getScreen().index, parent.getCurrentScreenIndex(), w, null);
                if (alias != null) {
                    stringBuffer.append(getResources().getString(2131689609))
                            .append(':').append(alias).append('\n');
                }
            } catch (Exception e) {
            }
        } else if (displayType == 10) {
            try {
                // displayType 10 looks up the alias with index 0 and the layer's winId rather than
                // with the parent's screen.
                String alias = KSData.getCurrent().getWinText(0, w.winId, w, null);
                if (alias != null) {
                    stringBuffer.append(getResources().getString(2131689610))
                            .append(':').append(alias).append('\n');
                }
            } catch (Exception e) {
            }
        }

        if (displayType == 10) {
            stringBuffer.append(getResources().getString(2131689613));
        } else {
            stringBuffer.append(getResources().getString(2131689612));
        }
        stringBuffer.append(':')
                .append(bound.x).append(',').append(bound.y).append('\n');
        stringBuffer.append(getResources().getString(2131689615)).append(':')
                .append(bound.width).append(',').append(bound.height).append('\n');

        stringBuffer.append(getResources().getString(2131689617)).append(':')
                .append(source.getTypeName()).append('\n');
        // Only large sources list width x height, plus "@<flag>HZ" for type 10, and a crop line
        // outside type 10; other sources get a fixed resolution label.
        if (source.isLarge()) {
            stringBuffer.append(getResources().getString(2131689614)).append(':')
                    .append(source.width).append('x').append(source.height);
            if (displayType == 10) {
                stringBuffer.append('@').append(source.flag).append("HZ");
            }
            stringBuffer.append('\n');

            if (displayType != 10) {
                if (w.isCrop) {
                    Bound crop = w.crop;
                    stringBuffer.append(getResources().getString(2131689608)).append(':')
                            .append(crop.x).append(',').append(crop.y)
                            .append(' ').append(crop.width).append(',').append(crop.height);
                } else {
                    stringBuffer.append(getResources().getString(2131689607));
                }
            }
        } else {
            stringBuffer.append(getResources().getString(2131689614)).append(':')
                    .append(getResources().getString(2131689616)).append('\n');
        }
        detailText = stringBuffer.toString();

        // Posted so that the StaticLayout is built on the UI thread after the current pass, using
        // the width at that moment.
        post(this::updateLayout);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The texture is sized explicitly to the full tile, and refreshInfo() then re-wraps the
        // text for the new width. Its invalidate() only redraws, so it does not start another
        // layout.
        textureView.layout(0, 0, right - left, bottom - top);
        Logger.log(1);
        refreshInfo();
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
        refreshInfo();
    }

    /**
     * A process-wide sequence of tile colors shared through one static instance: 31 fixed colors,
     * followed by random ones appended as more are requested.
     */
    static class ColorPalette {
        List<Integer> colors;
        int nextIndex = 0;
        Random random;
        private static final ColorPalette instance = new ColorPalette();

        ColorPalette() {
            Integer[] colorList = {
                    0xFF2817C9,
                    0xFF996666,
                    0xFFC58C00,
                    0xFF6666CC,
                    0xFF3366FF,
                    0xFF0099CC,
                    0xFF009966,
                    0xFFD03C08,
                    0xFF98362F,
                    0xFF66B7BD,
                    0xFF344444,
                    0xFFAAF111,
                    0xFFA40069,
                    0xFF146E6E,
                    0xFFA55555,
                    0xFFCDCD00,
                    0xFF8F546F,
                    0xFF0D9652,
                    0xFFEE9572,
                    0xFF2D86A4,
                    0xFF6E2DA4,
                    0xFFF35BE9,
                    0xFF39832F,
                    0xFF7E7050,
                    0xFF2D0957,
                    0xFF317C68,
                    0xFF084CA4,
                    0xFF4C3B7C,
                    0xFF436046,
                    0xFFFF2C6B,
                    0xFFFFF1A3
            };
            colors = new ArrayList<>(Arrays.asList(colorList));
            random = new Random();
        }

        static int nextColor() {
            return instance.takeColor();
        }

        /**
         * Restarts the sequence. Generated colors stay in the list, so the same colors are handed
         * out again in the same order.
         */
        public static void resetIndex() {
            instance.nextIndex = 0;
        }

        int takeColor() {
            // On the 32nd call, nextIndex 31 equals the size, so a generated color is appended and
            // returned, and the size becomes 32.
            if (nextIndex >= colors.size()) {
                colors.add(generateColor());
            }
            return colors.get(nextIndex++);
        }

        int generateColor() {
            // The hue is random over the full circle, with saturation in [0.8, 0.9) and value in
            // [0.8, 1.0).
            return Color.HSVToColor(new float[]{
                    random.nextFloat() * 360,
                    random.nextFloat() / 10 + 0.8f,
                    random.nextFloat() / 5 + 0.8f
            });
        }
    }
}
