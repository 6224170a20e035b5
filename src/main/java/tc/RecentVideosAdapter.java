package tc;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;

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
        RecentVideo video = recentVideos.get(position);
        holder.bind("", video.getName(), video.getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SecondMainActivity.class);
                intent.putExtra("playerLearningfragment", true);
                intent.putExtra("code", video.getCode());
                intent.putExtra("title", video.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recentVideos.size();
    }
}
