/*
 * Fills list rows with Attraction data. Each row is inflated from R.layout.attraction once, and
 * its child views are cached in a ViewHolder kept as the row's tag. When the list hands back a row
 * for reuse, the cached views are refilled without lookups. Images load through AQuery from their
 * URLs. A text view is hidden when its value is empty, and the name gets a 1-based rank prefix.
 */
package galvodex.hotspots;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

public class AttractionAdapter extends ArrayAdapter<Attraction> {

    /**
     * Caches one row's child views so that reused rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView image;
        ImageView review;
        TextView name;
        TextView address;
        TextView reviewCount;
        TextView category;
    }

    public AttractionAdapter (Context context, List<Attraction> attractionList) {
        // Resource 0 is passed because getView inflates its own layout, so the base class never
        // inflates a row.
        super(context,0,attractionList);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        AQuery mAQuery = new AQuery(getContext());
        View attractionView = convertView;

        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is built and its views are
        // cached.
        if(attractionView == null) {
            attractionView = LayoutInflater.from(getContext()).
                    inflate(R.layout.attraction, parent, false);
            holder = new ViewHolder();

            holder.image = (ImageView) attractionView.findViewById(R.id.image);
            holder.review = (ImageView) attractionView.findViewById(R.id.reviews);
            holder.name = (TextView) attractionView.findViewById(R.id.name);
            holder.address = (TextView) attractionView.findViewById(R.id.address);
            holder.reviewCount = (TextView) attractionView.findViewById(R.id.review_count);
            holder.category = (TextView) attractionView.findViewById(R.id.category);
            attractionView.setTag(holder);
        }
        else {
            holder = (ViewHolder) attractionView.getTag();
        }

        Attraction currentAttraction = getItem(position);

        // An empty URL shows the bundled no_image drawable, so the loader is never asked for an
        // empty address.
        if (currentAttraction.getImgResourceUrl().isEmpty()) {
            holder.image.setImageResource(R.drawable.no_image);
        }
        else {
            mAQuery.id(holder.image).
                    image(currentAttraction.getImgResourceUrl());
        }

        mAQuery.id(holder.review).
                image(currentAttraction.getRvwResourceUrl());

        // Recycled views may have been hidden, so visibility is restored for non-empty values.
        if (currentAttraction.getName().isEmpty()) {
            holder.name.setVisibility(View.INVISIBLE);
        }
        else {
            // Position 0 shows as "1. Name", so the rank follows list order, not any field of the
            // attraction.
            String nameAndRank = String.valueOf(position + 1) + ". " +
                    currentAttraction.getName();
            holder.name.setText(nameAndRank);
            holder.name.setVisibility(View.VISIBLE);
        }

        if (currentAttraction.getAddress().isEmpty()) {
            holder.address.setVisibility(View.INVISIBLE);
        }
        else {
            holder.address.setText(currentAttraction.getAddress());
            holder.address.setVisibility(View.VISIBLE);
        }

        String reviewCountTxt;

        // Only counts above 1 take the plural: 5 gives "5 reviews" and 1 gives "1 review".
        if (currentAttraction.getReviewCount() > 1) {
            reviewCountTxt = String.valueOf(currentAttraction.getReviewCount()) + " reviews";
        }
        else {
            reviewCountTxt = String.valueOf(currentAttraction.getReviewCount()) + " review";
        }
        // The count view is never hidden, so its text is set for every row.
        holder.reviewCount.setText(reviewCountTxt);


        if (currentAttraction.getCategory().isEmpty()) {
            holder.category.setVisibility(View.INVISIBLE);
        }
        else {
            holder.category.setText(currentAttraction.getCategory());
            holder.category.setVisibility(View.VISIBLE);
        }
        return attractionView;
    }
}
