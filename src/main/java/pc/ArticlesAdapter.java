/*
 * Adapts a list of ArticleItem to the shared HomeItemHolder tiles. Each tile shows the article's
 * heading in the label slot and its title and image below it.
 */
package pc;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cc.ArticleItem;
import home.HomeItemHolder;

/** The articles row of the home list: each article under its heading. */
public class ArticlesAdapter extends RecyclerView.Adapter<HomeItemHolder> {

    Context context;
    ArrayList<ArticleItem> articles;

    public ArticlesAdapter(Context context, ArrayList<ArticleItem> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(HomeItemHolder holder, int position) {
        ArticleItem article = articles.get(position);
        // The heading goes in the label slot, so an article with an empty heading shows no label.
        holder.bind(article.getHeading(), article.getTitle(), article.getImage());
    }

    @Override
    public int getItemCount() {
        // The count reads the list each time, so changes to articles show after the adapter is
        // notified.
        return articles.size();
    }
}
