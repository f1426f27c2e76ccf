package protocol;

import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;

import java.util.List;

/**
 * Rules of the KS9800 family (server type 2): layers inside the screen, and no more layers on a
 * screen than the picture limit the device reports for it (KSData.dimensions, by screen id; no
 * limit when the device sends none).
 */
public class ProtocolV2 extends DefaultCmdProtocol {
    final String productName;

    public ProtocolV2(String productName) {
        this.productName = productName;
    }

    @Override
    public boolean validate(GridConfig grid, List items) {
        super.validate(grid, items);
        KSData data = KSData.getCurrent();
        int[] limits = data == null ? null : data.dimensions;
        if (limits != null && grid.id >= 0 && grid.id < limits.length) {
            CmdProtocolHelper.checkCount(items, limits[grid.id]);
        }
        return true;
    }
}
