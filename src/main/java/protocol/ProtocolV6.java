package protocol;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.model.KommanderError;

import java.util.List;

/**
 * Rules of the SV16 (server type 6): layers inside the screen, at most eight windows, and each in
 * its own slot: the flag (0..7, MAIN-1..PIP-6) picks the slot of the window table (Cmd12), so two
 * layers on one flag would overwrite each other.
 */
public class ProtocolV6 extends DefaultCmdProtocol {
    @Override
    public boolean validate(GridConfig grid, List items) {
        super.validate(grid, items);
        CmdProtocolHelper.checkCount(items, 8);
        boolean[] used = new boolean[8];
        for (Layer layer : (List<Layer>) items) {
            if (layer.flag < 0 || layer.flag >= 8 || used[layer.flag]) {
                throw new KommanderError(MyApp.getInstance().getString(R.string.layer_flag_used));
            }
            used[layer.flag] = true;
        }
        return true;
    }
}
