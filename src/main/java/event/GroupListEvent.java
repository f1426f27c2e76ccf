package event;

import java.util.List;

/**
 * EventBus event: the device handler has (re)loaded the source table, one list of sources per group.
 */
public class GroupListEvent {
    public final List groups;

    public GroupListEvent(List groups) {
        this.groups = groups;
    }
}
