/*
 * Holds the five child views of one favourite row, looked up once by id so binding can set them
 * directly. A row layout that lacks any of these ids leaves that field null.
 */
package in.bribenex.climeit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class FavoriteViewHolder extends RecyclerView.ViewHolder {
    TextView title, weather, iconDesc;
    Button deleteButton;
    ImageView icon;
    public FavoriteViewHolder(View itemView) {
        super(itemView);
        title = (TextView)itemView.findViewById(R.id.favorite_title);
        weather = (TextView)itemView.findViewById(R.id.favorite_weather);
        deleteButton = (Button)itemView.findViewById(R.id.favorite_delete);
        icon = (ImageView) itemView.findViewById(R.id.favorite_icon);
        iconDesc = (TextView) itemView.findViewById(R.id.favorite_icon_desc);

    }
}
