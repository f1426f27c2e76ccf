package protocol;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.model.KommanderError;

import java.util.List;

/**
 * Rules the device protocols share.
 */
public final class CmdProtocolHelper {
    private CmdProtocolHelper() {
    }

    /**
     * A layer on source 0 of group 0 with an empty position and no crop; the editor sets its
     * position, window and flag.
     */
    public static Layer defaultNewLayer(CmdProtocol protocol) {
        Layer layer = new Layer();
        layer.pos = new Bound(0, 0, 0, 0);
        layer.crop = new Bound(0, 0, 0, 0);
        return layer;
    }

    /**
     * Every layer has a size and lies inside the screen, the same area the editor clamps drags
     * to.
     */
    static void checkBounds(GridConfig grid, List items) {
        int width = grid.getTotalWidth();
        int height = grid.getTotalHeight();
        for (Layer layer : (List<Layer>) items) {
            Bound b = layer.pos;
            if (b.width <= 0 || b.height <= 0 || b.x < 0 || b.y < 0
                    || b.x + b.width > width || b.y + b.height > height) {
                throw new KommanderError(MyApp.getInstance().getString(R.string.layer_out_of_screen));
            }
        }
    }

    /**
     * At most max layers on one screen.
     */
    static void checkCount(List items, int max) {
        if (items.size() > max) {
            throw new KommanderError(MyApp.getInstance().getString(R.string.layer_limit, max));
        }
    }
}
