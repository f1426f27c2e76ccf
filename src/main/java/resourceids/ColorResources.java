/*
 * Four int constants set from literals; classes that use them copy the values in at compile time,
 * so changing one means recompiling those classes.
 */
package resourceids;

public abstract class ColorResources {

    public static final int calendarViewId = 2131755013;
    public static final int dialogTitleStyleId = 2131755397;
    public static final int selectedDayTextColorId = 2131755409;
    public static final int todayTextColorId = 2131755410;
}
