/*
 * Lays out a tab's command groups as a grid of buttons and sends a tapped button's command
 * packages, either through CommandExecutor in device mode or command by command over WebSocket,
 * UDP multicast or a cached TCP socket. initViews restores the tab from the JSON arguments and
 * waits for layout before calling renderTab, which places one label and a run of buttons per
 * group. A click calls runPackages, which chains sendCommandWithDelay calls in order and, on
 * success, records the package through setPackageSelected. The multicast socket, the socket cache
 * and the selection map are static, so every instance of the fragment shares them.
 */
package com.jalrotro.kommander.activity.zk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.jalrotro.kommander.AppConfig;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.http.CommandExecutor;
import com.jalrotro.kommander.model.CommandPackages;
import com.jalrotro.kommander.model.CommonCommand;
import com.jalrotro.kommander.model.CommonCommandGroup;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import app.result.DisplayUtils;
import app.result.JsonUtils;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.R;

import androidx.collection.LruCache;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import logging.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class CommonFragment extends BaseFragment implements KommanderCallback {
    private FunctionTab tab;
    ScrollView mScrollView;
    HorizontalScrollView mHorizontalScrollView;
    GridLayout mGridLayout;
    public WSClient apiClient;

    /**
     * Maps tab guid to a map from group guid to the guid of the package last run successfully in
     * that group, so each group holds at most one selection. Being static, it outlives the
     * fragment and is read back when a tab is rendered again.
     */
    private static Map<String, Map<String, String>> selectedStates = new HashMap<>();
    /**
     * Keeps up to five open TCP sockets keyed by address. LruCache calls entryRemoved on eviction,
     * on remove and when put replaces a key, so the socket that leaves the cache is closed each
     * time.
     */
    private static LruCache<InetSocketAddress, Socket> socketCache = new LruCache<InetSocketAddress, Socket>(5) {
        @Override
        protected void entryRemoved(boolean evicted, InetSocketAddress key, Socket oldValue, Socket newValue) {
            try {
                oldValue.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Created by the first multicast send and closed in onDestroy; every read and write of this
     * field happens under the CommonFragment class lock.
     */
    private static DatagramSocket multicastSocket;


    /**
     * Nothing is sent until the result is subscribed. A command whose bytes can't be built adds an
     * error entry in its place. concatDelayError holds back errors until the last command has run,
     * so one bad command does not stop the rest.
     */
    public static Observable<Boolean> sendPackages(WSClient apiClient, CommandPackages commandPackages, String tabGuid, String groupGuid , int lineMax ){
        if (AppConfig.isDeviceMode) {
            return CommandExecutor.executePackages(apiClient, commandPackages, tabGuid, groupGuid, lineMax);
        }
        List<CommonCommand> commands = commandPackages.getCommands();
        List<Observable<Boolean>>  list = new ArrayList<>(commands.size());
        for (CommonCommand command : commands) {
            try {
                byte[] bs = command.getCommandBytes(tabGuid, groupGuid,lineMax);
                list.add(sendCommandWithDelay(apiClient, command, bs));
            } catch (Exception e) {
                list.add(Observable.error(new KommanderError(MyApp.getInstance().getString(R.string.error_invalid_cmd_s, command.getName()))));
            }
        }
        return Observable.concatDelayError(list).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Connection type 1 goes out as a UDP datagram and 2 over a TCP socket, while any other
     * positive type fails. Zero or less goes through apiClient as a KommanderMsg built from the
     * command text, so bs is only checked for null there, and any reply counts as success.
     */
    private static Observable<Boolean> sendCommand(WSClient apiClient, CommonCommand command, byte[] bs) {
        if (bs == null) {
            return Observable.error(new RuntimeException(MyApp.getInstance().getString(R.string.error_invalid_cmd)));
        }
        if (command.getConnectionType() > 0) {
            switch (command.getConnectionType()) {
                case 1: {// multicast
                    // Observable.create routes exceptions thrown in this block, such as a failed
                    // host lookup or send, to the subscriber's onError.
                    return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                        Logger.log(command.getCommandText());
                        InetAddress address = InetAddress.getByName(command.getAddress());
                        DatagramPacket packet = new DatagramPacket(bs, bs.length, address, command.getPort());
                        // Only creation and sending share the lock, so two sends can't both create
                        // the socket and onDestroy can't close it in the middle of a send.
                        synchronized (CommonFragment.class) {
                            if(multicastSocket==null){
                                multicastSocket = new MulticastSocket();
                            }
                            multicastSocket.send(packet);
                        }
                        emitter.onNext(true);
                        emitter.onComplete();
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                }
                case 2: {// socket
                    return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                        Logger.log(command.getCommandText(), command.getPort());
                        InetSocketAddress isa = new InetSocketAddress(command.getAddress(), command.getPort());
                        Socket s = socketCache.get(isa);
                        // A cached socket that is not connected is replaced. A new Socket starts
                        // unbound, so connect runs with a 1500 ms timeout before the socket is
                        // cached, and put closes any socket it replaces.
                        if (s == null || !s.isConnected()) {
                            s = new Socket();
                            s.setKeepAlive(true);
                            if (!s.isBound()) {
                                s.connect(isa, 1500);
                            }
                            socketCache.put(isa, s);
                        }
                        // A failed write removes the cached socket, so the next command to this
                        // address reconnects. The error is then passed on to the emitter.
                        try {
                            s.getOutputStream().write(bs);
                            s.getOutputStream().flush();
                        } catch (IOException e) {
                            socketCache.remove(isa);
                            throw e;
                        }
                        emitter.onNext(true);
                        emitter.onComplete();
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                }
                default: {
                    return Observable.error(new KommanderError("not support"));
                }
            }

        }
        return apiClient.requestAs(KommanderMsg.executeCmd(command, command.getCommandText()), Object.class).flatMap(c -> Observable.just(true));
    }


    /**
     * Shows a loading dialog, sends each command in order and dismisses the dialog when the chain
     * ends, whether it fails or completes. successAction runs only if every command succeeds.
     * Unlike sendPackages, getCommandBytes is called here without tab, group or line context.
     */
    public static void runPackages(Context context, WSClient apiClient, CommonCommandGroup group, CommandPackages commandPackages, Action successAction) {
        if (AppConfig.isDeviceMode) {
            CommandExecutor.runTask(context, CommandExecutor.buildPackagesTask(apiClient, commandPackages), successAction);
            return;
        }
        List<CommonCommand> commands = commandPackages.getCommands();
        Dialog loadingDialog = new CenteredDialog(context);
        loadingDialog.show();
        List<Observable<Boolean>>  list = new ArrayList<>(commands.size());
        for (CommonCommand command : commands) {
            try {
                byte[] bs = command.getCommandBytes();
                list.add(sendCommandWithDelay(apiClient, command, bs));
            } catch (Exception e) {
                // An exception that is already a KommanderError keeps its own message; anything
                // else becomes a message naming the command.
                Throwable tr = e;
                if (!(tr instanceof KommanderError)) {
                    tr = new KommanderError(MyApp.getInstance().getString(R.string.error_invalid_cmd_s, command.getName()));
                }
                list.add(Observable.error(tr));
            }
        }
        Observable.concatDelayError(list).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> Logger.log(result), tr -> {
                            String errorMessage;
                            // A CompositeException lists every failure, joined with commas. The
                            // trailing comma is removed, and exp.size() goes into the message as
                            // well.
                            if (tr instanceof CompositeException) {
                                StringBuilder sb = new StringBuilder();
                                CompositeException exp = ((CompositeException) tr);
                                for (Throwable t : exp.getExceptions()) {
                                    sb.append(t);
                                    sb.append(',');
                                }
                                sb.deleteCharAt(sb.length() - 1);
                                errorMessage = MyApp.getInstance().getString(R.string.error_cmds_execude_failed_sd, sb.toString(), exp.size());
                            } else {
                                // A single failure arrives as itself, because concatDelayError
                                // wraps errors in a CompositeException only when more than one
                                // occurred.
                                errorMessage = MyApp.getInstance().getString(R.string.error_cmd_execude_failed_s,KommanderError.valueOf(tr));
                            }
                            ToastUtil.showText(errorMessage);
                            loadingDialog.dismiss();
                        },
                        () -> {
                            if (successAction != null) {
                                successAction.run();
                            }
                            loadingDialog.dismiss();
                        });
    }


    /**
     * The tab is stored as JSON under the key data, which initViews parses back, so both places
     * must use the same key and type.
     */
    public static CommonFragment newInstance(FunctionTab data) {
        Bundle args = new Bundle();
        CommonFragment fragment = new CommonFragment();
        String s = JsonUtils.getGson().toJson(data);
        args.putString("data", s);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each result is held back for the command's delay in milliseconds, and concat starts the next
     * command only after that, so a delay of 500 puts half a second between two sends. retryWhen
     * never resubscribes here: it turns every error into a KommanderError carrying the command
     * name, which replaces the original cause.
     */
    public static Observable<Boolean> sendCommandWithDelay(WSClient apiClient, CommonCommand command, byte[] bs) {
        return sendCommand(apiClient, command, bs)
                .flatMap(result -> Observable.timer(command.getDelayTime(), TimeUnit.MILLISECONDS).flatMap(c -> Observable.just(result)))
                .retryWhen(tObservable -> tObservable.flatMap(throwable -> Observable.error(new KommanderError(command.getName()))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onDestroy() {
        // The socket is static, so closing it affects every instance; nulling it lets the next
        // multicast send create a new one.
        synchronized (CommonFragment.class) {
            if(multicastSocket!=null){
                multicastSocket.close();
                multicastSocket = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Each group takes one or more lines of at most lineNum buttons, with a label cell at index 0
     * spanning those lines. In vertical style the lines are rows and the labels sit in column 0.
     * Orientation 2 turns the lines into columns, with the labels in row 0. Children are added per
     * group as a label followed by its buttons, an order setPackageSelected relies on to find a
     * button by index.
     */
    public void renderTab(FunctionTab tab) {
        this.tab = tab;
        mGridLayout.removeAllViews();
        List<CommonCommandGroup> commandGroups = tab.getCommandGroups();
        int lineNum = tab.getLineMaxNum();
        // 分通道显示水平显示的按钮方向
        boolean isHorizontalStyle = tab.getOrientation() == 2;
        // 按钮的大小和间距
        int buttonWidth = DisplayUtils.dpToPx(80), buttonHeight = DisplayUtils.dpToPx(40);
        int buttonMarginH = DisplayUtils.dpToPx(10), buttonMarginV = DisplayUtils.dpToPx(10);
        int[] groupLines = new int[commandGroups.size()];
        // 通道索引栏
        int maxGroupColumn = 0, totalLine = 0;
        for (int i = 0; i < commandGroups.size(); i++) {
            CommonCommandGroup group = commandGroups.get(i);
            int column = group.getCommandPackages().size();
            maxGroupColumn = Math.max(maxGroupColumn, column);
            // This rounds up, and lineNum must be at least 1 because it is the divisor. For
            // example, 7 packages with lineNum 3 give 6/3+1 = 3 lines, and 3 packages give 1. An
            // empty group still takes one line, since -1/3 is 0 in Java.
            int lines = (column - 1) / lineNum + 1;
            groupLines[i] = lines;
            totalLine += lines;
        }
        // With lineNum 5 and groups of 2 and 3 packages, groupColumn is 3, so the grid is no wider
        // than its largest group needs.
        int groupColumn = Math.min(lineNum, maxGroupColumn);
        if (isHorizontalStyle) {
            mGridLayout.setColumnCount(totalLine);
            mGridLayout.setRowCount(groupColumn + 1);
        } else {
            mGridLayout.setRowCount(totalLine);
            mGridLayout.setColumnCount(groupColumn + 1);
        }
        // This is an estimate in pixels, in which each cell is a button plus a margin on both
        // sides. It is only used to decide centering.
        int gridWidth = (buttonWidth + buttonMarginH + buttonMarginH) * mGridLayout.getColumnCount();
        int gridHeight = (buttonHeight + buttonMarginV + buttonMarginV) * mGridLayout.getRowCount();
        // 通用单个按钮的特殊样式
        int btnBgRes = R.drawable.zk_btn_general;
        // A single vertical group with at most three buttons per line gets larger buttons. Its
        // label is hidden below, so the width leaves out the label column.
        if (!isHorizontalStyle && groupColumn <= 3 && commandGroups.size() == 1) {
            btnBgRes = R.drawable.zk_btn_general_big;
            buttonWidth = DisplayUtils.dpToPx(213);
            buttonMarginH = DisplayUtils.dpToPx(45);
            buttonMarginV = DisplayUtils.dpToPx(18);
            gridWidth = (buttonWidth + buttonMarginH + buttonMarginH) * (mGridLayout.getColumnCount() - 1);
            gridHeight = (buttonHeight + buttonMarginV + buttonMarginV) * mGridLayout.getRowCount();
        }
        // 居中
        FrameLayout.LayoutParams gridLayoutParams = (FrameLayout.LayoutParams) mGridLayout.getLayoutParams();
        int gravity = 0;
        // initViews sets these minimums from the outer scroll view before renderTab runs. On each
        // axis where the grid is smaller than that area, it is centered; otherwise gravity stays
        // 0.
        if (gridWidth < mScrollView.getMinimumWidth()) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        if (gridHeight < mScrollView.getMinimumHeight()) {
            gravity |= Gravity.CENTER_VERTICAL;
        }
        gridLayoutParams.gravity = gravity;
        mGridLayout.setLayoutParams(gridLayoutParams);
        // 按钮统一布局参数
        FrameLayout.LayoutParams btnLayoutParams = new FrameLayout.LayoutParams(
                buttonWidth,
                buttonHeight);
        btnLayoutParams.gravity = Gravity.CENTER;
        int lineIndex = 0;
        for (int i = 0; i < commandGroups.size(); i++) {
            CommonCommandGroup group = commandGroups.get(i);
            int lines = groupLines[i];
            // 通道索引
            TextView tx1 = new TextView(context);
            GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
            params1.setMargins(buttonMarginH, buttonMarginV, buttonMarginH, buttonMarginV);
            if (isHorizontalStyle) {
                params1.rowSpec = GridLayout.spec(0, 1, 0f);
                params1.columnSpec = GridLayout.spec(lineIndex, lines, 0f);
                // The label is sized so that, with its own margins, it fills the lines it spans.
                // With 2 lines, an 80 dp button and 10 dp margins, it is 100*2-20 = 180 dp wide,
                // and 100 dp of right padding keeps the text over the first line. The vertical
                // branch does the same along rows.
                params1.width = (buttonWidth + buttonMarginH + buttonMarginH) * lines - buttonMarginH - buttonMarginH;
                params1.height = buttonHeight;
                tx1.setPadding(0, 0, params1.width - buttonWidth, 0);
            } else {
                params1.rowSpec = GridLayout.spec(lineIndex, lines, 0f);
                params1.columnSpec = GridLayout.spec(0, 1, 0f);
                params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tx1.setMaxWidth(buttonWidth);
                params1.height = (buttonHeight + buttonMarginV + buttonMarginV) * lines - buttonMarginV - buttonMarginV;
                tx1.setPadding(0, 0, 0, params1.height - buttonHeight);
            }
            tx1.setGravity(Gravity.CENTER);
            tx1.getPaint().setFakeBoldText(true);
            tx1.setTextColor(0xFFFFFEFE);
            tx1.setText(group.getGroupName());
            // With one group the label is still added but has zero size and is gone, so child
            // indexes follow the same label-then-buttons order.
            if (commandGroups.size() == 1) {
                params1.width = 0;
                params1.height = 0;
                tx1.setVisibility(View.GONE);
            }
            mGridLayout.addView(tx1, params1);
            // 按钮
            for (int j = 0; j < group.getCommandPackages().size(); j++) {
                CommandPackages commandPackages = group.getCommandPackages().get(j);
                // 布局参数
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Half margins around a widened cell give the same total size as a label cell:
                // buttonWidth + marginH plus two halves of marginH makes buttonWidth + 2*marginH.
                params.setMargins(buttonMarginH / 2, buttonMarginV / 2, buttonMarginH / 2, buttonMarginV / 2);
                params.width = buttonWidth + buttonMarginH;
                params.height = buttonHeight + buttonMarginV;
                // Index 0 holds the label, so buttons start at 1. With groupColumn 3, package j =
                // 4 lands at index 2 of the group's second line.
                int column = j % groupColumn + 1;
                int line = lineIndex + j / groupColumn;
                // 根据分通道的排列方向，设置按钮索引
                if (isHorizontalStyle) {
                    params.rowSpec = GridLayout.spec(column, 1, 0f);
                    params.columnSpec = GridLayout.spec(line, 1, 0f);
                } else {
                    params.rowSpec = GridLayout.spec(line, 1, 0f);
                    params.columnSpec = GridLayout.spec(column, 1, 0f);
                }

                // 绑定事件
                FrameLayout frameLayout = new FrameLayout(context);
                TextView tx = new TextView(context);
                tx.setBackgroundResource(btnBgRes);
                tx.setTextColor(getResources().getColorStateList(R.color.zk_font_module_button_text));
                tx.setText(commandPackages.getPackageName());
                tx.setGravity(Gravity.CENTER);
                frameLayout.addView(tx, btnLayoutParams);
                // The package is marked selected only after a successful run. The analytics event
                // is logged at tap time whatever the outcome, and for module type 8 it also
                // includes the tab guid.
                frameLayout.setOnClickListener(view -> {
                    runPackages(context, apiClient, group, commandPackages,
                            () -> {
                                setPackageSelected(this.tab.getGuid(), group.getGuid(), commandPackages.getGuid());
                            });
                    if(tab.getModuleType() == 8){
                        AppConfig.logEvent( tab.getModuleName(), tab.getGuid()+"-"+ group.getGroupName()+ "-" +commandPackages.getPackageName());
                    }
                    else {
                        AppConfig.logEvent( tab.getModuleName(), group.getGroupName()+ "-" +commandPackages.getPackageName());
                    }
                });
                mGridLayout.addView(frameLayout, params);
                // 根据状态，设置样式
                frameLayout.setSelected(isPackageSelected(this.tab.getGuid(), group.getGuid(), commandPackages.getGuid()));
            }
            lineIndex += lines;
        }
    }

    /**
     * Returns true only when this package is the one recorded for the group in that tab; an
     * unknown tab or group gives false.
     */
    public boolean isPackageSelected(String tbcGuid, String groupGuid, String packageGuid) {
        Map<String, String> tabStates = selectedStates.get(tbcGuid);
        if (tabStates == null) {
            return false;
        }
        String oldPackageId = tabStates.get(groupGuid);
        if (oldPackageId == null) {
            return false;
        }
        return oldPackageId.equals(packageGuid);
    }

    /**
     * Records the package even when no tab is rendered, then updates only the buttons that change.
     * The child index counts one label plus each package for every earlier group. With groups of 3
     * and 2 packages, the second package of the second group is child 6: label 0, buttons 1 to 3,
     * label 4, then buttons 5 and 6.
     */
    public void setPackageSelected(String tbcGuid, String groupGuid, String packageGuid) {
        Map<String, String> tabStates = selectedStates.get(tbcGuid);
        if (tabStates == null) {
            tabStates = new HashMap<>();
            selectedStates.put(tbcGuid, tabStates);
        }
        String oldPackageId = tabStates.get(groupGuid);
        tabStates.put(groupGuid, packageGuid);

        if (tab == null) {
            return;
        }
        if (packageGuid == null || packageGuid.equals(oldPackageId)) {
            return;
        }
        int lineIndex = 0;
        for (CommonCommandGroup group : tab.getCommandGroups()) {
            if (Objects.equals(groupGuid, group.getGuid())) {
                for (CommandPackages commandPackages : group.getCommandPackages()) {
                    lineIndex++;
                    if (Objects.equals(commandPackages.getGuid(), packageGuid)) {
                        mGridLayout.getChildAt(lineIndex).setSelected(true);
                    } else if (Objects.equals(commandPackages.getGuid(), oldPackageId)) {
                        mGridLayout.getChildAt(lineIndex).setSelected(false);
                    }
                }
                return;
            }
            lineIndex += group.getCommandPackages().size() + 1;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zk_common;
    }

    @Override
    public void initViews() {
        tab = JsonUtils.getGson().fromJson(getArguments().getString("data"), FunctionTab.class);
        if(tab.getModuleType() == 8){
            requireView().findViewById(R.id.root_view).setBackground(null);
        }
        // Posting waits until the views are laid out, so the outer scroll view's measured size is
        // known. Its inner area, without padding, becomes the minimum size that renderTab compares
        // against when centering.
        mGridLayout.post(() -> {
            mScrollView.setMinimumWidth(mHorizontalScrollView.getMeasuredWidth() - mHorizontalScrollView.getPaddingLeft() - mHorizontalScrollView.getPaddingRight());
            mScrollView.setMinimumHeight(mHorizontalScrollView.getMeasuredHeight() - mHorizontalScrollView.getPaddingTop() - mHorizontalScrollView.getPaddingBottom());
            Logger.log(mScrollView.getMinimumWidth(), mScrollView.getMinimumHeight());
            renderTab(tab);
        });
    }
}
