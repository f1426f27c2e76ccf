package protocol;

import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;

import java.util.List;

/**
 * Rules of the KS8000 (server type 4): layers only have to lie inside the screen.
 */
public class DefaultCmdProtocol implements CmdProtocol {
    @Override
    public boolean validate(GridConfig grid, List items) {
        CmdProtocolHelper.checkBounds(grid, items);
        return true;
    }

    @Override
    public Layer newLayer() {
        return CmdProtocolHelper.defaultNewLayer(this);
    }
}
