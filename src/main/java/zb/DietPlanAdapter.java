package zb;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import bead.apps.beading.patterns.R;
import vb.ApiClient;

/**
 * The course list of DietListFragment: each plan's cover image, its label, name and description.
 * The activity, the client and the course names and package names (from "courseVisibility", same
 * order, either may be null) are what the fragment has at hand; drawing the plans needs none of them.
 */
public class DietPlanAdapter extends RecyclerView.Adapter<DietPlanAdapter.PlanHolder> {

    Context context;
    ArrayList<CoursePlan> plans;

    public DietPlanAdapter(Context context, Activity activity, ArrayList<CoursePlan> plans, ApiClient apiClient, ArrayList<String> courseNames, ArrayList<String> coursePackageNames) {
        this.context = context;
        this.plans = plans;
    }

    @Override
    public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanHolder(LayoutInflater.from(context).inflate(R.layout.item_diet_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanHolder holder, int position) {
        CoursePlan plan = plans.get(position);
        holder.name.setText(plan.getName());
        holder.label.setText(plan.getCoverImageText());
        holder.description.setText(plan.getDescription());
        Glide.with(context).load(plan.getCoverImage()).placeholder(R.drawable.tile_default_diet).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public static class PlanHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView label, name, description;

        PlanHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.dietPlanCover);
            label = view.findViewById(R.id.dietPlanLabel);
            name = view.findViewById(R.id.dietPlanName);
            description = view.findViewById(R.id.dietPlanDescription);
        }
    }
}
