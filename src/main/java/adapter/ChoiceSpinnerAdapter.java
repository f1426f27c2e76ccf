package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * A Spinner adapter of strings with one layout for the shown item and one for the drop-down rows.
 * A subclass can refuse entries by overriding isEnabled; their rows are drawn disabled.
 */
public class ChoiceSpinnerAdapter extends ArrayAdapter<String> {

    public ChoiceSpinnerAdapter(Context context, int itemLayout, int dropDownLayout, List<String> items) {
        super(context, itemLayout, items);
        setDropDownViewResource(dropDownLayout);
    }

    public ChoiceSpinnerAdapter(Context context, int itemLayout, int dropDownLayout, int arrayRes) {
        this(context, itemLayout, dropDownLayout, Arrays.asList(context.getResources().getStringArray(arrayRes)));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        view.setEnabled(isEnabled(position));
        return view;
    }
}
