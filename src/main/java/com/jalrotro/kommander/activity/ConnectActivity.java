/*
 * Home screen listing saved servers in a four-column grid, with an extra first cell for adding
 * one. Tapping a server shows a dialog while ToolbarHelper.prepareConnection runs; success enters
 * the server's main screen. An error may open LoginActivity, whose OK result for request 101 also
 * enters the current server. A long press switches the adapter into edit mode, where cells are
 * checked in a BitSet and deleted from the edit bar. Renames and deletions are saved back through
 * KommanderMgr. The intent may also carry update data, an address to log into, or an auto-login
 * flag.
 */
package com.jalrotro.kommander.activity;

import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.result.OptionalValue;
import app.result.ServiceLocator;
import app.result.Settings;
import app.result.ViewUtils;

import io.reactivex.disposables.Disposable;

import logging.Logger;

import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ToastUtil;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.UpdateCheckModel;
import com.jalrotro.kommander.widget.AppSettingsDialog;
import com.jalrotro.kommander.widget.InputDialog;
import com.jalrotro.kommander.widget.NewVersionDialog;
import com.jalrotro.kommander.widget.WakeOnLanDialog;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.List;

public class ConnectActivity extends BaseActivity {
    /**
     * These view fields stay null until ConnectActivity_ViewBinding assigns them.
     */
    TextView mAppVersion;
    TextView mDeviceId;
    RecyclerView mRecyclerView;
    View layoutEditBar;
    TextView btnSelectAll;
    TextView btnCancel;
    TextView btnDelete;
    /**
     * Shared by every list handler; its BitSet indexes data positions, which differ from adapter
     * positions outside edit mode.
     */
    private ServerListAdapter serverAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect;
    }

    @Override
    public void initViews() {
        // Pairs with the hide animation in finish, so the screen pops in and out.
        overridePendingTransition(R.anim.fail_popup_show_anim, android.R.anim.fade_out);
        // version
        mAppVersion.setText(getString(R.string.app_version, "2.13.404"));
        // device_id
        mDeviceId.setText(getString(R.string.label_device_id, KommanderMgr.getInstance().getDeviceId()));

        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        mRecyclerView.setHasFixedSize(true);

        serverAdapter = new ServerListAdapter(KommanderMgr.getInstance().getServerList());
        mRecyclerView.setAdapter(serverAdapter);

        mRecyclerView.addOnItemTouchListener(new OnItemClickListener2() {
            @Override
            public void onItemChildClick(MenuItem holder, View view, int position) {
                KServer server = (KServer) serverAdapter.getItem(position);

                final InputDialog inputDialog = new InputDialog(ConnectActivity.this, server.getServerName());
                inputDialog.setTitle(R.string.menu_rename);
                inputDialog.setCallback(new InputDialog.InputConfirmCallback() {
                    @Override
                    public boolean onConfirm(String value) {
                        // A blank name after trimming returns false and leaves the dialog open; a
                        // valid name updates the cell in place and saves the whole list.
                        value = value.trim();
                        if (TextUtils.isEmpty(value)) {
                            return false;
                        }
                        server.setServerName(value);
                        holder.notifyItemChanged(position, "");
                        KommanderMgr.getInstance().saveServerList(serverAdapter.getData());
                        inputDialog.dismiss();
                        return true;
                    }
                });
                inputDialog.show();
            }

            @Override
            public void onItemLongClick(MenuItem holder, View view, int position) {
                // Ignored on the add cell and while already editing. The position is shifted down
                // by one to get the data index, which is also the adapter position once edit mode
                // removes the add cell; a long press on adapter cell 3 selects server 2.
                if (!serverAdapter.editMode && position != 0) {
                    layoutEditBar.setVisibility(View.VISIBLE);
                    serverAdapter.setEditMode(true);
                    serverAdapter.toggleSelection(position - 1);
                    updateDeleteButton();
                }
            }

            @Override
            public void onItemClick(MenuItem holder, View view, int position) {
                if (!ViewUtils.debounceClick(view)) {
                    return;
                }

                // In edit mode there is no add cell, so the position is already a data index.
                if (serverAdapter.editMode) {
                    serverAdapter.toggleSelection(position);
                    updateDeleteButton();
                    return;
                }

                // The add cell opens LoginActivity, prefilled with the first saved server's
                // address and user name when the list is not empty.
                if (position == 0) {
                    if (serverAdapter.getData().isEmpty()) {
                        startLogin(null, null);
                    } else {
                        KServer server = (KServer) serverAdapter.getItem(0);
                        startLogin(server.getIp(), server.getUsername());
                    }
                    return;
                }
                // Outside edit mode, server n sits at adapter position n+1.
                KServer server = (KServer) serverAdapter.getItem(position - 1);
                connectServer(server);
            }
        });

        // check new version
        UpdateCheckModel data = (UpdateCheckModel) getIntent().getSerializableExtra("data");
        if (data != null) {
            new NewVersionDialog(this, data).show();
            return;
        }

        // join directly
        String ip = getIntent().getStringExtra("ip");
        // A non-empty "ip" extra goes straight to the login screen with its optional "username".
        if (!TextUtils.isEmpty(ip)) {
            startLogin(ip, getIntent().getStringExtra("username"));
        }
    }

    private void connectServer(KServer server) {
        showConnectDialog(server);
    }


    /**
     * Leaves edit mode and clears the selection without touching the data; INVISIBLE keeps the
     * bar's space in the layout.
     */
    void btnCancel() {
        serverAdapter.setEditMode(false);
        layoutEditBar.setVisibility(View.INVISIBLE);
    }

    void btnDelete() {
        // Walks from the end, so each removal leaves the lower indexes still to be checked
        // unchanged. With servers [A, B, C] and bits 0 and 2 set, C is removed and then A, leaving
        // [B]. The selection is cleared only after this loop has read it.
        for (int i = serverAdapter.getData().size() - 1; i >= 0; i--) {
            if (serverAdapter.selected.get(i)) {
                serverAdapter.getData().remove(i);
            }
        }
        serverAdapter.setEditMode(false);
        layoutEditBar.setVisibility(View.INVISIBLE);
        KommanderMgr.getInstance().saveServerList(serverAdapter.getData());
        serverAdapter.notifyDataSetChanged();
    }

    /**
     * Opens an input dialog prefilled with the current device id. A blank entry returns false and
     * keeps the dialog open; otherwise the id is stored in KommanderMgr and the label is
     * reformatted.
     */
    void changeDeviceId(final TextView deviceIdView) {
        final InputDialog dialog = new InputDialog(context, KommanderMgr.getInstance().getDeviceId());
        dialog.setTitle(R.string.input_device_id);
        dialog.setCallback(new InputDialog.InputConfirmCallback() {
            @Override
            public boolean onConfirm(String value) {
                value = value.trim();
                if (value.length() == 0) {
                    return false;
                }
                KommanderMgr.getInstance().setDeviceId(value);
                deviceIdView.setText(getString(R.string.label_device_id, value));
                dialog.dismiss();
                return true;
            }
        });
        dialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the hide animation replaces the default exit transition.
        overridePendingTransition(0, R.anim.fail_popup_hide_anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped; only request 101 from the login screen is handled, by
        // entering whichever server KommanderMgr now holds as current.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 101:
                enterServer(KommanderMgr.getInstance().getCurrentServer());
                break;
        }
    }

    private void startLogin(String ip, String username) {
        Logger.log(ip);
        Intent intent = new Intent(context, LoginActivity.class);
        // A null address starts a blank login; the user name is only passed together with an
        // address.
        if (ip != null) {
            intent.putExtra("ip", ip);
            intent.putExtra("username", username);
        }
        startActivityForResult(intent, 101);
    }

    /**
     * Marks the server as selected, reloads the adapter from KommanderMgr's list, and moves to the
     * main screen; if ToolbarHelper returns no intent, this screen stays open.
     */
    private void enterServer(KServer server) {
        KommanderMgr.getInstance().selectServer(server);
        serverAdapter.setData(KommanderMgr.getInstance().getServerList());
        Intent intent = ToolbarHelper.getMainIntent(context, server);
        if (intent == null) return;
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode instead of closing the screen.
        if (serverAdapter.editMode) {
            layoutEditBar.setVisibility(View.INVISIBLE);
            serverAdapter.setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The value must hold a KServer whose getObj result is a Closeable, which is registered with
     * ServiceLocator before the main screen opens. Dismissing the dialog first also disposes the
     * subscription through the dismiss listener.
     */
    private void onConnectSuccess(CenteredDialog dialog, OptionalValue optionalValue) {
        dialog.dismiss();
        KServer server = (KServer) optionalValue.get();
        //关闭连接
        ServiceLocator.register((Closeable) server.getObj());
        enterServer(server);
    }

    private void onConnectError(CenteredDialog dialog, KServer server, Throwable e) {
        dialog.dismiss();
        // Error code -4 only closes the dialog. Code 1 opens the login screen prefilled from this
        // server and still shows the toast. Any other error shows the toast and prints the stack
        // trace.
        if (e instanceof KommanderError) {
            int code = ((KommanderError) e).code;
            if (code == -4) {
                return;
            } else if (code == 1) {
                startLogin(server.getIp(), server.getUsername());
            }
        }
        ToastUtil.showText(KommanderError.valueOf(e));
        e.printStackTrace();
    }

    /**
     * Any dismissal cancels the connection, whether it comes from the user or from the success,
     * error or completion path; the isDisposed check makes a repeated dismissal do nothing.
     */
    private static void cancelConnectOnDismiss(Disposable subscription, DialogInterface dialog) {
        if (subscription.isDisposed()) return;
        subscription.dispose();
    }

    /**
     * The dialog is shown before subscribing, so it covers the whole attempt; completion without a
     * value just dismisses it.
     */
    private void showConnectDialog(KServer server) {
        CenteredDialog dialog = new CenteredDialog(context);
        dialog.show();
        Disposable subscription = ToolbarHelper.prepareConnection(server, context)
                .subscribe(optionalValue -> onConnectSuccess(dialog, (OptionalValue) optionalValue),
                        e -> onConnectError(dialog, server, (Throwable) e),
                        dialog::dismiss);
        dialog.setOnDismissListener(d -> cancelConnectOnDismiss(subscription, d));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Auto-connects to the first saved server only on a fresh launch from the welcome screen
        // with auto-login on. A restored instance skips this, and an empty list makes get(0)
        // throw, which is swallowed.
        if (savedInstanceState == null
                && intent.getBooleanExtra("from_welcome", false)
                && Settings.getInstance().isAutoLogin()
        ) {
            try {
                showConnectDialog(KommanderMgr.getInstance().getServerList().get(0));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Counts set bits over the data range. Zero disables the button and shows the plain label.
     * Otherwise the count is wrapped in a colored font tag and rendered through Html.fromHtml, so
     * three selections show a highlighted 3 inside the label.
     */
    private void updateDeleteButton() {
        int count = 0;
        for (int i = 0; i < serverAdapter.getData().size(); i++) {
            if (serverAdapter.selected.get(i))
                count++;
        }
        if (count == 0) {
            btnDelete.setEnabled(false);
            btnDelete.setText(R.string.action_delete);
        } else {
            btnDelete.setEnabled(true);
            btnDelete.setText(
                    Html.fromHtml(getString(R.string.action_delete_with_num, "<font color='#FFD33C'>" + count + "</font>")));
        }
    }

    void onSettings() {
        new AppSettingsDialog(this).show();
    }

    void setBtnSelectAll() {
        // Sets bits 0 up to getItemCount, exclusive; in edit mode that equals data.size(), so
        // every server is marked.
        serverAdapter.selected.set(0, serverAdapter.getItemCount());
        serverAdapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    void wakeOnLan() {
        new WakeOnLanDialog(context).show();
    }

    /**
     * Grid adapter for saved servers. Outside edit mode, adapter position 0 is the add cell and
     * server i sits at i+1; in edit mode the add cell is gone and positions equal data indexes.
     */
    private static class ServerListAdapter extends MenuItem {
        /**
         * Indexed by the iconId chosen in onBindViewHolder; index 4 is the add icon and the
         * default.
         */
        int[] iconIds = {
                R.drawable.icon_old_r,
                R.drawable.icon_old_depth,
                R.drawable.icon_k50_d,
                R.drawable.icon_k20_d,
                R.drawable.icon_add
        };

        /**
         * The pattern comes from a string resource, so the last-connection date format follows the
         * app's resources.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat(MyApp.getInstance().getString(R.string.pattern_last_conn));
        private boolean editMode = false;
        /**
         * Bit i marks data index i as checked; every edit-mode change clears it.
         */
        private BitSet selected;

        public ServerListAdapter(List<KServer> servers) {
            super(0, servers);
            selected = new BitSet(servers.size());
        }

        @Override
        public int getItemCount() {
            // With three servers this gives four cells normally and three in edit mode.
            return editMode ? data.size() : data.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0, the add layout, is used only for position 0 outside edit mode.
            if (editMode || position != 0) {
                return 1;
            }
            return 0;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ItemHolder(getItemView(parent, R.layout.item_server_add));
            }
            ItemHolder holder = new ItemHolder(getItemView(parent, R.layout.item_server));
            // Only server cells report clicks on R.id.item, which reach onItemChildClick.
            holder.addOnClickListener(R.id.item);
            return holder;
        }


        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // outside edit mode the first cell is the "add" entry
            if (!editMode) {
                position -= 1;
            }
            // After the shift, position -1 returns without binding anything.
            if (position == -1)
                return;
            KServer item = (KServer) data.get(position);

            // For type 0, modes 1, 2 and 4 map to icons 0, 1 and 2, and any other mode maps to 3.
            // Any other type uses 3 unless its mode is 4, which keeps index 4. For example, type 0
            // with mode 2 gets icon_old_depth.
            int iconId = 4;
            if (item.getType() == 0) {
                switch (item.getModeType()) {
                    case 1:
                        iconId = 0;
                        break;
                    case 2:
                        iconId = 1;
                        break;
                    case 4:
                        iconId = 2;
                        break;
                    default:
                        iconId = 3;
                }
            } else {
                if (item.getModeType() != 4) {
                    iconId = 3;
                }
            }
            TextView icon = (TextView) holder.getView(R.id.icon);
            icon.setCompoundDrawablesWithIntrinsicBounds(this.iconIds[iconId], 0, 0, 0);
            holder.setText(R.id.icon, item.getServerName());
            holder.setText(R.id.server_ip, "IP: " + item.getIp());
            holder.setText(R.id.server_last_conn,
                    MyApp.getInstance().getString(R.string.connect_label_last_connect) + dateFormat
                            .format(item.getLastLoginTime()));
            if (editMode) {
                holder.setVisible(R.id.cb, true);
                // The checkbox only displays state; each bind redraws it from selected.
                holder.getView(R.id.cb).setClickable(false);
                holder.setChecked(R.id.cb, selected.get(position));
                holder.setVisible(R.id.item, true);
            } else {
                holder.setVisible(R.id.cb, false);
                holder.setVisible(R.id.item, false);
            }
        }

        /**
         * Flips one bit and redraws that cell; pos must be an edit-mode adapter position, which
         * equals the data index.
         */
        public void toggleSelection(int pos) {
            selected.set(pos, !selected.get(pos));
            notifyItemChanged(pos);
        }

        /**
         * Changes the cell count and view types, so the whole list is redrawn and every selection
         * is dropped.
         */
        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
            selected.clear();
        }
    }

}
