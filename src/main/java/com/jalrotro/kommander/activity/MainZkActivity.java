/*
 * Shows the main control screen: a horizontal strip of module tabs, plus a content fragment that
 * is swapped for the selected tab. It works against a live WSClient or, when none was handed over,
 * against modules read from the p2.json asset. initViews wires a toolbar refresh callback that
 * reloads config and modules; loadTabs builds the tab icons, setupTabs sizes the strip, and
 * selectTab and showTab pick the fragment. Lost connections go through reconnect, which retries
 * once a second, and startPolling, which probes reachability every three seconds while the client
 * is offline; both share retryCount, client and closeable. EventBus events drive module-list,
 * branding and disconnect updates.
 */
package com.jalrotro.kommander.activity;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.CloseableActivity;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.activity.zk.BaseKSFragment;
import com.jalrotro.kommander.activity.zk.CommonFragment;
import com.jalrotro.kommander.activity.zk.EmptyFragment;
import com.jalrotro.kommander.activity.zk.KommanderFragment;
import com.jalrotro.kommander.activity.zk.ModuleFragment;
import event.ConnectionChangedEvent;
import app.result.ImageCache;
import app.result.JsonUtils;
import app.result.OptionalValue;
import app.result.NetworkReachability;
import app.result.DisplayUtils;
import app.result.ViewUtils;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Extends CloseableActivity, whose closeable field holds the connection this screen uses;
 * reconnect swaps it on each new connection.
 */
public class MainZkActivity extends CloseableActivity {

