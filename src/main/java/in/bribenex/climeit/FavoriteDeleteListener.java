/*
 * On a delete click, removes the item at the position captured at bind time from the adapter's
 * list and notifies the RecyclerView so later rows rebind. It then deletes the place and its
 * stored weather from the database, using the title text shown in the holder.
 */
package in.bribenex.climeit;

import android.view.View;

class FavoriteDeleteListener implements android.view.View.OnClickListener {
    final FavoriteAdapter adapter;
    final int position;
    final FavoriteViewHolder holder;

    FavoriteDeleteListener(FavoriteAdapter adapter, int position, FavoriteViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.favorites.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, adapter.favorites.size());
        WeatherTableHandler tableHandler = new WeatherTableHandler(adapter.context);
        tableHandler.deleteFavoritePlace(holder.title.getText().toString());
    }
}
