/*
 * Binds each recently watched video to the shared HomeItemHolder row through bindVideo, which gets
 * the context and the video's code, name and image. The row count is the list's size.
 */
package tc;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import home.HomeItemHolder;
import oc.RecentVideo;

/** The recently watched videos row of the home list. A tap plays the video. */
public class RecentVideosAdapter extends RecyclerView.Adapter<HomeItemHolder> {

    Context context;
    ArrayList<RecentVideo> recentVideos;

    public RecentVideosAdapter(Context context, ArrayList<RecentVideo> recentVideos) {
        this.context = context;
        this.recentVideos = recentVideos;
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(HomeItemHolder holder, int position) {
        // The list is held by reference, so the caller's later edits show up only after the
        // adapter is notified.
        RecentVideo video = recentVideos.get(position);
        holder.bindVideo(context, video.getCode(), video.getName(), video.getImage());
    }

    @Override
    public int getItemCount() {
        return recentVideos.size();
    }
}