    @BindView(R.id.img_logo)
    ImageView imgLogo;
    @BindView(R.id.img_name)
    ImageView imgName;
    @BindView(R.id.text_ip)
    TextView deviceIp;
    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    private ToolbarHelper toolbarHelper;
    /**
     * Index of the highlighted tab. It survives tab reloads, so setupTabs reselects the same
     * position, and selectTab falls back to 0 when the index is past the end.
     */
    private int selectedIndex = 0;
    /**
     * Handle of the reachability poll. stopPolling disposes it before each new poll and in onStop,
     * so only one poll runs at a time.
     */
    private Disposable pollSubscription;
    /**
     * Created anew in each setupTabs call; selectTab and the click listener assume it is already
     * set.
     */
    BaseQuickAdapter<FunctionTab, BaseViewHolder> adapter;
    /**
     * Current connection, handed to each fragment in showTab. reconnect replaces it with every
     * client that connectTo returns.
     */
    public WSClient client;
    /**
     * Counts scheduled reconnect attempts; once it passes 60, reconnect stops posting retries. It
     * is reset to 0 after an online reconnect and when polling finds the server reachable.
     */
    private int retryCount = 0;
    /**
     * Set once the server ends the session in onConnectionChanged, so that onStart no longer
     * auto-reconnects a closed client.
     */
    private boolean disconnected = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zk_main;
    }

    @Override
    public void initViews() {
        // The closeable passed to this activity is expected to be a WSClient; null means there is
        // no live connection, which is handled below.
        client = (WSClient) closeable;

        // Unregistered in onDestroy, or earlier when a server-side disconnect dialog is shown.
        EventBus.getDefault().register(this);

        mRecyclerView.setKeepScreenOn(true);

        // Without a client, an offline client is created and modules come from the bundled asset.
        // Three named modules get their type overridden so showTab routes them: types 3 and 4 go
        // to CommonFragment, and 5 matches no case, so it ends at EmptyFragment.
        if (client == null) {
            client = WSClient.createOffline();
            KommanderMgr.getInstance().getModules();

            //数据
            try (InputStream is = getAssets().open("p2.json")) {
                // Gson parses the asset into FunctionTab objects. An IOException is only printed
                // and setModules is skipped, so the offline branch below shows the no-data dialog
                // if KommanderMgr still holds no modules.
                List<FunctionTab> modules = JsonUtils.getGson().fromJson(new InputStreamReader(is), new TypeToken<List<FunctionTab>>() {
                }.getType());
                for (FunctionTab module : modules) {
                    switch (module.getModuleName()) {
                        case "电源":
                            module.setModuleType(3);
                            break;
                        case "窗帘":
                            module.setModuleType(4);
                            break;
                        case "发送卡":
                            module.setModuleType(5);
                            break;
                    }
                }

                KommanderMgr.getInstance().setModules(modules);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Refresh callback. Offline, it attempts a reconnect. Online, it requests the host config
        // (for branding) and the module list side by side, rebuilds the tabs from the list, and
        // stops the spinner whether the list request succeeds or fails.
        toolbarHelper = new ToolbarHelper(MainZkActivity.this, 2, () -> {
            if (client.isOffline()) {
                reconnect();
            } else {
                toolbarHelper.startRefresh();
                //拉取主机配置
                client.requestAs(KommanderMsg.getZkConfig(), Map.class)
                        .subscribe((Consumer<OptionalValue>) response -> {
                            // The response is read as a Map holding name and logo entries; a
                            // missing entry becomes the text "null" through String.valueOf.
                            Map data = (Map) response.get();
                            applyBranding(String.valueOf(data.get("name")), String.valueOf(data.get("logo")));
                        }, (Consumer<Throwable>) error -> {
                        });

                client.fetchModuleList()
                        .subscribe((Consumer<List<FunctionTab>>) modules -> {
                            toolbarHelper.stopRefreshDelayed();

                            for (FunctionTab module : modules) {
                                if (module.getModuleType() == 1) {
                                    ProjectInfo projectInfo = module.projectInfo;
                                }
                            }
                            loadTabs(modules);
                        }, (Consumer<Throwable>) error -> {
                            // On failure the error is shown as a toast, the existing tabs stay as
                            // they are, and the spinner still stops.
                            ToastUtil.showText(KommanderError.valueOf(error));

                            toolbarHelper.stopRefreshDelayed();
                        });
            }
        });

        // Offline start: shows the stored server IP in the dimmed style, builds tabs from the
        // cached modules and branding, then starts reachability polling through
        // updateConnectionState(true).
        if (client.isOffline()) {
            deviceIp.setText(KommanderMgr.getInstance().getCurrentServer().getIp());
            deviceIp.setTextColor(0x66A1E6FF);
            ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.zk_icon_servicelist_invlide);

            toolbarHelper.stopRefreshDelayed();

            List<FunctionTab> modules = KommanderMgr.getInstance().getModules();
            // With no cached modules there is nothing to show. Dismissing the dialog disconnects,
            // and initViews returns before branding or polling are set up.
            if (modules == null) {
                AlertDialog dialog = new AlertDialog(context);
                dialog.setMessage(R.string.error_no_offline_data);
                dialog.setOkButton(R.string.close, null);
                dialog.setOnDismissListener(dialog1 -> {
                    disconnect();
                });
                dialog.show();
                return;
            }

            loadTabs(modules);

            //品牌信息
            String[] brand = KommanderMgr.getInstance().getBranding();
            // brand[0] is the name and brand[1] the logo, matching the argument order
            // applyBranding passes to setBranding.
            applyBranding(brand[0], brand[1]);

            updateConnectionState(true);
        } else {
            // Online start hands over to the toolbar helper instead of loading tabs directly here.
            toolbarHelper.btnRefresh();
        }
    }

    // 重连
    Runnable retryRunnable = () -> {
        // Each scheduled retry bumps the counter before reconnecting; this is how reconnect's
        // limit of 60 is reached. removeCallbacks only cancels the Runnable currently held in this
        // field, which the failure path reassigns.
        retryCount++;
        reconnect();
    };

    /**
     * Runs one reconnect attempt. It cancels any pending retry first so attempts never stack. It
     * then gives up after 60 retries, waits one second per attempt while Wi-Fi is down, or asks
     * ToolbarHelper.connectTo to reach the current server.
     */
    private void reconnect() {
        toolbarHelper.startRefresh();

        deviceIp.removeCallbacks(retryRunnable);

        // Example: the 61st scheduled retry makes retryCount 61, so no further retry is posted.
        // Recovery then depends on startPolling, which resets the count when the server answers.
        if (retryCount > 60) {
            Logger.log(retryCount);
            updateConnectionState(true);
        } else {
            if (!DisplayUtils.isWifiConnected()) {
                // An offline client without Wi-Fi returns here without posting a retry, so the
                // offline display stays as it is.
                if (client.isOffline()) {
                    return;
                }
                deviceIp.setText("No Wifi");
                deviceIp.setTextColor(getResources().getColor(R.color.zk_font_color));
                ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_offline);
                deviceIp.postDelayed(retryRunnable, 1000);
            } else {
                //更新状态
                deviceIp.setTextColor(getResources().getColor(R.color.zk_font_color));
                deviceIp.setText(R.string.tip_reconnecting);
                ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_offline);

                //重新搜索更新
                KServer server = KommanderMgr.getInstance().getCurrentServer();
                // connectTo delivers the chosen server wrapped in OptionalValue; its obj is the
                // new client, which may itself be offline.
                ToolbarHelper.connectTo(server, context)
                        .subscribe((Consumer<OptionalValue<KServer>>) response -> {

                            //搜索结果
                            client = (WSClient) response.get().getObj();
                            // The previous closeable is closed before the new client takes its
                            // place, so the activity's close logic owns only the latest
                            // connection.
                            if (closeable != null) {
                                closeable.close();
                            }
                            closeable = client;

                            if (client.isOffline()) {
                                deviceIp.setText(server.getIp());
                                deviceIp.setTextColor(0x66A1E6FF);
                                ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.zk_icon_servicelist_invlide);
                                toolbarHelper.stopRefreshDelayed();

                                updateConnectionState(true);
                            } else {
                                // Passing false only shows the refresh button; a running poll ends
                                // on its own once its repeatUntil sees an online client.
                                updateConnectionState(false);

                                //更新ip
                                KServer clientIp = response.get();
                                // The returned server becomes the current one, so the IP display
                                // and later reachability checks use it.
                                KommanderMgr.getInstance().selectServer(clientIp);

                                //更新ip
                                deviceIp.removeCallbacks(retryRunnable);
                                ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_norwebset);
                                deviceIp.setText(KommanderMgr.getInstance().getCurrentServer().getIp());
                                toolbarHelper.btnRefresh();
                                // The counter resets after a successful online reconnect.
                                retryCount = 0;
                            }
                        }, (Consumer<Throwable>) error -> {
                            //连接失败
                            if (error instanceof KommanderError
                                    && ((KommanderError) error).code == -4) {
                                // Error code -4 ends the session through disconnect instead of
                                // retrying; any other failure posts a new retry one second later.
                                disconnect();
                            } else {
                                // The field is replaced so that onDestroy and the next reconnect
                                // cancel this Runnable rather than the old one.
                                retryRunnable = () -> {
                                    retryCount++;
                                    reconnect();
                                };
                                deviceIp.postDelayed(retryRunnable, 1000);
                            }
                        });
            }
        }
    }

    /**
     * 开启轮询
     */
    private void startPolling() {
        // Polling runs only for an offline client. stopPolling first disposes any earlier poll so
        // that only one is active.
        if (!client.isOffline()) return;
        stopPolling();
        // Each pass emits one reachability check on the io scheduler. The next pass starts three
        // seconds after a completion, and the loop ends once the client is null or online; results
        // arrive on the main thread.
        pollSubscription = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            emitter.onNext(NetworkReachability.isServerReachable(KommanderMgr.getInstance().getCurrentServer()));
            emitter.onComplete();
        }).repeatWhen((e) -> e.flatMap(o -> Observable.timer(3L, TimeUnit.SECONDS)))
                .repeatUntil((BooleanSupplier) () -> client == null || !client.isOffline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<Boolean>) res -> {
                    // A reachable server clears the retry count, stops polling and starts a real
                    // reconnect; a false result just waits for the next pass.
                    if (res) {
                        retryCount = 0;
                        stopPolling();
                        reconnect();
                    }
                }, (Consumer<Throwable>) error -> Logger.log(error));
    }

    private void stopPolling() {
        if (pollSubscription != null && !pollSubscription.isDisposed()) {
            pollSubscription.dispose();
        }
    }

    /**
     * 显示Function详情
     */
    private void showTab(FunctionTab function) {
        // The first fragment in the manager is treated as the one currently in the content
        // container.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment currentFragment = fragments.isEmpty() ? null : fragments.get(0);
        Fragment newFragment = null;
        // Routes by module type. If the current fragment already has the right class, it is
        // reused: the client and new tab are injected and the method returns without a
        // transaction. Otherwise a new fragment is created.
        switch (function.getModuleType()) {
            case 1:
                // Type 1 has no offline view, so offline it falls through to EmptyFragment.
                if (client.isOffline()) {
                    break;
                } else if (currentFragment instanceof KommanderFragment) {
                    ((KommanderFragment) currentFragment).wsClient = client;
                    ((KommanderFragment) currentFragment).loadTab(function);
                    return;
                } else {
                    newFragment = KommanderFragment.newInstance(function);
                    ((KommanderFragment) newFragment).wsClient = client;
                }
                break;
            case 2:
                // Type 2 reuses a current ModuleFragment; otherwise it creates one through
                // BaseKSFragment.newInstance and injects the client.
                if (currentFragment instanceof ModuleFragment) {
                    ((ModuleFragment) currentFragment).client = client;
                    ((ModuleFragment) currentFragment).setTab(function);
                    return;
                } else {
                    newFragment = BaseKSFragment.newInstance(function);
                    ((BaseKSFragment) newFragment).client = client;
                }
                break;
            case 0:
            case 3:
            case 4:
                // Types 0, 3 and 4 need at least one command group; a null or empty list leaves
                // newFragment null, so EmptyFragment is shown.
                if (!(function.getCommandGroups() == null || function.getCommandGroups().isEmpty())) {
                    if (currentFragment instanceof CommonFragment) {
                        ((CommonFragment) currentFragment).apiClient = client;
                        ((CommonFragment) currentFragment).renderTab(function);
                        return;
                    } else {
                        newFragment = CommonFragment.newInstance(function);
                        ((CommonFragment) newFragment).apiClient = client;
                        break;
                    }
                }
                break;
        }

        // Any type without a fragment ends here, such as type 5, offline type 1, or an unmatched
        // value.
        if (newFragment == null) {
            if (currentFragment instanceof EmptyFragment) {
                ((EmptyFragment) currentFragment).renderTab(function);
                return;
            } else {
                newFragment = EmptyFragment.newInstance(function);
            }
        }

        // replace swaps out whatever occupies the content container for the new fragment.
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.content, newFragment);
        fm.commit();
    }

    /**
     * Decodes name and logo with ImageCache.decodeBitmap into the two header images, skipping
     * empty values. Both values are always stored in KommanderMgr so an offline start can reapply
     * them.
     */
    private void applyBranding(String name, String logo) {
        if (!TextUtils.isEmpty(name)) {
            imgName.setImageDrawable(new BitmapDrawable(getResources(), ImageCache.decodeBitmap(name)));
        }
        if (!TextUtils.isEmpty(logo)) {
            imgLogo.setImageDrawable(new BitmapDrawable(getResources(), ImageCache.decodeBitmap(logo)));
        }
        KommanderMgr.getInstance().setBranding(name, logo);
    }

    /**
     * true starts the reachability poll, which returns at once for an online client; false makes
     * the toolbar refresh button visible.
     */
    private void updateConnectionState(boolean connected) {
        if (connected) {
            startPolling();
        } else {
            toolbarHelper.btnRefresh.setVisibility(View.VISIBLE);
        }
    }

    private void setupTabs(List<FunctionTab> modules) {
        // Each tab gets the strip width divided by the visible tab count (capped at 6) plus one,
        // and half that width pads each side. Example: width 1400 with 10 modules gives 1400/7 =
        // 200 per tab and 100 padding. An empty list divides by 1.
        int itemWidth = mRecyclerView.getMeasuredWidth() / (Math.min(6, modules.size()) + 1);
        // A zero width appears before the view is measured; the whole setup is retried after the
        // next layout pass.
        if (itemWidth == 0) {
            mRecyclerView.post(() -> setupTabs(modules));
            return;
        }
        mRecyclerView.setPadding(itemWidth / 2, 0, itemWidth / 2, 0);
        //设置适配器
        adapter = new BaseQuickAdapter<FunctionTab, BaseViewHolder>(R.layout.item_function_tab, modules) {

            @Override
            protected BaseViewHolder createBaseViewHolder(View view) {
                // Each holder's width is forced to itemWidth, so every tab has the same size
                // regardless of the item layout.
                BaseViewHolder holder = super.createBaseViewHolder(view);
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.width = itemWidth;
                holder.itemView.setLayoutParams(layoutParams);
                return holder;
            }

            @Override
            protected void convert(BaseViewHolder helper, FunctionTab item) {
                // The selected flag drives the StateListDrawable built in loadTabs, switching the
                // icon to its selected variant.
                helper.itemView.setSelected(selectedIndex == helper.getAdapterPosition());
                helper.setText(R.id.title, item.getModuleName());
                helper.setImageDrawable(R.id.icon, item.drawable);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(MainZkActivity.this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tapping the current tab does nothing, which avoids a needless fragment swap.
                if (position == selectedIndex) return;

                selectTab(position);
            }
        });

        // Applies the previous index to the new list, so a reload keeps the same tab where it
        // still exists.
        selectTab(selectedIndex);
    }

    /**
     * Delegates to the toolbar helper; called from the dialogs and from the -4 connect error.
     */
    void disconnect() {
        toolbarHelper.btnDisconnect();
    }

    private void selectTab(int position) {
        // The index is stored first. An empty adapter keeps it and shows nothing; an index past
        // the end resets to 0, e.g. index 7 after loading 5 tabs selects tab 0.
        selectedIndex = position;
        if (adapter.getItemCount() == 0) {
            return;
        }

        if (position >= adapter.getItemCount()) {
            selectedIndex = 0;
        }
        // A full refresh rebinds every item, so the previously selected tab drops its selected
        // state.
        adapter.notifyDataSetChanged();
        showTab(adapter.getItem(selectedIndex));
    }

    private void loadTabs(List<FunctionTab> modules) {
        // A null list is ignored, so the current tabs stay on screen.
        if (modules == null) {
            return;
        }
        // Cached in KommanderMgr first so an offline start can rebuild the same tabs.
        KommanderMgr.getInstance().setModules(modules);

        // The two arrays share indices: each index picks a normal icon and its selected twin.
        int[] icons = {
                R.drawable.zk_tab_service,
                R.drawable.zk_tab_signle,
                R.drawable.zk_tab_general,
                R.drawable.zk_tab_voice,
                R.drawable.zk_tab_light,
                R.drawable.zk_tab_curtain,
                R.drawable.zk_tab_power,
                R.drawable.zk_tab_lift,
                R.drawable.zk_tab_projector,
                R.drawable.zk_tab_scenes,
        };

        int[] icons_sel = {
                R.drawable.zk_tab_service_sel,
                R.drawable.zk_tab_signle_sel,
                R.drawable.zk_tab_general_sel,
                R.drawable.zk_tab_voice_sel,
                R.drawable.zk_tab_light_sel,
                R.drawable.zk_tab_curtain_sel,
                R.drawable.zk_tab_power_sel,
                R.drawable.zk_tab_lift_sel,
                R.drawable.zk_tab_projector_sel,
                R.drawable.zk_tab_scenes_sel,
        };
        // Every tab icon is bounded to a 90dp square.
        int size = DisplayUtils.dpToPx(90);
        Rect bounds = new Rect(0, 0, size, size);

        int[] selected = new int[]{android.R.attr.state_selected};
        int[] normal = new int[]{-android.R.attr.state_selected};
        for (FunctionTab navigation : modules) {
            // Index 2 is the fallback. Types 1 and 2 choose their icon by type; every other type
            // matches its module name against the listed names, and an unmatched name keeps the
            // fallback.
            int iconIndex = 2;
            switch (navigation.getModuleType()) {
                case 1:
                    iconIndex = 0;
                    break;
                case 2:
                    iconIndex = 1;
                    break;
                default:
                    switch (navigation.getModuleName()) {
                        case "音频":
                            iconIndex = 3;
                            break;
                        case "亮度":
                            iconIndex = 4;
                            break;
                        case "窗帘":
                            iconIndex = 5;
                            break;
                        case "电源":
                            iconIndex = 6;
                            break;
                        case "升降机":
                            iconIndex = 7;
                            break;
                        case "投影机":
                        case "投影仪":
                            iconIndex = 8;
                            break;
                        case "场景":
                            iconIndex = 9;
                            break;
                    }
            }

            // The normal icon is shown while the tab is not selected and the selected icon while
            // it is; convert toggles this through setSelected.
            Drawable resulte = new StateListDrawable();
            resulte.setBounds(bounds);

            Drawable drawable = getDrawable(icons[iconIndex]);
            drawable.setBounds(bounds);
            ((StateListDrawable) resulte).addState(normal, drawable);
            Drawable drawableSel = getDrawable(icons_sel[iconIndex]);
            drawableSel.setBounds(bounds);
            ((StateListDrawable) resulte).addState(selected, drawableSel);
            navigation.drawable = resulte;
        }

        setupTabs(modules);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation; only the OK button disconnects, and cancel keeps the screen.
        AlertDialog dialog = new AlertDialog(context);
        dialog.setMessage(R.string.message_break_connect);
        dialog.setOkButton(R.string.title_connect_break_short, (dialog1, which) -> {
            disconnect();
        });
        dialog.setCancelButton(R.string.cancel, null);
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(final ConnectionChangedEvent event) {
        // Ignored for an offline client, whose recovery is left to polling, and while the activity
        // is finishing.
        if (client.isOffline()) return;

        if (isFinishing()) return;

        // A restored connection triggers reconnect. A lost one reads discode and deviceid from the
        // payload, defaulting to code 0 and an empty id when there is no payload.
        if (event.connected) {
            reconnect();
        } else {
            JSONObject data = (JSONObject) event.data;
            int code = 0;
            String clientId = "";
            if (data != null) {
                code = data.optInt("discode");
                clientId = data.optString("deviceid", "");
            }

            String message;
            // Codes 2, 3 and 0 pick specific messages, with code 3 naming the other device id; any
            // other code uses the generic server-break message.
            switch (code) {
                case 2:
                    message = getString(R.string.tip_server_closed);
                    break;
                case 3:
                    message = getString(R.string.tip_connect_break_by_other_device_s, clientId);
                    break;
                case 0:
                    message = getString(R.string.tip_connect_breaked);
                    break;
                default:
                    message = getString(R.string.tip_break_connect_by_server);
                    break;
            }
            AlertDialog dialog = new AlertDialog(context);
            dialog.setMessageText(message);
            dialog.setOkButton(R.string.ok, null);
            dialog.setOnDismissListener(dialog1 -> {
                disconnect();
            });
            // Touches outside the dialog cannot dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Unregistering stops further connection events from stacking more dialogs; onDestroy
            // unregisters again.
            EventBus.getDefault().unregister(MainZkActivity.this);

            // Stops onStart from auto-reconnecting after this server-side break.
            disconnected = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending retry so reconnect does not run after the activity is destroyed.
        deviceIp.removeCallbacks(retryRunnable);

        EventBus.getDefault().unregister(MainZkActivity.this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKommanderAction(KommanderAction event) {
        // Server push handling: a module-list update rebuilds the tabs from the JSON in data2, and
        // a public-config update reapplies the name and logo from data.
        switch (event.action) {
            //更新模块列表
            case "KommanderMsg_UpdateModuleList":
                loadTabs(JsonUtils.getGson().fromJson(event.data2.toString(), new TypeToken<List<FunctionTab>>() {
                }.getType()));
                break;
            case "KommanderMsg_UpdateCentreControlPublicConfiger":
                //更新logo
                JSONObject data = event.data;
                applyBranding(String.valueOf(data.opt("name")), String.valueOf(data.opt("logo")));
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Polling resumes on each start and is a no-op when online; a closed client is reconnected
        // unless the server ended the session.
        startPolling();

        if (client.isClosed() && !disconnected) {
            reconnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops while the activity is not visible, and onStart restarts it.
        stopPolling();
    }
}
