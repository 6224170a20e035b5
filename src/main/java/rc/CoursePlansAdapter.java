/*
 * Binds each course plan to the shared HomeItemHolder row, passing its cover label, name and cover
 * image. The row count is the size of the plan list, which is held by reference and read at bind
 * time. The adapter sets no click listener on the rows.
 */
package rc;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import home.HomeItemHolder;
import vb.ApiClient;
import zb.CoursePlan;

/** The courses row of the home list: each plan with its cover and the label it is shown under. */
public class CoursePlansAdapter extends RecyclerView.Adapter<HomeItemHolder> {

    Context context;
    ArrayList<CoursePlan> coursePlans;
    ApiClient dataManager;

    public CoursePlansAdapter(Context context, ArrayList<CoursePlan> coursePlans, ApiClient dataManager) {
        this.context = context;
        this.coursePlans = coursePlans;
        this.dataManager = dataManager;
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(HomeItemHolder holder, int position) {
        CoursePlan plan = coursePlans.get(position);
        // The cover label goes in the slot where the recommended row passes an empty string.
        holder.bind(plan.getCoverImageText(), plan.getName(), plan.getCoverImage());
    }

    @Override
    public int getItemCount() {
        return coursePlans.size();
    }
}
