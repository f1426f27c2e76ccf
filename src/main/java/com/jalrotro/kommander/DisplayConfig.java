/*
 * Holds the display modes the app knows and builds their full video timings. A Resolution pairs a
 * width and height with an integer code, and the two-argument constructor looks that code up in
 * the resolutions list. VideoTiming.create uses the code and a refresh rate to pick a row from one
 * of two static SparseArray tables, or computes a fallback timing for code 0. Callers must call
 * computeFrameRate on a VideoTiming before reading getFrameRate or toString, because create never
 * sets frameRate.
 */
package com.jalrotro.kommander;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public abstract class DisplayConfig {
    public static final boolean DEBUG = false;
    public static final String rtspUrl = "rtsp://192.168.0.250:8554";
    /**
     * Only 60 is treated specially elsewhere: VideoTiming.create sends 60 to timings60 and every
     * other value here, including 90 or 120, to timings30.
     */
    public static final int[] refreshRates = new int[]{12, 24, 36, 48, 60, 90, 120, 180};
    /**
     * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed.
     * Order matters, because the two-argument Resolution constructor takes the first width and
     * height match, and commonResolutions copies a prefix of this list.
     */
    public static List<Resolution> resolutions = Arrays.asList(
            new Resolution(1024, 768, 107),
            new Resolution(1280, 720, 4),
            new Resolution(1280, 768, 108),
            new Resolution(1280, 800, 109),
            new Resolution(1280, 960, 110),
            new Resolution(1280, 1024, 100),
            new Resolution(1360, 768, 111),
            new Resolution(1366, 768, 112),
            new Resolution(1400, 1050, 116),
            new Resolution(1440, 900, 113),
            new Resolution(1600, 900, 101),
            new Resolution(1600, 1200, 104),
            new Resolution(1680, 1050, 114),
            new Resolution(1920, 1080, 16),
            new Resolution(1920, 1200, 102),
            new Resolution(2048, 1152, 103),
            new Resolution(1536, 1536, 105),
            new Resolution(1920, 2160, 117),
            new Resolution(2560, 960, 106),
            new Resolution(3840, 660, 229)
    );
    /**
     * Same sizes as resolutions except 1920x2160, with codes numbered 1 to 19 in list order rather
     * than the codes used by the timing tables.
     */
    public static List<Resolution> presetResolutions = Arrays.asList(
            new Resolution(1024, 768, 1),
            new Resolution(1280, 720, 2),
            new Resolution(1280, 768, 3),
            new Resolution(1280, 800, 4),
            new Resolution(1280, 960, 5),
            new Resolution(1280, 1024, 6),
            new Resolution(1360, 768, 7),
            new Resolution(1366, 768, 8),
            new Resolution(1400, 1050, 9),
            new Resolution(1440, 900, 10),
            new Resolution(1600, 900, 11),
            new Resolution(1600, 1200, 12),
            new Resolution(1680, 1050, 13),
            new Resolution(1920, 1080, 14),
            new Resolution(1920, 1200, 15),
            new Resolution(2048, 1152, 16),
            new Resolution(1536, 1536, 17),
            new Resolution(2560, 960, 18),
            new Resolution(3840, 660, 19)
    );
    /**
     * Copies the first 14 entries, 1024x768 through 1920x1080, into a new ArrayList, so it can
     * grow or shrink without touching resolutions.
     */
    public static List<Resolution> commonResolutions = new ArrayList<>(resolutions.subList(0, 14));

    public static class Resolution implements Cloneable {
        public int width;
        public int height;
        public int code;

        public Resolution(int width, int height, int code) {
            this.width = width;
            this.height = height;
            this.code = code;
        }

        /**
         * An unlisted size keeps the default code 0, which VideoTiming.create treats as a request
         * for a computed fallback timing.
         */
        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;

            for (Resolution res : resolutions) {
                if (res.width == width && res.height == height) {
                    code = res.code;
                    break;
                }
            }
        }

        /**
         * Returns null only if super.clone throws, which cannot happen while this class implements
         * Cloneable; the copy is field by field.
         */
        @Override
        public Resolution clone() {
            try {
                return (Resolution) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses getClass, so a plain Resolution never equals a VideoTiming with the same width,
            // height and code.
            if (o == null || getClass() != o.getClass()) return false;
            Resolution that = (Resolution) o;
            return width == that.width && height == that.height && code == that.code;
        }

        @Override
        public int hashCode() {
            return Objects.hash(width, height, code);
        }

        @Override
        public String toString() {
            // The suffix depends only on the code, not on any refresh rate.
            if (code == 117) {
                return width + "x" + height + "@30hz";
            } else {
                return width + "x" + height;
            }
        }
    }

    /**
     * Adds blanking intervals, a pixel clock and a refresh rate to a Resolution, enough to derive
     * a frame rate.
     */
    public static class VideoTiming extends Resolution implements Cloneable {
        /**
         * Each row is laid out as width, h front porch, h sync, h back porch, height, v front
         * porch, v sync, v back porch, pixel clock. This matches the nine-argument constructor's
         * order, so create can pass t[0] to t[8] straight through.
         */
        public static SparseArray<int[]> timings30 = new SparseArray<>();
        public static SparseArray<int[]> timings60 = new SparseArray<>();

        static {
            timings60.put(107, new int[]{1024, 24, 136, 160, 768, 3, 6, 29, 65000});
            timings60.put(4, new int[]{1280, 64, 128, 192, 720, 5, 5, 14, 74250});
            timings60.put(108, new int[]{1280, 64, 128, 192, 768, 3, 7, 20, 79500});
            timings60.put(109, new int[]{1280, 72, 128, 200, 800, 3, 6, 22, 83500});
            timings60.put(110, new int[]{1280, 96, 112, 312, 960, 3, 3, 34, 108000});
            timings60.put(100, new int[]{1280, 48, 112, 248, 1024, 3, 3, 36, 108000});
            timings60.put(111, new int[]{1360, 64, 112, 256, 768, 3, 6, 18, 85500});
            timings60.put(112, new int[]{1366, 70, 143, 213, 768, 3, 3, 24, 85500});
            timings60.put(116, new int[]{1400, 88, 144, 232, 1050, 3, 4, 32, 121750});
            timings60.put(113, new int[]{1440, 80, 152, 232, 900, 3, 6, 25, 106500});
            timings60.put(101, new int[]{1600, 24, 80, 96, 900, 3, 3, 94, 108000});
            timings60.put(104, new int[]{1600, 64, 46, 270, 1200, 5, 3, 42, 148500});
            timings60.put(114, new int[]{1680, 104, 176, 280, 1050, 3, 6, 30, 146250});
            timings60.put(16, new int[]{1920, 88, 44, 148, 1080, 4, 5, 36, 148500});
            timings60.put(102, new int[]{1920, 48, 32, 80, 1200, 3, 6, 26, 154000});
            timings60.put(103, new int[]{2048, 50, 90, 50, 1152, 5, 5, 15, 158000});
            timings60.put(105, new int[]{1536, 48, 32, 80, 1536, 3, 5, 8, 158000});
            timings60.put(106, new int[]{2560, 50, 32, 50, 960, 3, 3, 12, 158000});
            timings60.put(117, new int[]{1920, 88, 44, 148, 2160, 8, 10, 72, 148500});
            // Code 117 has identical rows in both tables. With hTotal 1920+88+44+148=2200 and
            // vTotal 2160+8+10+72=2250, the frame rate is 148500000/2200/2250 = 30, which fits the
            // "@30hz" in toString.
            timings30.put(117, new int[]{1920, 88, 44, 148, 2160, 8, 10, 72, 148500});
            timings60.put(229, new int[]{3840, 20, 12, 12, 660, 3, 3, 12, 158000});
            // create skips lookup whenever code is 0, so this row is never read through create.
            timings60.put(0, new int[]{1920, 88, 44, 148, 1080, 4, 5, 36, 148500});

            timings30.put(107, new int[]{1024, 40, 104, 145, 768, 3, 4, 18, 52000});
            timings30.put(4, new int[]{1280, 48, 128, 176, 720, 3, 5, 16, 60700});
            timings30.put(108, new int[]{1280, 56, 128, 184, 768, 3, 7, 15, 65300});
            timings30.put(109, new int[]{1280, 56, 128, 184, 800, 3, 6, 17, 68000});
            timings30.put(110, new int[]{1280, 72, 128, 200, 960, 3, 4, 24, 83200});
            timings30.put(100, new int[]{1280, 72, 128, 200, 1024, 3, 7, 23, 88700});
            timings30.put(111, new int[]{1360, 56, 136, 192, 768, 3, 5, 17, 69100});
            timings30.put(112, new int[]{1366, 56, 136, 194, 768, 3, 10, 12, 69400});
            timings30.put(116, new int[]{1400, 80, 144, 224, 1050, 3, 4, 26, 100000});
            timings30.put(113, new int[]{1440, 72, 144, 216, 900, 3, 6, 20, 86900});
            timings30.put(101, new int[]{1600, 80, 160, 240, 900, 3, 5, 21, 96600});
            timings30.put(104, new int[]{1600, 96, 168, 264, 1200, 3, 4, 31, 131700});
            timings30.put(114, new int[]{1680, 88, 176, 264, 1050, 3, 6, 24, 119500});
            timings30.put(16, new int[]{1920, 112, 200, 312, 1080, 3, 5, 26, 141700});
            timings30.put(102, new int[]{1920, 120, 200, 320, 1200, 3, 6, 29, 158000});
            timings30.put(103, new int[]{2048, 48, 32, 80, 1152, 3, 5, 20, 130200});
            timings30.put(105, new int[]{1536, 48, 32, 80, 1536, 3, 10, 24, 133400});
            timings30.put(106, new int[]{2560, 48, 32, 80, 960, 3, 10, 10, 133600});
            timings30.put(229, new int[]{3840, 48, 32, 80, 660, 3, 10, 6, 135800});
        }

        public int hFrontPorch;
        public int hSyncWidth;
        public int hBackPorch;
        public int vFrontPorch;
        public int vSyncWidth;
        public int vBackPorch;
        /**
         * In thousands of hertz, as the factor of 1000 in computeFrameRate shows.
         */
        public int pixelClock;
        public int refreshRate;
        /**
         * Stays 0 until computeFrameRate runs; it is left out of equals and hashCode.
         */
        float frameRate;

        /**
         * The width and height arguments are used only on the fallback path; a table hit takes
         * both from the row.
         */
        public static VideoTiming create(int width, int height, int code, int refreshRate) {
            // Any rate other than exactly 60 selects timings30, and a code missing from the chosen
            // table gives null.
            int[] t = refreshRate == 60 ? timings60.get(code) : timings30.get(code);
            VideoTiming vt;
            if (t != null && code != 0) {
                vt = new VideoTiming(t[0], t[1], t[2], t[3], t[4], t[5], t[6], t[7], t[8]);
                vt.code = code;
                vt.refreshRate = refreshRate;
            } else {
                // On this path code is 0 and refreshRate stays 0, so a requested size with no
                // table row gets the computed timing even if its code was non-zero.
                vt = new VideoTiming(width, height, 0);
                vt.fillDefaultTiming();
            }
            return vt;
        }

        public static VideoTiming createFromResolution(Resolution resolution, int refreshRate) {
            return create(resolution.width, resolution.height, resolution.code, refreshRate);
        }

        /**
         * Always sets code to 0; create overwrites it afterwards on the table path.
         */
        public VideoTiming(int width, int hFrontPorch, int hSyncWidth, int hBackPorch,
                           int height, int vFrontPorch, int vSyncWidth, int vBackPorch, int pixelClock) {
            super(width, height, 0);
            this.hFrontPorch = hFrontPorch;
            this.hSyncWidth = hSyncWidth;
            this.hBackPorch = hBackPorch;
            this.vFrontPorch = vFrontPorch;
            this.vSyncWidth = vSyncWidth;
            this.vBackPorch = vBackPorch;
            this.pixelClock = pixelClock;
        }

        public VideoTiming(int width, int height, int code) {
            super(width, height, code);
        }

        /**
         * Worked example for code 16 at 60: hTotal = 1920+148+88+44 = 2200, vTotal = 1080+36+4+5 =
         * 1125, and 148500*1000/2200/1125 = 60.
         */
        public void computeFrameRate() {
            int hTotal = width + hBackPorch + hFrontPorch + hSyncWidth;
            int vTotal = height + vBackPorch + vFrontPorch + vSyncWidth;
            frameRate = (pixelClock * 1000f) / hTotal / vTotal;
        }

        /**
         * The cast is safe because Object.clone keeps the runtime class; all fields are
         * primitives, so the copy shares nothing.
         */
        @Override
        public VideoTiming clone() {
            return (VideoTiming) super.clone();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses instanceof here, but super.equals still compares getClass, so both objects must
            // have exactly the same class.
            if (!(o instanceof VideoTiming)) return false;
            if (!super.equals(o)) return false;
            VideoTiming timing = (VideoTiming) o;
            return hFrontPorch == timing.hFrontPorch &&
                    hSyncWidth == timing.hSyncWidth &&
                    hBackPorch == timing.hBackPorch &&
                    vFrontPorch == timing.vFrontPorch &&
                    vSyncWidth == timing.vSyncWidth &&
                    vBackPorch == timing.vBackPorch &&
                    refreshRate == timing.refreshRate &&
                    pixelClock == timing.pixelClock;
        }

        /**
         * Does nothing unless code is 0. In each branch the vertical blanking adds up to 30 lines,
         * so height+30 is the vertical total, and dividing the constant by it gives the horizontal
         * total. Subtracting width leaves the horizontal blanking to split.
         */
        public void fillDefaultTiming() {
            if (code == 0) {
                if (width == 800 && height == 1600) {
                    pixelClock = 108000;
                    vFrontPorch = 10;
                    vSyncWidth = 5;
                    vBackPorch = 15;
                    // 1800000 is 108000*1000/60. For 800x1600: 1800000/1630 = 1104, hBlank = 304,
                    // front porch and sync 101 each, back porch 304-202 = 102, so the remainder of
                    // the division by 3 lands in the back porch.
                    int hBlank = 1800000 / (height + 30) - width;
                    hFrontPorch = hSyncWidth = hBlank / 3;
                    hBackPorch = hBlank - hFrontPorch * 2;
                } else if (width == 800 && height == 1920) {
                    pixelClock = 121750;
                    vFrontPorch = vBackPorch = vSyncWidth = 10;
                    // split the remaining horizontal blanking into front porch, sync and back porch
                    int hBlank = 2029200 / (height + 30) - width;
                    // For 800x1920: 2029200/1950 = 1040 after integer division, hBlank = 240,
                    // split evenly as 80, 80 and 80.
                    hFrontPorch = hSyncWidth = hBlank / 3;
                    hBackPorch = hBlank - hFrontPorch * 2;
                } else {
                    pixelClock = 148500;
                    vFrontPorch = 10;
                    vSyncWidth = 6;
                    vBackPorch = 14;
                    // 2475000 is 148500*1000/60. For 1920x1080: 2475000/1110 = 2229, hBlank = 309,
                    // split 103/103/103, giving about 60.02 Hz once computeFrameRate runs. A width
                    // at or above the quotient gives zero or negative blanking.
                    int hBlank = 2475000 / (height + 30) - width;
                    hFrontPorch = hSyncWidth = hBlank / 3;
                    hBackPorch = hBlank - hFrontPorch * 2;
                }
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), hFrontPorch, hSyncWidth, hBackPorch, vFrontPorch, vSyncWidth, vBackPorch, refreshRate, pixelClock);
        }

        /**
         * Returns 0 unless computeFrameRate has been called since the timing fields were last set.
         */
        public float getFrameRate() {
            return frameRate;
        }

        @Override
        public String toString() {
            if (code == 117) {
                return width + "x" + height + "@30hz";
            } else if (code == 0) {
                // Shows the computed frame rate rounded to a whole number, for example
                // 1920x1080@60. Before computeFrameRate runs it shows @0.
                return String.format("%dx%d@%.0f", width, height, frameRate);
            } else {
                return width + "x" + height;
            }
        }
    }
}
