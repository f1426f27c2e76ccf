/*
 * Drives the main screen for one device family. On top of KsBaseActivity it adds a horizontal row
 * of numbered screens, a switch for live previews and layer buttons, and it turns each edit into a
 * request on serverClient. The edit fragment reports layer and bound changes through listeners set
 * in initViews. EventBus events on the main thread open an RTSP preview stream or apply new names.
 * ScreenListAdapter shows source groups as headers, lists only the expanded group's sources, and
 * reads presenter state through a back-reference the activity sets when it creates the adapter.
 */
package com.jalrotro.kommander.activity.jalrotro;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import adapter.BaseRecyclerAdapter;
import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.model.KsNameModel;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.KsEditCommands;
import com.jalrotro.kommander.widget.SelectPopup;
import com.jalrotro.kommander.widget.WindowInfoView;

import event.CardListEvent;
import event.CommandMessage;

import app.frame.Frame;
import app.frame.ProtocolCommands;

import logging.Logger;

import app.result.ViewUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainKs9800Activity extends KsBaseActivity {
    /**
     * Row of screen-number items, taken from rightViews[0] of the base layout instead of being
     * found by id.
     */
    RecyclerView layerRecyclerView;
    /**
     * Created lazily by createSourceAdapter and null until then, so onScreenName checks it before
     * use.
     */
    ScreenListAdapter sourceListAdapter;
    /**
     * Shows one item per GridConfig in screens and is refreshed in onScreenAction and
     * onScreenName.
     */
    BaseRecyclerAdapter screenNumberAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_ks9800;
    }

    @Override
    public void initViews() {
        // The base set-up runs first, and rightViews, auxSwitch and mKsEditFragment are used only
        // after it.
        super.initViews();

        layerRecyclerView = (RecyclerView) rightViews[0];
        layerRecyclerView.setVisibility(View.VISIBLE);

        auxSwitch.setVisibility(View.VISIBLE);

        // Callbacks that return an Observable hand the built request back to the fragment. The
        // others send a request here with empty result and error handlers, then refresh the shown
        // layer info.
        mKsEditFragment.setBoundChangedListener(new KommanderKsEditFragment.BoundChangedListener() {
            @Override
            public Observable checkBound(Layer layer, Bound newBound) {
                return KsEditCommands.setBound(this, layer, newBound);
            }

            @Override
            public void onLayerSelected(Layer layer) {
                updateLayerInfo(layer);
            }

            @Override
            public void onBoundAccepted(Layer layer) {
                serverClient.sendRequest(ProtocolCommands.buildPowerOn(layer)).subscribe(result -> { }, error -> { });
                updateLayerInfo(layer);
            }

            @Override
            public Observable changeSource(Layer layer, int x, int y, int z) {
                return KsEditCommands.setGroupAndSource(this, layer, x, y, z);
            }

            @Override
            public void onBoundChanged(Layer layer) {
                updateLayerInfo(layer);
            }
        });

        // Each newly created layer goes to sendLayerCommand, which sends a buildPowerOff request
        // for it.
        mKsEditFragment.setLayerCreatedListener(this::sendLayerCommand);

        layerRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Built with the screens already loaded: the local demo makes its data inside
        // super.initViews(), before this adapter exists.
        screenNumberAdapter = new BaseRecyclerAdapter<GridConfig>(R.layout.item_layer_screen, screens) {

            @Override
            protected void convert(ItemHolder holder, GridConfig item) {
                // The position comes from the holder, so titles are 1-based: the first item shows
                // screen 1.
                int pos = holder.getAdapterPosition();
                holder.setText(R.id.text_view, getString(R.string.screen_title_format, pos + 1));
                // Only the item whose position matches the fragment's current screen index is
                // marked selected.
                holder.itemView.setSelected(mKsEditFragment.getCurrentScreenIndex() == pos);
            }
        };
        layerRecyclerView.setAdapter(screenNumberAdapter);
        layerRecyclerView.addOnItemTouchListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem item, View view, int position) {
                // The old index is read before selectScreen changes it, so both the new and the
                // previous item can be rebound. The empty payload asks for a partial rebind of
                // just those two rows.
                int i = mKsEditFragment.getCurrentScreenIndex();
                mKsEditFragment.selectScreen(position);
                item.notifyItemChanged(position, "");
                item.notifyItemChanged(i, "");
            }
        });
    }

    @OnCheckedChanged
    void auxChangedListener(CompoundButton button) {
        // Switch changes made while presenter is null are ignored.
        if (presenter != null) {
            presenter.setKeepOpen(button.isChecked());
            mKsEditFragment.setAllTexturesShown(button.isChecked());
            // Rebinding every row makes onBindViewHolder attach or hide each preview TextureView
            // to match the new keep-open state.
            sourceListAdapter.notifyDataSetChanged();

            // A query request is sent only when switching on with no stream URI yet; switching off
            // sends nothing.
            if (button.isChecked() && presenter.getSourceUri() == null) {
                serverClient.sendRequest(ProtocolCommands.buildQuery()).subscribe(result -> { }, error -> { });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commonEvent(CommandMessage commandMessage) {
        // Only command 0x32 is handled, and its data bytes are taken as a raw IP address.
        if (commandMessage.command == 0x32) {
            try {
                // an all-0xFF address falls back to the default stream
                if (Arrays.equals(commandMessage.data, new byte[]{-1, -1, -1, -1})) {
                    presenter.openPath(DisplayConfig.rtspUrl);
                } else {
                    String host = InetAddress.getByAddress(commandMessage.data).getHostAddress();
                    Uri uri = Uri.parse(String.format("rtsp://%s:8554", host));
                    // The stream is reopened only when the URI differs from the current source, so
                    // a repeated message does not restart it.
                    if (!uri.equals(presenter.getSourceUri()))
                        presenter.openUri(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendLayerCommand(Layer layer) {
        serverClient.sendRequest(ProtocolCommands.buildPowerOff(layer)).subscribe(result -> { }, error -> { });
    }

    /**
     * Called by the timer in onScreenAction. The tick value is not read; a buildClear request is
     * returned instead.
     */
    private ObservableSource fetchScreenState(Long tick) {
        return serverClient.sendRequest(ProtocolCommands.buildClear());
    }

    private static void onRequestSuccess(Frame frame) {
    }

    private static void onRequestError(Throwable e) {
    }

    @Override
    public KsBaseActivity.SourceAdapter createSourceAdapter() {
        // Built once and then reused. The activity back-reference must be set before binding,
        // because onBindViewHolder reads activity.presenter.
        if (sourceListAdapter == null) {
            sourceListAdapter = new ScreenListAdapter(sources);
            sourceListAdapter.activity = this;
        }
        return sourceListAdapter;
    }

    @Override
    public void showSourceMenu(final Source source, View v) {
        // Only the more button opens a menu; other view ids do nothing.
        switch (v.getId()) {
            case R.id.more_button:
                // Maps menu positions to group values: position 0 is the edit action (0), and
                // positions 1 and 2 set groups 17 and 18.
                int[] groups = new int[]{0, 17, 18};
                List<String> items = new ArrayList<>();
                items.add(getString(R.string.source_edit_action));
                // Bandwidth entries are added only when isHddp4k is true; otherwise the menu holds
                // just the edit action.
                if (source.isHddp4k()) items.addAll(Arrays.asList(getResources().getStringArray(R.array.hdmi_bandwidth)));
                OnItemClickListener2 listener = new OnItemClickListener2() {
                    @Override
                    public void onItemClick(MenuItem item, View view, int position) {
                        if (position == 0) {
                            showSourceNameDialog(source);
                        } else {
                            // The group is stored on the source first, and the timing request is
                            // then built from its group, start and end.
                            source.group = groups[position];
                            serverClient.sendRequest(ProtocolCommands.buildTiming(source.group, source.start, source.end)).subscribe(result -> { }, error -> { });
                        }
                    }
                };
                SelectPopup popup = new SelectPopup(context, listener, new BaseRecyclerAdapter<String>(R.layout.item_source_menu, items) {
                    @Override
                    protected void convert(ItemHolder holder, String item) {
                        holder.setText(R.id.menu_text_view, item);
                        // A stored group of 1 is rewritten to 17 on the source itself, so the
                        // first bandwidth entry shows as checked.
                        if (source.group == 1) {
                            source.group = 17;
                        }
                        // A row is checked when the source's group equals the value mapped to its
                        // position, so group 0 checks the edit row.
                        holder.setVisible(R.id.check_input_source, source.group == groups[holder.getAdapterPosition()]);
                    }
                });
                popup.showAsDropDown(v);
        }
    }

    @OnClick
    void layerCloseAll() {
        // A null result from the fragment means no request is sent. The three layer buttons below
        // follow the same pattern.
        GridConfig config = mKsEditFragment.releaseScreen();
        if (config != null) {
            serverClient.sendRequest(ProtocolCommands.buildPlayback(config)).subscribe(result -> { }, error -> { });
        }
    }

    @OnClick
    void layerClose() {
        Layer layer = mKsEditFragment.removeSelectedLayer();
        if (layer != null) {
            serverClient.sendRequest(ProtocolCommands.buildInputOff(layer)).subscribe(result -> { }, error -> { });
        }
    }

    @OnClick
    void layerTop() {
        Layer layer = mKsEditFragment.bringSelectedToFront();
        if (layer != null) {
            serverClient.sendRequest(ProtocolCommands.buildSelectInput(layer)).subscribe(result -> { }, error -> { });
        }
    }

    @OnClick
    void layerBottom() {
        Layer layer = mKsEditFragment.sendSelectedToBack();
        if (layer != null){
            serverClient.sendRequest(ProtocolCommands.buildInputOn(layer)).subscribe(result -> { }, error -> { });
        }
    }

    @Override
    public int getRequestTimeout() {
        return 200;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 with RESULT_OK refreshes the screens as a screen action with no event;
        // other results are ignored here.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            onScreenAction(null);
        }
    }

    @Override
    public void onScreenAction(CardListEvent event) {
        super.onScreenAction(event);
        // Null-checked because the adapter only exists after initViews.
        if (screenNumberAdapter != null) screenNumberAdapter.setData(screens);
        String productName = KommanderMgr.getInstance().getCurrentServer().getProductName();
        // Only two product names trigger the follow-up: one second later, fetchScreenState sends a
        // buildClear request, and its reply and errors go to empty handlers.
        if (productName.equals("KS9800B") || productName.equals("GW20A")) {
            Observable.timer(1L, TimeUnit.SECONDS)
                    .flatMap(this::fetchScreenState)
                    .subscribe(result -> onRequestSuccess((Frame) result),
                            error -> onRequestError((Throwable) error));
        }
    }

    /**
     * Flat list of group headers in which the expanded group's sources follow its own header.
     * Example with three groups and expandedGroup 1 holding two sources: position 0 shows group 1,
     * position 1 shows group 2, positions 2 and 3 are its sources, and position 4 shows group 3.
     */
    public static class ScreenListAdapter extends KsBaseActivity.SourceAdapter {
        KsBaseActivity activity;

        /**
         * Index of the group whose sources are listed, where -1 means all groups are collapsed. It
         * starts at 0, so the first group opens expanded.
         */
        private int expandedGroup = (0);
        private List<List<Source>> groups;

        public ScreenListAdapter(List<List<Source>> groups) {
            super(android.R.layout.simple_list_item_1);
            this.groups = groups;
        }

        @Override
        public int getItemViewType(int i) {
            // Type 0 is a header and type 1 is a source row. Headers sit at or before
            // expandedGroup, sources fill the next size positions, and headers follow again after
            // that.
            if (expandedGroup < 0) return 0;
            if (i <= expandedGroup) {
                return 0;
            } else if (i <= expandedGroup + groups.get(expandedGroup).size()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // Source rows use their own layout, with the more button shown and registered for
                // clicks.
                ItemHolder holder = new ItemHolder(getItemView(parent, R.layout.item_input_source));
                holder.addOnClickListener(R.id.more_button);
                holder.setVisible(R.id.more_button, true);
                return holder;
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int i) {
            if (holder.getItemViewType() == 0) {
                // Headers after the expanded group are shifted down by its size, so the size is
                // subtracted to get the group index. In the example above, position 4 gives group
                // index 2.
                int groupPos = expandedGroup >= 0 && i > expandedGroup ? i - groups.get(expandedGroup).size() : i;
                // -1 is the ARGB int for opaque white.
                holder.setTextColor(android.R.id.text1, -1);
                holder.setText(android.R.id.text1, MyApp.getInstance().getString(R.string.source_group, groupPos + 1));
            } else {
                // Subtracting the header positions up to and including the expanded one gives the
                // source index within the group.
                Source source = groups.get(expandedGroup).get(i - expandedGroup - 1);
                Source selected = KSData.getCurrent().getSelectedSource();
                Logger.debug(source, selected);
                // The highlight test compares only start and end.
                boolean isSelected = selected.start == source.start && selected.end == source.end;

                holder.setText(R.id.source_name_text_view, KSData.getCurrent().getSourceName(source, source.toString()));
                holder.setSelected(R.id.source_name_text_view, source.isLarge());

                if (source.isLarge()) {
                    holder.setText(R.id.title_input_source_time, source.width + "x" + source.height);
                    holder.setVisible(R.id.title_input_source_time, true);
                } else {
                    holder.setVisible(R.id.title_input_source_time, false);
                }
                holder.itemView.setBackgroundResource(isSelected ? R.drawable.shape_list_selected : 0);
                // With previews on, the row background is black; otherwise it uses the fixed
                // colour.
                holder.getView(R.id.bg_layout_source).setBackgroundColor(activity.presenter.isKeepOpen() ? Color.BLACK : 0xff2f3341);
                final TextureView view = (TextureView) holder.getView(R.id.video_view);
                // The TextureView is bound to the presenter only while keep-open is on. INVISIBLE
                // hides it but keeps its layout space.
                if (activity.presenter.isKeepOpen()){
                    activity.presenter.bindTextureViewItem(view, source);
                    view.setVisibility(View.VISIBLE);
                }
                else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onItemClick(int i) {
            // Clicking the expanded header collapses it.
            if (i == expandedGroup) {
                expandedGroup = -1;
                notifyDataSetChanged();
            } else {
                // x is the offset into the expanded group's sources, and it falls outside
                // 0..size-1 for any header.
                int x = i - expandedGroup - 1;
                if (expandedGroup < 0 || x < 0 || x >= groups.get(expandedGroup).size()) {
                    // For a header below the expanded group, the source rows above it are
                    // subtracted to get its group index. Example: with expandedGroup 1 holding two
                    // sources, a click at 4 gives x 2, so group 2 expands. With nothing expanded,
                    // x equals i and i is used as is.
                    expandedGroup = expandedGroup >= 0 && x >= 0 ? i - groups.get(expandedGroup).size() : i;
                    notifyDataSetChanged();
                    // Posted so the scroll runs after the list has been rebound with the new item
                    // count.
                    activity.mSourceRecyclerView.post(this::scrollToExpandedGroup);
                } else {
                    int selectPos = -1;
                    // The old selected row is only on screen when it belongs to the expanded
                    // group, at position group plus index plus one. Otherwise selectPos stays -1.
                    if (expandedGroup == KSData.getCurrent().getSelectedSource().start) {
                        selectPos = KSData.getCurrent().getSelectedSource().start + KSData.getCurrent().getSelectedSource().end + 1;
                    }
                    // The shared selected source stores the group index in start and the index
                    // within the group in end, and both changed rows are rebound.
                    KSData.getCurrent().getSelectedSource().start = expandedGroup;
                    KSData.getCurrent().getSelectedSource().end = x;
                    notifyItemChanged(i, "");
                    notifyItemChanged(selectPos, "");
                }
            }
        }

        private void scrollToExpandedGroup() {
            activity.mSourceRecyclerView.scrollToPosition(expandedGroup);
        }

        @Override
        public Source getItemAt(int i) {
            // Header positions and a collapsed list return null; only source rows yield a Source.
            if (expandedGroup < 0) return null;
            if (i <= expandedGroup) return null;
            i -= expandedGroup + 1;
            if (i >= groups.get(expandedGroup).size()) return null;
            return groups.get(expandedGroup).get(i);
        }

        @Override
        public void setGroups(List<List<Source>> groups) {
            this.groups = groups;
            // An expanded index past the new list's end would be out of range, so the list
            // collapses instead.
            if (expandedGroup >= groups.size()) expandedGroup = -1;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Collapsed, there is one row per group. Expanded, the count is the groups plus the
            // expanded group's sources. The empty check avoids reading group 0 of an empty list,
            // since expandedGroup starts at 0.
            return expandedGroup < 0 ? groups.size() :
                    groups.size() == 0 ? 0 : groups.size() + groups.get(expandedGroup).size();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenName(KsNameModel nameModel) {
        // The name model is stored first, so every adapter and view refreshed below reads the new
        // names.
        KSData.getCurrent().setNameModel(nameModel);

        if (sourceListAdapter != null) {
            sourceListAdapter.notifyDataSetChanged();
        }
        if (aadapter != null) {
            aadapter.notifyDataSetChanged();
        }
        if (screenNumberAdapter != null) {
            screenNumberAdapter.notifyDataSetChanged();
        }

        mKsEditFragment.invalidate();

        Logger.debug("??");
        // Every child of the fragment is cast to WindowInfoView, so it must hold only such views.
        for (int i = 0; i < mKsEditFragment.getChildCount(); i += 1) {
            WindowInfoView v = (WindowInfoView) mKsEditFragment.getChildAt(i);
            v.refreshInfo();
        }
    }

    @Override
    public void showSettingsMenu(View anchor) {
        // Six entries in this order; SettingsMenuListener gets this activity to act on the chosen
        // one.
        ViewUtils.showBelow(SelectPopup.createPopup(context,
                new SettingsMenuListener(this), getString(R.string.calibrate)
                , getString(R.string.settings)
                , getString(R.string.brightness)
                , getString(R.string.faq)
                , getString(R.string.reset)
                , getString(R.string.version_info)), anchor);
    }

}
