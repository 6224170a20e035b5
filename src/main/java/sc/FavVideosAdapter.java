package sc;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;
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
        FavVideo video = favVideos.get(position);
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
        return favVideos.size();
    }
}
