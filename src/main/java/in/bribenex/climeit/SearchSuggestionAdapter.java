/*
 * Adapts a list of place strings for the search suggestion list, splitting each on commas to fill
 * a main line and an optional second line.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SearchSuggestionAdapter extends BaseAdapter {

    private Context context;
    private List items;

    public SearchSuggestionAdapter(Context context, List items){

        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a row only when no recycled view is passed in.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_search_suggestion, null);
        }

        // Items must be Strings. Only the first two comma parts are shown, and they are not
        // trimmed: "A, B, C" puts "A" on the main line and " B", with its leading space, on the
        // second, and drops "C".
        String suggestion = (String) items.get(position);

        String[] suggestionFeatures = suggestion.split(",");

        TextView main = (TextView) convertView.findViewById(R.id.asrs_main);
        main.setText(suggestionFeatures[0]);

        // The second line is made visible only when the text contains a comma. Otherwise it is
        // hidden and emptied, so a reused row keeps nothing of the place it showed before.
        TextView subMain = (TextView) convertView.findViewById(R.id.asrs_sub_main);
        if(suggestionFeatures.length > 1) {

            subMain.setVisibility(View.VISIBLE);
            subMain.setText(suggestionFeatures[1]);
        } else {
            subMain.setVisibility(View.GONE);
            subMain.setText("");
        }

        return convertView;
    }
}
