/*
 * Binds a list of bulletin items to card views in a RecyclerView, showing title, subtitle, date
 * and an optional image loaded from the bulletin folder under the app's internal files directory.
 * Read items (isShow equal to 1) are dimmed and lose their unread marker. Tapping a card marks
 * that item read in the list, rebinds every card, and asks the hosting MainActivity to open the
 * bulletin by its id, so the context passed in must be that activity.
 */
package com.norsavan.book.bulletin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.bulletin.MainActivity;

import java.util.List;

public class BulletinAdapter extends RecyclerView.Adapter<BulletinAdapter.BulletinViewHolder> {

    private Context context;

    private List<BulletinItem> bulletins;

    /**
     * The list is kept by reference, so changes made to it elsewhere show up after the next notify
     * call.
     */
    public BulletinAdapter(Context context, List<BulletinItem> bulletins) {
        this.context = context;
        this.bulletins = bulletins;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(BulletinViewHolder holder, final int position) {
        G.dpToPx(10);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest pixel: at density 2.0, 5 dp gives
        // (int)(10 + 0.5) = 10 px, 10 dp gives 20 px and 3 dp gives 6 px.
        int  padding_in_px5 = (int) (5 * density + 0.5f);
        int  padding_in_px10 = (int) (10 * density + 0.5f);
        int  padding_in_px3 = (int) (3 * density + 0.5f);
        // The first card gets a 10 dp top gap and every later card only 3 dp, so the list does not
        // start flush against its top edge while the cards below sit close together.
        if(position==0)
        {
            holder.cardLayout.setPadding(padding_in_px5, padding_in_px10, padding_in_px5, 0);

        }else {
            holder.cardLayout.setPadding(padding_in_px5, padding_in_px3, padding_in_px5, 0);
        }
        holder.titleText.setText(bulletins.get(position).title);
        holder.subtitleText.setText(bulletins.get(position).subtitle);
        holder.dateText.setText(bulletins.get(position).dateEntry);
        // An empty img name means no picture; the image is cleared explicitly because a recycled
        // holder may still show an earlier item's bitmap. img must not be null here, since equals
        // is called on it.
        if(!bulletins.get(position).img.equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/bulletin/" + bulletins.get(position).img);
            holder.targetImage.setImageBitmap(bitmap);
        } else {
            holder.targetImage.setImageBitmap(null);
        }
        // Each view property set in one branch is reset in the other, again because holders are
        // reused across positions.
        if(bulletins.get(position).isShow==1) {
            holder.isShowText.setVisibility(View.GONE);
            holder.cardLayout.setAlpha(0.7f);
        }else
        {
            holder.isShowText.setVisibility(View.VISIBLE);
            holder.cardLayout.setAlpha(1.0f);
        }
        // The position captured here is the one at bind time; marking the item read changes only
        // the in-memory list, and notifyDataSetChanged rebinds all cards so the dimmed style
        // appears at once.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Change show read
                bulletins.get(position).isShow=1;
                notifyDataSetChanged();
                // Action on open bulletin
                ((MainActivity)context).showBulletinPopup(bulletins.get(position).id);
            }
        });
    }

    @Override
    public BulletinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A card view is inflated for each holder the RecyclerView asks for; later binds reuse it.
        View v = LayoutInflater.from(context).inflate(R.layout.bulletin_cardview, null);
        BulletinViewHolder viewHolder = new BulletinViewHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return bulletins.size();
    }

    /**
     * Looks up each child view once when the card is created, so binding only sets values.
     */
    class BulletinViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardLayout;
        ImageView targetImage;
        TextView titleText;
        TextView dateText;
        TextView subtitleText;
        TextView isShowText;
        public BulletinViewHolder(View itemView) {
            super(itemView);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.frm_cardview);
            targetImage = (ImageView) itemView.findViewById(R.id.target_img);
            titleText = (TextView) itemView.findViewById(R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
            dateText = (TextView) itemView.findViewById(R.id.dateentry);
            isShowText = (TextView) itemView.findViewById(R.id.is_show);
        }
    }
}
