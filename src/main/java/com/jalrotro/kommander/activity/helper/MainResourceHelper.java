/*
 * Builds and drives the editor's material panel: a horizontal tab row of media libraries
 * (TagAdapter) and a tree list of the selected library's media (ResourceAdapter built from
 * MediaNode). setMediaLibs renames and reorders the libraries, puts them in the tab row and loads
 * the selected tab's tree into the list, while loadMediaLibs fetches libraries over the fragment's
 * WSClient and feeds them back through onMediaLibsLoaded. Tab 0 counts as the "root" tab, and
 * nearly every click, long-press and child-click handler branches on it to preview a preplan,
 * update it, replace the selected program file or start a drag. The adapter keeps its own copies
 * of the fragment's wsClient and projectInfo, which syncFragmentRefs must refresh whenever the
 * fragment reassigns them.
 */
package com.jalrotro.kommander.activity.helper;

import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener2;
import adapter.OnItemEventListener;
import adapter.BaseRecyclerAdapter;

import app.result.DisplayUtils;
import app.result.OptionalValue;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.provider.BaseNodeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.zk.EditorKommanderFragment;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.widget.SelectPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编辑页素材面板：媒体库标签和左侧缩略图列表
 */
public class MainResourceHelper {
    /**
     * Owning editor fragment; its views, wsClient, projectInfo, mKommanderEditFragment and
     * resourceCallback are read, and resourceCallback is also assigned here.
     */
    EditorKommanderFragment fragment;

    ResourceAdapter adapter;

    Context context;

    /**
     * Wall-clock milliseconds of the last remote preview request, written by previewMedia.
     */
    long lastPreviewTime = 0;

    /**
     * True from a remote preview request until its response, its error, or hidePreviewTask,
     * whichever comes first.
     */
    boolean previewing = false;

    /**
     * Posted on mRecyclerView with a 5000 ms delay by previewMedia so the preview state ends even
     * if no response arrives.
     */
    Runnable hidePreviewTask =
            () -> {
                previewing = false;
            };

    /**
     * Guards loadMediaLibs so only one mediaLibs request is in flight; cleared on both success and
     * error.
     */
    private boolean loadingLibs = false;
    /**
     * Set by markReloadPending and cleared only by a successful load, so after a failed load the
     * next tab click retries.
     */
    private boolean reloadPending;

