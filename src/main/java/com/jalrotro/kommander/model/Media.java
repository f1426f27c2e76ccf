/*
 * Describes one media item whose type is a bit flag, and shows an image for it in an ImageView.
 * Each type constant is one bit, and MT_OFFICE joins several of them. canReplace checks the type
 * against a fixed bit mask. loadImage uses the exact type to look up an icon and background colour
 * in resMaps. When no icon applies, it asks a WSClient for a thumbnail, or shows a placeholder if
 * there is no client. Group items keep their children in data.
 */
package com.jalrotro.kommander.model;

import android.util.SparseArray;
import android.widget.ImageView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;

import java.util.List;

/**
 * MT_VIDEOFILE 视频
 * MT_AUDIOFILE 音频
 * MT_WORD word文档
 * MT_EXCEL excel文档
 */
public class Media {
    /**
     * Each constant uses its own bit so that types can be combined and tested with &. The
     * exception is MT_ALL and MT_SOFRAMES, which both use bit 28, so a bit test cannot tell them
     * apart.
     */
    public static final int MT_NULL = 0;
    public static final int MT_VIDEOFILE = 1 << 0;              // 视频文件
    public static final int MT_AUDIOFILE = 1 << 1;              // 音频文件
    public static final int MT_PICTUREFILE = 1 << 2;            // 多媒体图片类型
    public static final int MT_SCREENSHOT = 1 << 3;             // 抓图
    public static final int MT_CAPTUREDEV = 1 << 5;             // 外部采集源
    public static final int MT_PPT = 1 << 6;                    // PPT
    public static final int MT_SUBTITLE = 1 << 4;               // 机打字幕
    public static final int MT_CLOCK = 1 << 11;                 // 时钟
    public static final int MT_SIMULATECLOCK = 1 << 21;         // 模拟时钟
    public static final int MT_TABLEFORM = 1 << 19;             // 表格模板
    public static final int MT_POSITIVETIME = 1 << 22;          // 正计时
    public static final int MT_COUNTDOWN = 1 << 18;             // 倒计时
    public static final int MT_WEATHER = 1 << 20;               // 天气预报
    public static final int MT_SPOUT = 1 << 30;                 // spout通道
    public static final int MT_LOTTERY = 1 << 24;               // 抽奖
    public static final int MT_HTTP = 1 << 7;                   // web页
    public static final int MT_BROWSER = 1 << 12;               // 自定义html
    public static final int MT_NDI = 1 << 23;                   // ndi 源
    public static final int MT_WORD = 1 << 13;                  // word
    public static final int MT_EXCEL = 1 << 15;                 //  excel
    public static final int MT_PDF = 1 << 14;                   // pdf
    /**
     * Test membership with (type & MT_OFFICE) != 0. For example, MT_PDF (1<<14) masked with
     * MT_OFFICE gives 1<<14, which is non-zero.
     */
    public static final int MT_OFFICE = MT_WORD | MT_EXCEL | MT_PDF | MT_PPT;  // office文档
    public static final int MT_ENTRANCE = 1 << 16;              // 入场页
    public static final int MT_PREVPLAN = 1 << 17;              // 预案
    public static final int MT_PROGRAM = 1 << 8;                // 节目单
    public static final int MT_MONITOR = 1 << 9;
    public static final int MT_PLAYLIST = 1 << 10;              // 播放单
    public static final int MT_VIRTUAL = 1 << 26;               // 虚拟源
    public static final int MT_EFFECT = 1 << 25;                // 效果文件
    public static final int MT_ALL = 1 << 28;                   // 素材库分本地文件 和云端文件的混合文件
    public static final int MT_SOFRAMES = 1 << 28;              // 素材库分本地文件 和云端文件的混合文件（有类似文件夹的分类）
    public static final int MT_BOXBODY = 1 << 29;               // boxbody
    public static final int MT_COLORFULWORD = 1 << 27;          // 炫彩字   0x8000000


    private String id;
    private String name;
    private int type;
    private long duration;               //时长
    private String thumb;                //路径
    private String url;                 //URL
    private boolean onlyPublish;
    private boolean isInsert;              //是否是 混插音频
    private boolean isGroup;
    /**
     * Child items of a group; MediaLib flattens these recursively when isGroup is true.
     */
    private List<Media> data;
    /**
     * The only bit that canReplace accepts.
     */
    private final int replaceMask = MT_VIDEOFILE;

    // only types inside replaceMask can be replaced
    public boolean canReplace() {
        // The result is true only when type has no bit outside replaceMask. For example, type 1
        // gives 1 & 1 = 1, so true. Type 3 (video with audio) gives 3 & 1 = 1, which is not 3, so
        // false. MT_NULL gives 0 == 0, so true.
        int i = type & replaceMask;
        return i == type;
    }


    /**
     * The table is keyed by exact type values. A combined type such as 3 finds no entry and falls
     * through to the thumbnail path in loadImage. It is filled once in the static block below.
     */
    public static final SparseArray<MediaRes> resMaps = new SparseArray<>();

