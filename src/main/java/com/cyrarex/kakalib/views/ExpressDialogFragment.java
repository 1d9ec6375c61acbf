package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrarex.kaka.express.ExpressResult;
import com.oppo.camera.R;

import java.util.ArrayList;

/** A courier code and its tracking entries, one line each (time and place); a note when there are none. */
public class ExpressDialogFragment extends KaDialogFragment {

    public static ExpressDialogFragment newInstance(String code, ArrayList<ExpressResult> list, int result) {
        ExpressDialogFragment f = new ExpressDialogFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putSerializable("list", list);
        args.putInt("result", result);
        f.setArguments(args);
        return f;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.kakalib_express_dialog, container, false);
        ((TextView) v.findViewById(R.id.kakalib_express_code)).setText(getArguments().getString("code"));
        LinearLayout listView = (LinearLayout) v.findViewById(R.id.kakalib_express_list);
        ArrayList<ExpressResult> list = (ArrayList<ExpressResult>) getArguments().getSerializable("list");
        if (list == null || list.isEmpty()) {
            TextView none = new TextView(getActivity());
            none.setText(R.string.kakalib_express_none);
            listView.addView(none);
        } else {
            for (ExpressResult e : list) {
                TextView line = new TextView(getActivity());
                line.setText(e.time + "  " + e.context);
                listView.addView(line);
            }
        }
        return v;
    }
}
