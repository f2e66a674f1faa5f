/*
 * Feeds a list of favorite place strings to a list view, showing for each only the text before its
 * first comma.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class FavoriteSuggestionAdapter extends BaseAdapter{

    private Context context;
    private List items;

    public FavoriteSuggestionAdapter(Context context, List items){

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

        // Reuses a recycled row when given one and inflates a new one only otherwise.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_search_suggestion_favorite, null);
        }

        // Items must be Strings or the cast fails. "A, B" shows "A", text with no comma shows in
        // full, and ",B" shows an empty row.
        String favorite = (String) items.get(position);

        String[] favoriteFeatures = favorite.split(",");

        TextView main = (TextView) convertView.findViewById(R.id.asrs_favorite);
        main.setText(favoriteFeatures[0]);

        return convertView;
    }
}
