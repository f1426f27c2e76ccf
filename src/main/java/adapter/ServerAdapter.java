package adapter;

import android.content.Context;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.KServer;

/**
 * The saved servers, most recent first, as rows of the toolbar's server-switch popup: each row
 * shows the server's name and IP.
 */
public class ServerAdapter extends BaseRecyclerAdapter<KServer> {

    public ServerAdapter(Context context) {
        super(R.layout.item_server_switch, KommanderMgr.getInstance().getServerList());
    }

    @Override
    protected void convert(ItemHolder holder, KServer item) {
        holder.setText(R.id.icon, item.getServerName());
        holder.setText(R.id.server_ip, item.getIp());
    }
}
