// Replacement for the unserved library cn.addapp.pickers, written for this app's calls:
// a dialog with three linked columns (province, city, county) and OK / cancel buttons; OK reports
// the picked three to the linkage listener. In wheel mode the columns are NumberPicker wheels,
// otherwise drop-down Spinners. A province or city without children shows one empty entry and
// reports an entity with an empty name.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import cn.addapp.pickers.entity.Area;
import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker {
    public interface OnLinkageListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity activity;
    private final ArrayList<Province> provinces;
    private OnLinkageListener listener;
    private boolean canLoop = true, wheelMode;
    private float[] weights = {1f, 1f, 1f};
    private Column provinceColumn, cityColumn, countyColumn;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        this.listener = listener;
    }

    /** Whether a wheel runs on from its last entry to its first. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setWheelModeEnable(boolean wheelMode) {
        this.wheelMode = wheelMode;
    }

    public void setColumnWeight(float province, float city, float county) {
        weights = new float[]{province, city, county};
    }

    public void show() {
        countyColumn = new Column(null);
        cityColumn = new Column(() -> countyColumn.setItems(city().getCounties()));
        provinceColumn = new Column(() -> cityColumn.setItems(province().getCities()));
        LinearLayout row = new LinearLayout(activity);
        Column[] columns = {provinceColumn, cityColumn, countyColumn};
        for (int i = 0; i < 3; i++) {
            row.addView(columns[i].view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weights[i]));
        }
        provinceColumn.setItems(provinces);
        new AlertDialog.Builder(activity)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onAddressPicked(province(), city(), pick(city().getCounties(), countyColumn.selected(), new County()));
                    }
                })
                .show();
    }

    private Province province() {
        return pick(provinces, provinceColumn.selected(), new Province());
    }

    private City city() {
        return pick(province().getCities(), cityColumn.selected(), new City());
    }

    private static <A extends Area> A pick(List<A> areas, int index, A empty) {
        if (index < areas.size()) return areas.get(index);
        empty.setAreaName("");
        return empty;
    }

    /** One column: a wheel or a spinner listing area names; a change of selection runs onChange. */
    private final class Column {
        final View view;
        private final Runnable onChange;

        Column(final Runnable onChange) {
            this.onChange = onChange;
            if (wheelMode) {
                NumberPicker wheel = new NumberPicker(activity);
                wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                if (onChange != null) wheel.setOnValueChangedListener((picker, oldValue, newValue) -> onChange.run());
                view = wheel;
            } else {
                Spinner spinner = new Spinner(activity);
                if (onChange != null) spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        onChange.run();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                view = spinner;
            }
        }

        void setItems(List<? extends Area> areas) {
            String[] names = new String[Math.max(1, areas.size())];
            names[0] = "";
            for (int i = 0; i < areas.size(); i++) names[i] = areas.get(i).getAreaName();
            if (view instanceof NumberPicker) {
                NumberPicker wheel = (NumberPicker) view;
                wheel.setDisplayedValues(null);
                wheel.setMinValue(0);
                wheel.setMaxValue(names.length - 1);
                wheel.setDisplayedValues(names);
                wheel.setValue(0);
                wheel.setWrapSelectorWheel(canLoop);
            } else {
                ((Spinner) view).setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, names));
            }
            if (onChange != null) onChange.run();
        }

        int selected() {
            return view instanceof NumberPicker ? ((NumberPicker) view).getValue() : Math.max(0, ((Spinner) view).getSelectedItemPosition());
        }
    }
}