    static {
        resMaps.put(MT_AUDIOFILE, new MediaRes(0xFF65B3E9, R.drawable.ic_audiofile, 0));
        resMaps.put(MT_PPT, new MediaRes(0xFFF15555, R.drawable.ic_word, 0));
        resMaps.put(MT_WORD, new MediaRes(0xFFF15555, R.drawable.ic_word, 0));
        resMaps.put(MT_PDF, new MediaRes(0xFFF15555, R.drawable.ic_word, 0));
        resMaps.put(MT_EXCEL, new MediaRes(0xFFF15555, R.drawable.ic_word, 0));
        resMaps.put(MT_SUBTITLE, new MediaRes(0xFF0AC374, R.drawable.ic_subtitle, 0));
        resMaps.put(MT_CLOCK, new MediaRes(0xFF76BDB1, R.drawable.ic_clock, 0));
        resMaps.put(MT_SIMULATECLOCK, new MediaRes(0xFF7A7A78, R.drawable.ic_simulateclock, 0));
        resMaps.put(MT_TABLEFORM, new MediaRes(0xFF7A7AF5, R.drawable.ic_forminfo, 0));
        resMaps.put(MT_POSITIVETIME, new MediaRes(0xFF976464, R.drawable.ic_positivetime, 0));
        resMaps.put(MT_COUNTDOWN, new MediaRes(0xFF4A6E6E, R.drawable.ic_countdown, 0));
        resMaps.put(MT_WEATHER, new MediaRes(0xFFA370AB, R.drawable.ic_weather, 0));
        resMaps.put(MT_SPOUT, new MediaRes(0xFFA370AB, R.drawable.ic_spout, 0));
        resMaps.put(MT_LOTTERY, new MediaRes(0xFF6084C6, R.drawable.ic_lottery, 0));
        resMaps.put(MT_CAPTUREDEV, new MediaRes(0xFF6E3E76, R.drawable.ic_captubedev, 0));
        resMaps.put(MT_HTTP, new MediaRes(0xFFFE8839, R.drawable.ic_webpage, 0));
        resMaps.put(MT_BROWSER, new MediaRes(0xFF2A97BB, R.drawable.ic_browser, 0));
        resMaps.put(MT_NDI, new MediaRes(0xFF4E8CD7, R.drawable.ic_ndi, 0));
        resMaps.put(MT_SCREENSHOT, new MediaRes(0xFFD65C41, R.drawable.ic_screenshot, 0));
        resMaps.put(MT_COLORFULWORD, new MediaRes(0xFF000000, R.drawable.ic_colorful_word, 0));
        resMaps.put(MT_BOXBODY, new MediaRes(0xFF0AC374, R.drawable.ic_box_body, 0));
    }

    /**
     * Holds an ARGB background colour and a drawable resource id. nameId is 0 in every entry in
     * resMaps.
     */
    public static final class MediaRes {
        int color;
        int imgSrc;
        int nameId;

        public MediaRes(int color, int imgSrc, int nameId) {
            this.color = color;
            this.imgSrc = imgSrc;
            this.nameId = nameId;
        }
    }


    /**
     * There are two paths. Types with neither the video nor the picture bit try the resMaps icon;
     * if an entry is found, the method returns right away. All other cases, including icon types
     * with no entry, go to the thumbnail or placeholder branch. Every path returns true.
     */
    public boolean loadImage(WSClient client, ImageView imv) {

        // Masking with 1|4 gives 0 for non-video, non-picture types. For example, MT_AUDIOFILE (2)
        // & 5 = 0 takes the icon path, and MT_VIDEOFILE (1) & 5 = 1 skips it.
        if ((type & (MT_VIDEOFILE | MT_PICTUREFILE)) <= 0) { //把非视频图片的媒体单独处理
            MediaRes res = resMaps.get(type);
            if (res != null) {
                imv.setImageResource(res.imgSrc);
                imv.setBackgroundColor(res.color);
                // PPT first shows the icon set above, then asks the client for a real thumbnail.
                // The callback sets the icon and colour again.
                if (type == MT_PPT) {
                    if (client == null) {
                        imv.setImageResource(res.imgSrc);
                        imv.setBackgroundColor(res.color);
                    } else {
                        client.displayThumbnailWithCallback(this, imv, e -> {
                            imv.setImageResource(res.imgSrc);
                            imv.setBackgroundColor(res.color);
                        });
                    }
                }
                return true;
            }
        }
        // Reached for video and picture types, and for types with no resMaps entry, such as
        // MT_PROGRAM.
        if (client == null) {
            imv.setImageDrawable(null);
            // Without a client, any previous image is cleared and a hint background is shown
            // instead.
            imv.setBackgroundResource(R.drawable.hint);
        } else {
            client.displayThumbnail(this, imv);
        }

        return true;
    }

    public List<Media> getData() {
        return data;
    }

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Bit-flag value; compare it against the MT_ constants with & or with == for exact types.
     */
    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isInsert() {
        return isInsert;
    }

    public boolean isOnlyPublish() {
        return onlyPublish;
    }

    public void setData(List<Media> data) {
        this.data = data;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsert(boolean insert) {
        isInsert = insert;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlyPublish(boolean onlyPublish) {
        this.onlyPublish = onlyPublish;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Leaves out duration, urls, flags and children.
        return "Media{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }
}
