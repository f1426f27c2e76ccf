package protocol;

import com.jalrotro.kommander.cmd.model.GridConfig;

import java.util.List;

/**
 * Rules of the KS5000E (server type 5): layers inside the screen, and at most eight windows (two
 * main windows and six PIPs, MAIN-1..PIP-6).
 */
public class ProtocolV5 extends DefaultCmdProtocol {
    final String productName;

    public ProtocolV5(String productName) {
        this.productName = productName;
    }

    @Override
    public boolean validate(GridConfig grid, List items) {
        super.validate(grid, items);
        CmdProtocolHelper.checkCount(items, 8);
        return true;
    }
}
