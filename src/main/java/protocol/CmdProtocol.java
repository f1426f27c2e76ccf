package protocol;

import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;

import java.util.List;

/**
 * The layer rules of one device family, as KommanderKsEditFragment uses them: validate checks a
 * screen's layers (a broken rule throws KommanderError with the reason), newLayer makes the layer
 * a new window starts from.
 */
public interface CmdProtocol {
    boolean validate(GridConfig grid, List items);

    Layer newLayer();
}
