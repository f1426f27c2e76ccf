package event;

import java.util.List;

/**
 * EventBus event: the device handler has (re)loaded the screen layouts (KSData layouts).
 */
public class CardListEvent {
    public final List layouts;

    public CardListEvent(List layouts) {
        this.layouts = layouts;
    }
}