    /**
     * Wires both lists to the fragment's RecyclerViews and installs every click, long-press and
     * child-click handler; fragment.wsClient and fragment.projectInfo should be set before this
     * runs because they are copied into the adapter here.
     */
    public MainResourceHelper(EditorKommanderFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();

        // 初始化左侧媒体分类 tab 列表。
        fragment.mTagRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        adapter = ResourceAdapter.create();
        adapter.wsClient = fragment.wsClient;
        adapter.projectInfo = fragment.projectInfo;
        // The tab adapter is published on the fragment, and later code reads selection state back
        // through fragment.resourceCallback rather than through a field here.
        fragment.resourceCallback = new TagAdapter();
        fragment.mTagRecyclerView.setAdapter(fragment.resourceCallback);
        fragment.mRecyclerView.setAdapter(adapter);

        fragment.mTagRecyclerView.addOnItemTouchListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem item, View view, int position) {
                // The cast holds because setMediaLibs only puts MediaLib objects into the tab
                // adapter.
                MediaLib ml = (MediaLib) fragment.resourceCallback.getItem(position);
                view.setSelected(true);
                // Selection is updated before isRootSelected is read below, so the root flag
                // passed to setItems reflects the tab just clicked.
                TagAdapter.selectTab(fragment.resourceCallback, position);

                // A pending reload empties the list and refetches instead of showing the clicked
                // tab; once the fetch succeeds, setMediaLibs shows whichever tab is then selected.
                // A click during an in-flight load clears the list, but loadMediaLibs returns
                // without sending a second request.
                if (reloadPending) {
                    adapter.setItems(fragment.resourceCallback.isRootSelected(), null);
                    loadMediaLibs();
                    return;
                }

                // 加载媒体树信息
                adapter.setItems(
                        fragment.resourceCallback.isRootSelected(),
                        MediaNode.fromLib(ml, -1).getChildNode());
            }
        });

        // 长按素材弹出更新预案菜单或发起拖拽。
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            // Always consumes the long-press. In the root tab it opens a one-entry popup unless
            // add mode is on or the row is the trailing extra row (getItem returns null there); in
            // other tabs it starts a drag.
            @Override
            public boolean onItemLongClick(BaseQuickAdapter holder, View view, int position) {
                if (fragment.resourceCallback.isRootSelected()) {
                    if (!adapter.addMode && adapter.getItem(position) != null) {
                        // The popup's single entry updates the preplan at the long-pressed
                        // position captured from the outer call, not at menuPosition.
                        SelectPopup.createPopup(context, new OnItemClickListener2() {
                            @Override
                            public void onItemClick(MenuItem item, View view, int menuPosition) {
                                updatePreplan(position);
                            }
                        }, MyApp.getInstance().getString(R.string.update_preplan)).showAsDropDown(view, view.getWidth() / 2, -view.getHeight());
                    }
                    return true;
                }
                // The drag shadow is the row's preview image; the drop target gets the media id in
                // an Intent inside the ClipData and the MediaNode itself as local state.
                View dragView = view.findViewById(R.id.media_preview);
                MediaNode node = (MediaNode) adapter.getItem(position);
                // Groups cannot be dragged, but the press still counts as handled.
                if (node.media.isGroup()) {
                    return true;
                }
                Intent intent = new Intent();
                intent.putExtra("id", node.media.getId());
                dragView.startDrag(ClipData.newIntent("sourceData", intent), new View.DragShadowBuilder(dragView), node, 0);
                return true;
            }
        });

        adapter.setOnItemClickListener(
                new OnItemEventListener() {
                    // Returns true only for a group row outside the root tab; the trailing extra
                    // row (null node) yields false.
                    @Override
                    public boolean b(
                            BaseQuickAdapter holder, View view, int position) {
                        MediaNode node = (MediaNode) adapter.getItem(position);
                        if (node == null || node.media == null) return false;
                        return node.media.isGroup() && !fragment.resourceCallback.isRootSelected();
                    }

                    // The trailing extra row (null from getItem) saves; a group toggles its
                    // expansion; a plain media row in the root tab previews outside debug mode and
                    // does nothing otherwise.
                    @Override
                    public void c(BaseQuickAdapter holder, View view, int position) {
                        MediaNode node = (MediaNode) adapter.getItem(position);
                        if (node == null) {
                            fragment.actionSave();
                            return;
                        }
                        if (node.media.isGroup()) {
                            adapter.expandOrCollapse(position);
                            return;
                        }
                        if (fragment.resourceCallback.isRootSelected()) {
                            if (node.media == null) {
                                fragment.actionSave();
                            } else if (!MyApp.isDebugMode()) {
                                previewMedia(node.media);
                            }
                        }
                    }

                    // Outside the root tab, sends replaceFile with this media's id and the id of
                    // the program file selected in the edit fragment; the response is discarded
                    // and only errors are shown.
                    @Override
                    public void d(BaseQuickAdapter holder, View view, int position) {
                        if (fragment.resourceCallback.isRootSelected()) {
                            return;
                        }
                        MediaNode node = (MediaNode) adapter.getItem(position);
                        if (node.media.isGroup()) {
                            return;
                        }

                        fragment.projectInfo.getCanvasPosition();
                        ProgramFile pf = fragment.mKommanderEditFragment.getSelect();
                        // Nothing is sent when no program file is selected.
                        if (pf == null) return;
                        // 用选中的素材替换当前节目文件
                        fragment.wsClient
                                .requestAs(KommanderMsg.replaceFile(node.media.getId(), pf.getId()), Object.class)
                                .subscribe(result -> {
                                }, error -> fragment.showError((Throwable) error));
                    }
                });

        // media_menu updates the preplan in any tab; any other registered child view, delMedia
        // included, previews non-group media, but only in the root tab.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter holder, View view, int position) {
                if (view.getId() == R.id.media_menu) {
                    updatePreplan(position);
                    return;
                }
                if (!fragment.resourceCallback.isRootSelected()) return;
                MediaNode node = (MediaNode) adapter.getItem(position);
                if (node.media.isGroup()) return;
                previewMedia(node.media);
            }
        });
    }

    /**
     * 刷新图片类型素材的预览图。
     */
    public void refreshImages() {
        // The payload reaches MediaItemType.convert with payloads, which only reloads thumbnails.
        // The range also counts the trailing extra row when getItemCount adds it.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "image");
    }

    /**
     * 刷新素材徽标状态，例如当前输出节目或编辑节目标记。
     */
    public void refreshMarks() {
        // Same range as refreshImages, but the "mark" payload only re-evaluates the outputting and
        // editing badges from adapter.projectInfo.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "mark");
    }

    /**
     * 在编辑页字段刷新后，把最新的连接和工程信息同步给左侧资源面板。
     */
    public void syncFragmentRefs() {
        // The adapter holds its own references, so a fragment that reassigns wsClient or
        // projectInfo must call this, or the adapter keeps using the old objects.
        adapter.wsClient = fragment.wsClient;
        adapter.projectInfo = fragment.projectInfo;
    }

    /**
     * A call made while a load is already running is dropped by the loadingLibs guard.
     */
    public void reloadMediaLibs() {
        loadMediaLibs();
    }

    public void toggleAddMode() {
        // Toggles between the add-mode and normal view types and rebinds every row.
        adapter.flipAddMode();
    }

    /**
     * 设置媒体库列表，刷新标签栏并加载当前选中标签的素材树。
     *
     * @param mediaLibs 媒体库列表
     */
    public void setMediaLibs(List<MediaLib> mediaLibs) {
        adapter.projectInfo = fragment.projectInfo;
        syncFragmentRefs();

        // Null empties both the tab row and the media list.
        if (mediaLibs == null) {
            fragment.resourceCallback.setData(null);
            adapter.setList(null);
            return;
        }

        // Copied so the remove/add below leave the caller's list untouched; the MediaLib objects
        // themselves are still renamed and processed in place.
        mediaLibs = new ArrayList<>(mediaLibs);
        MediaLib extedLib = null;
        // Walks backwards so remove(i) only shifts indices already visited.
        for (int i = mediaLibs.size() - 1; i >= 0; i--) {
            MediaLib mediaLib = mediaLibs.get(i);
            // Only types 1, 2 and 8 get localized names; every other type keeps its own name.
            switch (mediaLib.getType()) {
                case 1:
                    mediaLib.setName(MyApp.getInstance().getString(R.string.lib_pic));
                    break;
                case 2:
                    mediaLib.setName(MyApp.getInstance().getString(R.string.lib_video));
                    break;
                case 8:
                    mediaLib.setName(MyApp.getInstance().getString(R.string.lib_font));
                    break;
            }
            mediaLib.process();
            // 类型 8 的媒体库移到列表首位
            if (mediaLib.getType() == 8) {
                // Every type-8 library is removed. Since the loop runs downward, the last one
                // assigned is the lowest-index one, so with type-8 libraries at indices 2 and 5,
                // index 2 is kept and index 5 is dropped.
                mediaLibs.remove(i);
                extedLib = mediaLib;
            }
        }
        // With no type-8 library, an empty MediaLib named as the font library takes its place, so
        // tab 0 always exists; for example [pic, video] becomes [font(empty), pic, video].
        if (extedLib == null) {
            extedLib = new MediaLib();
            extedLib.setName(MyApp.getInstance().getString(R.string.lib_font));
        }
        mediaLibs.add(0, extedLib);
        fragment.resourceCallback.setData(mediaLibs);

        // The previous tab selection survives if it is still in range; otherwise it resets to 0
        // without a change notification. The list always holds at least the font entry, so the
        // second branch runs whenever the index is out of range.
        int index = TagAdapter.getSelectedIndex(fragment.resourceCallback);
        if (index < mediaLibs.size() && index >= 0) {
            // Wrapping at depth -1 makes the library's direct entries depth 0: they start expanded
            // and get zero indent, while their children at depth 1 get 22 dp.
            adapter.setItems(fragment.resourceCallback.isRootSelected(), MediaNode.fromLib(mediaLibs.get(index), -1).getChildNode());
        } else if (!mediaLibs.isEmpty()) {
            TagAdapter.setSelectedIndex(fragment.resourceCallback, 0);
            adapter.setItems(fragment.resourceCallback.isRootSelected(), MediaNode.fromLib(mediaLibs.get(0), -1).getChildNode());
        }
    }

    /**
     * Defers the refetch to the next tab click instead of loading right away.
     */
    public void markReloadPending() {
        reloadPending = true;
    }

    /**
     * Tree adapter with one provider per view type. getItemType gives groups type 0 and plain
     * media 1 or 2 at root level, or 3 or 4 elsewhere, depending on addMode. At root level on a
     * non-T3 server, one extra row with no node is appended and gets type -1 or -2.
     */
    private static class ResourceAdapter extends BaseNodeAdapter {
        /**
         * Indent per tree level in pixels; a row's padding is this times its depth.
         */
        final static int itemWidth = DisplayUtils.dpToPx(22);
        WSClient wsClient;
        ProjectInfo projectInfo;

        /**
         * Add mode starts on in debug mode; rootLevel is overwritten by every setItems call.
         */
        boolean addMode = MyApp.isDebugMode(), rootLevel = true;

        /**
         * Registers media_menu and delMedia for child clicks, then adds providers for the group
         * type, the two extra-row types and the four media types, using different layouts in debug
         * and non-debug mode.
         */
        public static ResourceAdapter create() {
            ResourceAdapter adapter = new ResourceAdapter();
            adapter.addChildClickViewIds(R.id.media_menu);
            adapter.addChildClickViewIds(R.id.delMedia);
            adapter.addNodeProvider(new LayoutType(0, R.layout.item_basic_tree) {
                @Override
                public void convert(BaseViewHolder helper, BaseNode item) {
                    bindGroup(helper, item);
                }

                @Override
                public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
                    // Toggles expansion of the clicked group row through the owning adapter.
                    onItemClick(helper, view, data, position);
                }

                @Override
                public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    BaseViewHolder res = super.onCreateViewHolder(parent, viewType);
                    res.setTextColor(R.id.item_name, Color.WHITE);
                    return res;
                }

                public void bindGroup(BaseViewHolder holder, BaseNode item) {
                    MediaNode node = (MediaNode) item;
                    // The expand switch shows only for groups that have children, and its selected
                    // state mirrors the expansion.
                    holder.setVisible(R.id.media_tree_switch, node.getChildNode() != null && !node.getChildNode().isEmpty());
                    holder.getView(R.id.media_tree_switch).setSelected(node.isExpanded());

                    holder.setText(R.id.item_name, node.media.getName());
                    View padding = holder.getView(R.id.tree_padding);
                    ViewGroup.LayoutParams lparams = padding.getLayoutParams();
                    // Indent grows with depth; depth 0 gives 0 and depth 2 gives 2 × 22 dp.
                    lparams.width = itemWidth * node.depth;
                    padding.setLayoutParams(lparams);
                }

                public void onItemClick(BaseViewHolder helper, View view, BaseNode item, int position) {
                    getAdapter().expandOrCollapse(position);
                }
            });
            adapter.addNodeProvider(
                    new LayoutType(-1, R.layout.plus_icon_card) {
                        @Override
                        public void convert(BaseViewHolder helper, BaseNode item) {
                            bindEmpty(helper, item);
                        }

                        public void bindEmpty(BaseViewHolder holder, BaseNode item) {
                        }
                    });
            adapter.addNodeProvider(
                    new LayoutType(-2, R.layout.add_icon_card) {
                        @Override
                        public void convert(BaseViewHolder helper, BaseNode item) {
                            bindEmpty(helper, item);
                        }

                        public void bindEmpty(BaseViewHolder holder, BaseNode item) {
                        }
                    });

            // Shared base for non-group media rows. hasMark is true only for the root-level types
            // 1 and 2, and it chooses delMedia visibility, menu and tag styling, and how the
            // thumbnail is loaded. Inside it, adapter is the single instance being built in
            // create().
            abstract class MediaItemType extends LayoutType {
                final boolean hasMark;

                public MediaItemType(int viewType, int layoutResId) {
                    super(viewType, layoutResId);
                    hasMark = viewType == 1 || viewType == 2;
                }

                @Override
                public void convert(BaseViewHolder holder, BaseNode data) {
                    BaseNode item = data;
                    bindItem(holder, item);
                }

                @Override
                public void convert(BaseViewHolder holder, BaseNode data, List<?> payloads) {
                    // A partial rebind only runs refreshPayload, so the name, tag and indent set
                    // in bindItem are left as they are.
                    refreshPayload(holder, data, payloads);
                }

                /**
                 * Visibility and styling set here depend on debug mode and on whether the server
                 * is T3 when the holder is created; they are not re-evaluated on later binds.
                 */
                @Override
                public BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                    BaseViewHolder res = super.onCreateViewHolder(parent, type);
                    if (MyApp.isDebugMode()) {
                        res.setVisible(R.id.delMedia, hasMark);
                    } else {
                        res.setTextColor(R.id.item_name, Color.WHITE);
                    }
                    // viewType is the provider's own field, not the type parameter; non-debug type
                    // 2 rows get a fixed one-level indent.
                    if (viewType == 2 && !MyApp.isDebugMode()) {
                        View padding = res.getView(R.id.tree_padding);
                        ViewGroup.LayoutParams lparams = padding.getLayoutParams();
                        lparams.width = itemWidth;
                        padding.setLayoutParams(lparams);
                    }
                    if (!MyApp.isDebugMode()) {
                        res.setImageResource(R.id.media_mark, 2131231179);
                    } else if (hasMark) {
                        if (KommanderMgr.getInstance().getCurrentServer().isT3()) {
                            res.setGone(R.id.media_menu, true);
                        } else {
                            res.setGone(R.id.media_menu, false);
                            res.setBackgroundResource(R.id.media_tag, R.drawable.oval_normal);
                            res.setTextColor(R.id.media_tag, 0xffeeeeee);
                        }
                    } else {
                        res.setVisible(R.id.delMedia, false);
                        res.setVisible(R.id.media_mark, false);
                        res.setGone(R.id.media_menu, true);
                        res.setBackgroundResource(R.id.media_tag, R.drawable.oval_normal);
                        res.setTextColor(R.id.media_tag, 0xffeeeeee);
                    }
                    return res;
                }

                public void bindItem(BaseViewHolder holder, BaseNode item) {
                    MediaNode mediaNode = (MediaNode) item;
                    final Media media = mediaNode.media;
                    holder.setText(R.id.item_name, media.getName());
                    ImageView preview = holder.getView(R.id.media_preview);
                    // Shows the mark only for the outputting preplan; refreshPayload below then
                    // sets it again, also covering the editing preplan, and loads the thumbnail.
                    holder.setVisible(R.id.media_mark, adapter.projectInfo != null && mediaNode.media.getId().equals(adapter.projectInfo.getOutPutingPrePlanId()));
                    refreshPayload(holder, item, Arrays.asList("mark", "image"));

                    // In debug mode the tag shows the 1-based row position, counting every visible
                    // row above, groups included (position 0 shows "1"); on T3 servers, root rows
                    // also mark inserted media with the marked oval and dark text.
                    if (MyApp.isDebugMode()) {
                        if (hasMark && KommanderMgr.getInstance().getCurrentServer().isT3()) {
                            holder.setBackgroundResource(R.id.media_tag, media.isInsert() ? R.drawable.oval_marked : R.drawable.oval_normal);
                            holder.setTextColor(R.id.media_tag, media.isInsert() ? 0xff242105 : 0xffeeeeee);
                        }
                        holder.setText(R.id.media_tag, "" + (holder.getAdapterPosition() + 1));
                    } else if (!hasMark) {
                        // 按层级缩进
                        View padding = holder.getView(R.id.tree_padding);
                        ViewGroup.LayoutParams lparams = padding.getLayoutParams();
                        lparams.width = itemWidth * mediaNode.depth;
                        padding.setLayoutParams(lparams);
                    }
                }

                /**
                 * Handles the "mark" and "image" payload strings sent by refreshMarks and
                 * refreshImages plus both at full bind; any other payload changes nothing.
                 */
                public void refreshPayload(BaseViewHolder holder, BaseNode item, List payloads) {
                    // 按 payload 增量刷新角标和缩略图
                    final Media media = ((MediaNode) item).media;
                    if (payloads.contains("mark")) {
                        // 输出中和编辑中分别使用不同图标
                        if (media.getId().equals(adapter.projectInfo.getOutPutingPrePlanId())) {
                            holder.setVisible(R.id.media_mark, true);
                            holder.setImageResource(R.id.media_mark, R.drawable.running_symbol);
                        } else if (media.getId().equals(adapter.projectInfo.getEditingPrePlanId())) {
                            holder.setVisible(R.id.media_mark, true);
                            holder.setImageResource(R.id.media_mark, R.drawable.edit_icon);
                        } else {
                            holder.setVisible(R.id.media_mark, false);
                        }
                    }
                    if (payloads.contains("image")) {
                        ImageView preview = holder.getView(R.id.media_preview);
                        // Root-level rows load through the callback variant, which shows a
                        // placeholder on error; other rows try media.loadImage first and fall back
                        // to displayThumbnail only when it returns false.
                        if (hasMark) {
                            adapter.wsClient.displayThumbnailWithCallback(media, preview, error -> showPlaceholder(preview, error));
                        } else if (!media.loadImage(adapter.wsClient, holder.getView(R.id.media_preview))) {
                            adapter.wsClient.displayThumbnail(media, preview);
                        }
                    }
                }

                /**
                 * Marks a failed thumbnail with a placeholder image on a red background; the error
                 * itself is not used.
                 */
                private void showPlaceholder(ImageView view, Throwable ignored) {
                    view.setImageResource(R.drawable.placeholder_media);
                    view.setBackgroundColor(0xffd15858);
                }
            }

            // Both branches register the same four view types (1, 2, 3, 4) and differ only in
            // layouts.
            if (MyApp.isDebugMode()) {
                final int headHolderOfScene = 3;
                final int headHolderOfMainScene = 4;

                adapter.addNodeProvider(
                        new MediaItemType(1, R.layout.item_basic_desc_media_expand) {
                        });
                adapter.addNodeProvider(
                        new MediaItemType(2, R.layout.media_leaf_node) {
                        });
                adapter.addNodeProvider(
                        new MediaItemType(headHolderOfScene, R.layout.item_basic_desc_media_expand) {
                        });
                adapter.addNodeProvider(
                        new MediaItemType(headHolderOfMainScene, R.layout.media_leaf_node) {
                        });
            } else {
                final int headHolderOfScene = 3;
                final int headHolderOfMainScene = 4;

                adapter.addNodeProvider(
                        new MediaItemType(1, R.layout.plus_view_media) {
                        });
                adapter.addNodeProvider(
                        new MediaItemType(2, R.layout.add_view_media) {
                        });
                adapter.addNodeProvider(
                        new MediaItemType(headHolderOfScene, R.layout.plus_view_media) {
                        });
                adapter.addNodeProvider(
                        new MediaItemType(headHolderOfMainScene, R.layout.add_view_media) {
                        });
            }

            return adapter;
        }

        @Override
        protected int getItemType(List<? extends BaseNode> items, int position) {
            MediaNode mediaNode = (MediaNode) items.get(position);
            // Groups are type 0 at any level and in any mode; a plain media row at root level with
            // addMode off is type 2.
            if (mediaNode.media.isGroup()) {
                return 0;
            }
            if (rootLevel) {
                return addMode ? 1 : 2;
            } else {
                return addMode ? 3 : 4;
            }
        }

        /**
         * The extra row exists only at root level on a non-T3 server, so the count is then one
         * more than the data size.
         */
        @Override
        public int getItemCount() {
            // 根层级且非 T3 时末尾多出一项
            return super.getItemCount() + (rootLevel && !KommanderMgr.getInstance().getCurrentServer().isT3() ? 1 : 0);
        }

        @Override
        public BaseNode getItem(int position) {
            // Returns null for the trailing extra row, and the click handlers treat null as that
            // row.
            if (position >= getData().size()) {
                return null;
            }
            BaseNode multiItem = super.getItem(position);
            return multiItem;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the single position just past the data gets the extra-row types: -1 in add
            // mode, -2 otherwise.
            if (position == getData().size()) {
                // 末尾额外项的类型
                return addMode ? -1 : -2;
            } else {
                return super.getItemViewType(position);
            }
        }

        /**
         * rootLevel is set before setList so the new rows get their types for the new level.
         */
        public void setItems(boolean root, List data) {
            this.rootLevel = root;
            super.setList(data);
        }

        public void flipAddMode() {
            // 切换添加模式并刷新列表
            addMode = !addMode;
            // A full rebind so every row picks up the view type for the new mode.
            notifyDataSetChanged();
        }

        /**
         * Binds a provider to one fixed view type and layout; both getters are final so subclasses
         * cannot change them.
         */
        abstract static class LayoutType extends BaseNodeProvider {
            final int viewType, layoutRes;

            public LayoutType(int viewType, int layoutRes) {
                this.viewType = viewType;
                this.layoutRes = layoutRes;
            }

            @Override
            public final int getItemViewType() {
                return viewType;
            }

            @Override
            public final int getLayoutId() {
                return layoutRes;
            }
        }
    }

    /**
     * Tab adapter that tracks the selected library index; index 0 is the root tab.
     */
    public static class TagAdapter extends BaseRecyclerAdapter {
        private int selectedIndex = 0;

        public TagAdapter() {
            super(R.layout.media_tag);
        }

        static int getSelectedIndex(TagAdapter adapter) {
            return adapter.selectedIndex;
        }

        /**
         * Changes the index without notifying, so highlights only follow on the next rebind.
         */
        static void setSelectedIndex(TagAdapter adapter, int selectedIndex) {
            adapter.selectedIndex = selectedIndex;
        }

        static void selectTab(TagAdapter adapter, int selectedIndex) {
            adapter.updateSelection(selectedIndex);
        }

        /**
         * Same index does nothing; otherwise only the old tab is rebound to clear its highlight,
         * while the click handler marks the new tab's view selected directly.
         */
        private void updateSelection(int selectedIndex) {
            if (this.selectedIndex == selectedIndex) return;
            notifyItemChanged(this.selectedIndex, "");
            this.selectedIndex = selectedIndex;
        }

        @Override
        protected void convert(ItemHolder helper, Object item) {
            bindTag(helper, (MediaLib) item);
        }

        /**
         * The top, middle or bottom background is applied only when the item view carries a tag;
         * with a single tab, position 0 gets the top background.
         */
        protected void bindTag(ItemHolder holder, MediaLib item) {
            int pos = holder.getAdapterPosition();
            if (holder.itemView.getTag() != null) {
                if (pos == 0) {
                    holder.itemView.setBackgroundResource(R.drawable.media_tag_top);
                } else if (pos == getItemCount() - 1) {
                    holder.itemView.setBackgroundResource(R.drawable.media_tag_bottom);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.media_tag_middle);
                }
            }
            holder.setText(R.id.item_name, item.getName());
            holder.itemView.setSelected(pos == selectedIndex);
        }

        public boolean isRootSelected() {
            // Selecting any tab but the first leaves root mode.
            return selectedIndex == 0;
        }
    }

    /**
     * Tree node for one Media with its depth; groups build their whole subtree eagerly in the
     * constructor.
     */
    private static class MediaNode extends BaseExpandNode {
        public final Media media;
        public final int depth;

        List children;

        public MediaNode(Media media, int depth) {
            this.media = media;
            this.depth = depth;
            // Only depth-0 nodes start expanded, so under a library wrapper the top entries are
            // open and deeper groups start closed.
            setExpanded(depth == 0);
            List data = media.getData();
            // 目录节点会递归构造子节点，普通媒体节点不会创建 children。
            if (media.isGroup() && data != null && !data.isEmpty()) {
                children = new ArrayList(data.size());
                for (Object o : data) {
                    Media media1 = (Media) o;
                    children.add(new MediaNode(media1, depth + 1));
                }
            }
        }

        /**
         * Wraps a library in a synthetic group Media so the library root builds its tree the same
         * way as any directory.
         */
        static MediaNode fromLib(MediaLib mediaLib, int depth) {
            // 媒体库根节点被包装成一个 group 型 Media，
            // 这样树展示逻辑可以与普通目录节点保持一致。
            Media group = new Media();
            group.setGroup(true);
            group.setName(mediaLib.getName());
            // Debug mode shows the library's processed data; otherwise it shows its raw data.
            group.setData(MyApp.isDebugMode() ? mediaLib.getProcessData() : mediaLib.getData());
            return new MediaNode(group, depth);
        }

        @Override
        public List<BaseNode> getChildNode() {
            return children;
        }
    }


    /**
     * In local mode, reads the preplan's project JSON from assets on an IO thread and applies its
     * program files on the main thread, ignoring errors. Otherwise it sends playPrePlan and tracks
     * the previewing state.
     */
    private void previewMedia(final Media media) {
        if (fragment.wsClient.local) {
            // 本地模式：读取预案对应的工程 JSON 并更新节目文件
            Observable.create(emitter -> sendMediaFile(media, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> applyProjectInfo((ProjectInfo) result), error -> ignoreError(error));
            return;
        }
        final long now = System.currentTimeMillis();
        // 5 秒后自动结束预览态
        fragment.mRecyclerView.removeCallbacks(hidePreviewTask);
        fragment.mRecyclerView.postDelayed(hidePreviewTask, 5000);
        previewing = true;
        lastPreviewTime = now;
        fragment.wsClient.requestAs(
                KommanderMsg.playPrePlan(media.getId()), Object.class).subscribe(r -> onPreviewSent((OptionalValue) r), e -> onPreviewError((Throwable) e));
    }

    /**
     * Groups are skipped; the server response is ignored and only errors are shown.
     */
    private void updatePreplan(int position) {
        MediaNode node = (MediaNode) adapter.getItem(position);
        if (node.media.isGroup()) return;
        fragment.wsClient
                .requestAs(KommanderMsg.updatePreplan(node.media.getId()), Object.class)
                .subscribe(r -> ignoreResponse((OptionalValue) r), e -> onUpdateError((Throwable) e));
    }

    private void loadMediaLibs() {
        if (loadingLibs) return;
        loadingLibs = true;
        // The TypeToken gives the response its generic List<MediaLib> type, which
        // onMediaLibsLoaded reads from the OptionalValue.
        fragment.wsClient.requestAsType(
                KommanderMsg.mediaLibs(),
                new TypeToken<List<MediaLib>>() {
                }.getType())
                .subscribe(r -> onMediaLibsLoaded((OptionalValue) r), e -> onMediaLibsError((Throwable) e));
    }

    /**
     * Emits the project loaded from assets/kommander/<media id>.json.
     */
    private static void sendMediaFile(Media media, ObservableEmitter emitter) {
        emitter.onNext(
                WSClient.loadProjectFromAssets(
                        "kommander/" + media.getId() + ".json"));
    }

    /**
     * The same program-file list goes to both the shared projectInfo and the edit fragment.
     */
    private void applyProjectInfo(ProjectInfo data) {
        fragment.projectInfo.setProgramFiles(data.getProgramFiles());
        fragment.mKommanderEditFragment.setProgramFiles(data.getProgramFiles());
    }

    private static void ignoreError(Throwable e) {
    }

    private void onPreviewSent(OptionalValue r) {
        previewing = false;
    }

    /**
     * Ends the preview state early and reports the failure.
     */
    private void onPreviewError(Throwable e) {
        previewing = false;
        fragment.showError(e);
    }

    private static void ignoreResponse(OptionalValue response) {
    }

    private void onUpdateError(Throwable throwable) {
        fragment.showError(throwable);
    }

    /**
     * Stores the libraries on projectInfo, clears both flags before rebuilding, then rebuilds the
     * panel from projectInfo.
     */
    private void onMediaLibsLoaded(OptionalValue response) {
        fragment.projectInfo.setMediaLibs((List<MediaLib>) response.get());

        loadingLibs = false;
        reloadPending = false;
        setMediaLibs(fragment.projectInfo.getMediaLibs());
    }

    private void onMediaLibsError(Throwable throwable) {
        // Only the in-flight guard is cleared; reloadPending stays set so the next tab click tries
        // again.
        loadingLibs = false;
    }

}
