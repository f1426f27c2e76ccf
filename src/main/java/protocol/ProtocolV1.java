package protocol;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.model.KommanderError;

import java.util.List;

/**
 * Rules of the split KS9x8 processors and the KSV8Pro (server types 1 and 7): layers inside the
 * screen, and the inputs come in pairs (sourceId / 2) of which pairs 1 and 2 carry one signal at a
 * time, so every layer on such a pair shows the same source of it (the editor offers to swap them
 * all).
 */
public class ProtocolV1 extends DefaultCmdProtocol {
    final String productName;

    public ProtocolV1(String productName) {
        this.productName = productName;
    }

    @Override
    public boolean validate(GridConfig grid, List items) {
        super.validate(grid, items);
        int[] shown = {-1, -1, -1};
        for (Layer layer : (List<Layer>) items) {
            int pair = layer.sourceId / 2;
            if (pair != 1 && pair != 2) continue;
            if (shown[pair] != -1 && shown[pair] != layer.sourceId) {
                throw new KommanderError(MyApp.getInstance().getString(R.string.layer_pair_source, productName));
            }
            shown[pair] = layer.sourceId;
        }
        return true;
    }
}
