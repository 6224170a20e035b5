/*
 * Binds each favourite video to the shared HomeItemHolder row through bindVideo, which gets the
 * context and the video's code, name and image. The row count is the list's size.
 */
package sc;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.others.FavVideo;

import java.util.ArrayList;

import home.HomeItemHolder;

/** The favourite videos row of the home list. A tap plays the video. */
public class FavVideosAdapter extends RecyclerView.Adapter<HomeItemHolder> {

    Context context;
    ArrayList<FavVideo> favVideos;

    public FavVideosAdapter(Context context, ArrayList<FavVideo> favVideos) {
        this.context = context;
        this.favVideos = favVideos;
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(HomeItemHolder holder, int position) {
        // The list is held by reference, so the caller's later edits show up only after the
        // adapter is notified.
        FavVideo video = favVideos.get(position);
        holder.bindVideo(context, video.getCode(), video.getName(), video.getImage());
    }

    @Override
    public int getItemCount() {
        return favVideos.size();
    }
}
